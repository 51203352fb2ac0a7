/*
 * Bundles the Android context with the instance registry so the tracker can reach both;
 * DisplayListenerHandle builds its web view on this context.
 */
package app.bridge;

import android.content.Context;

public final class AppHost {
    public final Context context;
    public final InstanceRegistry registry;

    public AppHost(Context context, InstanceRegistry registry) {
        this.context = context;
        this.registry = registry;
    }
}
