// Stand-in: the MIS (Xiaomi interconnect service) provider helper. call() forwards a method call to
// the MIS content provider; on a host without that provider it answers null.
package misprovider;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class MisProviderHelper {
    static final Uri MIS_URI = Uri.parse("content://com.xiaomi.mis.provider");

    public static Bundle call(Context context, String method, String arg, Bundle extras) {
        try {
            return context.getContentResolver().call(MIS_URI, method, arg, extras);
        } catch (Exception e) {
            Log.w("MisProviderHelper", "call " + method + " failed: " + e);
            return null;
        }
    }
}
