/*
 * Turns text into unwrapped Base64 of its UTF-8 bytes and back again, so decode undoes encode.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.Charset;

public class ConfigCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(UTF8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(text, Base64.NO_WRAP), UTF8);
    }
}
