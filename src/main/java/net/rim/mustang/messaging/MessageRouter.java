package net.rim.mustang.messaging;

import java.util.List;

/**
 * Defines a plug point to which <i>provisioning</i> can be accomplished for
 * the routing of {@link Message}s within a domain. For example messages
 * may be randomly distributed around a domain, or they may be round-robined,
 * or depending upon the criteria you may have more interesting distribution
 * requirements, of the like, that needing to load-balanced/divied, such as in
 * a clustered environment.
 * <p>
 * <b><i>Design Note:</i></b>
 * <p>
 * No matter what the distribution implementation, at some point the message
 * must also be persisted and sorted in preperation for delivery.
 *
 */
public interface MessageRouter {

    /**
     * Routes {@link CommittableMessage}s based on the destination to the
     * targeted message receiver. A sample implementation may involve distributing
     * messages to the message receiver held in the message routers own memorby,
     * however, if nothing is held locally, each message received for the same
     * {@code destination} could be round-robined around the destination
     * receivers available...
     *
     * @param destination   The destination to route messages too
     * @param messages      The messages being routed...
     */
    public void routeMessage(final Destination destination,
                             final List<CommittableMessage> messages);
}
