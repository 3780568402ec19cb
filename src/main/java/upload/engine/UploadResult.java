/*
 * Outcome of one publish: success, or whether failed messages should be deleted.
 */
package upload.engine;

class UploadResult {
    public boolean shouldDelete;
    public boolean success;

    UploadResult(boolean success, boolean shouldDelete) {
        this.success = success;
        this.shouldDelete = shouldDelete;
    }
}
