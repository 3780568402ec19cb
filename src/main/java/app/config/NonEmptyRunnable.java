package app.config;

import android.text.TextUtils;

/**
 * Loads the app config for the given app id unless it is empty.
 */

class NonEmptyRunnable implements Runnable {

    final AppConfigManager owner;
    final String appId;

    NonEmptyRunnable(final AppConfigManager owner, final String appId) {
        this.owner = owner;
        this.appId = appId;
    }

    @Override
    public void run() {
        // TextUtils.isEmpty is true for both null and "", so loadAppConfig never gets either.
        if (!TextUtils.isEmpty(this.appId)) {
            this.owner.loadAppConfig(this.appId);
        }
    }
}
