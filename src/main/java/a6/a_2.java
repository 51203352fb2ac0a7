/*
 * Exposes the UTF-8 charset as one shared constant.
 */
package a6;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets under their compiled name.
 */
public final class a_2 {
    public static final Charset a = StandardCharsets.UTF_8;
}
