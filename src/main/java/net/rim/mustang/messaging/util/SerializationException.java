/*
 * Checked exception wrapping the cause of a failed serialization or deserialization.
 */
package net.rim.mustang.messaging.util;

public class SerializationException
  extends Exception {

  public SerializationException(Throwable cause) {
    super(cause);
  }
}
