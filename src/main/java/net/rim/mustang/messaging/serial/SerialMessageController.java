/*
 * Delivers the messages of one destination in batches. send() enqueues and starts a consumer
 * thread when the queue goes from empty to non-empty; the consumer peeks up to the batch limit and
 * hands the messages to the destination as committable messages. A commit dequeues its message and
 * a rollback leaves it queued. Once the whole batch is acknowledged, the controller starts the
 * next batch, or asks the engine to dispose of it if the queue is empty.
 */
package net.rim.mustang.messaging.serial;

import java.util.LinkedList;
import java.util.List;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.mustang.messaging.MessageController;
import net.rim.mustang.messaging.MessageControllerException;
import net.rim.mustang.messaging.MessagingSystemEngine;
import net.rim.mustang.queue.Queue;
import net.rim.mustang.queue.QueueElement;
import net.rim.mustang.queue.QueueException;
import net.rim.mustang.queue.QueueFactory;
import net.rim.mustang.queue.QueueOverflowException;
import net.rim.mustang.thread.ThreadAllocationException;
import net.rim.mustang.thread.ThreadAllocator;

class SerialMessageController
  implements MessageController {

  private final Destination _destination;
  private final MessagingSystemEngine _engine;
  private final ThreadAllocator _ta;
  private final int _maxMessagesPerTransaction;
  private final Queue<Message> _queue;
  /**
   * Messages of the current batch still awaiting commit or rollback; processCallback starts the
   * next batch only when this reaches zero, and dispatchMessages asserts it is zero.
   */
  private int _numUnAckedMessages;
  /**
   * Set once by destroy(); afterwards send() refuses new messages.
   */
  private boolean _destroyed;
  /**
   * Set when processCallback could not get a thread for the next batch; the next send() starts
   * that consumer instead.
   */
  private boolean _consumerNeeded;

  protected SerialMessageController(Destination destination,
                                    MessagingSystemEngine engine,
                                    ThreadAllocator ta,
                                    SerialMessagePersistenceProvider smpp,
                                    SerialMessageSwapProvider smsp,
                                    int maxPendingMessages,
                                    int maxMessagesPerTransaction)
          throws MessageControllerException {
    // Initialize
    _destination = destination;
    _engine = engine;
    _ta = ta;
    _maxMessagesPerTransaction = maxMessagesPerTransaction;
    _numUnAckedMessages = 0;
    _destroyed = false;
    _consumerNeeded = false;
    try {
      QueueFactory<Message> qf = new QueueFactory<Message>();
      _queue = qf.createQueue(destination, smpp, smsp, maxPendingMessages);
      // Messages already loaded from persistence need a consumer now, because no send() will see
      // the queue go from empty to non-empty.
      if (_queue.size() > 0) {
        _ta.allocateThread(new MessageConsumer());
      }
    }
    catch (QueueException e) {
      throw new MessageControllerException(e);
    }
    catch (ThreadAllocationException e) {
      throw new MessageControllerException(e);
    }
  }

  public synchronized void send(Message message)
          throws MessageControllerException {
    // Check input
    if (_destroyed) {
      throw new MessageControllerException(new IllegalStateException());
    }
    // Check if the queue was previously empty, or a batch is still waiting for a thread
    if (_queue.size() == 0 || _consumerNeeded) {
      // If so allocate a consumer thread
      try {
        // Only the empty-to-non-empty transition, or a batch left without a thread, starts a
        // consumer; while messages remain queued, processCallback chains further batches.
        _ta.allocateThread(new MessageConsumer());
        _consumerNeeded = false;
      }
      catch (ThreadAllocationException e) {
        throw new MessageControllerException(e);
      }
    }
    // Enqueue message
    try {
      _queue.enqueue(message);
    }
    catch (QueueOverflowException e) {
      throw new MessageControllerException(e);
    }
  }

  /**
   * Delivered but unacknowledged messages still count, since they leave the queue only on commit.
   */
  public synchronized boolean isDisposable() {
    return _queue.size() == 0;
  }

  public synchronized int getMessageCount() {
    return _queue.size();
  }

  /**
   * Idempotent: only the first call marks the controller destroyed and has the queue store its
   * contents.
   */
  public synchronized void destroy()
          throws MessageControllerException {
    if (!_destroyed) {
      _destroyed = true;
      try {
        _queue.store();
      }
      catch (QueueException e) {
        throw new MessageControllerException(e);
      }
    }
  }

  /**
   * Runs once per batch message. Commit removes that exact element; rollback leaves it queued, so
   * it is delivered again. Example: a batch of 3 with one rollback and no new sends ends with the
   * count at 0 and queue size 1, so a new consumer redelivers that message.
   */
  private void processCallback(QueueElement<Message> queueElement, boolean commit) {
    boolean disposeMessageController = false;
    synchronized (this) {
      if (commit) {
        queueElement.dequeue();
      }
      _numUnAckedMessages--;
      if (_numUnAckedMessages == 0) {
        if (_queue.size() == 0) {
          disposeMessageController = true;
        }
        else {
          try {
            _ta.allocateThread(new MessageConsumer());
          }
          catch (ThreadAllocationException e) {
            // The remaining messages stay queued until the next send() starts their consumer.
            _consumerNeeded = true;
          }
        }
      }
    }
    // Disposal is decided inside the monitor but requested outside it, so the engine is not called
    // while this controller is locked.
    if (disposeMessageController) {
      _engine.disposeMessageController(_destination, this);
    }
  }

  /**
   * Peeks without removing, so messages stay queued until committed. The batch count is recorded
   * before delivery, and delivery happens outside the monitor so that commits arriving from the
   * destination can take it.
   */
  private void dispatchMessages() {
    List<CommittableMessage> committableMessages = new LinkedList<CommittableMessage>();
    synchronized (this) {
      List<QueueElement<Message>> queueElements = _queue.peek(_maxMessagesPerTransaction);
      for (QueueElement<Message> queueElement : queueElements) {
        committableMessages.add(new CommittableMessageImpl(queueElement));
      }
      assert (_numUnAckedMessages == 0);
      _numUnAckedMessages = committableMessages.size();
    }
    if (committableMessages.size() > 0) {
      _destination.receive(committableMessages);
    }
  }

  private class MessageConsumer
    implements Runnable {

    public void run() {
      dispatchMessages();
    }
  }

  /**
   * Binds one delivered message to its queue element, so commit dequeues exactly that element even
   * if it is no longer first.
   */
  private class CommittableMessageImpl
    extends CommittableMessage {

    private boolean _done;
    private final QueueElement<Message> _queueElement;

    private CommittableMessageImpl(QueueElement<Message> queueElement) {
      super(queueElement.peek());
      _queueElement = queueElement;
      _done = false;
    }

    public void commit() {
      callback(true);
    }

    public void rollback(Throwable t) {
      callback(false);
    }

    /**
     * _done lets only the first commit or rollback count; a repeat would decrement the batch count
     * twice.
     */
    private synchronized void callback(boolean commit) {
      if (!_done) {
        _done = true;
        processCallback(_queueElement, commit);
      }
    }
  }
}
