/*
 * Marks a message as both stream-serializable and queueable, and redeclares getKeepLastCriteria
 * from Queueable with a String result.
 */
package net.rim.mustang.messaging;

import net.rim.mustang.messaging.util.Serializable;
import net.rim.mustang.queue.Queueable;

/**
 * Defines a message.
 * <p>
 * <b><i>Design Note:</i></b>
 * <p>
 * {@link Message} implementations must be serializable to a stream <i>AND</i>
 * must also implement the methods defined by {@link Queueable} via extension.
 *
 */
public interface Message extends Serializable, Queueable {

    @Override
    public String getKeepLastCriteria();
}
