/*
 * Declares the checked exception that a failed thread allocation request throws, carrying the
 * underlying cause.
 */
package net.rim.mustang.thread;

/**
 * Thrown when a thread allocation request fails.
 */
public class ThreadAllocationException extends Exception {

    /**
     * Construct this exception with the specified cause.
     * 
     * @param cause - The cause which prevented this request from completing.
     */
    public ThreadAllocationException(Throwable cause) {

        super(cause);
    }
}
