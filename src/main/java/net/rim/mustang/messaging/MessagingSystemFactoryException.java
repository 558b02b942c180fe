/*
 * Checked wrapper for the reflective failures in MessagingSystemFactory: a missing class, no
 * public configuration constructor, an abstract or inaccessible class, or an exception thrown by
 * the engine's constructor.
 */
package net.rim.mustang.messaging;

/**
 * The {@link MessagingSystem} factory exception when an underlying exception
 * occurs that needs to be reported to the {@link MessagingSystem} factory caller.
 *
 */
public class MessagingSystemFactoryException extends Exception {

    /**
     * Creates a {@link MessagingSystemFactoryException} object based on the
     * passed in <code>cause</code>.
     *
     * @param cause A Throwable related to this exception
     */
    public MessagingSystemFactoryException(final Throwable cause) {
        super(cause);
    }
}
