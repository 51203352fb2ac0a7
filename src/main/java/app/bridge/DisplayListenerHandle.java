/*
 * Adds no behaviour to WebView: its constructor takes the context from the tracker's host, so
 * callers need only the tracker.
 */
package app.bridge;

import android.webkit.WebView;

/**
 * The web view made on the host's context. On a device, creating a web view registers the
 * display listeners that the tracker then moves behind its wrapper.
 */
public final class DisplayListenerHandle extends WebView {
    public DisplayListenerHandle(DisplayTracker tracker) {
        super(tracker.host.context);
    }
}
