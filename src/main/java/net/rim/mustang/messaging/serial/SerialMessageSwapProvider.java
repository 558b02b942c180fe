/*
 * Narrows the queue swap contract to destinations and messages: the page size sets how many
 * elements a page holds, swapOut saves a page of id-tagged elements and swapIn fills a list with
 * saved ones.
 */
package net.rim.mustang.messaging.serial;

import java.util.List;

import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.mustang.queue.QueuePageElement;
import net.rim.mustang.queue.QueueSwapProvider;

public interface SerialMessageSwapProvider
  extends QueueSwapProvider<Destination,Message> {

  public int getSwapPageSize();

  public void swapOut(Destination destination, List<QueuePageElement<Message>> elements)
          throws SerialMessageSwapException;

  public void swapIn(Destination destination, List<QueuePageElement<Message>> elements)
          throws SerialMessageSwapException;
}
