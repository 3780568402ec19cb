/*
 * Handles the "removeAccount" bridge call: after checking that the calling page is on the account
 * domain and that an account exists, it removes the in-app account on a background task and later
 * reports the outcome to the page's callback. invoke returns at once, and release cancels and
 * drops any pending task.
 */
package com.xiaomi.passport.jsb.method_impl;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.URLs;
import com.xiaomi.accountsdk.account.action.AccountLogout;
import com.xiaomi.passport.accountmanager.XiaomiAccountManager;
import com.xiaomi.passport.jsb.PassportFrontendMethodInvoker;
import com.xiaomi.passport.jsb.PassportJsbMethod;
import com.xiaomi.passport.jsb.PassportJsbMethodException;
import com.xiaomi.passport.jsb.PassportJsbMethodResult;
import com.xiaomi.passport.task.BgTask;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For remove account.
 *
 */

public class PassportJsbMethodRemoveAccount extends PassportJsbMethod {
    /**
     * Holds only the application context, so the background removal does not keep the page's
     * Activity referenced.
     */
    private static class RemoveAccountBgRunnable implements BgTask.BgTaskRunnable<Boolean> {
        public final Context appContext;

        public RemoveAccountBgRunnable(Context appContext) {
            this.appContext = appContext;
        }

        @Override
        public Boolean run() {
            return AccountLogout.syncRemoveInAppAccountDirectly(appContext);
        }
    }

    private BgTask<Boolean> mRemoveAccountTask;

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject params) throws PassportJsbMethodException {
        Uri uri = Uri.parse(view.getUrl());
        Uri accountUri = Uri.parse(URLs.ACCOUNT_DOMAIN);
        // Both host and scheme must match the account domain, so for example an http page on the
        // same host is refused with code 105.
        if (TextUtils.equals(uri.getHost(), accountUri.getHost()) && TextUtils.equals(uri.getScheme(), accountUri.getScheme())) {
            final PassportJsbWebView webView = view;
            final Context appContext = view.getContext().getApplicationContext();
            if (XiaomiAccountManager.get(appContext).getXiaomiAccount() == null) {
                throw new PassportJsbMethodException(105, "no account");
            } else {
                // The callback id names the page's callback that receives the removal outcome
                // later.
                final String callbackId = getParamsStringFieldOrThrow(params, "callbackId");
                mRemoveAccountTask = new BgTask<>(new RemoveAccountBgRunnable(appContext), new BgTask.SuccessResultRunnable<Boolean>() {
                    @Override
                    public void run(Boolean result) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // The page receives the removal's Boolean under "result", through the
                            // callback id captured above.
                            jsonObject.put("result", result);
                        } catch (JSONException e) {
                            throw new IllegalStateException(e);
                        }
                        PassportFrontendMethodInvoker.invokeCallback(webView, callbackId, jsonObject);
                    }
                }, null);
                mRemoveAccountTask.execute();

                // True here only means the removal was started; the actual outcome arrives through
                // the callback.
                return new PassportJsbMethodResult(true);
            }
        } else {
            throw new PassportJsbMethodException(105, "not permit");
        }
    }

    @Override
    public void release(PassportJsbWebView view) {
        if (mRemoveAccountTask != null) {
            mRemoveAccountTask.cancelAndRelease();
            mRemoveAccountTask = null;
        }
    }

    @Override
    public String getName() {
        return "removeAccount";
    }
}
