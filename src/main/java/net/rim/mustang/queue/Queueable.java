/*
 * A non-null criteria makes enqueuing drop an earlier element with an equal criteria.
 */
package net.rim.mustang.queue;

public interface Queueable {

  public String getKeepLastCriteria();
}
