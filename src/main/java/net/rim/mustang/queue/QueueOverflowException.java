/*
 * Thrown when an element is offered to a queue already at its maximum size.
 */
package net.rim.mustang.queue;

public class QueueOverflowException
  extends QueueException {

  QueueOverflowException() {
  }
}
