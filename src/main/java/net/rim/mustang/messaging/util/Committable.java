/*
 * Contract for a unit that is either committed or rolled back with a cause.
 */
package net.rim.mustang.messaging.util;

public interface Committable {

  public void commit();

  public void rollback(Throwable t);
}
