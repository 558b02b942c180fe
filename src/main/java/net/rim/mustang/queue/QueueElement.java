/*
 * Handle to one queued element, letting it be read or removed later.
 */
package net.rim.mustang.queue;

public interface QueueElement<T extends Queueable> {

  public T dequeue();

  public T peek();
}
