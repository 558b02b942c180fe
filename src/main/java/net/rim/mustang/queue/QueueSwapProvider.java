/*
 * Pages queue elements in and out per queue id; PersistentSyncQueue never swaps out when the page
 * size is not positive.
 */
package net.rim.mustang.queue;

import java.util.List;

public interface QueueSwapProvider<K,T extends Queueable> {

  public int getSwapPageSize();

  public void swapOut(K queueId, List<QueuePageElement<T>> elements)
          throws QueueSwapException;

  public void swapIn(K queueId, List<QueuePageElement<T>> elements)
          throws QueueSwapException;
}
