/*
 * Checks server responses and server exceptions for two conditions. A JSON body or exception code
 * of 52003 raises a cloud error notification. An exception with code 503 and a positive retry time
 * is passed to a retry handler. That handler is picked once at class load by SDK environment
 * level, so below 18 the retry path does nothing.
 */
package app.account;

import android.content.Context;

import app.cloudstate.CloudErrorNotifier;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.MiCloudSDKDependencyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthErrorHandler {
    private static RetryHandler retryHandler;

    static {
        if (MiCloudSDKDependencyUtil.SDKEnvironment >= 18) {
            retryHandler = new DefaultRetryHandler();
        } else {
            retryHandler = new NoopRetryHandler();
        }
    }

    public static void handleResponse(Context context, String responseBody) {
        // A null body is ignored rather than parsed.
        if (responseBody == null) {
            return;
        }
        if (isAccountLocked(responseBody)) {
            CloudErrorNotifier.notifyError(context);
        }
    }

    public static void handleServerError(Context context, CloudServerException exception) {
        int code = exception.code;
        // A 503 whose retryTime is zero or negative matches neither branch and is dropped
        // silently.
        if (code == 503 && exception.retryTime > 0) {
            retryHandler.onRetry(context, exception.retryTime);
        } else if (code == 52003) {
            CloudErrorNotifier.notifyError(context);
        }
    }

    private static boolean isAccountLocked(String responseBody) {
        try {
            // optInt gives 0 when the code key is absent or not numeric, so such bodies count as
            // not locked; malformed JSON is caught below and also gives false.
            if (new JSONObject(responseBody).optInt("code", 0) == 52003) {
                return true;
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
