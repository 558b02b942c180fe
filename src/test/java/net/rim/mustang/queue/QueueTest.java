/*
 * Tests queues from QueueFactory: a bounded in-memory queue and persistent queues backed by the
 * Store and Swap doubles. Checks cover order, keep-last replacement (the newer element is kept at
 * the tail and the older one removed), overflow, peek handles that dequeue out of turn, handle
 * dequeues racing a producer thread, counting and storing of swapped-out elements, and what a
 * failed swap does to the queue.
 */
package net.rim.mustang.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.rim.mustang.Doubles.Mode;
import net.rim.mustang.Doubles.Recorder;
import net.rim.mustang.Doubles.Store;
import net.rim.mustang.Doubles.Swap;
import net.rim.mustang.Doubles.Text;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;

import org.junit.Test;

public class QueueTest {

  private final QueueFactory<Message> _factory = new QueueFactory<Message>();

  private static void enqueue(Queue<Message> queue, String... texts)
          throws QueueOverflowException {
    for (String text : texts) {
      queue.enqueue(new Text(text));
    }
  }

  /**
   * Dequeues until null, which the tests take to mean the queue is empty.
   */
  private static List<String> drain(Queue<Message> queue) {
    List<String> texts = new ArrayList<String>();
    for (Message message = queue.dequeue(); message != null; message = queue.dequeue()) {
      texts.add(message.toString());
    }
    return texts;
  }

  @Test
  public void inMemoryQueueKeepsOrderReplacesKeepLastOverflowsAndPeeks()
          throws Exception {
    // Capacity three: "c" replaces "a" by criteria "k", leaving b, c (size 2); "d" fills the
    // queue, so "e" overflows.
    Queue<Message> queue = _factory.createQueue(3);
    Text a = new Text("a", "k");
    Text b = new Text("b");
    Text c = new Text("c", "k");
    Text d = new Text("d");
    queue.enqueue(a);
    queue.enqueue(b);
    queue.enqueue(c);
    assertEquals(2, queue.size());
    queue.enqueue(d);
    try {
      queue.enqueue(new Text("e"));
      fail("a full queue took one more");
    }
    catch (QueueOverflowException expected) {
    }
    // peek(2) returns handles to b and c without removing them; dequeuing through c's handle takes
    // it out of the middle, leaving b at the head.
    List<QueueElement<Message>> handles = queue.peek(2);
    assertEquals(2, handles.size());
    assertSame(b, handles.get(0).peek());
    assertSame(c, handles.get(1).dequeue());
    assertSame(b, queue.dequeue());
    // a handle whose element was replaced leaves the replacement's criteria in force
    Text f = new Text("f", "k");
    // The queue is now d, f; the handle points at f, which "g" then replaces, so the handle's
    // dequeue gives null.
    queue.enqueue(f);
    QueueElement<Message> replaced = queue.peek(2).get(1);
    queue.enqueue(new Text("g", "k"));
    assertNull(replaced.dequeue());
    Text h = new Text("h", "k");
    queue.enqueue(h);
    assertSame(d, queue.dequeue());
    assertSame(h, queue.dequeue());
    assertNull(queue.dequeue());
  }

  @Test
  public void handleDequeuesBesideEnqueuesOnAnotherThreadLoseNothing()
          throws Exception {
    for (int round = 0; round < 20; round++) {
      // The test relies on capacity 0 taking all 100000 elements; an overflow would leave taken
      // short and fail the round.
      final Queue<Message> queue = _factory.createQueue(0);
      final int count = 100000;
      Thread producer = new Thread(() -> {
        try {
          for (int i = 0; i < count; i++) {
            queue.enqueue(new Text("e"));
          }
        }
        catch (QueueOverflowException e) {
        }
      });
      producer.start();
      int taken = 0;
      long deadline = System.currentTimeMillis() + 5000;
      // The consumer takes only through peek handles; a null handle or a null from its dequeue is
      // not counted and it peeks again. After the join, exactly count taken and size 0 mean
      // nothing was lost or taken twice.
      while (taken < count && System.currentTimeMillis() < deadline) {
        QueueElement<Message> handle = queue.peek();
        if (handle != null && handle.dequeue() != null) {
          taken++;
        }
      }
      producer.join();
      assertEquals(count, taken);
      assertEquals(0, queue.size());
    }
  }

  @Test
  public void persistentQueueCountsAndPeeksSwappedElementsAndStoresThemInOrder()
          throws Exception {
    Destination id = new Recorder(Mode.COMMIT);
    Store store = new Store();
    Swap swap = new Swap(2);
    // Pages of two and no capacity: five enqueues are expected to send two pages out, yet size
    // counts all five and peek still reaches "3".
    Queue<Message> queue = _factory.createQueue(id, store, swap, 0);
    enqueue(queue, "1", "2", "3", "4", "5");
    assertEquals(2, swap.swapOuts);
    assertEquals(5, queue.size());
    List<QueueElement<Message>> handles = queue.peek(3);
    assertEquals("3", handles.get(2).peek().toString());
    enqueue(queue, "6", "7", "8");
    assertEquals(8, queue.size());
    // store moves every element, swapped-out ones included, to the store in order and leaves the
    // queue empty.
    queue.store();
    assertEquals(0, queue.size());
    assertEquals("[1, 2, 3, 4, 5, 6, 7, 8]", store.stored.get(id).toString());

    // The same destination loads the stored eight at creation, so the count is 8 before any
    // dequeue.
    Queue<Message> loaded = _factory.createQueue(id, store, swap, 0);
    assertEquals(8, loaded.size());
    assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8"), drain(loaded));

    // a keep-last replacement in the tail adds nothing to the count once its page is swapped out
    Queue<Message> replacing = _factory.createQueue(new Recorder(Mode.COMMIT), null, new Swap(2), 0);
    replacing.enqueue(new Text("x", "k"));
    replacing.enqueue(new Text("y", "k"));
    enqueue(replacing, "z", "w");
    // "y" replaced "x", so the count is three: y, z, w.
    assertEquals(3, replacing.size());
    assertEquals(Arrays.asList("y", "z", "w"), drain(replacing));
  }

  @Test
  public void failedSwapsKeepOrDropTheirPage()
          throws Exception {
    // a failed swap-out leaves its page in the queue, in order
    Swap swap = new Swap(2);
    swap.failOut = true;
    Queue<Message> queue = _factory.createQueue(new Recorder(Mode.COMMIT), null, swap, 0);
    // Swap-out fails every time, so pages stay in memory and all five come out in order.
    enqueue(queue, "1", "2", "3", "4", "5");
    assertEquals(5, queue.size());
    assertEquals(Arrays.asList("1", "2", "3", "4", "5"), drain(queue));

    // a failed swap-in drops the swapped-out elements from the count
    swap.failOut = false;
    enqueue(queue, "1", "2", "3", "4", "5");
    assertTrue(swap.swapOuts > 0);
    swap.failIn = true;
    // "1" to "4" went out in two pages and swap-in now fails, so the first dequeue gives "5", the
    // only element still in memory.
    assertEquals("5", queue.dequeue().toString());
    assertEquals(0, queue.size());
  }
}
