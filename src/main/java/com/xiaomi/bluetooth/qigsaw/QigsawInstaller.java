/*
 * Runs one split install session for the module names in the launching intent and ends with a
 * result. onCreate reads the names, registers the state listener and calls startInstall, whose
 * success and failure listener objects receive this activity. The static helpers below give such
 * outside code access to the private session id, flags and UI updates. The session-state helpers
 * move the progress bar and status text, or end the screen with RESULT_OK or RESULT_CANCELED.
 * mSessionId and mStartInstallFlag together decide whether back cancels the session or just
 * leaves.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.play.core.splitinstall.SplitInstallManager;
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory;
import com.google.android.play.core.splitinstall.SplitInstallRequest;
import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.xiaomi.bluetooth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen that installs the feature modules named in its intent (extra "moduleNames"): it shows
 * each session state with its progress, finishes with RESULT_OK once they are installed, and
 * cancels the session on back.
 */
public class QigsawInstaller extends Activity {
    /**
     * Callers must put a String ArrayList under this key. A missing or empty list makes onCreate
     * finish at once without calling setResult, so the caller gets the default RESULT_CANCELED.
     */
    public static final String KEY_MODULE_NAMES = "moduleNames";
    /**
     * onActivityResult acts only on results that carry this request code.
     */
    private static final int REQUEST_USER_CONFIRMATION = 1;

    /**
     * This is null only when onCreate finished early, which is why onDestroy checks it before
     * unregistering.
     */
    private SplitInstallManager mInstallManager;
    /**
     * Created once with the field so the instance unregistered in onDestroy is the one registered
     * in onCreate.
     */
    private final InstallStateListener mStateListener = new InstallStateListener(this);
    private List<String> mModuleNames;
    /**
     * Stays zero until setSessionId stores an id; onBackPressed treats zero as no session to
     * cancel.
     */
    private int mSessionId;
    private int mStatus;
    /**
     * Set through setStartInstallFlag; together with a non-zero session id it makes back cancel
     * the session instead of leaving.
     */
    private boolean mStartInstallFlag;
    private ProgressBar mProgress;
    private TextView mStatusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qigsaw_installer);
        mProgress = findViewById(R.id.qigsaw_installer_progress);
        mStatusText = findViewById(R.id.qigsaw_installer_status);
        ArrayList<String> names = getIntent().getStringArrayListExtra(KEY_MODULE_NAMES);
        // Without module names there is nothing to install, so the screen closes before any
        // manager exists or any listener is registered.
        if (names == null || names.isEmpty()) {
            finish();
            return;
        }
        mModuleNames = names;
        mInstallManager = SplitInstallManagerFactory.create(this);
        // Registered before the request is sent, so updates for the new session can reach the
        // listener from the start.
        mInstallManager.registerListener(mStateListener);
        startInstall();
    }

    @Override
    protected void onDestroy() {
        if (mInstallManager != null) {
            mInstallManager.unregisterListener(mStateListener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // During a live session, back only asks the manager to cancel it; the screen stays open
        // and the cancel listeners decide what follows. Before a session id is known, back closes
        // the screen as usual.
        if (mStartInstallFlag && mSessionId != 0) {
            mInstallManager.cancelInstall(mSessionId)
                    .addOnSuccessListener(new CancelSuccessListener(this))
                    .addOnFailureListener(new CancelFailureListener(this));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any answer other than RESULT_OK ends the screen as cancelled. After a confirmation the
        // session carries on, and its later states arrive through the listener.
        if (requestCode == REQUEST_USER_CONFIRMATION && resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** Cancels the downloads another session holds, then asks again (after ACTIVE_SESSIONS_LIMIT_EXCEEDED). */
    void checkForActiveDownloads() {
        // The session states are fetched asynchronously, and CancelActiveSessionsListener receives
        // the completed task.
        mInstallManager.getSessionStates().addOnCompleteListener(new CancelActiveSessionsListener(this));
    }

    /**
     * Puts every module name into one request, so all modules install in a single session. It is
     * called from onCreate and again from retryInstall.
     */
    private void startInstall() {
        SplitInstallRequest.Builder builder = SplitInstallRequest.newBuilder();
        for (String name : mModuleNames) {
            builder.addModule(name);
        }
        mInstallManager.startInstall(builder.build())
                .addOnSuccessListener(new InstallSuccessListener(this))
                .addOnFailureListener(new InstallFailureListener(this));
    }

    private void showStatus(int stringId) {
        mStatusText.setText(stringId);
    }

    /**
     * Always logs and shows the message. With finish false the screen stays open showing it; with
     * true it ends with RESULT_CANCELED.
     */
    private void showError(String message, boolean finish) {
        Log.w("QigsawInstaller", "install failed: " + message);
        mStatusText.setText(message);
        if (finish) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    static SplitInstallManager getInstallManager(QigsawInstaller installer) {
        return installer.mInstallManager;
    }

    static List<String> getModuleNames(QigsawInstaller installer) {
        return installer.mModuleNames;
    }

    static int getSessionId(QigsawInstaller installer) {
        return installer.mSessionId;
    }

    /**
     * The Integer is unboxed on assignment, so a null id throws NullPointerException here.
     */
    static void setSessionId(QigsawInstaller installer, Integer sessionId) {
        installer.mSessionId = sessionId;
    }

    static void setStatus(QigsawInstaller installer, int status) {
        installer.mStatus = status;
    }

    static void setStartInstallFlag(QigsawInstaller installer, boolean started) {
        installer.mStartInstallFlag = started;
    }

    static void showFatalError(QigsawInstaller installer, String message) {
        installer.showError(message, true);
    }

    static void showInstallError(QigsawInstaller installer, String message, boolean finish) {
        installer.showError(message, finish);
    }

    /** DOWNLOADED */
    static void onDownloaded(QigsawInstaller installer) {
        // The download is complete, so the bar is pinned to 100 whatever the last byte counts
        // gave.
        installer.mProgress.setProgress(100);
        installer.showStatus(R.string.installer_downloaded);
    }

    /** DOWNLOADING */
    static void onDownloading(QigsawInstaller installer, SplitInstallSessionState state) {
        long total = state.totalBytesToDownload();
        // Example: 3,000,000 of 12,000,000 bytes gives 3,000,000*100/12,000,000 = 25. The multiply
        // happens in long before the divide, so large sizes neither overflow nor truncate to 0. A
        // zero or negative total shows 0 instead of dividing by zero.
        installer.mProgress.setProgress(total > 0 ? (int) (state.bytesDownloaded() * 100 / total) : 0);
        installer.showStatus(R.string.installer_downloading);
    }

    /** FAILED */
    static void onFailed(QigsawInstaller installer) {
        // The check stops a repeated failure update from setting the result and finishing a second
        // time.
        if (!installer.isFinishing()) {
            installer.setResult(RESULT_CANCELED);
            installer.finish();
        }
    }

    /** INSTALLED */
    static void onInstalled(QigsawInstaller installer) {
        installer.showStatus(R.string.installer_installed);
        // The result is set before finish so it is the one delivered to the caller.
        installer.setResult(RESULT_OK);
        installer.finish();
    }

    /** INSTALLING */
    static void onInstalling(QigsawInstaller installer) {
        installer.showStatus(R.string.installer_installing);
    }

    /** PENDING */
    static void onPending(QigsawInstaller installer, SplitInstallSessionState state) {
        installer.mProgress.setProgress(0);
        installer.showStatus(R.string.installer_pending);
    }

    /** REQUIRES_USER_CONFIRMATION: the confirmation screen Qigsaw is configured with answers. */
    static void onRequiresUserConfirmation(QigsawInstaller installer, SplitInstallSessionState state) {
        try {
            // The answer returns through onActivityResult under REQUEST_USER_CONFIRMATION. If the
            // intent cannot be sent, the install is given up with RESULT_CANCELED.
            installer.mInstallManager.startConfirmationDialogForResult(state, installer, REQUEST_USER_CONFIRMATION);
        } catch (IntentSender.SendIntentException e) {
            installer.showError(e.getMessage(), true);
        }
    }

    /** The other sessions are cancelled: install again. */
    static void retryInstall(QigsawInstaller installer) {
        installer.startInstall();
    }
}
