/*
 * Callback for byte sends through the connection service. onResult reports SEND_SUCCESS (0) or one
 * of the failure or cancel codes declared here.
 */
package com.xiaomi.continuity.channel;

public interface SendResultCallback {

    /**
     * ContinuityConnectionManager.send also returns this value itself when there is no binder or
     * the remote call throws.
     */
    int SEND_FAILED_CHANNEL_EXCEPTION = 3;
    int SEND_FAILED_CHANNEL_NOT_EXIST = 1;
    int SEND_FAILED_CHANNEL_NOT_INIT = 2;
    int SEND_FAILED_PACKET_NOT_SUPPORT = 4;
    int SEND_FAILED_PACKET_OVER_SIZE = 5;
    int SEND_FAILED_READ_FILE_EXCEPTION = 6;
    int SEND_END_CANCELED = 7;
    int SEND_SUCCESS = 0;

    void onProgress(int progress);

    void onResult(int status, String errorMessage);

}
