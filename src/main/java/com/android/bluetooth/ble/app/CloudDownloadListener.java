/*
 * Receives resource status callbacks and passes successful updates into the owning
 * CloudControlManager through its static helpers. Only onUpdated does real work; the other three
 * callbacks just write a debug log line with the resource id and status.
 */
package com.android.bluetooth.ble.app;

import android.util.Log;

import java.io.File;

class CloudDownloadListener extends ConnectionListener {
    final CloudControlManager owner;

    @Override
    public void onAdded(String resourceId, int status) {
        Log.d("MiuiCloudControl", "onDownloadFinish: " + resourceId + ", " + status);
    }

    @Override
    public void onRemoved(String resourceId, int status) {
        Log.d("MiuiCloudControl", "onDownloadStart: " + resourceId + ", " + status);
    }

    @Override
    public void onUpdated(String resourceId, int status, ResourceRecord record) {
        // Status 0 with a non-null record counts as success. A settingsState of 0 is not saved, so
        // only nonzero states are stored, together with reservedIntL as the mode.
        if (status == 0 && record != null) {
            int settingsState = record.settingsState;
            if (settingsState != 0) {
                int mode = record.reservedIntL;
                CloudControlManager.saveAnimationPositionFor(this.owner, resourceId, settingsState, mode);
            }
        }
        Log.d("MiuiCloudControl", "onResourceExtractFinish: " + resourceId + ", " + status);
        // The broadcast and the download-manager notice run for every status, failures included,
        // and receive the raw status.
        CloudControlManager.sendFileDownloadBroadcastFor(this.owner, resourceId);
        CloudControlManager.notifyDownloadManagerFor(this.owner, resourceId, status);
        // Because of the else-if, an id matching both "00000000" and the product version takes
        // only the XML path, which reloads and reparses the file at the manager's resource record
        // path.
        if ("00000000".equals(resourceId) && status == 0) {
            CloudControlManager manager = this.owner;
            CloudControlManager.parseCloudControlXmlFor(manager, CloudControlManager.loadCloudControlXmlFor(manager, new File(CloudControlManager.resourceRecordPathOf(this.owner))), true);
        } else if (Constants.productVersion.equals(resourceId) && status == 0) {
            CloudControlManager.onResourceExtractFinishFor(this.owner);
        }
    }

    @Override
    public void onFailed(String resourceId, int status) {
        Log.d("MiuiCloudControl", "onResourceExtractStart: " + resourceId + ", " + status);
    }

    CloudDownloadListener(CloudControlManager outer) {
        super();
        this.owner = outer;
    }
}
