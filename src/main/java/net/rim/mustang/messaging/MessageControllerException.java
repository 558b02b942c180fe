/*
 * Checked exception raised by MessageController operations. The engine wraps it inside a
 * MessagingSystemException, so callers of the messaging system only ever see it as a cause.
 */
package net.rim.mustang.messaging;

/**
 * The message contoller exception when an underlying exception occurs that
 * needs to be reported to the caller.
 *
 */
public class MessageControllerException extends Exception {

    /**
     * Zero argument constructor creates an empty {@link MessageControllerException}
     * object.
     */
    public MessageControllerException() {
        super();
    }

    /**
     * Creates an {@link MessageControllerException} object based on the passed
     * in <code>cause</code>.
     *
     * @param cause A Throwable related to this exception
     */
    public MessageControllerException(final Throwable cause) {
        // Keeps the underlying failure as the cause rather than copying its message.
        super(cause);
    }
}
