/*
 * Sends each command-line argument as a text message to one destination and prints each message
 * as it is delivered, committed or rolled back. It plays the caller's part only: the message, the
 * destination and the committable message below; no router, persistence or swap provider.
 *
 * Run from the project root, after the classes are built:
 *   java -cp target/classes examples/SendExample.java first second third
 */
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.rim.mustang.messaging.CommittableMessage;
import net.rim.mustang.messaging.Destination;
import net.rim.mustang.messaging.Message;
import net.rim.mustang.messaging.MessagingSystem;
import net.rim.mustang.messaging.MessagingSystemConfiguration;
import net.rim.mustang.messaging.MessagingSystemFactory;

public class SendExample {

    /**
     * A message that holds a text.
     */
    static class TextMessage implements Message {
        private String _text;

        TextMessage(final String text) {
            _text = text;
        }

        public byte[] serialize() {
            return _text.getBytes(StandardCharsets.UTF_8);
        }

        public void deserialize(final byte[] bytes) {
            _text = new String(bytes, StandardCharsets.UTF_8);
        }

        public String getKeepLastCriteria() {
            return null;
        }

        public String toString() {
            return _text;
        }
    }

    /**
     * A destination that prints each delivered message and commits it.
     */
    static class PrintingDestination implements Destination {
        private String _name;

        PrintingDestination(final String name) {
            _name = name;
        }

        public void receive(final List<CommittableMessage> messages) {
            for (final CommittableMessage message : messages) {
                System.out.println("delivered to " + _name + ": " + message.getMessage());
                message.commit();
            }
        }

        public Object getDistributionCriteria() {
            return _name;
        }

        public byte[] serialize() {
            return _name.getBytes(StandardCharsets.UTF_8);
        }

        public void deserialize(final byte[] bytes) {
            _name = new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /**
     * The sender's side of a message: told whether the messaging system took it.
     */
    static class ReportingMessage extends CommittableMessage {

        ReportingMessage(final Message message) {
            super(message);
        }

        public void commit() {
            System.out.println("committed: " + getMessage());
        }

        public void rollback(final Throwable t) {
            System.out.println("rolled back: " + getMessage() + " (" + t + ")");
        }
    }

    public static void main(final String[] args) throws Exception {
        if (args.length == 0) {
            System.out.println("usage: java -cp target/classes examples/SendExample.java <text>...");
            return;
        }
        final MessagingSystem system = MessagingSystemFactory.getInstance()
            .createMessagingSystem("example", new MessagingSystemConfiguration());
        final Destination destination = new PrintingDestination("printer");
        for (final String text : args) {
            system.send(destination, new ReportingMessage(new TextMessage(text)));
        }
        // Delivery runs on the system's own threads; wait at most ten seconds for it.
        final long deadline = System.currentTimeMillis() + 10000;
        while (system.getMessageCount() > 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        System.out.println("pending messages: " + system.getMessageCount());
        system.destroy();
    }
}
