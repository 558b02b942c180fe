/*
 * Tests the messaging system as a caller sees it, through the factory, with the test doubles
 * standing in for caller code: recorders as destinations, Sent messages that note their commit or
 * rollback, a router, an in-memory store and a swap provider. Every system is made through create,
 * so the @After method destroys it whatever the test did. Delivery runs on the system's own
 * threads, so assertions about it poll through await and delivered with a bounded wait. Checks
 * made right after send, with no wait, show outcomes the test expects on the sender's thread.
 */
package net.rim.mustang.messaging;

import static net.rim.mustang.Doubles.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.rim.mustang.Doubles.Mode;
import net.rim.mustang.Doubles.Recorder;
import net.rim.mustang.Doubles.Router;
import net.rim.mustang.Doubles.Sent;
import net.rim.mustang.Doubles.Store;
import net.rim.mustang.Doubles.Swap;
import net.rim.mustang.Doubles.Text;
import net.rim.mustang.messaging.serial.MessagingSystemSerialEngine;
import net.rim.mustang.queue.QueueOverflowException;

import org.junit.After;
import org.junit.Test;

public class MessagingSystemTest {

    /**
     * Each system made by create, in creation order; a test may destroy one itself, and
     * destroySystems then calls destroy on it again.
     */
    private final List<MessagingSystem> _systems = new ArrayList<MessagingSystem>();

    /**
     * Goes through the singleton factory; since a repeated id returns the same instance, that
     * instance is then listed twice.
     */
    private MessagingSystem create(final String id, final MessagingSystemConfiguration config)
        throws MessagingSystemFactoryException {
        final MessagingSystem system
            = MessagingSystemFactory.getInstance().createMessagingSystem(id, config);
        _systems.add(system);
        return system;
    }

    @After
    public void destroySystems() {
        for (final MessagingSystem system : _systems) {
            system.destroy();
        }
    }

    /**
     * One fresh Sent per text, in argument order, so the test can later read each one's committed
     * flag or rollback cause.
     */
    private static List<CommittableMessage> sent(final String... texts) {
        final List<CommittableMessage> messages = new ArrayList<CommittableMessage>();
        for (final String text : texts) {
            messages.add(new Sent(text));
        }
        return messages;
    }

    /**
     * Waits until nothing is pending and at least as many texts have arrived, then requires an
     * exact match; extra, missing, duplicated or reordered texts, or a timeout, give false.
     */
    private static boolean delivered(final MessagingSystem system, final Recorder destination,
                                     final String... texts) throws Exception {
        final List<String> expected = Arrays.asList(texts);
        return await(() -> system.getMessageCount() == 0
                           && destination.received().size() >= expected.size())
            && destination.received().equals(expected);
    }

    @Test
    public void factoryCreatesTheConfiguredEngineOncePerId() throws Exception {
        final MessagingSystem system = create("factory", new MessagingSystemConfiguration());
        assertTrue(system instanceof MessagingSystemSerialEngine);
        // A second create with the same id returns the same object, even though the configuration
        // is a new one.
        assertSame(system, create("factory", new MessagingSystemConfiguration()));

        // Overriding only the class name is enough to make creation fail; the factory is expected
        // to carry the ClassNotFoundException as the cause.
        final MessagingSystemConfiguration missing = new MessagingSystemConfiguration() {
            public String getMessagingSystemImplClassName() {
                return "net.rim.mustang.messaging.NoSuchEngine";
            }
        };
        try {
            create("factory-missing", missing);
            fail("an engine class that does not exist was created");
        } catch (final MessagingSystemFactoryException e) {
            assertTrue(e.getCause() instanceof ClassNotFoundException);
        }
    }

    @Test
    public void sendDeliversInOrderInBatchesAndSettlesEachMessage() throws Exception {
        final MessagingSystemConfiguration config = new MessagingSystemConfiguration();
        // With at most three per transaction, the seven messages must arrive in batches of no more
        // than three, however timing splits them.
        config.setMaxMessagesPerTransaction(3);
        final MessagingSystem system = create("send", config);

        final Recorder destination = new Recorder(Mode.COMMIT);
        final Sent first = new Sent("1");
        system.send(destination, first);
        final List<CommittableMessage> rest = sent("2", "3", "4", "5", "6", "7");
        system.send(destination, rest);
        assertTrue(delivered(system, destination, "1", "2", "3", "4", "5", "6", "7"));
        for (final Integer batchSize : destination.batchSizes) {
            assertTrue(batchSize <= 3);
        }
        assertTrue(first.committed);
        for (final CommittableMessage message : rest) {
            assertTrue(((Sent) message).committed);
        }

        // ROLLBACK_ONCE rolls back the first message it ever gets and then commits everything, so
        // "again" is expected to be delivered a second time after its rollback.
        final Recorder rollingBack = new Recorder(Mode.ROLLBACK_ONCE);
        system.send(rollingBack, new Sent("again"));
        assertTrue(delivered(system, rollingBack, "again", "again"));

        final Sent nowhere = new Sent("nowhere");
        // Checked with no wait: a null destination is refused on the caller's thread, with
        // IllegalArgumentException as the cause.
        system.send(null, nowhere);
        assertTrue(nowhere.rollbackCause instanceof IllegalArgumentException);

        // After destroy, send reports the refusal through rollback with IllegalStateException
        // instead of throwing.
        system.destroy();
        final Sent late = new Sent("late");
        system.send(destination, late);
        assertTrue(late.rollbackCause instanceof IllegalStateException);
    }

    @Test
    public void aBatchThatGotNoThreadIsDeliveredOnTheNextSend() throws Exception {
        final MessagingSystemConfiguration config = new MessagingSystemConfiguration();
        // One worker, one pending task slot and one message per transaction make running out of
        // threads reachable with three destinations.
        config.setThreadPoolNumThreads(1);
        config.setThreadPoolTaskQueueSize(1);
        config.setMaxMessagesPerTransaction(1);
        final MessagingSystem system = create("no-thread", config);

        final CountDownLatch busy = new CountDownLatch(1);
        // Records and then blocks its worker on busy, keeping the only thread occupied until the
        // test counts it down.
        final Recorder blocking = new Recorder(Mode.COMMIT) {
            public void receive(final List<CommittableMessage> messages) {
                super.receive(messages);
                try {
                    busy.await();
                } catch (final InterruptedException e) {
                }
            }
        };
        final Recorder destination = new Recorder(Mode.HOLD);
        final Recorder other = new Recorder(Mode.COMMIT);
        // HOLD leaves "1" unsettled; with one message per transaction, "2" waits behind it as the
        // next batch.
        system.send(destination, sent("1", "2"));
        assertTrue(await(() -> destination.received().size() == 1));
        system.send(blocking, new Sent("b"));
        assertTrue(await(() -> blocking.received().size() == 1));
        // the only worker is busy and the pool's one pending slot is taken, so committing "1"
        // cannot get a thread for the batch of "2"
        system.send(other, new Sent("o"));
        // Commits "1" on the test thread while the only worker is still blocked.
        destination.release();
        // Freeing the worker lets "b" finish and "o" run, but no delivery of "2" is expected to
        // start from this alone.
        busy.countDown();
        assertTrue(await(() -> other.received().size() == 1));
        // A new send to the same destination is expected to deliver the stranded "2" before "3".
        system.send(destination, new Sent("3"));
        assertTrue(delivered(system, destination, "1", "2", "3"));
    }

    @Test
    public void pendingMessagesAreCountedAndLimitedPerDestination() throws Exception {
        final MessagingSystemConfiguration config = new MessagingSystemConfiguration();
        // The limit of two is expected to apply per destination: "x" to another destination is
        // still taken, bringing the total to three.
        config.setMaxPendingMessages(2);
        final MessagingSystem system = create("limit", config);

        final Recorder holding = new Recorder(Mode.HOLD);
        final Recorder other = new Recorder(Mode.HOLD);
        final Sent third = new Sent("3");
        system.send(holding, sent("1", "2"));
        system.send(holding, third);
        system.send(other, new Sent("x"));

        // Read with no wait, so the overflow is expected on the caller's thread, wrapped twice:
        // messaging system exception, message controller exception, then the queue overflow.
        final Throwable cause = third.rollbackCause;
        assertTrue(cause instanceof MessagingSystemException);
        assertTrue(cause.getCause() instanceof MessageControllerException);
        assertTrue(cause.getCause().getCause() instanceof QueueOverflowException);
        // "1", "2" and "x" are held unsettled and still count as pending; the refused "3" adds
        // nothing.
        assertEquals(3, system.getMessageCount());
    }

    @Test
    public void routerHandsMessagesBackOrHasTheBatchRolledBack() throws Exception {
        final Router router = new Router();
        final MessagingSystemConfiguration config = new MessagingSystemConfiguration();
        config.setMessageRouter(router);
        final MessagingSystem system = create("router", config);
        // The router hands messages back through this system's router receiver, so the system must
        // be set before the first send.
        router.system = system;

        final Recorder destination = new Recorder(Mode.COMMIT);
        final List<CommittableMessage> routed = sent("r1", "r2");
        system.send(destination, routed);
        assertTrue(delivered(system, destination, "r1", "r2"));
        // The router commits each original Sent once the receiver took its message.
        assertTrue(((Sent) routed.get(0)).committed && ((Sent) routed.get(1)).committed);

        // The router now throws before touching any message; each message of the batch is expected
        // to be rolled back with that very exception object, checked with no wait.
        router.failure = new IllegalStateException("router down");
        final List<CommittableMessage> refused = sent("x", "y");
        system.send(destination, refused);
        assertSame(router.failure, ((Sent) refused.get(0)).rollbackCause);
        assertSame(router.failure, ((Sent) refused.get(1)).rollbackCause);
    }

    @Test
    public void destroyStoresPendingMessagesAndResumeDeliversThem() throws Exception {
        final Store store = new Store();
        final MessagingSystemConfiguration config = new MessagingSystemConfiguration();
        // Both systems share this configuration, so the second loads what the first stored.
        config.setSerialMessagePersistenceProvider(store);
        final MessagingSystem first = create("resume-first", config);

        final Recorder destination = new Recorder(Mode.HOLD);
        first.send(destination, sent("p1", "p2", "p3"));
        // Destroying while the destination holds messages is expected to store all three, in send
        // order, under the destination object.
        first.destroy();
        assertEquals("[p1, p2, p3]", store.stored.get(destination).toString());

        destination.release();
        // Counts what the first system already delivered, so only the second system's deliveries
        // are compared.
        final int before = destination.received().size();
        final MessagingSystem second = create("resume-second", config);
        // Store.load removes the entry, so the second system is expected to deliver exactly these
        // three, in order.
        second.getDestinationEventReceiver().resume(destination);
        assertTrue(await(() -> second.getMessageCount() == 0
                               && destination.received().size() == before + 3));
        assertEquals(Arrays.asList("p1", "p2", "p3"),
                     destination.received().subList(before, before + 3));

        try {
            // Unlike send, resume is expected to throw for a null destination.
            second.getDestinationEventReceiver().resume(null);
            fail("resume(null) was taken");
        } catch (final MessagingSystemException expected) {
        }
    }

    @Test
    public void swapPagesOutWhileHeldAndDeliversAllInOrder() throws Exception {
        // Pages of two: with the destination holding, queued messages pile up and pages go out to
        // the swap provider.
        final Swap swap = new Swap(2);
        final MessagingSystemConfiguration config = new MessagingSystemConfiguration();
        config.setSerialMessageSwapProvider(swap);
        final MessagingSystem system = create("swap", config);

        final Recorder destination = new Recorder(Mode.HOLD);
        for (int i = 0; i < 8; i++) {
            system.send(destination, new Sent("s" + i));
        }
        assertTrue(swap.swapOuts > 0);
        // Swapped-out messages are still counted: all eight are pending.
        assertEquals(8, system.getMessageCount());

        destination.release();
        // After release, pages come back from the FIFO oldest first, so delivery keeps send order.
        assertTrue(delivered(system, destination, "s0", "s1", "s2", "s3", "s4", "s5", "s6", "s7"));
    }

    @Test
    public void keepLastReplacesAnEarlierPendingMessage() throws Exception {
        final MessagingSystem system = create("keep-last", new MessagingSystemConfiguration());

        final Recorder destination = new Recorder(Mode.HOLD);
        system.send(destination, new Sent("held"));
        // "held" is delivered and kept unsettled first, so the next three wait in the queue where
        // keep-last can act.
        assertTrue(await(() -> destination.received().size() == 1));
        system.send(destination, new Sent(new Text("A", "k")));
        system.send(destination, new Sent("B"));
        // "C" shares criteria "k" with "A": "A" is dropped and "C" is delivered after "B", not in
        // "A"'s place.
        system.send(destination, new Sent(new Text("C", "k")));
        destination.release();
        assertTrue(delivered(system, destination, "held", "B", "C"));
    }
}
