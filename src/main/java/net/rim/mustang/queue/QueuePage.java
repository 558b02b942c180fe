/*
 * An ordered page of id-tagged queue elements, backed by a linked list, with lookup by position or
 * id and removal by keep-last criteria. Every search skips null entries.
 */
package net.rim.mustang.queue;

import java.util.Iterator;
import java.util.LinkedList;

class QueuePage<T extends Queueable>
  extends LinkedList<QueuePageElement<T>> {

  public QueuePage() {
  }

  /**
   * Removes only the first entry whose criteria equals the given one and reports whether one was
   * removed; a null criteria matches nothing.
   */
  public boolean removeKeepLastElement(String keepLastCriteria) {
    boolean elementRemoved = false;
    if (keepLastCriteria != null) {
      Iterator<QueuePageElement<T>> i = iterator();
      while (i.hasNext()) {
        QueuePageElement<? extends Queueable> pageElement = i.next();
        if (pageElement != null && keepLastCriteria.equals(pageElement.getKeepLastCriteria())) {
          i.remove();
          elementRemoved = true;
          break;
        }
      }
    }
    return elementRemoved;
  }

  /**
   * Returns null instead of throwing when the page is empty.
   */
  public QueuePageElement<T> removeFirstPageElement() {
    QueuePageElement<T> queuePageElement = null;
    if (size() > 0) {
      queuePageElement = removeFirst();
    }
    return queuePageElement;
  }

  /**
   * Null for an empty page, or when the front entry is null, though that entry is still removed.
   */
  public T removeFirstElement() {
    T element = null;
    if (size() > 0) {
      QueuePageElement<T> queuePageElement = removeFirst();
      if (queuePageElement != null) {
        element = queuePageElement.getElement();
      }
    }
    return element;
  }

  public void addLastElement(long id, T element) {
    addLast(new QueuePageElement<T>(id, element));
  }

  public void addLastPageElement(QueuePageElement<T> queuePageElement) {
    if (queuePageElement != null) {
      addLast(queuePageElement);
    }
  }

  /**
   * Returns -1 for an out-of-range position or a null entry; PersistentSyncQueue ids start at 1,
   * so -1 matches none of them.
   */
  public long getElementId(int position) {
    long elementId = -1;
    if (position >= 0 && position < size()) {
      QueuePageElement queuePageElement = get(position);
      if (queuePageElement != null) {
        elementId = queuePageElement.getId();
      }
    }
    return elementId;
  }

  public T getElement(long elementId) {
    T element = null;
    Iterator<QueuePageElement<T>> i = iterator();
    while (i.hasNext()) {
      QueuePageElement<T> queuePageElement = i.next();
      if (queuePageElement != null && queuePageElement.getId() == elementId) {
        element = queuePageElement.getElement();
        break;
      }
    }
    return element;
  }

  /**
   * Linear scan; removes and returns the first entry with the id, or null if none matches.
   */
  public T removeElement(long elementId) {
    T element = null;
    Iterator<QueuePageElement<T>> i = iterator();
    while (i.hasNext()) {
      QueuePageElement<T> queuePageElement = i.next();
      if (queuePageElement != null && queuePageElement.getId() == elementId) {
        element = queuePageElement.getElement();
        i.remove();
        break;
      }
    }
    return element;
  }
}
