/*
 * Android service that hands the system the binder of an account authenticator it builds once at
 * creation, after loading split-install resources into itself; each bind logs the package name and
 * returns that binder.
 */
package com.xiaomi.passport.accountmanager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.play.core.splitinstall.SplitInstallHelper;
import com.xiaomi.accountsdk.utils.AccountLog;

public class OwnAppXiaomiAccountAuthenticatorService extends Service {
    private static final String TAG = "OwnAppXiaomiAccountAuthenticatorService";
    private OwnAppXiaomiAccountAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        // Runs before the authenticator is constructed, so resources from installed splits are
        // already reachable through this context.
        SplitInstallHelper.loadResources(this);
        super.onCreate();
        mAuthenticator = new OwnAppXiaomiAccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        AccountLog.v(TAG, "return the AccountAuthenticator binder of package: " + getPackageName());
        // Android calls onCreate before onBind, so mAuthenticator is set here.
        return mAuthenticator.getIBinder();
    }
}
