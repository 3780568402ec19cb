/*
 * Answers the "getAppInfo" bridge call by reporting whether a named package is installed and, if
 * so, its version code. The required "packageName" parameter is checked first, then PackageUtils
 * is queried through the web view's context. The class is also Parcelable, but it carries no
 * state, so CREATOR, the Parcel constructor and writeToParcel move no data.
 */
package com.xiaomi.passport.jsb.method_impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.accountsdk.utils.PackageUtils;
import com.xiaomi.passport.jsb.ParcelablePassportJsbMethod;
import com.xiaomi.passport.jsb.PassportJsbMethodException;
import com.xiaomi.passport.jsb.PassportJsbMethodResult;
import com.xiaomi.passport.webview.PassportJsbWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportJsbMethodGetAppInfo extends ParcelablePassportJsbMethod {
    public static final Parcelable.Creator<ParcelablePassportJsbMethod> CREATOR = new Parcelable.Creator<ParcelablePassportJsbMethod>() {
        @Override
        public ParcelablePassportJsbMethod createFromParcel(Parcel in) {
            return new PassportJsbMethodGetAppInfo(in);
        }

        @Override
        public ParcelablePassportJsbMethod[] newArray(int size) {
            return new PassportJsbMethodGetAppInfo[size];
        }
    };


    public PassportJsbMethodGetAppInfo() {
    }

    public PassportJsbMethodGetAppInfo(Parcel in) {
    }

    @Override
    public String getName() {
        return "getAppInfo";
    }

    @Override
    public PassportJsbMethodResult invoke(PassportJsbWebView view, JSONObject params) throws PassportJsbMethodException {
        String pkgName = params.optString("packageName");
        // optString gives an empty string for a missing key, so an absent name and an empty name
        // both fail with code 104.
        if (TextUtils.isEmpty(pkgName)) {
            throw new PassportJsbMethodException(104, "packageName can't be null");
        }
        // Example: an installed package with version code 42 yields
        // {"versionCode":42,"result":true}.
        if (PackageUtils.isPkgExist(view.getContext(), pkgName)) {
            JSONObject result = new JSONObject();
            try {
                result.put("versionCode", PackageUtils.getPkgVersionCode(view.getContext(), pkgName));
                result.put("result", true);
                return new PassportJsbMethodResult(result);
            } catch (JSONException e) {
                new IllegalStateException(e);
            }
        }

        // A package that is not installed gets an empty object, with no "result" key rather than
        // result false.
        return new PassportJsbMethodResult(new JSONObject());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
