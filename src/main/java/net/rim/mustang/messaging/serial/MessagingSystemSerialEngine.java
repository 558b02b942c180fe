/*
 * Builds one SerialMessageController per destination for the messaging engine. Each controller
 * gets the engine's thread allocator plus the persistence provider, swap provider, pending-message
 * limit and per-transaction batch size from the configuration given to the constructor.
 */
package net.rim.mustang.messaging.serial;

import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.MessageController;
import net.rim.mustang.messaging.MessageControllerException;
import net.rim.mustang.messaging.MessagingSystemConfiguration;
import net.rim.mustang.messaging.MessagingSystemEngine;
import net.rim.mustang.thread.ThreadAllocator;

public class MessagingSystemSerialEngine
  extends MessagingSystemEngine {

  public MessagingSystemSerialEngine(MessagingSystemConfiguration config) {
    super(config);
  }

  protected MessageController createMessageController(Destination destination)
          throws MessageControllerException {
    ThreadAllocator ta = getThreadAllocator();
    MessagingSystemConfiguration config = getConfiguration();
    SerialMessagePersistenceProvider smpp = config.getSerialMessagePersistenceProvider();
    SerialMessageSwapProvider smsp = config.getSerialMessageSwapProvider();
    int maxPendingMessages = config.getMaxPendingMessages();
    int maxMessagesPerTransaction = config.getMaxMessagesPerTransaction();
    // Construction may already load persisted messages and start a consumer thread, so queue or
    // thread failures surface here as MessageControllerException.
    return new SerialMessageController(destination,
            this,
            ta,
            smpp,
            smsp,
            maxPendingMessages,
            maxMessagesPerTransaction);
  }
}
