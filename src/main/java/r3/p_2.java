/*
 * Always throws IllegalArgumentException through Requirements, so the call never returns normally.
 */
package r3;

import checks.Requirements;

/**
 * Argument check under its compiled name; the same as Requirements.reject.
 */
public final class p_2 {
    public static void i(String message) {
        Requirements.reject(message);
    }
}
