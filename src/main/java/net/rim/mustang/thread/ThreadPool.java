/*
 * Runs submitted Runnables on a fixed set of worker threads that all execute this object's run
 * loop and share one bounded task queue. allocateThread wraps the task, enqueues it and wakes one
 * waiting worker. Each worker takes tasks from the head, runs them, and waits on this object's
 * monitor when the queue is empty. _numIdlingThreads and _stopping are read and written only while
 * that monitor is held. destroy sets _stopping, wakes every worker and joins each thread.
 */
package net.rim.mustang.thread;

import net.rim.mustang.queue.Queue;
import net.rim.mustang.queue.QueueFactory;
import net.rim.mustang.queue.QueueOverflowException;
import net.rim.mustang.queue.Queueable;

/**
 * Manages a collection of threads, controlling the allocation of threads to tasks in a first in, first out manner.
 */
class ThreadPool implements ThreadAllocator, Runnable {

    private static class Task implements Queueable {

        private final Runnable _runnable;

        private Task(Runnable runnable) {

            _runnable = runnable;
        }

        public void run() {

            if (_runnable != null) {

                // Any Throwable from the task is swallowed, so a failing task cannot end the
                // worker that ran it.
                try {

                    _runnable.run();
                } catch (Throwable t) {
                }
            }
        }

        public String getKeepLastCriteria() {

            // no keep-last behavior needed
            return null;
        }
    }

    private final Thread[] _threads;
    private final Queue<Task> _taskQueue;
    private int _numIdlingThreads;
    private boolean _stopping;

    /**
     * Construct a thread pool which instantiates the specified number of threads and uses the specified
     *   maximum number of pending tasks.
     * 
     * @param numThreads         - the number of threads in this pool.
     *                             The specified threads are instantiated immediately.
     * 
     * @param maxNumPendingTasks - the maximum number of pending allocation requests.
     *                             Thread allocation requests made after the queue is full result in a ThreadAllocationException.
     * 
     * @param poolName           - descriptive name of this pool (used to name its threads).
     */
    public ThreadPool(int numThreads, int maxNumPendingTasks, String poolName) {

        QueueFactory<Task> qf = new QueueFactory<Task>();
        _taskQueue = qf.createQueue(maxNumPendingTasks);
        _threads = new Thread[numThreads];
        _numIdlingThreads = 0;
        _stopping = false;
        for (int i = 0; i < _threads.length; i++) {

            _threads[i] = new Thread(this, poolName + ": [Thread " + i + "]");
            _threads[i].start();
        }
    }

    /* (non-Javadoc)
     * @see net.rim.mustang.thread.ThreadAllocator#allocateThread(java.lang.Runnable)
     */
    public void allocateThread(Runnable runnable) throws ThreadAllocationException {

        try {

            _taskQueue.enqueue(new Task(runnable));
        } catch (QueueOverflowException e) {

            throw new ThreadAllocationException(e);
        }
        synchronized (this) {

            // notify wakes a single waiting worker; when none is waiting, the busy workers reach
            // the new task on their next pass through the loop.
            if (_numIdlingThreads > 0) {

                this.notify();
            }
        }
    }

    /**
     * Destroys this thread pool.
     * Any allocated threads are allowed to complete (i.e. are NOT interrupted).
     * This method blocks until all running threads complete.
     */
    public void destroy() {

        synchronized (this) {

            _stopping = true;
            this.notifyAll();
        }
        boolean interrupted = false;
        for (int i = 0; i < _threads.length; i++) {

            try {

                // An interrupt during join is remembered and the same thread is joined again, so
                // destroy returns only once every thread has ended, with the interrupt restored.
                _threads[i].join();
            } catch (InterruptedException e) {

                interrupted = true;
                i--;
            }
        }
        if (interrupted) {

            Thread.currentThread().interrupt();
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {

        while (true) {

            // The queue holds only Task objects created in allocateThread and never null, so null
            // here means the queue was empty.
            Task task = _taskQueue.dequeue();
            if (task == null) {

                synchronized (this) {

                    // re-check the queue under the lock so a task enqueued meanwhile is not missed
                    if (!_stopping && _taskQueue.size() == 0) {

                        _numIdlingThreads++;
                        try {

                            this.wait();
                        } catch (InterruptedException e) {
                        }
                        // Whether woken by notify, notifyAll or a spurious wakeup, the worker goes
                        // round the loop again rather than assuming a task is there.
                        _numIdlingThreads--;
                    }
                }
            } else {

                task.run();
            }

            // Stopping is checked after each task, so after destroy a worker finishes at most the
            // task in hand and then exits, leaving any tasks still queued unrun.
            synchronized (this) {

                if (_stopping) {

                    break;
                }
            }
        }
    }
}
