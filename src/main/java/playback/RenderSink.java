/*
 * Builds the renderers for one handler from four render sources.
 */
package playback;

import android.os.Handler;

public interface RenderSink {
    Renderer[] buildRenderers(Handler handler, RenderSource first, RenderSource second, RenderSource third, RenderSource fourth);
}
