/*
 * Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
 */
package u;

/**
 * Rounding under its compiled name.
 */
public final class e0_2 {
    /** x rounded to the nearest int. */
    public static int d(double x) {
        return (int) Math.round(x);
    }
}
