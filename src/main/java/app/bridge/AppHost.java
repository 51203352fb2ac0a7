package app.bridge;

public final class AppHost {
    /** The Android Context. */
    public final Object context;
    /** The InstanceRegistry. */
    public final Object registry;

    public AppHost(Object context, Object registry) {
        this.context = context;
        this.registry = registry;
    }
}
