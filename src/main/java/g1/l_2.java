/*
 * Always throws IllegalStateException with the message and never returns normally.
 */
package g1;

/**
 * State check under its compiled name.
 */
public final class l_2 {
    public static void i(String message) {
        throw new IllegalStateException(message);
    }
}
