package net.rim.mustang.messaging;

import java.util.List;

/**
 * Defines a sequential messaging system that serializes messages to their specified
 * endpoints {@link Destination} in the order... first in, first out (FIFO).
 * <p>
 * <b><i>Design Note:</i></b>
 * <p>
 * One implementation includes serialized messages to their respective destination
 * <i>ID</i>.
 *
 */
public interface MessagingSystem {

    /**
     * Sends a {@link CommittableMessage} to the specified destination.
     * <p>
     * <i>
     * <b>Note:</b> Messages will be swapped out based on the maximum pending
     * messages swapping mechanism.
     * </i>
     *
     * @param destination   The destination for the message
     * @param message       The actual message
     */
    public void send(final Destination destination,
                     final CommittableMessage message);

    /**
     * Sends a {@link List} of {@link CommittableMessage}s to the specified
     * destination.
     * <p>
     * <i>
     * <b>Note:</b> Messages will be swapped out based on the maximum pending
     * messages swapping mechanism.
     * </i>
     *
     * @param destination   The destination for the messages
     * @param messages      The actual messages as a {@link List}
     */
    public void send(final Destination destination,
                     final List<CommittableMessage> messages);

    /**
     * Destroy the messaging system and underlying resources. This call will
     * block until finished.
     */
    public void destroy();

    /**
     * The total message count held by the {@code MessagingSystem} <i>at any given
     * point in time</i>.
     * <p>
     * This amount is the sum total of messages pending
     * processing to their specified destination held within the <i>controllers</i>.
     * <b><i>Note:</i></b> This call may be expensive and need to be used
     * sparingly.
     *
     * @return The number of pending messages
     */
    public int getMessageCount();

    /**
     * Retrieves the {@code MessageRouterReceiver} for the {@code MessagingSystem}
     *
     * @return A {@link MessageRouterReceiver} reference
     */
    public MessageRouterReceiver getMessageRouterReceiver();

    /**
     * Retrieves the {@code DestinationEventReceiver} for the {@code MessagingSystem}
     *
     * @return A {@link DestinationEventReceiver} reference
     */
    public DestinationEventReceiver getDestinationEventReceiver();
}
