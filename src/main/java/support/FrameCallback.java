/*
 * Callback scoring an event; TaskDispatcherTest expects 1 for a match and 0 otherwise.
 */
package support;

public interface FrameCallback {
    int isMatchingEvent(Object event);
}
