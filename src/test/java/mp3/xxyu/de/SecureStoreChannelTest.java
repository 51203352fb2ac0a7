/*
 * Drives the secure_store channel through the DartSide rule, which launches MainActivity with the
 * software keystore installed, and reads the app's SharedPreferences file directly to see what the
 * channel really stored. One test writes, reads and deletes a value; the other sends a key with a
 * space and a value copied under a different key, and expects both to fail.
 */
package mp3.xxyu.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.DartSide;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreChannelTest {
    @Rule
    public final DartSide dart = new DartSide();

    private DartSide.Reply call(String method, Map<String, Object> arguments) {
        return dart.call("secure_store", method, arguments);
    }

    private SharedPreferences stored() {
        return dart.activity.getSharedPreferences("musiclink_native_secure_v1", 0);
    }

    @Test
    public void writeReadAndDeleteKeepOnlyTheEncryptedForm() {
        assertEquals("success", call("write", Map.of("key", "session.token", "value", "s3cret")).outcome);
        String encrypted = stored().getString("session.token", null);
        assertTrue(encrypted.startsWith("1:"));
        assertFalse(encrypted.contains("s3cret"));
        assertEquals("s3cret", call("read", Map.of("key", "session.token")).value);

        assertEquals("success", call("delete", Map.of("key", "session.token")).outcome);
        assertFalse(stored().contains("session.token"));
        // Reading a key that is no longer stored succeeds with a null value rather than an error.
        DartSide.Reply read = call("read", Map.of("key", "session.token"));
        assertEquals("success", read.outcome);
        assertNull(read.value);
    }

    @Test
    public void badKeysFailAndAValueThatNoLongerDecryptsIsRemoved() {
        DartSide.Reply badKey = call("write", Map.of("key", "no spaces", "value", "v"));
        // A bad key name comes back as an error reply, not as a thrown exception, with the
        // exception's simple class name as details.
        assertEquals("secure_store_failed", badKey.code);
        assertEquals("IllegalArgumentException", badKey.details);

        call("write", Map.of("key", "a", "value", "v"));
        // The key name is bound to the value, so the value moved under another key fails to decrypt.
        stored().edit().putString("b", stored().getString("a", null)).commit();
        assertEquals("secure_read_failed", call("read", Map.of("key", "b")).code);
        // A failed decryption also deletes the entry it read, while the entry under the original
        // key stays readable.
        assertFalse(stored().contains("b"));
        assertEquals("v", call("read", Map.of("key", "a")).value);
    }
}
