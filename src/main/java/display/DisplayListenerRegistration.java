/*
 * Stands in for a group of display listeners behind one registration: added and removed events
 * reach every listener in list order. The list field holds the caller's own list object, so any
 * later change to that list changes who hears events.
 */
package display;

import android.hardware.display.DisplayManager;

import java.util.List;

/**
 * Forwards each display event to every listener in the list; a change only while the
 * DisplayManager still knows that display.
 */
public final class DisplayListenerRegistration implements DisplayManager.DisplayListener {
    public final List<DisplayManager.DisplayListener> listeners;
    public final DisplayManager displayManager;

    /** Only kind 1 is used, and it is not kept. */
    public DisplayListenerRegistration(List<DisplayManager.DisplayListener> listeners, DisplayManager displayManager, int kind) {
        this.listeners = listeners;
        this.displayManager = displayManager;
    }

    @Override
    public void onDisplayAdded(int displayId) {
        for (DisplayManager.DisplayListener listener : this.listeners) {
            listener.onDisplayAdded(displayId);
        }
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        for (DisplayManager.DisplayListener listener : this.listeners) {
            listener.onDisplayRemoved(displayId);
        }
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // getDisplay gives null for a display that has been removed, so a late change event for it
        // is dropped; DisplayTrackerTest sends one after removal and expects no extra "changed"
        // entry.
        if (this.displayManager.getDisplay(displayId) == null) {
            return;
        }
        for (DisplayManager.DisplayListener listener : this.listeners) {
            listener.onDisplayChanged(displayId);
        }
    }
}
