/*
 * Static helpers for the update flow: hex encoding, firmware download and delete, device version
 * lookup through UsbManager, and a chunked firmware transfer. Device state is read and written
 * through getMiChargeInfo and setMiChargeInfo, which load a class by name on every call and turn
 * any failure into null or false. burnFirmware sends startSendFirmFile, then numbered hex chunks,
 * then stopSendFirmFile, and burnFirmwareWithRetry repeats that whole sequence.
 */
package usb.ota;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import miui.io.IOUtils;

public class OtaHelper {
    /**
     * Two uppercase hex digits per byte; for example {0x0A, (byte) 0xFF} gives "0AFF", and an
     * empty array gives "".
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();
        int length = data.length;
        for (int i = 0; i < length; i++) {
            stringBuilder.append(String.format("%02X", Byte.valueOf(data[i])));
        }
        return stringBuilder.toString();
    }

    public static boolean deleteFirmwareFile(String filePath) {
        try {
            File file = new File(filePath);
            // True when the file is absent or was deleted; false only when the delete call
            // refuses.
            if (!file.exists() || file.delete()) {
                return true;
            }
            Log.d("MiuiUsbOTAHelper", "DownloadFile: faild to delete file");
            return false;
        } catch (Exception e) {
            Log.d("MiuiUsbOTAHelper", "deleteFirmwareFile: error to delete firmewareFile");
            return true;
        }
    }

    // Returns 1 when the file was sent, 2 when sending should be retried, 0 on error.
    public static int burnFirmware(String firmwarePath) {
        String info;
        FileInputStream inputStream = null;
        FileChannel channel = null;
        int chunkCount;
        try {
            File file = new File(firmwarePath);
            long fileSize = file.length();
            // For example, a 10000-byte file gives ceil(10000 / 4096) = 3 chunks, numbered seqnum
            // 1 to 3.
            chunkCount = (int) Math.ceil((double) fileSize / 4096);
            // No separator between the fields, so the example becomes
            // "fileSize=10000chunkCount=3"; the same text is sent at start and stop.
            info = "fileSize=" + fileSize + "chunkCount="
                    + chunkCount;
            if (!setMiChargeInfo("startSendFirmFile", info)) {
                Log.d("MiuiUsbOTAHelper", "BurnFile: startSend failed");
                // A refused start counts as retryable (2), not as an error.
                return 2;
            }
            inputStream = new FileInputStream(file);
            channel = inputStream.getChannel();
            for (int sectionIndex = 0; sectionIndex < chunkCount; sectionIndex++) {
                // A fresh zero-filled buffer per chunk means the last chunk carries the remaining
                // 1808 bytes of the example, followed by zeros.
                ByteBuffer buffer = ByteBuffer.allocate(4096);
                channel.read(buffer);
                // The whole 4096-byte array is sent whatever read returned, so every chunk becomes
                // 8192 hex characters.
                byte[] chunk = buffer.array();
                if (!setMiChargeInfo("sendFirmFileBuffer", "seqnum=" +
                        (sectionIndex + 1) + "buffer=" + bytesToHex(chunk))) {
                    Log.d("MiuiUsbOTAHelper", "BurnFile: sendFileToVendorFilad when seqnum : " + (sectionIndex + 1));
                    return 2;
                }
            }
            setMiChargeInfo("stopSendFirmFile", info);
            Log.d("MiuiUsbOTAHelper", "BurnFile: Finish send file to vendor");
            return 1;
        } catch (Exception exception) {
            Log.d("MiuiUsbOTAHelper", "BurnFile:hasException : " + exception);
            // An exception, such as a missing file once the start was accepted, returns 0 and ends
            // the retries at once.
            return 0;
        } finally {
            IOUtils.closeQuietly(channel);
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Returns true only after the whole HTTP 200 body has been written to destinationPath; a null
     * URL, a failed delete, a non-200 code or any exception returns false.
     */
    public static boolean downloadFile(String url, String destinationPath) {
        if (url == null) {
            Log.d("MiuiUsbOTAHelper", "DownloadFile: url == null");
            return false;
        }
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(destinationPath);
            // An existing file is deleted first; if that fails, the method returns false without
            // opening a connection.
            if (!file.exists() || file.delete()) {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url)
                        .openConnection();
                httpURLConnection.setRequestMethod("GET");
                // Requesting identity encoding means the bytes written are the file itself, not a
                // compressed stream.
                httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
                // Five seconds each for connecting and for every read, so a stalled server ends in
                // an exception and a false result.
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setReadTimeout(5000);
                int responseCode = httpURLConnection.getResponseCode();

                Log.d("MiuiUsbOTAHelper", "DownloadFile: responseCode = " + responseCode);
                if (responseCode == 200) {
                    try {
                        inputStream = httpURLConnection.getInputStream();
                        fileOutputStream = new FileOutputStream(destinationPath);
                        byte[] buffer = new byte[4096];
                        while (true) {
                            int bytesRead = inputStream.read(buffer);
                            if (bytesRead != -1) {
                                fileOutputStream.write(buffer, 0, bytesRead);
                            } else {
                                Log.d("MiuiUsbOTAHelper", "DownloadFile: successful");
                                return true;
                            }
                        }
                    } catch (IOException ioException) {
                        Log.d("MiuiUsbOTAHelper", "DownloadFile: IOException = " + ioException);
                    }
                }
                Log.d("MiuiUsbOTAHelper", "DownloadFile: downloadFaild");
                return false;
            }
            Log.d("MiuiUsbOTAHelper", "DownloadFile: faild to delete file");
            return false;
        } catch (Exception exception) {
            Log.d("MiuiUsbOTAHelper", "DownloadFile: has Exception = " + exception);
            Log.d("MiuiUsbOTAHelper", "DownloadFile: downloadFaild");
            return false;
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Returns the version of the first matching device in the map's iteration order, "-1" for a
     * boot-mode device whose update state reads 0, or null when nothing matches.
     */
    public static String findUsbDeviceVersion(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService("usb");
        if (usbManager.getDeviceList() == null) {
            return null;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            Log.d("MiuiUsbOTAHelper", "VID = " + device.getVendorId() + " and PID = " +
                    device.getProductId());
            if ((device.getProductId() == 20611 || device.getProductId() == 20658) && device.getVendorId() == 10007) {
                return device.getVersion();
            }
            if (device.getProductId() == 25 && device.getVendorId() == 1810) {
                Log.d("MiuiUsbOTAHelper", "boot mode");
                try {
                    // A null or non-numeric state makes parseInt throw; the catch logs it and the
                    // loop moves on to the next device.
                    if (Integer.parseInt(getMiChargeInfo("getUpdateState")) == 0) {
                        return "-1";
                    }
                } catch (Exception exception) {
                    Log.d("MiuiUsbOTAHelper", "getHandleVersion: error get boot version : " + exception);
                }
            }
        }
        return null;
    }

    /**
     * Only result 2 leads to another attempt, at most three in all: results 2, 2, 1 give true, and
     * 2, 2, 2 give false.
     */
    public static boolean burnFirmwareWithRetry(String filePath) {
        int retryCount = 0;
        while (retryCount < 3) {
            int result = burnFirmware(filePath);
            if (result == 2) {
                retryCount++;
            } else if (result == 1) {
                return true;
            } else if (result == 0) {
                return false;
            }
        }
        return false;
    }

    /**
     * Calls getInstance on the named class, then getTypeCCommonInfo with the key. Any failure
     * returns null, which the callers' "OTAComplete".equals checks treat as not complete.
     */
    public static String getMiChargeInfo(String s) {
        try {
            Class cls = Class.forName("miui.util.IMiCharge");
            Object instance = cls.getDeclaredMethod("getInstance", null).invoke(null, null);
            Class instanceClass = instance.getClass();
            Method method = instanceClass.getMethod("getTypeCCommonInfo", String.class);
            return (String) method.invoke(instance, s);
        } catch (Exception e) {
            Log.e("MiuiUsbOTAHelper", "trySetHidrawData: faild to get hidraw data and e = " + e);
            return null;
        }
    }

    /**
     * Same lookup as getMiChargeInfo, but through setTypeCCommonInfo. Any exception, including a
     * null result failing to unbox, returns false.
     */
    public static boolean setMiChargeInfo(String key, String value) {
        try {
            Class cls = Class.forName("miui.util.IMiCharge");
            Object instance = cls.getDeclaredMethod("getInstance", null).invoke(null, null);
            Class instanceClass = instance.getClass();
            Method method = instanceClass.getMethod("setTypeCCommonInfo", String.class, String.class);
            return ((Boolean) method.invoke(instance, key, value)).booleanValue();
        } catch (Exception e) {
            Log.e("MiuiUsbOTAHelper", "trySetHidrawData: faild to set hidraw data and e = " + e);
            return false;
        }
    }

}
