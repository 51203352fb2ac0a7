/*
 * Render source tied to the RenderHost that owns it.
 */
package playback;

import tracking.RenderHost;

public class RenderSource {
    public final RenderHost owner;

    public RenderSource(RenderHost owner) {
        this.owner = owner;
    }
}
