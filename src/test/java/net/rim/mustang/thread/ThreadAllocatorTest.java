/*
 * Tests a thread allocator made by ThreadAllocatorFactory with one worker and three pending task
 * slots: tasks run in submission order on the named worker, a fourth pending task is refused,
 * destroy waits for the task in hand, and a throwing task does not end the worker. Worker names
 * and states are read from Thread.getAllStackTraces.
 */
package net.rim.mustang.thread;

import static net.rim.mustang.Doubles.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadAllocatorTest {

    /**
     * True when some live thread has this exact name and is WAITING; used to know the worker is
     * idle before tasks are handed in.
     */
    private static boolean waiting(final String threadName) {

        for (Thread thread : Thread.getAllStackTraces().keySet()) {

            if (thread.getName().equals(threadName) && thread.getState() == Thread.State.WAITING) {

                return true;
            }
        }
        return false;
    }

    /**
     * The task adds to the list on the worker thread, so callers pass a Vector, which the test
     * thread can read with synchronization.
     */
    private static Runnable record(final List<String> runs, final String name) {

        return new Runnable() {

            public void run() {

                runs.add(name + " on " + Thread.currentThread().getName());
            }
        };
    }

    @Test
    public void runsTasksInOrderOnItsThreadsAndRefusesOneTooMany() throws Exception {

        // All runs are expected on "fifo: [Thread 0]", and a fourth queued task is refused, so 1
        // is the worker count and 3 the pending limit.
        final ThreadAllocator allocator = ThreadAllocatorFactory.createThreadAllocator(1, 3, "fifo");
        assertTrue(await(() -> waiting("fifo: [Thread 0]")));

        final List<String> runs = new Vector<String>();
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch gate = new CountDownLatch(1);
        allocator.allocateThread(new Runnable() {

            public void run() {

                started.countDown();
                try {

                    gate.await();
                } catch (InterruptedException e) {
                }
            }
        });
        // The blocking task must hold the worker before a, b and c are queued; otherwise one would
        // start at once and "d" would still fit.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        allocator.allocateThread(record(runs, "a"));
        allocator.allocateThread(record(runs, "b"));
        allocator.allocateThread(record(runs, "c"));
        try {

            allocator.allocateThread(record(runs, "d"));
            fail("a fourth pending task was taken");
        } catch (ThreadAllocationException expected) {
        }
        gate.countDown();
        assertTrue(await(() -> runs.size() == 3));
        assertEquals(Arrays.asList("a on fifo: [Thread 0]", "b on fifo: [Thread 0]", "c on fifo: [Thread 0]"), runs);

        // destroy waits for the task in hand
        final CountDownLatch running = new CountDownLatch(1);
        // Waiting on running makes destroy be called while this task is mid-sleep; runs.get(3)
        // being "slow" right after destroy returns shows destroy waited for it.
        allocator.allocateThread(new Runnable() {

            public void run() {

                running.countDown();
                try {

                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                runs.add("slow");
            }
        });
        assertTrue(running.await(5, TimeUnit.SECONDS));
        allocator.destroy();
        assertEquals("slow", runs.get(3));
    }

    @Test
    public void aThrowingTaskDoesNotEndItsWorker() throws Exception {

        final ThreadAllocator allocator = ThreadAllocatorFactory.createThreadAllocator(1, 3, "throwing");
        final List<String> runs = new Vector<String>();
        allocator.allocateThread(new Runnable() {

            public void run() {

                throw new IllegalStateException("task failed");
            }
        });
        // With a single worker, "after" running means the same worker survived the exception
        // thrown by the first task.
        allocator.allocateThread(record(runs, "after"));
        assertTrue(await(() -> runs.size() == 1));
        allocator.destroy();
    }
}
