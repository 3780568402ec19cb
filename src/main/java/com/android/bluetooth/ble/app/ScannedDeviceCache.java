/*
 * Keeps an in-memory map of BLE devices keyed by address and persists it as XML in the app file
 * scaned_dev.xml. For each device it holds the last scan record, the RSSI, and the scan, connect
 * and disconnect times. addAdvertisement, updateTimestamp and setDisconnTime create entries on
 * demand and advance lastUpdateTime. saveToConfig2 writes the file only when that time is newer
 * than lastSaveTime, and it drops devices idle for more than 30 days. loadFromConfig2 fills the
 * map once from the file through parseConfig, readDevices and readDevice. Every access to the map
 * holds the devices lock, and saves are also serialized on the class lock.
 */
package com.android.bluetooth.ble.app;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.android.bluetooth.ble.DeviceUtils2;

import miui.bluetooth.ble.MiServiceData;
import miui.bluetooth.ble.ScanRecord;
import miui.bluetooth.ble.ScanResult;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ScannedDeviceCache {
    private static final String tag;
    private static final String xmlNamespace = null;
    /**
     * Holds the lastUpdateTime value captured by the last successful save; both values come from
     * elapsedRealtime, so they are only compared within one boot.
     */
    private static volatile long lastSaveTime;
    private static volatile long lastUpdateTime;
    /**
     * Set only after a parse during which no exception reached loadFromConfig2, so a missing or
     * unreadable file lets a later call try again.
     */
    private static volatile boolean loaded;
    /**
     * The map object also serves as the lock for every read and write of the cache state.
     */
    private static final Map<String, ScanDevice> devices;

    static {
        tag = "com.android.bluetooth.ble.app.T1";
        devices = new HashMap();
    }

    /**
     * Performs the save on the calling thread, unlike saveAsync, which starts a new one.
     */
    static void save(Context context) {
        saveToConfig2(context);
    }

    public ScannedDeviceCache() {
    }

    public static ScanDevice getDevice(String address) {
        synchronized(devices) {
            return devices.get(address);
        }
    }

    /**
     * Builds MiServiceData from the stored scan record, or returns null when the address has never
     * been recorded.
     */
    public static MiServiceData getServiceData(String address) {
        synchronized(devices) {
            ScanDevice d = getDevice(address);
            if (d == null) {
                return null;
            }
            return MiServiceData.fromScanRecord(d.scanRecord);
        }
    }

    /**
     * Combines the given BluetoothDevice with the stored record, RSSI and scan time into a
     * ScanResult; returns null for a device that was never recorded.
     */
    static ScanResult getScanResult(BluetoothDevice dev) {
        synchronized(devices) {
            ScanDevice d = devices.get(dev.getAddress());
            if (d == null) {
                return null;
            } else {
                return new ScanResult(dev, d.scanRecord, d.rssi, d.updatedTime, DeviceUtils2.detectDeviceType(d));
            }
        }
    }

    public static void loadAsync(Context context) {
        new Thread(new ContextRunnable(context)).start();
    }

    public static void loadFromConfig2(Context context) {
        Log.d(tag, "loadFromConfig() sHasLoaded = " + loaded);
        synchronized(devices) {
            // Once loaded is true, later calls return here without touching the file.
            if (loaded) {
                return;
            }
        }

        try {
            // A missing file throws here; the exception is logged below and loaded stays false.
            FileInputStream in = context.openFileInput("scaned_dev.xml");
            synchronized(devices) {
                // Parsing under the lock keeps other threads from reading a half-filled map.
                parseConfig(in);
                loaded = true;
            }
            in.close();
        } catch (Exception e) {
            Log.e(tag, "loadFromConfig: ", e);
        }

    }

    /**
     * Java monitors are reentrant, so callers that already hold devices can call this method
     * safely.
     */
    private static ScanDevice getOrCreateDevice(String address) {
        synchronized(devices) {
            ScanDevice d = devices.get(address);
            if (d == null) {
                d = new ScanDevice(address);
                devices.put(address, d);
            }

            return d;
        }
    }

    /**
     * When isConnected is true this stamps lastSeen, which is saved as the conn tag; otherwise it
     * stamps createdTime, saved as disconn. The type, conn and rssi arguments are not read.
     */
    public static void updateTimestamp(int type, int conn, int rssi, boolean isConnected, String address) {
        synchronized(devices) {
            ScanDevice d = getOrCreateDevice(address);
            if (isConnected) {
                d.lastSeen = System.currentTimeMillis();
            } else {
                d.createdTime = System.currentTimeMillis();
            }

            // Marks the map as changed so that the next save writes it.
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
    }

    private static void parseConfig(InputStream in) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
            parser.setInput(in, (String)null);
            parser.nextTag();
            // Parse errors are only logged, so any devices read before the error stay in the map.
            readDevices(parser);
        } catch (XmlPullParserException e) {
            Log.e(tag, "parseConfig: ", e);
        } catch (IOException e) {
            Log.e(tag, "parseConfig: ", e);
        }

    }

    public static void addAdvertisement(String address, int rssi, byte[] data) {
        // The bytes are parsed before taking the lock; a record that fails to parse is dropped
        // without marking the map as changed.
        ScanRecord record = ScanRecord.parseFromBytes(data);
        if (record == null) {
            return;
        }
        synchronized (devices) {
            lastUpdateTime = SystemClock.elapsedRealtime();
            ScanDevice device = getOrCreateDevice(address);
            device.updateRecord(address, rssi, record);
        }
    }

    private static void readDevices(XmlPullParser parser) throws IOException, XmlPullParserException {
        // In XmlPullParser, event type 2 is START_TAG and 3 is END_TAG. The loop ends at the
        // closing devices tag, and unknown child elements are skipped together with their
        // subtrees.
        parser.require(2, xmlNamespace, "devices");

        while(parser.next() != 3) {
            if (parser.getEventType() == 2) {
                if (parser.getName().equals("device")) {
                    ScanDevice device = readDevice(parser);
                    // Entries without an addr element are dropped, and a later device with the
                    // same address replaces an earlier one.
                    if (device != null && device.address != null) {
                        devices.put(device.address, device);
                    }
                } else {
                    skipElement(parser);
                }
            }
        }

        Log.d(tag, "readAdvData end, devices size: " + devices.size());
    }

    private static ScanDevice readDevice(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(2, xmlNamespace, "device");
        // Time elements that are absent default to the current wall-clock time, and an absent rssi
        // defaults to Integer.MIN_VALUE.
        long updatedTime = System.currentTimeMillis();
        long createdTime = updatedTime;
        long lastSeen = updatedTime;
        String address = null;
        int rssi = -2147483648;
        byte[] adv = null;

        while(true) {
            while(parser.next() != 3) {
                if (parser.getEventType() == 2) {
                    String name = parser.getName();
                    if (name.equals("addr")) {
                        address = readText(parser, "addr");
                    } else if (name.equals("rssi")) {
                        // An empty rssi element gives "" from readText, which Integer.valueOf
                        // rejects with NumberFormatException. That exception is not one
                        // parseConfig catches, so it is logged by loadFromConfig2 and loaded stays
                        // false.
                        rssi = Integer.valueOf(readText(parser, "rssi"));
                    } else if (name.equals("adv")) {
                        adv = Base64.decode(readText(parser, "adv"), 0);
                    } else if (name.equals("scan")) {
                        updatedTime = Long.valueOf(readText(parser, "scan"));
                    } else if (name.equals("conn")) {
                        lastSeen = Long.valueOf(readText(parser, "conn"));
                    } else if (name.equals("disconn")) {
                        createdTime = Long.valueOf(readText(parser, "disconn"));
                    } else {
                        skipElement(parser);
                    }
                }
            }

            ScanDevice dev = new ScanDevice(address);
            dev.rssi = rssi;
            // If the adv bytes do not parse, scanRecord is left unset while the other fields are
            // still kept.
            ScanRecord record = ScanRecord.parseFromBytes(adv);
            if (record != null) {
                dev.setScanRecord(record);
            }

            dev.updatedTime = updatedTime;
            dev.lastSeen = lastSeen;
            dev.createdTime = createdTime;
            return dev;
        }
    }

    /**
     * Event type 4 is TEXT. An empty element such as <addr/> returns ""; otherwise the text is
     * read and the parser moves on to the end tag, which require then checks.
     */
    private static String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        String value = "";
        parser.require(2, xmlNamespace, tag);
        if (parser.next() == 4) {
            value = parser.getText();
            parser.nextTag();
        }

        parser.require(3, xmlNamespace, tag);
        return value;
    }

    public static void saveAsync(Context context) {
        new Thread(new ContextInitTask(context)).start();
    }

    /**
     * Being static synchronized, this method serializes concurrent saves on the class lock, so
     * file writing never holds the devices lock.
     */
    private static synchronized void saveToConfig2(Context context) {
        try {
            long updateTime;
            List<ScanDevice> list;
            synchronized(devices) {
                boolean hasNew = lastUpdateTime > lastSaveTime;
                Log.d(tag, "saveToConfig() hasNew = " + hasNew);
                if (!hasNew) {
                    return;
                }
                // The time is captured under the lock so that updates made during the write stay
                // pending. For example, if 5000 is captured and an update sets lastUpdateTime to
                // 6000 during the write, lastSaveTime becomes 5000 and the next save still sees
                // new data.
                updateTime = lastUpdateTime;
                list = new ArrayList<>(devices.values());
            }

            // Write to a temporary file first, then move it over the saved file.
            context.deleteFile("scaned_dev.xml.tmp");
            Log.d(tag, "saveToConfig: filepath = "+context.getFilesDir());
            FileOutputStream out = context.openFileOutput("scaned_dev.xml.tmp", 0);
            writeDevices(list, out);
            out.close();

            // The old file is deleted and the temporary file renamed in its place. lastSaveTime
            // advances only after this, so an exception leaves the data marked as unsaved.
            File destFile = context.getFileStreamPath("scaned_dev.xml");
            context.deleteFile("scaned_dev.xml");
            File srcFile = context.getFileStreamPath("scaned_dev.xml.tmp");
            srcFile.renameTo(destFile);
            lastSaveTime = updateTime;
        } catch (Exception e) {
            Log.e(tag, "saveToConfig: ", e);
        }

    }

    /**
     * Sets the disconnect time (createdTime, saved as disconn) to a value given by the caller
     * instead of the current time.
     */
    public static void setDisconnTime(String address, long time) {
        synchronized(devices) {
            ScanDevice d = getOrCreateDevice(address);
            d.createdTime = time;
            lastUpdateTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Skips the current start tag and its whole subtree by tracking nesting depth. For
     * <x><y/></x>, depth goes 1, 2 at y's start, 1 at y's end and 0 at x's end.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != 2) {
            throw new IllegalStateException();
        } else {
            int depth = 1;

            while(depth != 0) {
                switch(parser.next()) {
                    case 2:
                        ++depth;
                        break;
                    case 3:
                        --depth;
                }
            }

        }
    }

    /**
     * Entries that are null or have no address are skipped. IOException passes through unchanged,
     * and any other failure is wrapped in RuntimeException, which saveToConfig2 also catches and
     * logs.
     */
    private static void writeDevices(List<ScanDevice> devs, OutputStream out) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        String str = null;
        // time2 equals time1 until the loop ends, so the 30-day test uses the moment writing
        // began. At 86400000 ms per day the limit is 2,592,000,000 ms, so a device scanned 40 days
        // ago but disconnected 2 days ago is still written.
        long time1 = System.currentTimeMillis();
        long time2 = time1;

        try {
            serializer.setOutput(out, str);
            serializer.startDocument("UTF-8", Boolean.valueOf(true));
            serializer.startTag(xmlNamespace, "devices");
            Iterator iterator = devs.iterator();

            while(true) {
                ScanDevice dev;
                do {
                    do {
                        if (!iterator.hasNext()) {
                            serializer.endTag(xmlNamespace, "devices");
                            serializer.endDocument();
                            time2 = System.currentTimeMillis() - time1;
                            Log.d(tag, "writeToXML() end, devices size: " + devs.size() + " duration: " + time2);
                            return;
                        }

                        dev = (ScanDevice)iterator.next();
                    } while(dev == null);
                } while(TextUtils.isEmpty(dev.address));

                // Only devices seen or disconnected within the last 30 days are kept.
                while(time2 - dev.updatedTime <= 86400000L * 30L || time2 - dev.createdTime <= 86400000L * 30L) {
                    serializer.startTag(xmlNamespace, "device");
                    serializer.startTag(xmlNamespace, "addr");
                    serializer.text(dev.address);
                    serializer.endTag(xmlNamespace, "addr");
                    serializer.startTag(xmlNamespace, "rssi");
                    serializer.text(String.valueOf(dev.rssi));
                    serializer.endTag(xmlNamespace, "rssi");
                    serializer.startTag(xmlNamespace, "adv");
                    // Without a record the adv element is written empty; reading it back decodes
                    // to no bytes.
                    if (dev.scanRecord != null) {
                        serializer.text(Base64.encodeToString(dev.scanRecord.getBytes(), 0));
                    }

                    serializer.endTag(xmlNamespace, "adv");
                    serializer.startTag(xmlNamespace, "scan");
                    serializer.text(String.valueOf(dev.updatedTime));
                    serializer.endTag(xmlNamespace, "scan");
                    serializer.startTag(xmlNamespace, "disconn");
                    serializer.text(String.valueOf(dev.createdTime));
                    serializer.endTag(xmlNamespace, "disconn");
                    // The conn element is written only when lastSeen is positive; when a file
                    // without it is read back, readDevice defaults lastSeen to the current time.
                    if (dev.lastSeen > 0L) {
                        serializer.startTag(xmlNamespace, "conn");
                        serializer.text(String.valueOf(dev.lastSeen));
                        serializer.endTag(xmlNamespace, "conn");
                    }

                    serializer.endTag(xmlNamespace, "device");
                    break;
                }
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
