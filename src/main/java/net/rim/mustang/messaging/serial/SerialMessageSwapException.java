/*
 * Signals a failure while swapping serial message pages, wrapping the cause.
 */
package net.rim.mustang.messaging.serial;

import net.rim.mustang.queue.QueueSwapException;

public class SerialMessageSwapException
  extends QueueSwapException {

  public SerialMessageSwapException(Throwable cause) {
    super(cause);
  }
}
