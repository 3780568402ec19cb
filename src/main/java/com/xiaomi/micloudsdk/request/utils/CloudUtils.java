/*
 * Static helpers for cloud requests: getMimeType works out a file's MIME type through a chain of
 * fallbacks. The remaining methods hand account lookup, user agent and host relocation straight to
 * ExtraAccountManager, Request and CloudRelocationUtils. They keep no state of their own.
 */
package com.xiaomi.micloudsdk.request.utils;

import android.accounts.Account;
import android.content.Context;
import android.webkit.MimeTypeMap;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.FileMimeUtils;

import miui.accounts.ExtraAccountManager;

public class CloudUtils {
    public static final int CODE_IS_INTERNATIONAL_ACCOUNT = 1;
    public static final int CODE_NOT_INTERNATIONAL_ACCOUNT = 0;
    public static final int CODE_UNKOWN_ERROR = 2;

    public static String getMimeType(String fileFullPath) {
        String ext = FileMimeUtils.getFileExt(fileFullPath);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mimeType == null) {
            mimeType = FileMimeUtils.getMimeType(fileFullPath);
        }
        if (mimeType == null) {
            mimeType = "*/*";
        }
        return mimeType;
    }

    public static Account getXiaomiAccount(Context aContext) {
        return ExtraAccountManager.getXiaomiAccount(aContext);
    }

    /**
     * Takes its context from Request, so Request must already hold a usable context when this is
     * called.
     */
    public static Account getXiaomiAccount() {
        return getXiaomiAccount(Request.getContext());
    }

    public static String getUserAgent() {
        return Request.getUserAgent();
    }

    public static String updateRequestHost(String origin, boolean https) throws CloudServerException {
        return CloudRelocationUtils.updateRequestHost(origin, https);
    }

    public static String getRelocatedHost(String host, boolean isHttps) throws CloudServerException {
        return CloudRelocationUtils.getRelocatedHost(host, isHttps);
    }

    public static int isInternationalAccount(boolean origin) {
        return CloudRelocationUtils.isInternationalAccount(origin);
    }
}
