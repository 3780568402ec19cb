// Stand-in for MIUI's miui.util.IMiCharge (the charger HAL through which the USB handle is
// reached): a handle device that takes a firmware as numbered chunks and reports the OTA state.
// Its version and serial are what a test sets; "OTAComplete" once every announced chunk arrived.
package miui.util;

import java.util.HashMap;
import java.util.Map;

public class IMiCharge {
    private static IMiCharge sInstance;
    private final Map<String, String> info = new HashMap<>();
    private int expectedChunks = -1;
    private int receivedChunks;
    private boolean stopped;

    public static synchronized IMiCharge getInstance() {
        if (sInstance == null) {
            sInstance = new IMiCharge();
        }
        return sInstance;
    }

    /** Forgets every state (a fresh device). */
    public static synchronized void reset() {
        sInstance = null;
    }

    public synchronized void setInfo(String key, String value) {
        info.put(key, value);
    }

    public synchronized int getReceivedChunks() {
        return receivedChunks;
    }

    public synchronized String getTypeCCommonInfo(String key) {
        if ("getHandleOtaState".equals(key)) {
            return stopped && receivedChunks == expectedChunks ? "OTAComplete" : "OTAUpdating";
        }
        return info.get(key);
    }

    public synchronized boolean setTypeCCommonInfo(String key, String value) {
        switch (key) {
            case "startSendFirmFile":
                expectedChunks = Integer.parseInt(value.substring(value.indexOf("chunkCount=") + "chunkCount=".length()));
                receivedChunks = 0;
                stopped = false;
                return true;
            case "sendFirmFileBuffer":
                int seq = Integer.parseInt(value.substring("seqnum=".length(), value.indexOf("buffer=")));
                if (seq != receivedChunks + 1) {
                    return false;
                }
                receivedChunks = seq;
                return true;
            case "stopSendFirmFile":
                stopped = true;
                return true;
            default:
                info.put(key, value);
                return true;
        }
    }
}
