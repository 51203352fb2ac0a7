/*
 * Immutable pair of a token's main name and optional alternate name, read by TokenEvent.matches.
 */
package common;

public class TokenSpec {
    public final String name;
    /** Read through codec.TokenUtil.alternateName; null when the spec has none. */
    public final String alternateName;

    public TokenSpec(String name, String alternateName) {
        this.name = name;
        this.alternateName = alternateName;
    }
}
