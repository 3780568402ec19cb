package firmware.ota;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The firmware package download: the answer is saved, its MD5 must be the one the update server
 * named (else reply 103, nothing is sent to the device), then it is unpacked and the DFU starts.
 */
class DownloadCallback implements Callback {
    final FirmwareUpdater updater;

    DownloadCallback(FirmwareUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("MiuiFirmwareUpdate", "download failed: " + e);
        updater.sendReply(103);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            if (!response.isSuccessful()) {
                Log.e("MiuiFirmwareUpdate", "download http " + response.code());
                updater.sendReply(103);
                return;
            }
            FirmwareUpdater.storeResponse(updater, response);
        } finally {
            response.close();
        }
        String dir = FirmwareUpdater.getFilesDir(updater);
        String file = dir + FirmwareUpdater.getFileName(updater);
        String md5 = FirmwareUpdater.computeMd5(file, 0);
        if (md5 == null || !md5.equalsIgnoreCase(FirmwareUpdater.getMd5(updater))) {
            Log.e("MiuiFirmwareUpdate", "firmware md5 mismatch: " + md5);
            new File(file).delete();
            updater.sendReply(103);
            return;
        }
        String target = dir + FirmwareUpdater.getBaseName(updater);
        if (!FirmwareUpdater.unzipFile(file, target)) {
            updater.sendReply(103);
            return;
        }
        FirmwareUpdater.requestDfu(updater, target + File.separator);
    }
}
