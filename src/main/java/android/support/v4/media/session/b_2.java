/*
 * Closes a resource after a block has failed, so that a second failure from close stays attached
 * to the first failure instead of replacing it.
 */
package android.support.v4.media.session;

/**
 * Closing helper under its compiled name.
 */
public final class b_2 {
    /**
     * Closes the resource after the failure; an exception from close is added to the failure as
     * suppressed. A null resource is left alone.
     */
    public static void h(AutoCloseable resource, Throwable failure) {
        if (resource == null) {
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            failure.addSuppressed(closeFailure);
        }
    }
}
