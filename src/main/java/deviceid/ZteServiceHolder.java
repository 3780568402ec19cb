/*
 * Fills in BinderServiceHolder's hooks for the id service: an intent with both the bind action and
 * an explicit class, a connection kept for the holder's life, and the descriptor its calls carry.
 */
package deviceid;

import android.content.Intent;
import android.content.ServiceConnection;

/** ZTE's MSA id service. */
public class ZteServiceHolder extends BinderServiceHolder {
    private final ServiceConnection connection = new ZteServiceConnection(this);

    @Override
    Intent serviceIntent() {
        Intent intent = new Intent("com.bun.msa.action.bindto.service");
        intent.setClassName("com.mdid.msa", "com.mdid.msa.service.MsaIdService");
        return intent;
    }

    @Override
    ServiceConnection connection() {
        return connection;
    }

    @Override
    String descriptor() {
        return "com.bun.lib.MsaIdInterface";
    }
}
