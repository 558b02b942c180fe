/*
 * Wraps a Message with the Committable commit and rollback contract, so the engine can report the
 * outcome of each send to whoever created the message. Subclasses supply commit and rollback; this
 * base class only holds the wrapped message.
 */
package net.rim.mustang.messaging;

import net.rim.mustang.messaging.util.Committable;

/**
 * Defines a message that needs to be committed/rolled back by the initiator of
 * the message upon successfully depositing the message for eventual delivery
 * at the intended destination...
 * <p>
 * <b><i>Design Note:</i></b>
 * <p>
 * Committable messages mereley <i>reference</i> the {@link Message} implementation
 * as to not be dependent upon the underlying implementation of the message <i>or</i>
 * the underlying persistance schemes.
 *
 */
public abstract class CommittableMessage implements Committable {

    /**
     * Set once in the constructor and never replaced. It may be null, because the constructor does
     * not check it.
     */
    private final Message _message;

    /**
     * Constructs a committable message
     *
     * @param message   The message being committed
     */
    public CommittableMessage(final Message message) {
        _message = message;
    }

    /**
     * The Message being committed.
     *
     * @return The {@link Message}
     */
    public Message getMessage() {
        return _message;
    }
}
