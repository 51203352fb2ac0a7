/*
 * Wraps an array as a fixed-size list backed by that same array.
 */
package arrays;

import java.util.Arrays;
import java.util.List;

public final class ListUtil {
    public static List<Object> listOf(Object[] array) {
        return Arrays.asList(array);
    }
}
