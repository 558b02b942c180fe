/*
 * Wraps a failure of a swap provider while paging elements.
 */
package net.rim.mustang.queue;

public class QueueSwapException
  extends QueueException {

  public QueueSwapException(Throwable cause) {
    super(cause);
  }
}
