package net.rim.mustang.messaging;

/**
 * Defines an interface to destinations. Each {@link MessageController} is
 * directly associated with a specific {@link Destination}, and should serialize
 * messages to the underlying {@link Destination} in the order in which they were
 * received (within the limits of {@link MessagingSystemConfiguration}).
 * <p>
 * <b><i>Design Note:</i></b>
 * <p>
 * Upon an existing MessageController being loaded, its message count should
 * always be in an accurate state (ie. Any unsent messages need to be
 * distributed and sent prior to the receiving call).
 *
 */
public interface MessageController {

    /**
     * Serialize a message to the underlying destination
     *
     * @param message   The message to be serialized
     * @exception MessageControllerException
     */
    public void send(final Message message) throws MessageControllerException;

    /**
     * Tests whether the controller is disposable
     *
     * @return true if the {@link MessageController} is disposable, false otherwise
     */
    public boolean isDisposable();

    /**
     * Retrieves the amount of messages pending expedition to the underlying
     * destination.
     *
     * @return The number of pending messages
     */
    public int getMessageCount();

    /**
     * Destroy the Controller and any underlying resources.
     *
     * @exception MessageControllerException
     */
    public void destroy() throws MessageControllerException;
}
