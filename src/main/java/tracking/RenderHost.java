/*
 * Holds the ValueHolder that render sources reach through their owner.
 */
package tracking;

import common.ValueHolder;

public class RenderHost {
    public final ValueHolder value;

    public RenderHost(ValueHolder value) {
        this.value = value;
    }
}
