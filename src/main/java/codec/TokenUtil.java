/*
 * Reads a spec's alternate name in one place for the matching code.
 */
package codec;

import common.TokenSpec;

public final class TokenUtil {
    /** The spec's alternate name, or null when it has none. */
    public static String alternateName(TokenSpec spec) {
        return spec.alternateName;
    }
}
