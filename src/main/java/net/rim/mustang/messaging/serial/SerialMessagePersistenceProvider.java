/*
 * Narrows the queue persistence contract to destinations and messages: store receives a
 * destination's drained messages, and load fills the given list, which the queue then re-enqueues
 * in list order.
 */
package net.rim.mustang.messaging.serial;

import java.util.List;

import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.mustang.queue.QueuePersistenceProvider;

public interface SerialMessagePersistenceProvider
  extends QueuePersistenceProvider<Destination,Message> {

  public void store(Destination destination, List<Message> messages)
          throws SerialMessagePersistenceException;

  public void load(Destination destination, List<Message> messages)
          throws SerialMessagePersistenceException;
}
