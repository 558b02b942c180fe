/*
 * Picks the implementation: a PersistentSyncQueue when an id and at least one provider are given,
 * otherwise a SimpleSyncQueue of the given maximum size.
 */
package net.rim.mustang.queue;

public class QueueFactory<T extends Queueable> {

  public Queue<T> createQueue(int maxSize) {
    return new SimpleSyncQueue<T>(maxSize);
  }

  public <K> Queue<T> createQueue(K queueId,
                                  QueuePersistenceProvider<K,T> qpp,
                                  QueueSwapProvider<K,T> qsp,
                                  int maxSize)
          throws QueueException {
    Queue<T> queue;
    if (queueId != null && (qpp != null || qsp != null)) {
      queue = new PersistentSyncQueue<K,T>(queueId, qpp, qsp, maxSize);
    }
    else {
      queue = createQueue(maxSize);
    }
    return queue;
  }
}
