/*
 * Returns the advertising id, reading it at most until one read succeeds. The lowercased
 * manufacturer picks the helper that does the read, and any unlisted vendor falls back to the
 * SDK-based reader.
 */
package identity;

import android.content.Context;
import android.os.Build;

import deviceid.AsusServiceHolder;
import deviceid.HuaweiIdHelper;
import deviceid.LenovoIdHelper;
import deviceid.MsaServiceHolder;
import deviceid.NubiaIdHelper;
import deviceid.OnePlusServiceHolder;
import deviceid.OppoServiceHolder;
import deviceid.SamsungServiceHolder;
import deviceid.ZteServiceHolder;

/** The device's advertising id (OAID), read once through the vendor's id service. */
public class IdProvider {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final IdProvider INSTANCE = new IdProvider();
    /**
     * Volatile so that a value stored by one thread is seen by the others.
     */
    private volatile String oaid;

    public static IdProvider getInstance() {
        return INSTANCE;
    }

    public String getOaid(Context context) {
        // Only null starts a read, so an empty string from a failed read is cached and never read
        // again.
        if (oaid == null) {
            // A null manufacturer becomes "", which matches no case and takes the default branch.
            oaid = read(context, Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase());
        }
        return oaid;
    }

    private static String read(Context context, String vendor) {
        // For example, a manufacturer "ACME" lowercases to "acme", matches no case, and goes to
        // MsaServiceHolder.
        switch (vendor) {
            case "huawei":
            case "honor":
                return new HuaweiIdHelper().readDeviceId(context);
            case "lenovo":
            case "motorola":
                return new LenovoIdHelper().readDeviceId(context);
            case "nubia":
                return new NubiaIdHelper().readDeviceId(context);
            case "samsung":
                return new SamsungServiceHolder().readDeviceId(context);
            case "oppo":
                return new OppoServiceHolder().readDeviceId(context);
            case "oneplus":
                return new OnePlusServiceHolder().readDeviceId(context);
            case "asus":
                return new AsusServiceHolder().readDeviceId(context);
            case "zte":
                return new ZteServiceHolder().readDeviceId(context);
            default:
                return new MsaServiceHolder().readDeviceId(context);
        }
    }
}
