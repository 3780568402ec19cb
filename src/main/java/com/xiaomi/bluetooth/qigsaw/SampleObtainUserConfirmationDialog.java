/*
 * Builds a two-button layout in code and hands this activity to each button's click listener
 * object. onUserConfirm and onUserCancel each set RESULT_OK or RESULT_CANCELED before finish, so
 * the starter receives that answer. The fromUserClick flag is read and written only through the
 * static helpers.
 */
package com.xiaomi.bluetooth.qigsaw;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The screen Qigsaw opens when a split install needs the user's confirmation: OK confirms, Cancel
 * refuses; only the first answer counts.
 */
public class SampleObtainUserConfirmationDialog extends Activity {
    /**
     * Starts false and changes only through setFromUserClick.
     */
    private boolean fromUserClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        Button confirm = new Button(this);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new UserConfirmClickListener(this));
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(new UserCancelClickListener(this));
        layout.addView(confirm);
        layout.addView(cancel);
        setContentView(layout);
    }

    /**
     * setResult must precede finish, or the starting activity would not receive this answer.
     */
    void onUserConfirm() {
        setResult(RESULT_OK);
        finish();
    }

    void onUserCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    static boolean isFromUserClick(SampleObtainUserConfirmationDialog dialog) {
        return dialog.fromUserClick;
    }

    static void setFromUserClick(SampleObtainUserConfirmationDialog dialog, boolean fromUserClick) {
        dialog.fromUserClick = fromUserClick;
    }
}
