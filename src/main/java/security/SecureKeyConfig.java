/*
 * Holds the compiled pattern that valid secure-storage keys must match.
 */
package security;

import java.util.regex.Pattern;

public final class SecureKeyConfig {
    /** A secure store key: letters, digits, '_', '.' and '-', 1 to 128 characters. */
    public final Pattern keyPattern = Pattern.compile("[A-Za-z0-9_.-]{1,128}");
}
