/*
 * Wraps an app host so callers can get a DisplayListenerHandle from the display service.
 * listenForDisplays records the listeners registered with the DisplayManager, creates the handle,
 * and then finds the listeners that appeared during that step. It unregisters those and registers
 * them again behind one DisplayListenerRegistration. The host given to the constructor supplies
 * the Context used to reach the service.
 */
package app.bridge;

import android.hardware.display.DisplayManager;

import java.util.ArrayList;

import display.DisplayListenerRegistration;
import tools.DisplayUtil;

public final class DisplayTracker
{
    /**
     * listenForDisplays reads its context, and the invoke handler in TaskDispatcher reaches its
     * registry through this field.
     */
    public final AppHost host;

    public DisplayTracker(AppHost appHost, int i)
    {
        // Every value of i takes the same path. getClass() throws NullPointerException when
        // appHost is null, and otherwise the host is stored, so a tracker never holds a null host.
        switch (i) {
            case 1:
                appHost.getClass();
                this.host = appHost;
                return;
            case 2:
                appHost.getClass();
                this.host = appHost;
                return;
            case 3:
                appHost.getClass();
                this.host = appHost;
                return;
            case 4:
                appHost.getClass();
                this.host = appHost;
                return;
            case 5:
                appHost.getClass();
                this.host = appHost;
                return;
            case 6:
                appHost.getClass();
                this.host = appHost;
                return;
            case 7:
                appHost.getClass();
                this.host = appHost;
                return;
            case 8:
                appHost.getClass();
                this.host = appHost;
                return;
            case 9:
                appHost.getClass();
                this.host = appHost;
                return;
            case 10:
                appHost.getClass();
                this.host = appHost;
                return;
            case 11:
                appHost.getClass();
                this.host = appHost;
                return;
            case 12:
                appHost.getClass();
                this.host = appHost;
                return;
            case 13:
                appHost.getClass();
                this.host = appHost;
                return;
            case 14:
                appHost.getClass();
                this.host = appHost;
                return;
            default:
                appHost.getClass();
                this.host = appHost;
                return;
        }
    }

    public DisplayListenerHandle listenForDisplays() {
        DisplayManager displayManager = (DisplayManager) this.host.context.getSystemService("display");
        // This list is taken before the handle exists, so the later list minus this one leaves
        // only the listeners added by the handle's constructor.
        ArrayList existing = DisplayUtil.displayListeners(displayManager);
        DisplayListenerHandle displayListenerHandle = new DisplayListenerHandle(this);
        // Listeners registered while creating the handle are moved behind a wrapping listener.
        ArrayList added = DisplayUtil.displayListeners(displayManager);
        // removeAll drops entries equal to one in the earlier list, so listeners that were already
        // registered stay registered directly. Example: 2 listeners before and 3 after leaves 1.
        added.removeAll(existing);
        // If the constructor added no listener, the manager is left as it was and the handle is
        // returned as it is.
        if (!added.isEmpty()) {
            int size = added.size();
            int index = 0;
            while (index < size) {
                Object listener = added.get(index);
                index++;
                // Each new listener is removed before the wrapper is registered; a listener left
                // registered would get every event twice, once directly and once through the
                // wrapper.
                displayManager.unregisterDisplayListener((DisplayManager.DisplayListener) listener);
            }
            // One wrapper forwards to all of them. A null handler runs it on the calling thread's looper.
            displayManager.registerDisplayListener(new DisplayListenerRegistration(added, displayManager, 1), null);
        }
        return displayListenerHandle;
    }
}
