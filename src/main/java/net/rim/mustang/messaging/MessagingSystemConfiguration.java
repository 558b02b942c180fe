/*
 * Mutable holder of the settings an engine reads when it is built: pool thread count and task
 * queue size, pending and per-transaction message limits, shutdown timeout, the engine class to
 * load reflectively, an optional router, and the serial persistence and swap providers. Every
 * field starts from its public default, and the integer setters keep the previous value when given
 * zero or a negative number, so those counts always stay positive. The engine copies the pool
 * settings and the router in its constructor, so later changes do not reach an engine that already
 * exists.
 */
package net.rim.mustang.messaging;

import net.rim.mustang.messaging.serial.SerialMessagePersistenceProvider;
import net.rim.mustang.messaging.serial.SerialMessageSwapProvider;

/**
 * Configuration parameters set on the {@link MessagingSystemFactory}. You must
 * provide a valid implementation class of {@link MessagingSystem}.
 * <p>
 * <b><i>Design Note:</i></b>
 * <p>
 * Application writers can extend the configuration as part of the flyweight
 * pattern for their specifc implmentation...
 *
 */
public class MessagingSystemConfiguration {

    /**
     * Default number of threads in the thread pool
     */
    public static final int DFLT_THREAD_POOL_NUM_THREADS = 4;

    /**
     * Default size of the task queue in the thread pool
     */
    public static final int DFLT_THREAD_POOL_TASK_QUEUE_SIZE = 1600;

    /**
     * Default maximum number of pending messages awaiting delivery
     */
    public static final int DFLT_MAX_PENDING_MESSAGES = 200;

    /**
     * Default maximum number of messages to process per transaction
     */
    public static final int DFLT_MAX_MESSAGES_PER_TRANSACTION = 20;

    /**
     * Default implementation class name
     */
    public static final String DFLT_MESSAGING_SYSTEM_IMPL_CLASSNAME
        = "net.rim.mustang.messaging.serial.MessagingSystemSerialEngine";

    /**
     * Default shutdown/destroy timeout.
     */
    public static final long DFLT_SHUTDOWN_TIMEOUT = 10000;

    private int _threadPoolNumThreads = DFLT_THREAD_POOL_NUM_THREADS;

    private int _threadPoolTaskQueueSize = DFLT_THREAD_POOL_TASK_QUEUE_SIZE;

    private int _maxPendingMessages = DFLT_MAX_PENDING_MESSAGES;

    private int _maxMessagesPerTransaction = DFLT_MAX_MESSAGES_PER_TRANSACTION;

    /**
     * This class has no setter for it. The factory passes this name to Class.forName, so it must
     * be a fully qualified class with a public constructor that takes this configuration.
     */
    private String _messagingSystemImplClassName
        = DFLT_MESSAGING_SYSTEM_IMPL_CLASSNAME;

    private long _shutdownTimeout = DFLT_SHUTDOWN_TIMEOUT;

    /**
     * Null by default, in which case the engine skips routing and hands each message straight to
     * its own controller.
     */
    private MessageRouter _messageRouter = null;

    /**
     * Both providers stay null unless set; nothing in this class requires them.
     */
    private SerialMessagePersistenceProvider _smpp = null;

    private SerialMessageSwapProvider _smsp = null;

    public int getThreadPoolNumThreads() {
        return _threadPoolNumThreads;
    }

    public void setThreadPoolNumThreads(final int threadPoolNumThreads) {
        // Non-positive values are ignored rather than rejected. For example,
        // setThreadPoolNumThreads(0) leaves the value at 4, while setThreadPoolNumThreads(8)
        // replaces it.
        if (threadPoolNumThreads > 0) {
            _threadPoolNumThreads = threadPoolNumThreads;
        }
    }

    public int getThreadPoolTaskQueueSize() {
        return _threadPoolTaskQueueSize;
    }

    public void setThreadPoolTaskQueueSize(
                                          final int threadPoolTaskQueueSize) {
        if (threadPoolTaskQueueSize > 0) {
            _threadPoolTaskQueueSize = threadPoolTaskQueueSize;
        }
    }

    public int getMaxPendingMessages() {
        return _maxPendingMessages;
    }

    public void setMaxPendingMessages(final int maxPendingMessages) {
        if (maxPendingMessages > 0) {
            _maxPendingMessages = maxPendingMessages;
        }
    }

    public int getMaxMessagesPerTransaction() {
        return _maxMessagesPerTransaction;
    }

    public void setMaxMessagesPerTransaction(
                                            final int maxMessagesPerTransaction) {
        if (maxMessagesPerTransaction > 0) {
            _maxMessagesPerTransaction = maxMessagesPerTransaction;
        }
    }

    public String getMessagingSystemImplClassName() {
        return _messagingSystemImplClassName;
    }

    public long getShutdownTimeout() {
        return _shutdownTimeout;
    }

    /**
     * Unlike the integer limits, any value is stored here, including zero or a negative one.
     */
    public void setShutdownTimeout(final long timeout) {
        _shutdownTimeout = timeout;
    }

    public MessageRouter getMessageRouter() {
        return _messageRouter;
    }

    public void setMessageRouter(final MessageRouter messageRouter) {
        _messageRouter = messageRouter;
    }

    public SerialMessagePersistenceProvider getSerialMessagePersistenceProvider() {
        return _smpp;
    }

    public void setSerialMessagePersistenceProvider(final SerialMessagePersistenceProvider smpp) {
        _smpp = smpp;
    }

    public SerialMessageSwapProvider getSerialMessageSwapProvider() {
        return _smsp;
    }

    public void setSerialMessageSwapProvider(final SerialMessageSwapProvider smsp) {
        _smsp = smsp;
    }
}
