/*
 * Builds an insertion-ordered map from an array of pairs.
 */
package i5;

import java.util.LinkedHashMap;
import java.util.Map;

import h5.b_2;

/**
 * Map builder under its compiled name.
 */
public final class o_2 {
    /** A map of the pairs, in their order. */
    public static Map<Object, Object> h0(b_2[] pairs) {
        Map<Object, Object> map = new LinkedHashMap<>();
        for (b_2 pair : pairs) {
            // A later pair with an equal key replaces the value but keeps the key's first
            // position, as LinkedHashMap does.
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
