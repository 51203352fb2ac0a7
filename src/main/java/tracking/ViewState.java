/*
 * Mutable position, state and data of a view; TaskDispatcherTest shows accept updating each of
 * them.
 */
package tracking;

import common.StateHolder;

public class ViewState {
    public float x;
    public float y;
    public StateHolder state;
    /** What a source.ModelHolder's data holds. */
    public Object data;
}
