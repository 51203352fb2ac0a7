/*
 * A named event that is checked against token specs.
 */
package codec;

import common.TokenSpec;

public class TokenEvent {
    public final String name;

    public TokenEvent(String name) {
        this.name = name;
    }

    /** Its name is the spec's name or, when not strict, the spec's alternate name. */
    public boolean matches(TokenSpec spec, boolean strict) {
        // The main name is tried first; a null alternate just fails equals, so a spec without one
        // matches only by its main name.
        return this.name.equals(spec.name) || (!strict && this.name.equals(TokenUtil.alternateName(spec)));
    }
}
