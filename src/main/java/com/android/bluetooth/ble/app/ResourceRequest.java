/*
 * Immutable value object: every field is final and fixed by the constructors. The shorter
 * constructors chain to the full one with defaults, and toString gives a one-line summary for
 * logs.
 */
package com.android.bluetooth.ble.app;

/**
 * One request to check and download a device's cloud resource, queued by CloudControlManager and
 * read by DeviceResourceDownloadManager: which bucket and host to fetch from, the version the
 * cloud record names, and whether a missing local copy is fetched at all.
 */
class ResourceRequest {
    final String deviceId;
    final int version;
    final boolean disabled;
    final boolean downloadIfMissing;
    final String bucketName;
    final boolean useCdn;
    /** The id names a static (sub-device) resource, looked up under its parent id. */
    final boolean isStatic;
    final String remotePublicKey;

    ResourceRequest(String deviceId, int version, boolean disabled, boolean downloadIfMissing,
            String bucketName, boolean useCdn) {
        // Defaults to a non-static resource with no remote key.
        this(deviceId, version, disabled, downloadIfMissing, bucketName, useCdn, false, null);
    }

    ResourceRequest(String deviceId, int version, boolean disabled, boolean downloadIfMissing,
            String bucketName, boolean useCdn, boolean isStatic) {
        // Adds the static flag and still leaves the key null.
        this(deviceId, version, disabled, downloadIfMissing, bucketName, useCdn, isStatic, null);
    }

    ResourceRequest(String deviceId, int version, boolean disabled, boolean downloadIfMissing,
            String bucketName, boolean useCdn, boolean isStatic, String remotePublicKey) {
        this.deviceId = deviceId;
        this.version = version;
        this.disabled = disabled;
        this.downloadIfMissing = downloadIfMissing;
        this.bucketName = bucketName;
        this.useCdn = useCdn;
        this.isStatic = isStatic;
        this.remotePublicKey = remotePublicKey;
    }

    @Override
    public String toString() {
        // disabled, downloadIfMissing and the remote key are left out of the summary.
        return "ResourceRequest{" + deviceId + ", version " + version + ", bucket " + bucketName
                + ", cdn " + useCdn + ", static " + isStatic + "}";
    }
}
