package calls;

import java.util.Map;

import messaging.MessageListener;

/**
 * Stand-in for the Flutter engine's method call: a method name and its arguments (a Map or null).
 * reply hands a message's reply back to whoever sent the message.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;
    private final MessageListener sender;

    public MethodCall(String method, Object arguments, MessageListener sender) {
        this.method = method;
        this.arguments = arguments;
        this.sender = sender;
    }

    /** The argument under the key, or null when there is none. */
    public Object argument(String key) {
        // Non-Map arguments give null here; Flutter's MethodCall reads a JSONObject and throws for
        // other types.
        return this.arguments instanceof Map ? ((Map<?, ?>) this.arguments).get(key) : null;
    }

    public void reply(Object value) {
        this.sender.onChannelMessage(value);
    }
}
