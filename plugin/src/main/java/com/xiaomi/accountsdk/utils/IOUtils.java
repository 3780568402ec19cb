/*
 * Closes a resource, doing nothing for a null reference and ignoring any IOException that close
 * throws.
 */
package com.xiaomi.accountsdk.utils;

import java.io.Closeable;
import java.io.IOException;

/** Stream helpers of the account SDK. */
public class IOUtils {
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                // Runtime exceptions from close still propagate.
                c.close();
            } catch (IOException ignored) {
                // nothing to do on close
            }
        }
    }
}
