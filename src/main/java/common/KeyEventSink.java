/*
 * Receives whether a key event was handled, as one boolean per event.
 */
package common;

public interface KeyEventSink {
    void onHandled(boolean handled);
}
