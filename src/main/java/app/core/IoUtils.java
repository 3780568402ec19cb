/*
 * closeQuietly ignores null and swallows IOException, for finally blocks where a close failure
 * must not mask the outcome.
 */
package app.core;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers. */
public class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do on close
            }
        }
    }
}
