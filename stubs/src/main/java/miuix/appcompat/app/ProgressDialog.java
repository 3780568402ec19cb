// Stand-in: MIUI's UI library progress dialog (miuix.appcompat.app.ProgressDialog), handed to the
// platform's android.app.ProgressDialog.
package miuix.appcompat.app;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {
    public ProgressDialog(Context context) {
        super(context);
    }
}
