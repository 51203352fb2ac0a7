/*
 * Starts display listening as soon as it is built and keeps the web view handle that results.
 */
package app.bridge;

/**
 * The instance made for a new identifier: it holds the handle that the tracker gives.
 */
public final class TrackedInstance {
    public final DisplayListenerHandle handle;

    public TrackedInstance(DisplayTracker tracker) {
        this.handle = tracker.listenForDisplays();
    }
}
