/*
 * Checks id text as a device reports it.
 */
package util;

/** An id is valid when it is not empty and not all zeros (what a device answers when it may not tell). */
public class ValueUtils {
    public static boolean isValidId(String id) {
        // Zeros and hyphens are stripped before the emptiness test, so "0000-0000" is invalid,
        // while "00:00" keeps its colon and is valid.
        return id != null && !id.isEmpty() && !id.replaceAll("[0\\-]", "").isEmpty();
    }
}
