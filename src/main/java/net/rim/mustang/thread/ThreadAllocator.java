package net.rim.mustang.thread;

/**
 * Manages programmatic control of thread allocation.
 * 
 * Enqueued tasks are allocated threads for execution in a FIFO (first in, first out) manner.
 */
public interface ThreadAllocator {

    /**
     * Allocates a thread to the task.
     * The given task is enqueued and all queued tasks are dequeued in first in, first out order
     *   for execution by the available thread pool.
     * 
     * @param task - The task requiring thread execution.
     * 
     * @throws  ThreadAllocationException  if the task queue is full.
     */
    public void allocateThread(Runnable task) throws ThreadAllocationException;
    
    /**
     * Destroys this thread allocator.
     */
    public void destroy();
}
