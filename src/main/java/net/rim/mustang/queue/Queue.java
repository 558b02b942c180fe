/*
 * Contract for a bounded FIFO of Queueable elements with handle-based peeking and a store
 * operation.
 */
package net.rim.mustang.queue;

import java.util.List;

public interface Queue<T extends Queueable> {

  public boolean enqueue(T element) throws QueueOverflowException;

  public T dequeue();

  public QueueElement<T> peek();

  public List<QueueElement<T>> peek(int depth);

  public int size();

  public void store()
          throws QueueException;
}
