package com.android.bluetooth.ble.app.autoconfignet;

import android.content.Context;
import android.util.Log;

import com.xiaomi.wugansdk.network.CloudCoder;
import com.xiaomi.wugansdk.network.Coder;
import com.xiaomi.wugansdk.network.NetCallback;
import com.xiaomi.wugansdk.network.NetError;
import com.xiaomi.wugansdk.network.NetResult;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.http.ServerHost;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Mi Home cloud query behind the auto config-net: whether found devices are pre-bound to the
 * signed-in user. It posts the device ids with the user's service token as cookies, signed with
 * the token's security, and hands the answer on. The token is read from the manager again after
 * setInitialized(false); an answer of 401 refreshes the token once and asks again. The bytes sent
 * and received count as the day's traffic. The call runs on the caller's thread.
 */
public class NetworkRequest {
    private static final String TAG = "MihomeAutoConfigNetManager_plugin";
    static final String PREBIND_PATH = "/app/device/prebind_info";
    private final MihomeAutoConfigNetManager mManager;
    private final MihomeAutoConfigNetTraffic mTraffic;
    private final OkHttpClient mClient = new OkHttpClient();
    private SmartTokenInfo mToken;
    private boolean mInitialized;

    public NetworkRequest(Context context, MihomeAutoConfigNetManager manager, MihomeAutoConfigNetTraffic traffic) {
        mManager = manager;
        mTraffic = traffic;
    }

    public void setInitialized(boolean initialized) {
        mInitialized = initialized;
    }

    public void queryPrebindInfo(ArrayList<String> dids, NetCallback<NetResult, NetError> callback) {
        NetError error = query(dids, callback);
        if (error != null && error.mCode == 401) {
            mManager.refreshServiceToken();
            error = mInitialized ? error : query(dids, callback);
        }
        if (error != null) {
            callback.onFailure(error);
        }
    }

    /** Null when the answer went to the callback, else the error. */
    private NetError query(ArrayList<String> dids, NetCallback<NetResult, NetError> callback) {
        if (!mInitialized) {
            mToken = mManager.mInfoLocal;
            mInitialized = mToken != null;
        }
        if (mToken == null) {
            return new NetError(401, "no service token");
        }
        try {
            String data = new JSONObject().put("dids", new JSONArray(dids)).toString();
            String nonce = CloudCoder.generateNonceTime(System.currentTimeMillis());
            String signature = Coder.encryptBASE64(Coder.sha256Hash(
                    (mToken.ssecurity + "&" + nonce + "&" + data).getBytes(StandardCharsets.UTF_8)));
            FormBody body = new FormBody.Builder().add("data", data).add("_nonce", nonce)
                    .add("signature", signature).build();
            Request request = new Request.Builder()
                    .url(ServerHost.relocate("https://api" + mToken.domain + PREBIND_PATH))
                    .header("Cookie", "userId=" + mToken.miId + "; cUserId=" + mToken.cUserId
                            + "; serviceToken=" + mToken.serviceToken)
                    .post(body).build();
            try (Response response = mClient.newCall(request).execute()) {
                String answer = response.body() != null ? response.body().string() : "";
                mTraffic.setTodayConsume(body.contentLength() + answer.getBytes(StandardCharsets.UTF_8).length, true);
                if (!response.isSuccessful()) {
                    return new NetError(response.code(), response.message(), answer);
                }
                NetResult result = new NetResult();
                result.mCode = response.code();
                result.mResponse = answer;
                callback.onSuccess(result);
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "queryPrebindInfo: " + e);
            return new NetError(-1, e.toString());
        }
    }
}
