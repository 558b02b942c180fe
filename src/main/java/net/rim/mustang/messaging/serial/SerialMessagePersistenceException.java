/*
 * Signals a failure in serial message persistence, carrying the underlying cause.
 */
package net.rim.mustang.messaging.serial;

import net.rim.mustang.queue.QueuePersistenceException;

public class SerialMessagePersistenceException
  extends QueuePersistenceException {

  public SerialMessagePersistenceException(Throwable cause) {
    super(cause);
  }
}
