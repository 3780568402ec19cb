/*
 * The two callbacks an update reports its outcome through.
 */
package firmware.ota;

/** Hears how a firmware update goes: progress in percent, then success or failure. */
public interface UpdateListener {
    void onProgress(int percent);

    void onResult(boolean success);
}
