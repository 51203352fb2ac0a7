/*
 * Immutable horizontal and vertical distance; TaskDispatcherTest adds it to a ViewState's
 * position.
 */
package playback;

public class Offset {
    public final float dx;
    public final float dy;

    public Offset(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
