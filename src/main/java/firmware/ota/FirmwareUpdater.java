/*
 * Downloads a firmware archive for one BLE device, unpacks it, and streams its .dat and .bin files
 * to the device over GATT in two stages of control commands and notifications. A per-device
 * HandlerThread drives the work: helper methods store bytes on a characteristic and post message
 * 1007 or 1008, and device notifications come back through onDataReceived, which advances
 * mCurrentState, mDataOffset and mMaxlength. Static accessors let the handler and GATT callback
 * classes read and change this shared state. Results reach the owning service and other receivers
 * through sendReply, and resetState returns every transfer field to idle after completion or
 * failure.
 */
package firmware.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.mihandle.MiuiBleOTAService;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmwareUpdater {
  /**
   * Commands staged on the control characteristic; the start-transfer and data commands go out
   * through sendPacket with a 4-byte little-endian length or count appended.
   */
  public static final byte[] CMD_START_TRANSFER = {2};
  public static final byte[] CMD_END_TRANSFER = {3};
  public static final byte[] CMD_PACKET_DONE = {4};
  public static final byte[] CMD_RESET_STAGE1 = {6, 1};
  public static final byte[] CMD_SWITCH_STAGE2 = {6, 2};
  public static final byte[] CMD_REQUEST_DATA_STAGE1 = {2, 0, 0};
  public static final byte[] CMD_STAGE1_DATA = {1, 1};
  public static final byte[] CMD_STAGE2_DATA = {1, 2};

  /**
   * Prefixes matched against the first three bytes of each notification in onDataReceived; every
   * one starts with 96 (0x60).
   */
  public static final byte[] RESP_MAX_LENGTH = {96, 6, 1};
  public static final byte[] RESP_STAGE1_DATA_READY = {96, 1, 1};
  public static final byte[] RESP_REQUEST_DATA = {96, 2, 1};
  public static final byte[] RESP_CHECK_OFFSET = {96, 3, 1};
  public static final byte[] RESP_TRANSFER_COMPLETE = {96, 4, 1};

  public static final byte[] CMD_PROBE = {32, 1};

  private String baseName;
  private BluetoothDevice device;
  private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  private Call dCall;
  private BluetoothGatt mBluetoothGatt = null;
  private BluetoothGattCharacteristic mControlCharacteristic = null;
  private BluetoothGattCharacteristic mDataCharacteristic = null;
  private BluetoothGattDescriptor mDescriptor = null;
  private BluetoothGattCharacteristic mNotifyCharacteristic = null;
  private OkHttpClient mHttpClient;

  private Context mContext;
  private HandlerThread mHandlerThread = null;
  private UpdateHandler mHandler;
  private boolean mIsUpdating = false;
  /**
   * Weak, so this object does not keep the service alive; sendReply checks get() for null before
   * using it.
   */
  private final WeakReference mServiceRef;
  /**
   * Starts true and changes only through setReady; startDfu answers 204 while it is false.
   */
  private boolean mIsReady = true;
  private boolean mIsSendReady = false;
  private boolean mIsCancelled = false;
  private boolean mIsCompleted = true;
  /**
   * Transfer stage: 0 idle, 1 sending the .dat file, 3 after the .dat file while waiting for the
   * device to accept the switch, 2 sending the .bin file.
   */
  private int mCurrentState = 0;
  /**
   * Bytes of the current file that the device has confirmed; reset to 0 on each stage change, on
   * error and on reset.
   */
  private int mDataOffset = 0;
  /**
   * Set through setMtu; each write carries at most mMtu - 3 bytes, the 3 being the ATT write
   * header.
   */
  private int mMtu;
  private long mInitFileSize = 0;
  private long mBinFileSize = 0;
  /**
   * Length of the chunk now in flight, set either by updateMaxLength (at most 4096) or from a
   * device response.
   */
  private int mMaxlength = 0;
  private String mInitFileName = null;
  private String mBinFileName = null;
  private String filesDir ;
  /**
   * One stream shared by both files: it stays open between chunks so each read continues where the
   * last stopped, and it must be closed and nulled before the next file starts.
   */
  private FileInputStream mInitFileStream = null;

  /**
   * Starts at 5 and is restored to 5 by closeGatt and resetState.
   */
  private int mDFURetry = 5;
  private String fileName;
  private String mirrorUrl;
  private String md5;
  /**
   * Created once per updater and passed to every connectGatt call, so callbacks for this device
   * reach this instance.
   */
  private final BluetoothGattCallback mGattCallback = new DfuGattCallback(this);

  /**
   * Resolves the MAC address to a device and starts a dedicated HandlerThread, so every queued
   * transfer step runs on one thread in post order. If thread setup throws, the error is only
   * printed and mHandler stays null.
   */
  public FirmwareUpdater(String macAddress, Context context, MiuiBleOTAService miuiBleOTAService) {
    this.device = mBluetoothAdapter.getRemoteDevice(macAddress);
    this.mContext = context;
    this.mServiceRef = new WeakReference(miuiBleOTAService);
    // Ends with a separator so file names can be appended directly, as deleteExistingFile and
    // saveResponse do.
    filesDir = this.mContext.getFilesDir().getPath() + File.separator;
    try {
      mHandlerThread = new HandlerThread("FirmUpdate" + macAddress);
      mHandlerThread.start();
      Looper looper = mHandlerThread.getLooper();
      mHandler = new UpdateHandler(this, looper);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // Static accessors used by the handler and callback classes of this package.
  static void setCompleted(FirmwareUpdater updater, boolean completed) {
    updater.mIsCompleted = completed;
  }

  static void setSendReady(FirmwareUpdater updater, boolean sendReady) {
    updater.mIsSendReady = sendReady;
  }

  static void setNotifyCharacteristic(FirmwareUpdater updater, BluetoothGattCharacteristic characteristic) {
    updater.mNotifyCharacteristic = characteristic;
  }

  static void setDfuRetry(FirmwareUpdater updater, int retry) {
    updater.mDFURetry = retry;
  }

  static boolean connectDevice(FirmwareUpdater updater) {
    return updater.connectBleDevice();
  }

  static void storeVersion(FirmwareUpdater updater, String version) {
    updater.saveDeviceVersion(version);
  }

  static void requestDfu(FirmwareUpdater updater, String filepath) {
    updater.startDfu(filepath);
  }

  static void requestDownload(FirmwareUpdater updater) {
    updater.startDownload();
  }

  static void storeResponse(FirmwareUpdater updater, Response response) {
    updater.saveResponse(response);
  }

  static BluetoothDevice getDevice(FirmwareUpdater updater) {
    return updater.device;
  }

  static BluetoothGattCharacteristic getControlCharacteristic(FirmwareUpdater updater) {
    return updater.mControlCharacteristic;
  }

  static BluetoothGattDescriptor getDescriptor(FirmwareUpdater updater) {
    return updater.mDescriptor;
  }

  static BluetoothGattCharacteristic getDataCharacteristic(FirmwareUpdater updater) {
    return updater.mDataCharacteristic;
  }

  static boolean isCancelled(FirmwareUpdater updater) {
    return updater.mIsCancelled;
  }

  static String getMirrorUrl(FirmwareUpdater updater) {
    return updater.mirrorUrl;
  }

  static String getFileName(FirmwareUpdater updater) {
    return updater.fileName;
  }

  static String getBaseName(FirmwareUpdater updater) {
    return updater.baseName;
  }

  static String getFilesDir(FirmwareUpdater updater) {
    return updater.filesDir;
  }

  static BluetoothGatt getGatt(FirmwareUpdater updater) {
    return updater.mBluetoothGatt;
  }

  static UpdateHandler getHandler(FirmwareUpdater updater) {
    return updater.mHandler;
  }

  static boolean isCompleted(FirmwareUpdater updater) {
    return updater.mIsCompleted;
  }

  static boolean isDfuRunning(FirmwareUpdater updater) {
    return updater.mIsUpdating;
  }

  static int getMaxLength(FirmwareUpdater updater) {
    return updater.mMaxlength;
  }

  static boolean isSendReady(FirmwareUpdater updater) {
    return updater.mIsSendReady;
  }

  static UpdateListener getListener(FirmwareUpdater updater) {
    return null;
  }

  static BluetoothGattCharacteristic getNotifyCharacteristic(FirmwareUpdater updater) {
    return updater.mNotifyCharacteristic;
  }

  static int getDfuRetry(FirmwareUpdater updater) {
    return updater.mDFURetry;
  }

  static String getMd5(FirmwareUpdater updater) {
    return updater.md5;
  }

  static void setReady(FirmwareUpdater updater, boolean ready) {
    updater.mIsReady = ready;
  }

  static void setControlCharacteristic(FirmwareUpdater updater, BluetoothGattCharacteristic characteristic) {
    updater.mControlCharacteristic = characteristic;
  }

  static void setDescriptor(FirmwareUpdater updater, BluetoothGattDescriptor descriptor) {
    updater.mDescriptor = descriptor;
  }

  static void setMtu(FirmwareUpdater updater, int mtu) {
    updater.mMtu = mtu;
  }

  static void setDataCharacteristic(FirmwareUpdater updater, BluetoothGattCharacteristic characteristic) {
    updater.mDataCharacteristic = characteristic;
  }

  static void setCancelled(FirmwareUpdater updater, boolean cancelled) {
    updater.mIsCancelled = cancelled;
  }

  static void setGatt(FirmwareUpdater updater, BluetoothGatt gatt) {
    updater.mBluetoothGatt = gatt;
  }

  /**
   * Asks OtaUpdateChecker about this device's address and, only when the returned bundle's
   * checkResult is 200, parses its json into fileName, baseName, the first mirror and md5. Returns
   * false for a null intent, any other result code or malformed JSON; fields assigned before a
   * JSONException keep their new values.
   */
  private boolean fetchFileInfo() {
    try {
      OtaUpdateChecker updateChecker = new OtaUpdateChecker(mContext);
      Intent intent = updateChecker.checkAndBroadcast(device.getAddress());
      if (intent != null) {
        Bundle bundle = intent.getBundleExtra("bundle");
        int checkResult = bundle.getInt("checkResult");
        if (checkResult == 200) {
          String onServicesDiscoveredContent = bundle.getString("json");
          JSONObject jsonResult = new JSONObject(onServicesDiscoveredContent);
          this.fileName = jsonResult.getString("fileName");
          // Drops the extension: fw_1.zip gives fw_1.
          this.baseName = this.fileName.substring(0, this.fileName.lastIndexOf("."));
          JSONObject option = jsonResult.getJSONObject("downloadOption");
          JSONArray mirrors = option.getJSONArray("mirrors");
          // Only the first mirror is used.
          this.mirrorUrl = mirrors.getString(0);
          this.md5 = jsonResult.getString(("md5"));
          return true;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Removes an earlier copy of fileName from filesDir. Returns false only when an exception is
   * thrown; a delete that merely reports false still yields true.
   */
  private boolean deleteExistingFile() {
    boolean result = true;
    try {
      File file = new File(this.filesDir + this.fileName);
      if (file.exists()) {
        boolean deleted = file.delete();
        Log.d("MiuiFirmwareUpdate", "delet file " + deleted + this.filesDir +
                this.fileName);
      }
    } catch (Exception e) {
      result = false;
      Log.e("MiuiFirmwareUpdate", "checkFile error: " + e);
    }
    return result;
  }

  /**
   * Closes a possibly null stream and swallows any IOException, for use in error paths.
   */
  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) {
        closeable.close();
      }
    } catch (IOException e) {
    }
  }
  /**
   * Opens the archive at fileName and extracts it into dataDir; a missing archive returns false.
   */
  public static boolean unzipFile(String fileName, String dataDir) {
    try {
      InputStream inputStream = new FileInputStream(fileName);
      return unzip(inputStream, dataDir);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return false;
    }
  }
  /**
   * Extracts every entry under outputFile, creating the directory if needed. Returns true only
   * after all entries are written; the first IOException stops extraction and returns false,
   * leaving entries already extracted in place.
   */
  public static boolean unzip(InputStream inputStream, String outputFile) {
    File file = new File(outputFile);
    if (!file.exists()) {
      file.mkdirs();
    }
    FileOutputStream fos = null;
    ZipInputStream zipInputStream = null;
    try {
      zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream));
      byte[] buffer = new byte[1024];
      String baseDir = file.getCanonicalPath();
      for (ZipEntry ze; (ze = zipInputStream.getNextEntry()) != null; ) {
        String path = outputFile + "/" + ze.getName();
        // Each entry's canonical path must equal the target directory or lie under it, so a name
        // such as ../x that resolves outside is rejected and the whole extraction fails.
        String targetPath = new File(path).getCanonicalPath();
        if (!targetPath.equals(baseDir) && !targetPath.startsWith(baseDir + File.separator)) {
          throw new IOException("Zip entry outside target directory: " + ze.getName());
        }
        if (ze.isDirectory()) {
          File unzipFile = new File(path);
          unzipFile.mkdirs();
        } else {
          // Overwrites any existing file with the entry's bytes, copied 1 KB at a time until the
          // entry ends.
          fos = new FileOutputStream(path);
          for (int count; (count = zipInputStream.read(buffer)) != -1; ) {
            fos.write(buffer, 0, count);
          }
          fos.close();
          zipInputStream.closeEntry();
        }
      }
      zipInputStream.close();
      return true;
    } catch (IOException e) {
      if (fos != null) {
        closeQuietly(fos);
      }
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Requests a GATT connection over LE with autoConnect false. True means a connection was
   * requested or a BluetoothGatt already exists, not that the link is up; false when the adapter
   * or device is missing or Bluetooth is off.
   */
  private boolean connectBleDevice() {
    if (this.mBluetoothAdapter == null || this.device == null) {
      Log.w("MiuiFirmwareUpdate", "BluetoothAdapter not initialized or Device not found. Unable to connectBleDevice");
      return false;
    } else {
      if (!this.mBluetoothAdapter.isEnabled()) {
        return false;
      }
    }

    Log.d("MiuiFirmwareUpdate", "mBluetoothGatt:" + this.mBluetoothGatt);
    // Reuses an existing BluetoothGatt; closeGatt must null it before this creates a new
    // connection.
    if (this.mBluetoothGatt == null) {
      Log.d("MiuiFirmwareUpdate", "connect ble ota service");
      this.mBluetoothGatt = this.device.connectGatt(this.mContext, false, this.mGattCallback, BluetoothDevice.TRANSPORT_LE);
    }
    return true;
  }
  /**
   * Hashes the whole file in 1 KB reads and returns the digest as lowercase hex, two digits per
   * byte, so 32 characters for MD5. Any failure to open or read returns null.
   */
  public static String computeMd5(String file, int version) {
    String DEFAULT_ALGORITHM = "MD5";
    MessageDigest md = null;
    FileInputStream inputStream = null;
    byte[] buffer = new byte[1024];
    try {
      md = MessageDigest.getInstance(DEFAULT_ALGORITHM);
      inputStream = new FileInputStream(file);
      int numBytesRead;
      while ((numBytesRead = inputStream.read(buffer, 0, 1024)) != -1) {
        md.update(buffer, 0, numBytesRead);
      }
      inputStream.close();
    } catch (Exception e) {
      if (inputStream != null) {
        closeQuietly(inputStream);
      }
      e.printStackTrace();
      return null;
    }
    byte[] encodedValue = md.digest();
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < encodedValue.length; i++) {
      // The format pads with zero: byte 0x0a becomes 0a, and -1 becomes ff.
      builder.append(String.format("%1$02x", encodedValue[i]));
    }
    return builder.toString();
  }
  /**
   * Scans the directory filePath: a name containing .dat becomes the init file and one containing
   * .bin the image, with sizes taken from the files. filePath must end with a separator because
   * names are appended to it directly, and when several names match, the last one listed wins.
   */
  private void findFirmwareFiles(String filePath) {
    File file = null;
    Log.d("MiuiFirmwareUpdate", "getFileName filePath: " + filePath);
    if (!TextUtils.isEmpty(filePath)) {
      file = new File(filePath);
      if (!file.exists()) {
        Log.d("MiuiFirmwareUpdate", "getFileName filepath is not exit: " + filePath);
        return;
      }
      File[] tempList = file.listFiles();
      for (int i = 0; i < tempList.length; i++) {
        String fileName = tempList[i].getName();
        if (fileName != null && fileName.contains(".dat")) {
          this.mInitFileName = filePath + fileName;
          this.mInitFileSize = tempList[i].length();
        } else if (fileName != null && fileName.contains(".bin")) {
          this.mBinFileName = filePath + fileName;
          this.mBinFileSize = tempList[i].length();
        }
      }
      Log.d("MiuiFirmwareUpdate", "getFileName** mInitFileName:" + this.mInitFileName + " mInitFileSize:" + this.mInitFileSize + " mBinFileName:" + this.mBinFileName + " mBinFileSize:" + this.mBinFileSize);
    }
  }

  /**
   * Stores the version under MI_VERSION plus the device address, so each device keeps its own
   * entry; commit writes synchronously.
   */
  private void saveDeviceVersion(String version) {
    SharedPreferences preferences = mContext.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("MI_VERSION" + device.getAddress(), version);
      editor.commit();
      Log.d("MiuiFirmwareUpdate", "store device version: " + version);
    }
  }

  /**
   * Streams the HTTP body into filesDir + fileName in 8 KB reads. Failures are only logged, so the
   * caller cannot tell a partial file from a complete one; both streams are closed in finally in
   * every case.
   */
  private void saveResponse(Response response) {
    byte[] buffer = new byte[8192];
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    try {
      inputStream = response.body().byteStream();
      Log.e("MiuiFirmwareUpdate", String.valueOf(response.body().contentLength()));
      File file = new File(filesDir + fileName);
      outputStream = new FileOutputStream(file);
      int count;
      while ((count = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, count);
      }
      outputStream.flush();
      outputStream.close();
    } catch (Exception e) {
      Log.e("MiuiFirmwareUpdate", "save file fail on response E: " + e);
      e.printStackTrace();
    } finally {
      closeQuietly(inputStream);
      closeQuietly(outputStream);
    }
  }

  /**
   * Fails an active update first, which still needs mHandler, then drops queued messages and stops
   * the thread. Afterwards the handler is null, so no method that posts messages may be called.
   */
  public void release() {
    try {
      if (this.mIsUpdating) {
        onDfuFailed();
      }
      if (mHandler != null) {
        this.mHandler.removeCallbacksAndMessages(null);
        this.mHandler = null;
      }
      if (mHandlerThread != null) {
        this.mHandlerThread.quit();
        this.mHandlerThread = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Resets the send, cancel and retry state and closes the GATT, nulling it so the next
   * connectBleDevice creates a fresh connection.
   */
  public void closeGatt() {
    if (mBluetoothGatt != null) {
      try {
        this.mIsSendReady = false;
        this.mIsCancelled = false;
        this.mDFURetry = 5;
        mBluetoothGatt.close();
        mBluetoothGatt = null;
      } catch (Exception e) {
        Log.e("MiuiFirmwareUpdate", "error " + e);
      }
    }
  }

  /**
   * Disconnects but keeps the BluetoothGatt object, unlike closeGatt.
   */
  public void disconnect() {
    if (mBluetoothGatt != null) {
      try {
        mBluetoothGatt.disconnect();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /** Connects to the device; once connected its firmware revision is read and stored (reply 205). */
  public boolean checkUpdate() {
    return connectBleDevice();
  }

  public boolean isUpdating() {
    return this.mIsUpdating;
  }

  /**
   * Sets the next chunk size from the active file: file size minus mDataOffset, capped at 4096.
   * With a 10000-byte image at offset 8192 it gives 1808; at offset 4096 it gives 4096. If nothing
   * remains, or the state is 0 or 3, mMaxlength keeps its previous value.
   */
  public void updateMaxLength() {
    int mDefaultmaxLength;
    if (this.mCurrentState == 1) {
      mDefaultmaxLength = (int) this.mInitFileSize;
    } else if (this.mCurrentState != 2) {
      mDefaultmaxLength = 0;
    } else {
      mDefaultmaxLength = (int) this.mBinFileSize;
    }
    if (mDefaultmaxLength > this.mDataOffset) {
      int len = mDefaultmaxLength - this.mDataOffset;
      if (len > 4096) {
        this.mMaxlength = 4096;
      } else {
        this.mMaxlength = len;
      }
    }
    Log.d("MiuiFirmwareUpdate", "getMaxlength mMaxlength: " + this.mMaxlength + " mOffset0");
  }

  /**
   * Marks the update inactive and posts message 206, the same message resumeUpdate posts with the
   * flag set; mHandler must not be null.
   */
  public void cancelUpdate() {
    mIsUpdating = false;
    Message msg = new Message();
    msg.what = 206;
    this.mHandler.sendMessage(msg);
  }

  /**
   * Reports a result code for this device two ways: a live service gets the code at once plus a
   * delayed message 207 carrying the same code, and a broadcast with the code as what and the
   * address in its bundle is always sent.
   */
  public void sendReply(int messageId) {
    Log.d("MiuiFirmwareUpdate", "send reply Message: " + messageId);
    Intent intent = new Intent("com.bluetooth.ble.app.mihandle.replyMessage");
    Message message = new Message();
    message.what = messageId;
    Bundle bundle = new Bundle();
    bundle.putString("deviceAddress", device.getAddress());
    message.setData(bundle);
    if (mServiceRef.get() != null) {
      ((MiuiBleOTAService) mServiceRef.get()).sendMessage(messageId, 0, device.getAddress());
      ((MiuiBleOTAService) mServiceRef.get()).sendDelayedMessage(207, messageId, 0, device.getAddress());
    }
    intent.putExtra("what", messageId);
    intent.putExtra("bundle", bundle);
    mContext.sendBroadcast(intent);
  }

  /**
   * Starts an asynchronous download of url after removing any old copy; DownloadCallback handles
   * the response on OkHttp's thread. It proceeds only when external storage is mounted; that check
   * failing, the delete failing or any thrown exception each send reply 103. The client is created
   * once and reused, and the call is kept in dCall.
   */
  public void downloadFile(String url) {
    try {
      boolean media_status = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
      boolean isFileExist = media_status;
      if (isFileExist) {
        boolean deleteStatus = deleteExistingFile();
        if (!deleteStatus) {
          Log.e("MiuiFirmwareUpdate", "OTA file dir create failed!");
          sendReply(103);
          return;
        }

        if (this.mHttpClient == null) {
          this.mHttpClient = new OkHttpClient();
        }

        Request request = new Request.Builder()
                .url(url)
                .build();
        DownloadCallback downloadCallback = new DownloadCallback(this);
        dCall = this.mHttpClient.newCall(request);
        if (dCall != null) {
          this.dCall.enqueue(downloadCallback);
        }
        Log.v("MiuiFirmwareUpdate", "file is downloading.");

      } else {
        Log.e("MiuiFirmwareUpdate", "no storage");
        sendReply(103);
      }
    } catch (Exception e) {
      Log.e("MiuiFirmwareUpdate", "exception " + e);
      sendReply(103);
    }
  }

  /**
   * Encodes little-endian, least significant byte first: 4096 gives {0, 16, 0, 0}.
   */
  public byte[] intToBytes(int value) {
    byte[] returnByteArray = new byte[4];
    returnByteArray[0] = (byte) (value & 0xff);
    returnByteArray[1] = (byte) ((value >> 8) & 0xff);
    returnByteArray[2] = (byte) ((value >> 16) & 0xff);
    returnByteArray[3] = (byte) ((value >> 24) & 0xff);
    return returnByteArray;
  }
  /**
   * Decodes little-endian from exactly 4 or 2 bytes; any other length yields 0. {16, 7} gives
   * 1808.
   */
  public int bytesToInt(byte[] data) {
    int realVal = 0;
    int len = data.length;
    if (len == 4) {
      realVal = (data[0] & 0xff) | ((data[1] & 0xff) << 8)
              | ((data[2] & 0xff) << 16) | ((data[3] & 0xff) << 24);

    } else if (data.length == 2) {
      realVal = (data[0] & 0xff) | ((data[1] & 0xff) << 8);
    }
    return realVal;
  }
  /**
   * Cancels the pending message 1004, clears all transfer state and sends reply 202.
   */
  public void onDfuCompleted() {
    Log.d("MiuiFirmwareUpdate", "onDFUCompleted");
    if (mHandler.hasMessages(1004)) {
      mHandler.removeMessages(1004);
    }
    this.resetState();
    this.sendReply(202);
  }

  /**
   * Restarts the whole transfer from the .dat file: closes the shared stream, rewinds to offset 0
   * in state 1 and sends CMD_RESET_STAGE1. Neither mIsUpdating nor message 1004 is touched, so the
   * update stays active.
   */
  public void onDfuError() {
    Log.d("MiuiFirmwareUpdate", "onDFUError");
    if (mInitFileStream != null) {
      try {
        mInitFileStream.close();
        mInitFileStream = null;
      } catch (Exception e) {
        mInitFileStream = null;
      }
    }
    mDataOffset = 0;
    mCurrentState = 1;
    sendControlCmd(mControlCharacteristic, CMD_RESET_STAGE1);
  }

  /**
   * Aborts the update: cancels the pending message 1004, clears all state and sends reply 203.
   */
  public void onDfuFailed() {
    Log.d("MiuiFirmwareUpdate", "onDFUFailed");
    if (mHandler.hasMessages(1004)) {
      mHandler.removeMessages(1004);
    }
    this.mIsUpdating = false;
    this.resetState();
    this.sendReply(203);
  }

  /**
   * Begins only while mIsReady holds and both files were found with nonzero size: sets state 1,
   * posts message 1007 after 200 ms and message 1004 after 180 seconds, which completion and
   * failure remove. Missing files answer 203; not ready answers 204.
   */
  private void startDfu(String filepath) {
    Log.d("MiuiFirmwareUpdate", "startDFU filePath: " + filepath);
    if (this.mIsReady) {
      this.findFirmwareFiles(filepath);
      if (this.mInitFileName != null && this.mBinFileName != null && this.mInitFileSize > 0 && this.mBinFileSize > 0) {
        this.mIsUpdating = true;
        this.mCurrentState = 1;
        sendMessageDelayed(1007, 200, null);
        this.sendMessageDelayed(1004, 180000, null);
      } else {
        sendReply(203);
      }
    } else {
      sendReply(204);
    }
  }
  /**
   * Fetches the file description and, when a mirror is known, posts message 100; otherwise replies
   * 103. Nothing is posted if mHandler is null.
   */
  private void startDownload() {
    if(!fetchFileInfo() || mirrorUrl == null) {
      sendReply(103);
      return;
    }
    Log.v("MiuiFirmwareUpdate", "OTA_START_DOWNLOAD");
    Message msg = new Message();
    msg.what = 100;
    if (mHandler != null) {
      this.mHandler.sendMessage(msg);
    }
  }
  /**
   * Advances the transfer from one device notification by matching its first three bytes against
   * the RESP_ constants; copyOfRange pads short arrays with zeros, so a 2-byte response compares
   * as if a 0 followed. Nothing is handled without a GATT and a characteristic, and the method
   * returns false in every path.
   */
  public boolean onDataReceived(BluetoothGattCharacteristic characteristic, byte[] response) {
    byte[] errorResponse = new byte[]{0x02};

    if (mBluetoothGatt == null || characteristic == null) {
      return false;
    }

    if (Arrays.equals(Arrays.copyOfRange(response, 0, 3), RESP_MAX_LENGTH)) {
      Log.d("MiuiFirmwareUpdate", "parseData** cmd[0x60,0x06,0x01] mDataOffset :" + mDataOffset);
      // Bytes 3 to 6 hold a little-endian length that replaces mMaxlength; missing bytes in a
      // short response count as 0.
      byte[] byteMaxLength = Arrays.copyOfRange(response, 3, 7);
      mMaxlength = bytesToInt(byteMaxLength);
      Log.d("MiuiFirmwareUpdate", "parseData** max len:" + mMaxlength);
      // In state 1 the device is asked for stage-1 data; in state 2 the next image chunk length,
      // remaining bytes capped at 4096, is announced.
      if (mCurrentState == 1) {
        sendControlCmd(characteristic, CMD_REQUEST_DATA_STAGE1);
      } else if (mCurrentState == 2) {
        int notransferLen = (int) mBinFileSize - mDataOffset;
        sendPacket(characteristic, CMD_STAGE2_DATA, notransferLen);
      }
    } else {
      if (Arrays.equals(Arrays.copyOfRange(response, 0, 3), RESP_STAGE1_DATA_READY)) {
        // send packet data of the current file
        Log.d("MiuiFirmwareUpdate", "parseData** cmd[0x60,0x01,0x01] mDataOffset :" + mDataOffset);
        // Sends the first MTU-sized piece of the next chunk read from the current file; later
        // pieces follow through message 1008.
        if (mInitFileName != null && mCurrentState == 1) {
          sendFilePacket(mInitFileName, mDataOffset);
        } else if (mBinFileName != null && mCurrentState == 2) {
          sendFilePacket(mBinFileName, mDataOffset);
          // Progress is logged only for the image.
          reportProgress();
        }
      } else if (Arrays.equals(Arrays.copyOfRange(response, 0, 3), RESP_REQUEST_DATA)) {
        Log.d("MiuiFirmwareUpdate", "parseData** cmd[0x60,0x02,0x01] mDataOffset :" + mDataOffset);
        if (mInitFileName != null && mCurrentState == 1) {
          int notransferLen = (int) mInitFileSize - mDataOffset;
          sendPacket(characteristic, CMD_STAGE1_DATA, notransferLen);
        } else if (mBinFileName != null && mCurrentState == 2) {
          int notransferLen = (int) mBinFileSize - mDataOffset;
          // send firmware image
          sendPacket(characteristic, CMD_STAGE2_DATA, notransferLen);
        } else if (mBinFileName != null && mCurrentState == 3) {
          mCurrentState = 2;
          mDataOffset = 0;
          sendControlCmd(characteristic, CMD_SWITCH_STAGE2);
        }
      } else if (Arrays.equals(Arrays.copyOfRange(response, 0, 3), RESP_CHECK_OFFSET)) {
        Log.d("MiuiFirmwareUpdate", "parseData** cmd[0x60,0x03,0x01] mDataOffset :" + mDataOffset);
        byte[] byteOffset = Arrays.copyOfRange(response, 3, 7);
        int currentOffset = bytesToInt(byteOffset);
        // The reported offset must equal the old offset plus the chunk just sent. With offset 4096
        // and chunk 4096, a report of 8192 advances mDataOffset and sends CMD_PACKET_DONE; any
        // other value sends nothing and keeps the offset.
        int currentSendLen = mMaxlength + mDataOffset;
        Log.d("MiuiFirmwareUpdate", "parseData** receive len :" + currentOffset + " expected len:" + currentSendLen);
        if (currentOffset == currentSendLen) {
          mDataOffset = currentOffset;
          sendControlCmd(characteristic, CMD_PACKET_DONE);
        }

        // Reaching the .dat size closes the shared stream so the image file is opened fresh on its
        // first read.
        if (mDataOffset == mInitFileSize) {
          if (mInitFileStream != null) {
            try {
              mInitFileStream.close();
              mInitFileStream = null;

            } catch (Exception e) {
              Log.e("MiuiFirmwareUpdate", "parseData error " + e);
              mInitFileStream = null;
            }
          }
        }
      } else if (Arrays.equals(Arrays.copyOfRange(response, 0, 3), RESP_TRANSFER_COMPLETE)) {
        Log.d("MiuiFirmwareUpdate", "parseData** cmd[0x60,0x04,0x01] mDataOffset :" + mDataOffset);
        // A stage-1 finish with bytes still unconfirmed restarts stage 1.
        if (mCurrentState == 1 && mInitFileSize > mDataOffset) {
          sendControlCmd(characteristic, CMD_RESET_STAGE1);
        } else if (mDataOffset < mBinFileSize) {
          // In state 1 this comparison uses the offset reached in the .dat file.
          if (mCurrentState == 1) {
            // init data file send has finished
            mCurrentState = 3;
            // Counts 4096-byte chunks of the image, rounding up: 10000 bytes gives 2 full plus 1
            // partial, so 3. An image of 4096 bytes or less leaves the count at 0.
            int bufLen = (int) mBinFileSize;
            int totalPacketNum = 0;
            if (mBinFileSize > 4096L) {
              totalPacketNum = bufLen / 4096;
              if (bufLen % 4096 != 0) {
                totalPacketNum++;
              }
            }
            Log.d("MiuiFirmwareUpdate", "parseData** all packet num :" + totalPacketNum);
            sendPacket(characteristic, CMD_START_TRANSFER, totalPacketNum);
          } else if (mCurrentState == 2) {
            // send firmware image
            int notransferLen = (int) mBinFileSize - mDataOffset;
            sendPacket(characteristic, CMD_STAGE2_DATA, notransferLen);
          }
        } else if (mDataOffset == mBinFileSize) {
          // DFU completed
          onDfuCompleted();
        }
      } else if (Arrays.equals(Arrays.copyOfRange(response, 2, 3), errorResponse)) {
        // failure response (any stage)
        Log.d("MiuiFirmwareUpdate", "parseData** cmd[0xxx,0xxx,0x02]");
        // Restarts from the .dat file rather than aborting the update.
        onDfuError();
      }
    }
    return  false;
  }

  /**
   * Does not write to the device itself: stores cmd as the characteristic's value and schedules
   * message 1007 in 100 ms. Because sendMessageDelayed drops a still-pending message of the same
   * kind, commands staged within 100 ms of each other leave only one 1007 pending.
   */
  public boolean sendControlCmd(BluetoothGattCharacteristic characteristic, byte[] cmd) {
    if (mBluetoothGatt == null || characteristic == null) {
      return false;
    }

    Log.d("MiuiFirmwareUpdate", "tranferControlCmd ** cmd:" + Arrays.toString(cmd));
    characteristic.setValue(cmd);
    sendMessageDelayed(1007, 100, null);
    return true;
  }

  /**
   * Sends the next piece of the chunk in data, from offset up to mMaxlength, capped at mMtu - 3.
   * With mMtu 247 and a 1000-byte chunk, offsets 0, 244, 488 and 732 give 244 bytes each and
   * offset 976 gives the last 24.
   */
  public void sendNextPacket(int offset, byte[] data) {
    // remaining data length
    int nLen = mMaxlength - offset;
    // capability of MTU
    int currentMtuSize = mMtu - 3;
    Log.d("MiuiFirmwareUpdate", "tranferNextPacket ** len:" + nLen + " mOffset:" + offset);
    if (nLen > currentMtuSize) {
      nLen = currentMtuSize;
    }
    byte[] sendBuffer = new byte[nLen];
    System.arraycopy(data, offset, sendBuffer, 0, nLen);
    sendPacketData(sendBuffer, offset, data);
  }

  /**
   * Stores the piece on the data characteristic and schedules message 1008 after 5 ms with the
   * advanced offset and the whole chunk buffer, so the next step knows where to continue. Returns
   * false, scheduling nothing, when the GATT or data characteristic is missing.
   */
  public boolean sendPacketData(byte[] sendBuffer, int offset, byte[] data) {
    if (mBluetoothGatt == null || mDataCharacteristic == null) {
      return false;
    }

    mDataCharacteristic.setValue(sendBuffer);
    offset += sendBuffer.length;
    Log.d("MiuiFirmwareUpdate", "sendPacketData ** packet data:" + Arrays.toString(sendBuffer));
    Bundle bundle = new Bundle();
    bundle.putInt("offset", offset);
    bundle.putByteArray("databuffer", data);
    sendMessageDelayed(1008, 5, bundle);
    return true;
  }

  /**
   * Appends min(notransferLen, 4096) as 4 little-endian bytes to cmd and stages it as a control
   * command: CMD_STAGE2_DATA with 1808 remaining gives {1, 2, 16, 7, 0, 0}.
   */
  public void sendPacket(BluetoothGattCharacteristic characteristic, byte[] cmd, int notransferLen) {
    byte[] byteMaxLength =
            intToBytes(notransferLen > 4096 ? 4096 : notransferLen);
    byte[] sendBuffer = new byte[cmd.length + byteMaxLength.length];
    System.arraycopy(cmd, 0, sendBuffer, 0, cmd.length);
    System.arraycopy(byteMaxLength, 0, sendBuffer, cmd.length, byteMaxLength.length);
    sendControlCmd(characteristic, sendBuffer);
  }

  /**
   * Replaces any pending message with the same what, so each kind has at most one in the queue;
   * the delay is in milliseconds and mHandler must not be null.
   */
  public void sendMessageDelayed(int msgWhat, int msgDelayedTime, Bundle bundle) {
    if (mHandler.hasMessages(msgWhat)) {
      mHandler.removeMessages(msgWhat);
    }
    Message msg = mHandler.obtainMessage(msgWhat);
    if (bundle != null) {
      msg.setData(bundle);
    }
    mHandler.sendMessageDelayed(msg, msgDelayedTime);
  }

  /**
   * Computes the chunk size, reads up to mMaxlength bytes from the shared stream and sends the
   * first piece of at most mMtu - 3 bytes; the whole 4096-byte buffer travels on with message
   * 1008. offset is only logged, since the read position comes from the open stream. End of file
   * triggers onDfuError, a missing file returns without sending, and a read error closes the
   * stream.
   */
  public void sendFilePacket(String filePath, int offset) {
    // get mMaxlength
    updateMaxLength();
    // capability of MTU
    int currentMtuSize = mMtu - 3;
    byte[] dataBuffer = new byte[4096];
    File tf = new File(filePath);
    if (!tf.exists() || !tf.isFile()) {
      Log.d("MiuiFirmwareUpdate", "tranferPacket file is not exit");
      return;
    }
    try {
      if (mInitFileStream == null) {
        mInitFileStream = new FileInputStream(filePath);
      }

      int len = mInitFileStream.read(dataBuffer, 0, mMaxlength);
      Log.d("MiuiFirmwareUpdate", "tranferPacket len:" + len + " offset:" + offset);
      if (len < 0) {
        onDfuError();
        return;
      }
      if (len > currentMtuSize) {
        len = currentMtuSize;
      }
      byte[] sendBuffer = new byte[len];
      System.arraycopy(dataBuffer, 0, sendBuffer, 0, len);
      sendPacketData(sendBuffer, 0, dataBuffer);

    } catch (Exception e) {
      Log.e("MiuiFirmwareUpdate", "tranferPacket error " + e);
      e.printStackTrace();
      if (mInitFileStream != null) {
        try {
          mInitFileStream.close();
          mInitFileStream = null;
        } catch (Exception e2) {
          Log.e("MiuiFirmwareUpdate", "parseData finally error " + e2);
        }
      }
    }
  }

  /**
   * Logs the integer percent of the image confirmed: 5000 of 10000 bytes gives 50%. It runs only
   * in state 2, reached after startDfu checked the image size is positive.
   */
  public void reportProgress() {
    int percentLength = (mDataOffset * 100 / (int) mBinFileSize);
    String percent = String.valueOf(percentLength) + "%";
    Log.d("MiuiFirmwareUpdate", "setUpdateProcess ** mPercent:" + percent);
  }

  /**
   * Marks the update active again and posts message 206; mHandler must not be null.
   */
  public void resumeUpdate() {
    mIsUpdating = true;
    Message msg = new Message();
    msg.what = 206;
    this.mHandler.sendMessage(msg);
  }

  /**
   * Returns every transfer field to idle, drops the discovered characteristics and descriptor, and
   * closes the shared stream; the GATT connection itself stays open.
   */
  public void resetState() {
    try {
      Log.e("MiuiFirmwareUpdate", "crurrent device is connected ?" + device.isConnected());
    } catch (Exception e) {
      e.printStackTrace();
    }
    Log.d("MiuiFirmwareUpdate", "stopDFU");
    mDataOffset = 0;
    mMaxlength = 0;
    mInitFileName = null;
    mBinFileName = null;
    mInitFileSize = 0;
    mBinFileSize = 0;
    mCurrentState = 0;
    mDescriptor = null;
    mControlCharacteristic = null;
    mDataCharacteristic = null;
    mIsCompleted = true;
    mIsUpdating = false;
    mIsSendReady = false;
    mIsCancelled = false;
    mDFURetry = 5;
    if (mInitFileStream != null) {
      try {
        mInitFileStream.close();
        mInitFileStream = null;
      } catch (Exception e) {
        Log.e("MiuiFirmwareUpdate", "stopDFU error " + e);
        mInitFileStream = null;
      }
    }
  }
}
