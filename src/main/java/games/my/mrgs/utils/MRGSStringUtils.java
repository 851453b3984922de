/*
 * Null-safe emptiness checks: null and zero length count as empty, while whitespace such as " "
 * does not.
 */
package games.my.mrgs.utils;

public final class MRGSStringUtils {

    private MRGSStringUtils() {
    }

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }
}
