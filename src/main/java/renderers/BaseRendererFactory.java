/*
 * Builds the renderer array for a playback setup by wrapping each of the four given sources,
 * together with the shared handler, in an OutputRenderer.
 */
package renderers;

import android.os.Handler;

import playback.RenderSink;
import playback.RenderSource;
import playback.Renderer;
import tracking.RenderHost;

/**
 * Builds the base set of renderers: one for each output given, in their order.
 */
public final class BaseRendererFactory implements RenderSink {
    public final RenderHost host;
    public final int kind;

    public BaseRendererFactory(RenderHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public Renderer[] buildRenderers(Handler handler, RenderSource first, RenderSource second, RenderSource third, RenderSource fourth) {
        // The array always has exactly four entries in argument order, so index i wraps the i-th
        // source; TaskDispatcherTest relies on this when it expects its own renderer at index 4
        // after them.
        return new Renderer[]{new OutputRenderer(handler, first), new OutputRenderer(handler, second),
                new OutputRenderer(handler, third), new OutputRenderer(handler, fourth)};
    }

    /** A renderer that reports to its output on the handler. */
    public static final class OutputRenderer implements Renderer {
        public final Handler handler;
        public final RenderSource output;

        /**
         * Keeps the handler and source exactly as given, so every renderer from one call shares
         * the same handler.
         */
        public OutputRenderer(Handler handler, RenderSource output) {
            this.handler = handler;
            this.output = output;
        }
    }
}
