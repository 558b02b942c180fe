/*
 * Checked wrapper that the engine throws from receiveRoutedMessage and resume. It always carries a
 * cause: an IllegalArgumentException for null input, an IllegalStateException after destroy, or a
 * MessageControllerException.
 */
package net.rim.mustang.messaging;

/**
 * The messaging system exception when an underlying exception occurs that
 * needs to be reported to the caller.
 *
 */
public class MessagingSystemException extends Exception {

    /**
     * Creates an {@link MessagingSystemException} object based on the passed
     * in <code>cause</code>.
     *
     * @param cause A Throwable related to this exception
     */
    public MessagingSystemException(final Throwable cause) {
        super(cause);
    }
}
