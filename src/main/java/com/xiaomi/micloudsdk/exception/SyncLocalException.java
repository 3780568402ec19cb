/*
 * Signals a local sync failure that carries an integer code, and puts that code into its message.
 * The constants below name the codes, grouped by range from 1 and 2 up to the 3000s.
 */
package com.xiaomi.micloudsdk.exception;

public class SyncLocalException extends Exception {
    public static final int CODE_ACTIVATED_FAIL = 1001;

    public static final int CODE_ANDROID_SYNC_RESULT_HARD_ERROR = 2;
    public static final int CODE_ANDROID_SYNC_RESULT_SOFT_ERROR = 1;
    public static final int CODE_AUTH_TOKEN_ERROR = 100;
    public static final int CODE_CTA_ERROR = 1000;
    public static final int CODE_GDPR_DENY = 2000;
    public static final int CODE_CLOUD_SPACE_FULL = 2001;
    public static final int CODE_WLAN_ONLY_ERROR = 2002;//流量同步, 仅wlan同步
    public static final int CODE_SWITCH_OFF = 2003;
    public static final int CODE_PAUSE_LIMIT = 2004;
    public static final int CODE_MASTERKEY_EXPIRED = 3000;
    public static final int CODE_MASTERKEY_NOT_EXIST = 3001;

    /**
     * These two sit with CODE_ACTIVATED_FAIL in the 1000s range even though they are declared
     * later.
     */
    public static final int CODE_PERMISSION_LIMIT = 1002;
    public static final int CODE_SECURE_SPACE_LIMIT = 1003;

    private final int mErrorCode;

    /**
     * The code is not checked against the constants, so any int is accepted; new
     * SyncLocalException(2001) has the message "errorCode: 2001".
     */
    public SyncLocalException(int errorCode) {
        super("errorCode: " + errorCode);
        this.mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

}
