/*
 * Always throws IllegalArgumentException with the given message and never returns normally.
 */
package checks;

public final class Requirements {
    public static void reject(String message) {
        throw new IllegalArgumentException(message);
    }
}
