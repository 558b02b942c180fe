package net.rim.mustang.messaging;

/**
 * The messaging system's message router receiver...
 *
 */
public interface MessageRouterReceiver {

    /**
     * Receives all routed messages based on {@code Destination}.
     *
     * @param destination   The specific destination
     * @param message       The {@link Message} whose ultimate destination is
     *                      the given {@link Destination}
     * @throws MessagingSystemException
     */
    public void receiveRoutedMessage(final Destination destination,
                                     final Message message) throws MessagingSystemException;
}
