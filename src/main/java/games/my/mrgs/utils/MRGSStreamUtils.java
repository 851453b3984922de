/*
 * Drains an InputStream into a String decoded as UTF-8; a null stream gives null, and read errors
 * propagate to the caller.
 */
package games.my.mrgs.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MRGSStreamUtils {

    private MRGSStreamUtils() {
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String streamToString(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding only after all bytes are collected keeps a multibyte character that is
            // split across two reads intact.
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
