/*
 * Makes immutable one-element lists; a null value gives a list that holds null.
 */
package lists;

import java.util.Collections;
import java.util.List;

public final class ResultFactory {
    public static List<Object> singleton(Object value) {
        return Collections.singletonList(value);
    }
}
