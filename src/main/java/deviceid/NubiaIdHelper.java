/*
 * Asks a vendor content provider's getOAID call for an identifier. It returns the bundle's id only
 * when code is 0, and an empty string otherwise.
 */
package deviceid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import app.core.Logger;

public class NubiaIdHelper {
    public String readDeviceId(Context context) {
        String deviceId = "";
        Uri uri = Uri.parse("content://cn.nubia.identity/identity");
        try {
            // When no provider serves this URI, the client is null, so the call throws and the
            // catch returns the empty string.
            ContentProviderClient providerClient = context.getContentResolver().acquireContentProviderClient(uri);
            Bundle result = providerClient.call("getOAID", null, null);
            providerClient.close();
            if (result.getInt("code", -1) == 0) {
                deviceId = result.getString("id");
            }
        }
        catch (Exception ex) {
            Logger.error("NubiaDeviceIDHelper", ex.getMessage());
        }
        return deviceId;
    }
}
