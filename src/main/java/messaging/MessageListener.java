/*
 * Receives one decoded channel message of any type.
 */
package messaging;

public interface MessageListener {
    void onChannelMessage(Object message);
}
