/*
 * Renderer that only keeps a reference to its RenderFactoryHolder; TaskDispatcherTest expects it
 * right after the base renderers.
 */
package rendering;

import playback.Renderer;

/**
 * The renderer made from a RenderFactoryHolder.
 */
public final class RenderFactory implements Renderer {
    public final RenderFactoryHolder holder;

    public RenderFactory(RenderFactoryHolder holder) {
        this.holder = holder;
    }
}
