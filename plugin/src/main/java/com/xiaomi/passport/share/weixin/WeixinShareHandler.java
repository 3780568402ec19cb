/*
 * Hands a WeChat callback Intent to the SDK and relays the resulting request or response to the
 * handler stored in the static sWXAPIEventHandler. The app ID is read from the activity's
 * metadata, and an API object is created and registered on each call. The static field is read
 * only when a callback fires, so it must be set before the SDK delivers the event.
 */
package com.xiaomi.passport.share.weixin;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.accountsdk.utils.PackageUtils;

public class WeixinShareHandler {
    public static IWXAPIEventHandler sWXAPIEventHandler;

    public static boolean handleWxIntent(Activity activity, Intent intent) {
        String wxappid = PackageUtils.getWeiXinAppIDFromMetaData(activity);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, wxappid, true);
        api.registerApp(wxappid);
        return api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                // When no handler is set, the event is silently dropped.
                if (getWXAPIEventHandler() != null) {
                    getWXAPIEventHandler().onReq(req);
                }
            }

            @Override
            public void onResp(BaseResp resp) {
                if (getWXAPIEventHandler() != null) {
                    getWXAPIEventHandler().onResp(resp);
                }
            }

            private IWXAPIEventHandler getWXAPIEventHandler() {
                return sWXAPIEventHandler;
            }
        });
    }
}
