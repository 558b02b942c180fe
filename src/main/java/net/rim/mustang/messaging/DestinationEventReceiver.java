package net.rim.mustang.messaging;

/**
 * The messaging system's destination event receiver...
 *
 */
public interface DestinationEventReceiver {

    /**
     * Resumes processing of committable messages, for the the specified
     * {@link Destination}, that reside in the messaging
     * system's persistence mechanism.
     *
     * @param destination The specified destination to be <i>resumed</i>
     * @throws MessagingSystemException
     */
    public void resume(Destination destination) throws MessagingSystemException;
}
