/*
 * Wraps model data; TaskDispatcherTest expects that data to be copied into ViewState.data.
 */
package source;

public class ModelHolder {
    public final Object data;

    public ModelHolder(Object data) {
        this.data = data;
    }
}
