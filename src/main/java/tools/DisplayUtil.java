/*
 * Reads the DisplayManager's current listeners out of private framework fields by reflection, so
 * callers can see and compare what is registered.
 */
package tools;

import android.hardware.display.DisplayManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class DisplayUtil {
    /**
     * A new list of the listeners registered with the DisplayManager now, read from the
     * framework's DisplayManagerGlobal; empty where they cannot be read.
     */
    public static ArrayList<DisplayManager.DisplayListener> displayListeners(DisplayManager displayManager) {
        ArrayList<DisplayManager.DisplayListener> listeners = new ArrayList<>();
        try {
            Object global = read(displayManager, DisplayManager.class, "mGlobal");
            for (Object delegate : (List<?>) read(global, global.getClass(), "mDisplayListeners")) {
                listeners.add((DisplayManager.DisplayListener) read(delegate, delegate.getClass(), "mListener"));
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            listeners.clear();
        }
        return listeners;
    }

    private static Object read(Object owner, Class<?> type, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the given class and not its superclasses, so the field
        // must be declared on the exact runtime class passed in.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
