/*
 * Contract for objects that convert themselves to and from byte arrays.
 */
package net.rim.mustang.messaging.util;

public interface Serializable {

  public byte[] serialize()
          throws SerializationException;

  public void deserialize(byte[] bytes)
          throws SerializationException;
}
