/*
 * Base checked exception for queue failures, optionally wrapping a cause.
 */
package net.rim.mustang.queue;

public class QueueException
  extends Exception {

  QueueException() {
  }

  QueueException(Throwable cause) {
    super(cause);
  }
}
