/*
 * Builds thread allocators; the private constructor prevents instances. The static method returns
 * a ThreadPool whose threads start at once and whose pending-task queue is bounded by the given
 * size.
 */
package net.rim.mustang.thread;

public class ThreadAllocatorFactory {
    private ThreadAllocatorFactory() {
    }

    /**
     * Creates a new ThreadAllocator for managing a pool of threads.
     *
     * @param numThreads         - the number of threads in this pool.
     *                           The specified threads are instantiated immediately.
     * @param maxNumPendingTasks - the maximum number of pending allocation requests.
     *                           Thread allocation requests made after the queue is full result in a ThreadAllocationException.
     * @param name               - descriptive name of this pool (used to name its threads).
     *
     * @return - a new ThreadAllocator instance.
     */
    public static ThreadAllocator createThreadAllocator(int numThreads, int maxNumPendingTasks, String name) {
        return new ThreadPool(numThreads, maxNumPendingTasks, name);
    }
}
