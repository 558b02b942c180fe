/*
 * Base engine that plays all three messaging roles in one object. It accepts committable messages,
 * either hands them to the configured router or delivers them itself, and keeps one
 * MessageController per destination, created lazily through the subclass's
 * createMessageController. Every public entry point except destroy synchronizes on the engine, so
 * the controller map and the destroyed flag are only touched under that monitor. send reports
 * outcomes through commit or rollback instead of throwing, while receiveRoutedMessage and resume
 * throw MessagingSystemException; after destroy, every entry point rejects new work.
 */
package net.rim.mustang.messaging;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.rim.mustang.messaging.util.Committable;
import net.rim.mustang.thread.ThreadAllocator;
import net.rim.mustang.thread.ThreadAllocatorFactory;

/**
 * The common messaging system engine which holds all the resources required
 * by the {@link MessagingSystem} to operate as defined by the configuration.
 * <p>
 * <b><i>Design Note:</i></b>
 * <p>
 * Per each destination, a specific {@link MessageController} dispatches
 * messages for delivery.
 *
 */
public abstract class MessagingSystemEngine implements MessagingSystem, MessageRouterReceiver, DestinationEventReceiver {

    private final MessagingSystemConfiguration _config;

    /**
     * Keyed by Destination, so lookups depend on the destination's equals and hashCode; guarded by
     * the engine monitor.
     */
    private final Map<Destination, MessageController> _controllers;

    private final ThreadAllocator _threadAllocator;

    private final MessageRouter _messageRouter;

    /**
     * Set once by destroy and never cleared; read and written only under the engine monitor.
     */
    private boolean _destroyed;

    /**
     * Constructs a generic destination serial engine.
     *
     * @param config {@link MessagingSystemConfiguration} object.
     */
    public MessagingSystemEngine(final MessagingSystemConfiguration config) {
        // A null configuration is rejected before any resource is allocated, so no thread
        // allocator is created for it.
        if (config == null) {
            throw new IllegalArgumentException();
        }
        _config = config;

        _controllers = new HashMap<Destination, MessageController>();

        final int numThreads = _config.getThreadPoolNumThreads();
        final int threadPoolTaskQueueSize = _config.getThreadPoolTaskQueueSize();

        // The pool is sized from the configuration once, here; later changes to the configuration
        // do not resize it.
        _threadAllocator
            = ThreadAllocatorFactory.createThreadAllocator(numThreads,
                                                           threadPoolTaskQueueSize,
                                                           "Messaging System");

        // The router is read only once, so setting a router on the configuration afterwards has no
        // effect on this engine.
        _messageRouter = _config.getMessageRouter();

        _destroyed = false;
    }

    /**
     * Send the <code> Message </code> to the destination.
     *
     * @param destination  The destination for the message.
     * @param message The actual message.
     */
    public synchronized void send(final Destination destination,
                                  final CommittableMessage message) {
        if (destination == null || message == null) {
            // Invalid input is reported through rollback rather than thrown. With a null message,
            // rollback ignores it, so nothing is reported at all.
            rollback(message, new IllegalArgumentException());
        } else {
            if (_destroyed) {
                rollback(message, new IllegalStateException());
            } else {
                // Wraps the single message in a list and delegates to the list form. The nested
                // call re-enters the same monitor, which Java allows, and repeats the null and
                // destroyed checks.
                final List<CommittableMessage> messages
                    = new LinkedList<CommittableMessage>();

                messages.add(message);

                send(destination, messages);
            }
        }
    }

    /**
     * Send the <code> List<CommittableMessage> </code> to the destination.
     *
     * @param destination  The desintation for the message.
     * @param messages The actual messages.
     */
    public synchronized void send(final Destination destination,
                                  final List<CommittableMessage> messages) {
        if (destination == null || messages == null) {
            rollback(messages, new IllegalArgumentException());
        } else {
            if (_destroyed) {
                rollback(messages, new IllegalStateException());
            } else {
                // With a router, the whole batch goes to it and the router becomes responsible for
                // each message's outcome. Only an exception escaping routeMessage makes the engine
                // roll back every message in the batch with that exception.
                if (_messageRouter != null) {
                    try {
                        _messageRouter.routeMessage(destination, messages);
                    } catch (final Throwable t) {
                        rollback(messages, t);
                    }
                } else {
                    // Without a router, each message is delivered and settled on its own, so one
                    // failure does not stop the rest. For messages A, B and C where B's controller
                    // send throws, A and C are committed and B is rolled back with that error. A
                    // null element fails on getMessage, and the resulting rollback of null does
                    // nothing.
                    for (final CommittableMessage message : messages) {
                        try {
                            receiveRoutedMessage(destination,
                                                 message.getMessage());
                            commit(message);
                        } catch (final Throwable t) {
                            rollback(message, t);
                        }
                    }
                }
            }
        }
    }


    /**
     * Commit failures are swallowed, since by then the message has already been handed to its
     * controller; a null committable is ignored.
     */
    private void commit(final Committable committable) {
        try {
            if (committable != null) {
                committable.commit();
            }
        } catch (final Throwable t) {
            // No op. Because this is after the message was already
            // succesfuly dispatched for delivery, or it already took place
            // somewhere else...
        }
    }

    /**
     * Rollback failures are swallowed, so rolling back one message cannot stop the rest of a batch
     * from being rolled back or escape from send.
     */
    private void rollback(final Committable committable, final Throwable t) {
        try {
            if (committable != null) {
                committable.rollback(t);
            }
        } catch (final Throwable e) {
            // No op. The message could not be rolled back...
        }
    }

    private void rollback(final List<? extends Committable> committables,
                          final Throwable t) {
        // A null list is ignored; every element is rolled back with the same cause.
        if (committables != null) {
            for (final Committable committable : committables) {
                rollback(committable, t);
            }
        }
    }

    /**
     * <code>CommittableMessage</code>s are persisted and swapped once received
     * to the appropriate queue, based on the destination.
     *
     * @param destination The destination for the message
     * @param message The message
     */
    public synchronized void receiveRoutedMessage(final Destination destination,
                                                  final Message message)
        throws MessagingSystemException {
        if (destination == null || message == null) {
            throw new MessagingSystemException(new IllegalArgumentException());
        }
        if (_destroyed) {
            throw new MessagingSystemException(new IllegalStateException());
        }
        try {
            // The controller is created lazily and registered only after its first send succeeds.
            // A failed first send therefore leaves no entry, and the next message for that
            // destination tries creation again.
            MessageController controller = _controllers.get(destination);
            if (controller == null) {
                controller = createMessageController(destination);
                controller.send(message);
                _controllers.put(destination, controller);
            } else {
                controller.send(message);
            }
        } catch (final MessageControllerException e) {
            // Failures in creating the controller and in sending both surface as
            // MessagingSystemException, with the controller exception as the cause.
            throw new MessagingSystemException(e);
        }
    }

    /**
     * Resumes processing of pending messages
     *
     * @param destination The destination to be resumed
     */
    public synchronized void resume(final Destination destination)
        throws MessagingSystemException {
        if (destination == null) {
            throw new MessagingSystemException(new IllegalArgumentException());
        }
        if (_destroyed) {
            throw new MessagingSystemException(new IllegalStateException());
        }
        try {
            // An existing controller is left untouched; resume only acts when no controller is
            // registered for the destination.
            MessageController controller = _controllers.get(destination);
            if (controller == null) {
                controller = createMessageController(destination);
                // A controller that reports itself disposable right after creation is dropped
                // instead of being kept in the map.
                if (!controller.isDisposable()) {
                    _controllers.put(destination, controller);
                }
            }
        } catch (final MessageControllerException e) {
            throw new MessagingSystemException(e);
        }
    }

    /**
     * Removes the controller of the given destination if it is disposable.
     *
     * @param destination The destination of the controller
     * @param controller  The controller to be disposed
     */
    public synchronized void disposeMessageController(
                                                     final Destination destination,
                                                     final MessageController controller)
    {
        // Removal happens only while the engine is live and the controller says it is disposable.
        // The entry is removed by destination key alone.
        if (!_destroyed && destination != null && controller != null) {
            if (controller.isDisposable()) {
                // Nothing to remove once destroyed, since destroy() method
                // clears out controllers.
                _controllers.remove(destination);
            }
        }
    }

    /**
     * Destroys the message sender.
     */
    public void destroy() {
        synchronized (this) {
            // The flag is set first, under the monitor, so any call that acquires the monitor
            // afterwards sees the engine as destroyed.
            _destroyed = true;
            for (final MessageController controller : _controllers.values()) {
                try {
                    // Each controller is destroyed in turn. A failure in one is ignored, so the
                    // remaining controllers are still destroyed.
                    controller.destroy();
                } catch (final MessageControllerException e) {
                    // No op... We don't want to stop other destroys from executing!
                }
            }
            _controllers.clear();
        }
        // The thread allocator is shut down only after the monitor is released, once every
        // controller is destroyed and the map is empty.
        _threadAllocator.destroy();
    }

    /**
     * Returns the amount of messages not yet processed.
     *
     * @return The number of messages pending to be sent
     */
    public synchronized int getMessageCount() {
        // Sums the controllers' counts at call time; for example, controllers holding 3 and 5
        // pending messages give 8. After destroy the result is 0.
        int messageCount = 0;
        if (!_destroyed) {
            for (final MessageController messageController : _controllers.values()) {
                messageCount += messageController.getMessageCount();
            }
        }
        return messageCount;
    }

    /**
     * Creates a message controller for the specified <code>destination</code>.
     *
     * @param destination The specified destination
     * @return A valid message controller
     */
    protected abstract MessageController createMessageController(
                                                                final Destination destination)
        throws MessageControllerException;

    /**
     * Retrieves the thread allocator for this message sender.
     *
     * @return The {@link ThreadAllocator} the sender should run its tasks on
     */
    protected ThreadAllocator getThreadAllocator() {
        return _threadAllocator;
    }

    /**
     * Retrieves the configuration for the message sender.
     *
     * @return The {@link MessagingSystemConfiguration} of the sender
     */
    protected MessagingSystemConfiguration getConfiguration() {
        return _config;
    }

    /**
     * {@inheritDoc}
     */
    public MessageRouterReceiver getMessageRouterReceiver() {
        // Returns the engine itself, so routed messages and resume events go through the same
        // monitor and controller map as send.
        return this;
    }

    /**
     * {@inheritDoc}
     */
    public DestinationEventReceiver getDestinationEventReceiver() {
        return this;
    }
}
