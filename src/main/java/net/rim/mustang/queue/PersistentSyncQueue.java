/*
 * A bounded, synchronized FIFO queue that can spill pages to a swap provider and be drained to a
 * persistence provider. Each element gets an increasing id and goes to the tail page. Peek and
 * dequeue read the head page, which is refilled one page at a time from swap, or straight from the
 * tail when nothing is swapped out. Ids up to _lastSwappedInElementId are in the head, ids after
 * it up to _lastSwappedOutElementId are in swap, and the rest are in the tail.
 */
package net.rim.mustang.queue;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class PersistentSyncQueue<K,T extends Queueable>
  implements Queue<T> {

  // Ids of queues whose persisted elements are currently loaded in memory.
  private static final Set IN_MEMORY_QUEUE_IDS = Collections.synchronizedSet(new HashSet());

  private final K _id;
  private final QueuePersistenceProvider<K,T> _qpp;
  private final QueueSwapProvider<K,T> _qsp;
  /**
   * Integer.MAX_VALUE when there is no swap provider or it reports a non-positive size, so the
   * tail never reaches it and never swaps out.
   */
  private final int _swapPageSize;
  private final int _maxQueueSize;

  private final QueuePage<T> _head;
  private final QueuePage<T> _tail;

  private long _elementIdGenerator;
  /**
   * Ids after _lastSwappedInElementId up to _lastSwappedOutElementId are in swap; ids start at 1,
   * so both counters at 0 mean nothing was ever swapped.
   */
  private long _lastSwappedInElementId;
  private long _lastSwappedOutElementId;
  /**
   * The number of elements waiting in swap; keep-last removals leave gaps in their ids.
   */
  private int _numSwappedOutElements;

  PersistentSyncQueue(K id,
                      QueuePersistenceProvider<K,T> qpp,
                      QueueSwapProvider<K,T> qsp,
                      int maxQueueSize)
          throws QueueException {
    // Initialize
    _id = id;
    _qpp = qpp;
    _qsp = qsp;
    if (_qsp != null) {
      int swapPageSize = _qsp.getSwapPageSize();
      if (swapPageSize > 0) {
        _swapPageSize = swapPageSize;
      }
      else {
        _swapPageSize = Integer.MAX_VALUE;
      }
    }
    else {
      _swapPageSize = Integer.MAX_VALUE;
    }
    if (maxQueueSize > 0) {
      _maxQueueSize = maxQueueSize;
    }
    else {
      _maxQueueSize = Integer.MAX_VALUE;
    }
    _head = new QueuePage<T>();
    _tail = new QueuePage<T>();
    _elementIdGenerator = 0;
    _lastSwappedInElementId = 0;
    _lastSwappedOutElementId = 0;
    _numSwappedOutElements = 0;
    // Load enqueues through the normal path, so all fields must be set first; an overflow while
    // loading propagates out of the constructor.
    load();
  }

  public synchronized boolean enqueue(T element)
          throws QueueOverflowException {
    // Check if the queue is full
    if (size() >= _maxQueueSize) {
      throw new QueueOverflowException();
    }
    // Check input
    boolean enqueued = false;
    if (element != null) {
      // Check if we need to swap page out
      if (_tail.size() >= _swapPageSize) {
        swapPageOut();
      }
      // Enqueue the given element
      String keepLastCriteria = element.getKeepLastCriteria();
      // An element with a keep-last criteria replaces an earlier one: the first match in the tail
      // is dropped, else the first in the head; swapped-out elements are not searched.
      if (keepLastCriteria != null) {
        boolean keepLastElementRemoved = _tail.removeKeepLastElement(keepLastCriteria);
        if (!keepLastElementRemoved) {
          _head.removeKeepLastElement(keepLastCriteria);
        }
      }
      _elementIdGenerator++;
      _tail.addLastElement(_elementIdGenerator, element);
      enqueued = true;
    }
    return enqueued;
  }

  public synchronized T dequeue() {
    T element = null;
    // Check if we need to swap in.
    ensureHeadSize(1);
    // Dequeue element
    if (_head.size() > 0) {
      element = _head.removeFirstElement();
    }
    return element;
  }

  public synchronized QueueElement<T> peek() {
    QueueElement<T> element = null;
    List<QueueElement<T>> elements = peek(1);
    if (elements.size() > 0) {
      element = elements.get(0);
    }
    return element;
  }

  public synchronized List<QueueElement<T>> peek(int depth) {
    List<QueueElement<T>> elements = new LinkedList<QueueElement<T>>();
    // Ensure the head has elements
    ensureHeadSize(depth);
    // Get the specified number of elements from the head
    for (int i = 0; i < _head.size() && i < depth; i++) {
      long elementId = _head.getElementId(i);
      elements.add(new QueueElementImpl(elementId));
    }
    return elements;
  }

  /**
   * With depth 5 and a page size of 2, from an empty head, up to three page-ins run (2, 4, 6
   * elements).
   */
  private void ensureHeadSize(int size) {
    // Check if we need to swap page in
    while (_head.size() < size && hasSwap()) {
      swapPageIn();
    }
  }

  public synchronized int size() {
    // Example: head 2, tail 3 and 4 elements in swap gives 2 + 3 + 4 = 9.
    return _head.size() + _tail.size() + _numSwappedOutElements;
  }

  private boolean hasSwap() {
    return _lastSwappedInElementId < _lastSwappedOutElementId || _tail.size() > 0;
  }

  /**
   * Returns the page it loaded so the id lookups can search it. A failed swapIn sets the in-mark
   * to the out-mark and clears the count, so size() stops counting those elements. Only ids after
   * the last swapped-in and at most the last swapped-out are accepted; example: marks 4 and 8 with
   * a page of ids 5 to 7 moves them to the head and sets the in-mark to 7.
   */
  private QueuePage<T> swapPageIn() {
    QueuePage<T> swapPage = new QueuePage<T>();
    // Try swapping the required swap page in from the persistent store.
    // Note: Only swap in from the persistent store if is needed, ie: If
    // there are elements in the persistent store that have not yet been
    // swapped in. In order to detect this we compare the id of the last
    // swapped in element with the id of the last swapped out element.
    if (_qsp != null && _id != null && _lastSwappedInElementId < _lastSwappedOutElementId) {
      try {
        _qsp.swapIn(_id, swapPage);
      }
      catch (QueueSwapException e) {
        _lastSwappedInElementId = _lastSwappedOutElementId;
        _numSwappedOutElements = 0;
      }
    }
    // If nothing is pending in the persistent store, fill the swap page
    // with elements from the tail.
    if (_lastSwappedInElementId == _lastSwappedOutElementId) {
      // Advancing the out-mark and count with each moved tail element lets the acceptance check
      // below admit them.
      while (swapPage.size() < _swapPageSize && _tail.size() > 0) {
        QueuePageElement<T> pageElement = _tail.removeFirstPageElement();
        if (pageElement != null) {
          swapPage.addLastPageElement(pageElement);
          _lastSwappedOutElementId = pageElement.getId();
          _numSwappedOutElements++;
        }
      }
    }
    // And add all the elements from the swap in page to the head
    for (QueuePageElement<T> pageElement : swapPage) {
      if (pageElement != null) {
        long swapPageElementId = pageElement.getId();
        if (_lastSwappedInElementId < swapPageElementId && swapPageElementId <= _lastSwappedOutElementId) {
          _head.addLastPageElement(pageElement);
          _lastSwappedInElementId = swapPageElementId;
          _numSwappedOutElements--;
        }
      }
    }
    return swapPage;
  }

  /**
   * Takes up to one page from the front of the tail. The out-mark advances only after swapOut
   * succeeds; on failure the page returns to the front of the tail in its original order.
   */
  private void swapPageOut() {
    if (_qsp != null && _id != null) {
      // Create swap page and populate it with tail elements.
      QueuePage<T> swapPage = new QueuePage<T>();
      try {
        Long lastSwappedOutElementId = null;
        while (_tail.size() > 0 && swapPage.size() < _swapPageSize) {
          QueuePageElement<T> pageElement = _tail.removeFirstPageElement();
          lastSwappedOutElementId = pageElement.getId();
          swapPage.addLast(pageElement);
        }
        if (swapPage.size() > 0) {
          // Swap out the swap page
          _qsp.swapOut(_id, swapPage);
          // Store the id of the last swapped out element
          if (lastSwappedOutElementId != null) {
            _lastSwappedOutElementId = lastSwappedOutElementId;
          }
          _numSwappedOutElements += swapPage.size();
        }
      }
      catch (QueueSwapException e) {
        // Swap out failed. Put the elements back and keep treating
        // the tail as a huge page.
        _tail.addAll(0, swapPage);
      }
    }
  }

  /**
   * The shared id set keeps a second queue for the same id from loading the same elements again;
   * the id is added after a successful load.
   */
  private void load()
          throws QueueException {
    if (_qpp != null && _id != null && !IN_MEMORY_QUEUE_IDS.contains(_id)) {
      try {
        // Load queue from persistent store.
        List<T> elements = new LinkedList<T>();
        _qpp.load(_id, elements);
        IN_MEMORY_QUEUE_IDS.add(_id);
        // Enqueue elements
        for (T element : elements) {
          enqueue(element);
        }
      }
      catch (QueuePersistenceException e) {
        throw new QueueException(e);
      }
    }
  }

  /**
   * Drains every element, swapped ones included, through dequeue in order, then clears the id from
   * the shared set so a later queue for it loads again.
   */
  public synchronized void store()
          throws QueueException {
    if (_qpp != null && _id != null) {
      try {
        // Dequeue all elements.
        List<T> elements = new LinkedList<T>();
        while (size() > 0) {
          T element = dequeue();
          elements.add(element);
        }
        // Store elements in persistent store.
        _qpp.store(_id, elements);
        IN_MEMORY_QUEUE_IDS.remove(_id);
      }
      catch (QueuePersistenceException e) {
        throw new QueueException(e);
      }
    }
  }

  /**
   * Searches the head, then pages in more and searches each new page; returns null once nothing
   * remains outside the head.
   */
  private synchronized T removeElement(long elementId) {
    T element = _head.removeElement(elementId);
    while (element == null && hasSwap()) {
      QueuePage<T> swapPage = swapPageIn();
      element = swapPage.removeElement(elementId);
    }
    return element;
  }

  private synchronized T getElement(long elementId) {
    T element = _head.getElement(elementId);
    while (element == null && hasSwap()) {
      QueuePage<T> swapPage = swapPageIn();
      element = swapPage.getElement(elementId);
    }
    return element;
  }

  public class QueueElementImpl
    implements QueueElement<T> {

    private final long _elementId;

    public QueueElementImpl(long elementId) {
      _elementId = elementId;
    }

    public T dequeue() {
      return removeElement(_elementId);
    }

    public T peek() {
      return getElement(_elementId);
    }
  }
}
