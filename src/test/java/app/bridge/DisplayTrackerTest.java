/*
 * Checks under Robolectric that DisplayTracker moves a web view's own display listeners behind one
 * forwarding registration, and that its dispatcher answers new-instance calls. A shadow WebView
 * imitates a device by registering display listeners when its provider is created. Shared static
 * fields set how many listeners each view registers and record what they hear; the @Before method
 * resets them, so each test starts with nothing heard and one listener per view. Each test takes a
 * snapshot of the registered listeners before acting and subtracts it afterwards to isolate what
 * was added.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowWebView;

import calls.MethodCall;
import display.DisplayListenerRegistration;
import tools.DisplayUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DisplayTrackerTest.ListeningWebView.class)
public class DisplayTrackerTest {
    /** The events that the web view's own display listener heard. */
    static final List<String> heard = new ArrayList<>();

    /** How many display listeners each web view registers. */
    static int listenersPerView;

    /** A web view that registers display listeners when it is made, as a device's does. */
    @Implements(WebView.class)
    public static class ListeningWebView extends ShadowWebView {
        /**
         * Keeps repeated provider calls on one view from registering its listeners more than once.
         */
        private boolean listening;

        @Implementation
        @Override
        public void ensureProviderCreated() {
            super.ensureProviderCreated();
            if (listening) {
                return;
            }
            listening = true;
            for (int i = 0; i < listenersPerView; i++) {
                // A null handler makes DisplayManager deliver these callbacks on the calling
                // thread's looper.
                RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).registerDisplayListener(new DisplayManager.DisplayListener() {
                    public void onDisplayAdded(int displayId) {
                        heard.add("added " + displayId);
                    }

                    public void onDisplayRemoved(int displayId) {
                        heard.add("removed " + displayId);
                    }

                    public void onDisplayChanged(int displayId) {
                        heard.add("changed " + displayId);
                    }
                }, null);
            }
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final DisplayManager displays = context.getSystemService(DisplayManager.class);
    private DisplayTracker tracker;

    @Before
    public void makeTracker() {
        // Static state outlives each test, so it is cleared here; the tracker gets a new registry,
        // so identifiers from one test never clash with another's.
        heard.clear();
        listenersPerView = 1;
        tracker = new DisplayTracker(new AppHost(context, new InstanceRegistry()), 1);
    }

    @Test
    public void listenForDisplaysPutsTheWebViewListenerBehindAForwardingWrapper() {
        // DisplayUtil returns a new list on each call, so later registrations leave this snapshot
        // unchanged.
        List<DisplayManager.DisplayListener> before = DisplayUtil.displayListeners(displays);
        assertTrue(tracker.listenForDisplays() instanceof WebView);
        List<DisplayManager.DisplayListener> added = DisplayUtil.displayListeners(displays);
        added.removeAll(before);
        // Exactly one new registration, and it is the wrapper, shows that the web view's own
        // listener is no longer registered directly.
        assertEquals(1, added.size());
        DisplayListenerRegistration wrapper = (DisplayListenerRegistration) added.get(0);

        // Each ShadowDisplayManager call notifies the wrapper, which forwards to the web view's
        // listener.
        int display = ShadowDisplayManager.addDisplay("w100dp-h200dp");
        ShadowDisplayManager.changeDisplay(display, "w200dp-h100dp");
        ShadowDisplayManager.removeDisplay(display);
        // A change reported after removal must be dropped because the DisplayManager no longer
        // knows the display, so the expected list has no second "changed" entry.
        wrapper.onDisplayChanged(display);
        assertEquals(Arrays.asList("added " + display, "changed " + display, "removed " + display), heard);
    }

    @Test
    public void everyListenerOfTheWebViewHearsEachEventOnce() {
        // Two listeners per view check that the wrapper forwards to every listener, not just the
        // first.
        listenersPerView = 2;
        List<DisplayManager.DisplayListener> before = DisplayUtil.displayListeners(displays);
        tracker.listenForDisplays();
        List<DisplayManager.DisplayListener> added = DisplayUtil.displayListeners(displays);
        added.removeAll(before);
        // Both of the web view's listeners end up behind one registration.
        assertEquals(1, added.size());

        int display = ShadowDisplayManager.addDisplay("w100dp-h200dp");
        // One added display yields exactly two entries: each listener hears it once, so neither is
        // also still registered directly.
        assertEquals(Arrays.asList("added " + display, "added " + display), heard);
    }

    @Test
    public void invokeCallAddsATrackedInstanceAndRepliesWithAListOrTheError() {
        List<Object> replies = new ArrayList<>();
        // Kind 0 with the tracker makes the dispatcher handle new-instance calls for it.
        TaskDispatcher dispatcher = new TaskDispatcher(0, tracker);
        // The message list carries identifier 7, and the replies list collects each answer given
        // to the call.
        dispatcher.onInvokeCall(Arrays.asList(7L), new MethodCall("pigeon_newInstance", null, replies::add));
        // Success is answered with a one-element list holding null.
        assertEquals(Arrays.asList((Object) null), replies.get(0));

        // Reusing identifier 7 makes InstanceRegistry.add throw, and the failure comes back as a
        // reply instead of an exception.
        dispatcher.onInvokeCall(Arrays.asList(7L), new MethodCall("pigeon_newInstance", null, replies::add));
        List<?> error = (List<?>) replies.get(1);
        // The error reply is a list of the exception's simple class name, its message naming the
        // identifier, and details that start with the cause and the stack trace.
        assertEquals("IllegalArgumentException", error.get(0));
        assertTrue(((String) error.get(1)).contains("7"));
        assertTrue(((String) error.get(2)).startsWith("Cause: null, Stacktrace: java.lang.IllegalArgumentException"));
    }
}
