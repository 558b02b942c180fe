/*
 * Saves a queue's full contents under its id and, on load, fills the given list with them.
 */
package net.rim.mustang.queue;

import java.util.List;

public interface QueuePersistenceProvider<K,T extends Queueable> {

  public void store(K id, List<T> elements)
          throws QueuePersistenceException;

  public void load(K id, List<T> elements)
          throws QueuePersistenceException;
}
