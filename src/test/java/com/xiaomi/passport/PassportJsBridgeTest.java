/*
 * Drives the account web view's JS bridge directly through invoke and parses each JSON answer for
 * its code and data. The five method implementations are registered on a view in a live activity,
 * so page closing and the result code can be checked. The loaded URL decides the origin, and the
 * test switches it to show that the same calls stop acting on a foreign page and work again once
 * it is reloaded.
 */
package com.xiaomi.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xiaomi.accountsdk.account.URLs;
import com.xiaomi.passport.jsb.method_impl.PassportJsbMethodClosePage;
import com.xiaomi.passport.jsb.method_impl.PassportJsbMethodGetAppInfo;
import com.xiaomi.passport.jsb.method_impl.PassportJsbMethodGoBacks;
import com.xiaomi.passport.jsb.method_impl.PassportJsbMethodGoForwards;
import com.xiaomi.passport.jsb.method_impl.PassportJsbMethodRemoveAccount;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The account pages' bridge: each method by name with JSON params, the harmless mistakes, and a
 * page of another origin, whose calls run nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportJsBridgeTest {
    private Activity activity;
    private PassportJsbWebView view;

    @Before
    public void setUp() {
        // A fully set-up activity is needed because goBacks and closePage act on it through
        // isFinishing and the result code.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PassportJsbWebView(activity);
        view.registerMethod(new PassportJsbMethodClosePage());
        view.registerMethod(new PassportJsbMethodGoBacks());
        view.registerMethod(new PassportJsbMethodGoForwards());
        view.registerMethod(new PassportJsbMethodGetAppInfo());
        view.registerMethod(new PassportJsbMethodRemoveAccount());
    }

    /**
     * Every answer is a JSON string holding at least "code", and "data" when the call succeeded.
     */
    private JSONObject call(String method, String params) throws Exception {
        return new JSONObject(view.invoke(method, params));
    }

    @Test
    public void eachMethodAnswersAndUnknownOnesAreRefused() throws Exception {
        // Calls are judged by the loaded page's origin, so the account domain is loaded first.
        view.loadUrl(URLs.ACCOUNT_DOMAIN + "/pass/serviceLogin");
        JSONObject info = call("getAppInfo", "{\"packageName\":\"" + activity.getPackageName() + "\"}");
        assertEquals(0, info.getInt("code"));
        assertTrue(info.getJSONObject("data").getBoolean("result"));
        // The same method with no packageName gets code 104 rather than 0.
        assertEquals(104, call("getAppInfo", "{}").getInt("code"));

        // The call itself succeeds, but its data result is false.
        assertEquals(false, call("goForwards", "{\"steps\":1}").getJSONObject("data").getBoolean("result"));
        assertEquals(PassportJsbWebView.CODE_METHOD_NOT_FOUND, call("noSuchMethod", "{}").getInt("code"));
        assertEquals(PassportJsbWebView.CODE_BAD_PARAMS, call("goForwards", "not json").getInt("code"));

        // From here on the page has another origin: removeAccount answers 105 and goBacks
        // CODE_NOT_PERMITTED.
        view.loadUrl("https://elsewhere.example/page");
        assertEquals(105, call("removeAccount", "{\"callbackId\":\"c1\"}").getInt("code"));
        assertEquals(PassportJsbWebView.CODE_NOT_PERMITTED, call("goBacks", "{\"steps\":1}").getInt("code"));
        // The activity is still not finishing, which shows the refused goBacks had no effect.
        assertFalse(activity.isFinishing());
        view.loadUrl(URLs.ACCOUNT_DOMAIN + "/pass/serviceLogin");

        // Back on the account origin, the same goBacks call now succeeds and finishes the
        // activity.
        assertTrue(call("goBacks", "{\"steps\":1}").getJSONObject("data").getBoolean("result"));
        assertTrue(activity.isFinishing());
        // closePage with reason "success" is expected to set RESULT_OK on the activity.
        assertTrue(call("closePage", "{\"reason\":\"success\"}").getJSONObject("data").getBoolean("result"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }
}
