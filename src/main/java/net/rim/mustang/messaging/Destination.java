package net.rim.mustang.messaging;

import java.util.List;

import net.rim.mustang.messaging.util.Serializable;

/**
 * Defines a destination (end-point) in the messaging system that recieves
 * messages destined for it.
 * <p>
 * <h3>Design Note:</h3>
 * <p>
 * Destination implementations must be serializable to a stream.
 *
 */
public interface Destination extends Serializable {

    /**
     * Receives a list of {@link CommittableMessage}s that are sorted, ordered,
     * swapped, and persisted in the order in which they were received by the
     * {@link MessagingSystem}. The destination must commit/rollback every
     * message whether it completed processing the message successfully or
     * unsuccessfully respectively.
     *
     * @param messages  The messages
     */
    public void receive(List<CommittableMessage> messages);

    /**
     * Retrieves an Object that holds the criteria for distribution.
     *
     * @return The criteria as an Object
     */
    public Object getDistributionCriteria();
}
