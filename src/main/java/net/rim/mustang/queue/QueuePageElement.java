/*
 * Pairs a queue-assigned id with its element and passes on the element's keep-last criteria, which
 * is null when the element is null.
 */
package net.rim.mustang.queue;

public class QueuePageElement<T extends Queueable> {

  private final long _id;
  private final T _element;

  public QueuePageElement(long id, T element) {
    _id = id;
    _element = element;
  }

  public long getId() {
    return _id;
  }

  public T getElement() {
    return _element;
  }

  public String getKeepLastCriteria() {
    return (_element == null) ? null : _element.getKeepLastCriteria();
  }
}
