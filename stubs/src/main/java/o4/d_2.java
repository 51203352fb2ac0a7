package o4;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import calls.MethodCall;
import results.MethodResult;
import z4.m_2;

/**
 * Stand-in for the Flutter engine's activity, under its compiled name (no registry serves the
 * Flutter embedding). It keeps one handler per method channel name and delivers each call from the
 * Dart side to the handler of its channel, as the engine does.
 */
public class d_2 extends Activity {
    private final Map<String, m_2> handlers = new HashMap<>();

    /** Sets the handler of a channel. */
    public final void setMethodCallHandler(String channel, m_2 handler) {
        this.handlers.put(channel, handler);
    }

    /**
     * Delivers a call from the Dart side. A channel with no handler answers notImplemented; an
     * exception thrown by the handler is answered as an error.
     */
    public final void deliver(String channel, MethodCall call, MethodResult result) {
        m_2 handler = this.handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        try {
            handler.n(call, result);
        } catch (Exception e) {
            // This catches every Exception and sends no stack trace, unlike Flutter's
            // MethodChannel, which catches only RuntimeException and adds one.
            result.error("error", e.getMessage(), null);
        }
    }
}
