/*
 * Null-safe equality: two nulls are equal, and one null is unequal to anything else.
 */
package t5;

import java.util.Objects;

/**
 * Equality under its compiled name.
 */
public final class h_2 {
    public static boolean a(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
