/*
 * Turns a WeChat SDK response into a broadcast. onResp copies the response's error code and error
 * string into an Intent and sends it through the held Activity. Requests are ignored.
 */
package com.xiaomi.passport.share.weixin;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.ref.WeakReference;

public class PassportWXAPIEventHandler implements IWXAPIEventHandler {
    /**
     * Weak so this handler does not keep the Activity alive; once the Activity is collected,
     * responses are dropped with no broadcast.
     */
    WeakReference<Activity> mActivityRef;

    public PassportWXAPIEventHandler(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Activity activity = mActivityRef.get();
        if (activity != null) {
            Intent intent = new Intent("wei_xin_share_result");
            intent.putExtra("wei_xin_share_result_err_code", resp.errCode);
            intent.putExtra("wei_xin_share_result_err_str", resp.errStr);
            activity.sendBroadcast(intent);
        }
    }
}
