/*
 * Keeps an in-memory FIFO of Queueable elements with a size limit, where a new element carrying a
 * keep-last key replaces any queued element with the same key. Every public method of the queue
 * synchronizes on the queue itself. _keepLastSet mirrors the keys of the queued elements, so
 * enqueue can tell cheaply whether a replacement is due. peek hands out QueueElementImpl wrappers
 * that can later pull their own element out of the list wherever it sits, clearing its key as
 * dequeue does.
 */
package net.rim.mustang.queue;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

class SimpleSyncQueue<T extends Queueable> implements Queue<T>
{
    private final int _maxQueueSize;
    private final Set<String> _keepLastSet;
    private final LinkedList<T> _elements;
    
    SimpleSyncQueue(int maxQueueSize)
    {
        // A limit of zero or less means no practical bound: for example, 0 becomes
        // Integer.MAX_VALUE.
        if(maxQueueSize > 0)
        {
            _maxQueueSize = maxQueueSize;
        }
        else
        {
            _maxQueueSize = Integer.MAX_VALUE;
        }
        _keepLastSet = new HashSet<String>();
        _elements = new LinkedList<T>();
    }
    
    public synchronized boolean enqueue(T element) throws QueueOverflowException
    {
        // The size check comes before the keep-last handling, so a full queue throws even when the
        // new element would only replace a queued one.
        if(_elements.size() >= _maxQueueSize)
        {
            throw new QueueOverflowException();
        }
        boolean enqueued = false;
        // A null element is neither stored nor counted, and the call returns false.
        if(element != null)
        {
            String keepLastCriteria = element.getKeepLastCriteria();
            if(keepLastCriteria != null)
            {
                // At most one element per key is ever queued, so removing the first match drops
                // the older one: enqueuing A(key k), B, C(key k) leaves B, C.
                if(_keepLastSet.contains(keepLastCriteria))
                {
                    removeKeepLastElement(keepLastCriteria);
                }
                else
                {
                    _keepLastSet.add(keepLastCriteria);
                }
            }
            _elements.addLast(element);
            enqueued = true;
        }
        return enqueued;
    }

    public void store() throws QueueException
    { 
    }

    public synchronized T dequeue()
    {
        T element = null;
        if(_elements.size() > 0)
        {
            element = _elements.removeFirst();
            if(element != null)
            {
                String keepLastCriteria = element.getKeepLastCriteria();
                if(keepLastCriteria != null)
                {
                    _keepLastSet.remove(keepLastCriteria);
                }
            }
        }
        return element;
    }

    private void removeKeepLastElement(String keepLastCriteria)
    {
        if(keepLastCriteria != null)
        {
            for(Iterator<? extends Queueable> i = _elements.iterator(); i.hasNext();)
            {
                Queueable element = i.next();
                if(element != null && keepLastCriteria.equals(element.getKeepLastCriteria()))
                {
                    i.remove();
                    break;
                }
            }
        }
    }
    
    public synchronized QueueElement<T> peek()
    {
        QueueElement<T> element = null;
        List<QueueElement<T>> elements = peek(1);
        if(elements.size() > 0)
        {
            element = elements.get(0);
        }
        return element;
    }
    
    public synchronized List<QueueElement<T>> peek(int depth)
    {
        LinkedList<QueueElement<T>> elements = new LinkedList<QueueElement<T>>();
        // The loop stops at depth or at the tail, so a depth of zero or less returns an empty
        // list; the new list is ordered head first.
        for(Iterator<T> i = _elements.iterator(); i.hasNext() && elements.size() < depth;)
        {
            elements.add(new QueueElementImpl(i.next()));
        }
        return elements;
    }
    
    public synchronized int size()
    {
        return _elements.size();
    }
    
    private class QueueElementImpl implements QueueElement<T>
    {
        private final T _element;
        private QueueElementImpl(T element)
        {
            _element = element;
        }
        
        public T dequeue()
        {
            boolean removed = false;
            synchronized(SimpleSyncQueue.this)
            {
                if(_element != null && _elements.size() > 0)
                {
                    // Removal matches by equals, so this returns null if the element was already
                    // taken by dequeue or by another wrapper.
                    removed = _elements.remove(_element);
                    String keepLastCriteria = _element.getKeepLastCriteria();
                    if(removed && keepLastCriteria != null)
                    {
                        _keepLastSet.remove(keepLastCriteria);
                    }
                }
            }
            return removed ? _element : null;
        }
        
        public T peek()
        {
            return _element;
        }
    }
}
