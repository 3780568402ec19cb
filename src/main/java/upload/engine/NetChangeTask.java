/*
 * Runs EventFlusher.flush on its own thread of control, logging rather than propagating any
 * exception.
 */
package upload.engine;

import app.config.EventFlusher;
import app.core.Logger;

class NetChangeTask implements Runnable {
    final UploadEngine engine;

    NetChangeTask(UploadEngine uploadEngine) {
        this.engine = uploadEngine;
    }

    @Override
    public void run() {
        try {
            EventFlusher.flush();
        } catch (Exception e) {
            Logger.d("UploaderEngine", "handleNetChange: " + e);
        }
    }
}
