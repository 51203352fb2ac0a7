/*
 * Holds the RenderHost from which a RenderFactory renderer is made.
 */
package rendering;

import tracking.RenderHost;

public class RenderFactoryHolder {
    public final RenderHost host;

    public RenderFactoryHolder(RenderHost host) {
        this.host = host;
    }
}
