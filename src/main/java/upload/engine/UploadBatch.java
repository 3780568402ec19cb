/*
 * Plain holder for one upload pass: flushBatch and flushAll read only messages, which holds
 * QueuedMessage items; the other fields carry retry data.
 */
package upload.engine;

import java.util.ArrayList;

public class UploadBatch {
    public ArrayList messages;
    public ArrayList extras;
    public int retryCount;
    public boolean retry;

    public UploadBatch(ArrayList messages, int retryCount, ArrayList extras, boolean retry) {
        this.messages = messages;
        this.retryCount = retryCount;
        this.extras = extras;
        this.retry = retry;
    }
}
