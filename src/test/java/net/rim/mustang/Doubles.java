/*
 * The caller's side of the library for the tests: the messages, destinations, committable
 * messages, router and providers that a program using the library would hand in, kept minimal,
 * and a bounded wait for what the library's threads do.
 */
package net.rim.mustang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.mustang.messaging.MessageRouter;
import net.rim.mustang.messaging.MessagingSystem;
import net.rim.mustang.messaging.serial.SerialMessagePersistenceProvider;
import net.rim.mustang.messaging.serial.SerialMessageSwapException;
import net.rim.mustang.messaging.serial.SerialMessageSwapProvider;
import net.rim.mustang.queue.QueuePageElement;

public final class Doubles {

    private Doubles() {
    }

    /**
     * Polls the condition for up to five seconds and tells whether it came true.
     */
    public static boolean await(final Callable<Boolean> condition) throws Exception {
        final long deadline = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(5);
        }
        return true;
    }

    /**
     * A message that holds a text and, optionally, keep-last criteria.
     */
    public static class Text implements Message {
        private final String _text;
        private final String _criteria;

        public Text(final String text) {
            this(text, null);
        }

        public Text(final String text, final String criteria) {
            _text = text;
            _criteria = criteria;
        }

        public String getKeepLastCriteria() {
            return _criteria;
        }

        public byte[] serialize() {
            return _text.getBytes();
        }

        public void deserialize(final byte[] bytes) {
        }

        public String toString() {
            return _text;
        }
    }

    /**
     * What a sender gets back: committed, or rolled back with a cause.
     */
    public static class Sent extends CommittableMessage {
        public volatile boolean committed;
        public volatile Throwable rollbackCause;

        public Sent(final String text) {
            super(new Text(text));
        }

        public Sent(final Message message) {
            super(message);
        }

        public void commit() {
            committed = true;
        }

        public void rollback(final Throwable t) {
            rollbackCause = t;
        }
    }

    public enum Mode { COMMIT, ROLLBACK_ONCE, HOLD }

    /**
     * Records the texts and batch sizes it gets, and commits each message, rolls back the first
     * one it ever gets, or holds its messages unsettled until released.
     */
    public static class Recorder implements Destination {
        private final List<String> _received = new ArrayList<String>();
        public final List<Integer> batchSizes = new ArrayList<Integer>();
        private final List<CommittableMessage> _held = new ArrayList<CommittableMessage>();
        private Mode _mode;

        public Recorder(final Mode mode) {
            _mode = mode;
        }

        public void receive(final List<CommittableMessage> messages) {
            final Mode mode;
            synchronized (this) {
                batchSizes.add(messages.size());
                for (final CommittableMessage message : messages) {
                    _received.add(message.getMessage().toString());
                }
                mode = _mode;
                if (mode == Mode.HOLD) {
                    _held.addAll(messages);
                    return;
                }
                _mode = Mode.COMMIT;
            }
            for (int i = 0; i < messages.size(); i++) {
                if (i == 0 && mode == Mode.ROLLBACK_ONCE) {
                    messages.get(i).rollback(new Exception("once"));
                } else {
                    messages.get(i).commit();
                }
            }
        }

        /**
         * Commits the held messages and commits all later ones.
         */
        public void release() {
            final List<CommittableMessage> held;
            synchronized (this) {
                _mode = Mode.COMMIT;
                held = new ArrayList<CommittableMessage>(_held);
                _held.clear();
            }
            for (final CommittableMessage message : held) {
                message.commit();
            }
        }

        public synchronized List<String> received() {
            return new ArrayList<String>(_received);
        }

        public Object getDistributionCriteria() {
            return null;
        }

        public byte[] serialize() {
            return new byte[0];
        }

        public void deserialize(final byte[] bytes) {
        }
    }

    /**
     * Hands each message to the system's router receiver and commits it, or throws the failure
     * when one is set.
     */
    public static class Router implements MessageRouter {
        public volatile MessagingSystem system;
        public volatile RuntimeException failure;

        public void routeMessage(final Destination destination,
                                 final List<CommittableMessage> messages) {
            if (failure != null) {
                throw failure;
            }
            for (final CommittableMessage message : messages) {
                try {
                    system.getMessageRouterReceiver().receiveRoutedMessage(destination,
                                                                           message.getMessage());
                    message.commit();
                } catch (final Exception e) {
                    message.rollback(e);
                }
            }
        }
    }

    /**
     * Keeps the stored messages in memory, by destination.
     */
    public static class Store implements SerialMessagePersistenceProvider {
        public final Map<Destination, List<Message>> stored = new HashMap<Destination, List<Message>>();

        public synchronized void store(final Destination destination, final List<Message> messages) {
            stored.put(destination, new ArrayList<Message>(messages));
        }

        public synchronized void load(final Destination destination, final List<Message> messages) {
            final List<Message> loaded = stored.remove(destination);
            if (loaded != null) {
                messages.addAll(loaded);
            }
        }
    }

    /**
     * Keeps swapped-out pages in a FIFO and swaps the oldest in first; either way can be made to
     * fail.
     */
    public static class Swap implements SerialMessageSwapProvider {
        private final LinkedList<List<QueuePageElement<Message>>> _pages
            = new LinkedList<List<QueuePageElement<Message>>>();
        public volatile int swapOuts;
        public volatile boolean failOut;
        public volatile boolean failIn;
        private final int _pageSize;

        public Swap(final int pageSize) {
            _pageSize = pageSize;
        }

        public int getSwapPageSize() {
            return _pageSize;
        }

        public synchronized void swapOut(final Destination destination,
                                         final List<QueuePageElement<Message>> elements)
            throws SerialMessageSwapException {
            if (failOut) {
                throw new SerialMessageSwapException(new Exception("out"));
            }
            swapOuts++;
            _pages.addLast(new ArrayList<QueuePageElement<Message>>(elements));
        }

        public synchronized void swapIn(final Destination destination,
                                        final List<QueuePageElement<Message>> elements)
            throws SerialMessageSwapException {
            if (failIn) {
                throw new SerialMessageSwapException(new Exception("in"));
            }
            if (!_pages.isEmpty()) {
                elements.addAll(_pages.removeFirst());
            }
        }
    }
}
