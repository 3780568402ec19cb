/*
 * A single call into the UploadEngine singleton; this class holds no state.
 */
package app.config;

import upload.engine.UploadEngine;

/** Sends every stored analytics event now, each priority in turn. */
public class EventFlusher {
    public static void flush() {
        UploadEngine.getInstance().triggerUpload(false);
    }
}
