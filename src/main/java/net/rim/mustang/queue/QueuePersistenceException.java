/*
 * Wraps a failure of a persistence provider's store or load.
 */
package net.rim.mustang.queue;

public class QueuePersistenceException
  extends QueueException {

  public QueuePersistenceException(Throwable cause) {
    super(cause);
  }
}
