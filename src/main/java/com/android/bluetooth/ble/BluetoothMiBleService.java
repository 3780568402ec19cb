/*
 * Bound service that lets remote clients register for BLE peripherals by address. It delegates
 * connection work to the BleConnectionManager, which it starts in onCreate and stops in onDestroy.
 * Each client binder is tracked by a ClientDeathRecipient in registeredClients, guarded by
 * clientLock. Property callbacks live in a copy-on-write list that is read without the lock. A
 * dump prints the clients, the property callbacks and every peripheral with its unlock state.
 */
package com.android.bluetooth.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.bluetooth.ble.app.ScannedDeviceCache;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import miui.bluetooth.ble.IBluetoothMiBleCallback;

import unlock.UnlockProperty;
import unlock.UnlockPropertyV2;

public class BluetoothMiBleService extends Service
{
  /**
   * Holds ClientDeathRecipient entries, one per client binder; every read and write in this class
   * goes through clientLock.
   */
  private List registeredClients = new ArrayList();

  /**
   * Copy-on-write, so dumpState and findPropertyCallback iterate a snapshot without taking
   * clientLock.
   */
  private List propertyCallbacks = new CopyOnWriteArrayList();

  private final Object clientLock = new Object();
  private BluetoothAdapter adapter;
  private MiBleServiceBinder binder;
  private BleConnectionManager gattManager;
  private BroadcastReceiver stateReceiver;

  // Accessors used by the helper classes of this service
  static List getClients(BluetoothMiBleService service)
  {
    return service.registeredClients;
  }

  static Object getLock(BluetoothMiBleService service)
  {
    return service.clientLock;
  }

  static BleConnectionManager getConnectionManager(BluetoothMiBleService service)
  {
    return service.gattManager;
  }

  static List getPropertyCallbacks(BluetoothMiBleService service)
  {
    return service.propertyCallbacks;
  }

  /**
   * Returns null, after logging a warning, when no record matches both the client id and the
   * property.
   */
  static ClientRecord findCallback(BluetoothMiBleService service, ParcelUuid clientId, int property)
  {
    return service.findPropertyCallback(clientId, property);
  }

  private void dumpState(FileDescriptor fd, PrintWriter writer, String[] args)
  {
    writer.println("BluetoothMiBleService");

    writer.println("RegisterClients : ");
    synchronized (this.clientLock) {
      for (ClientDeathRecipient recipient : (List<ClientDeathRecipient>) this.registeredClients) {
        writer.println("callingPid : " + recipient.pid + " device : " + recipient.appTag + " client : " + recipient.uuid.toString());
      }
    }
    writer.println();

    writer.println("RegisterPropertyCallbacks : ");
    for (ClientRecord record : (List<ClientRecord>) this.propertyCallbacks) {
      writer.println("callingPid : " + record.pid + " device : " + record.tag + " property : " + record.id + " client : " + record.uuid.toString());
    }

    writer.println();

    writer.println("AllGattPeripherals : ");
    // The cast requires getConnectedPeripherals to return an ArrayList of GattPeripheral.
    ArrayList<GattPeripheral> allPeripherals = (ArrayList<GattPeripheral>)this.gattManager.getConnectedPeripherals();
    for (GattPeripheral peripheral : allPeripherals) {
      writer.println("device : " + peripheral.getAddress() + " state : " + peripheral.getState().getDescription());
      String address = peripheral.getAddress();
      // The extra state line appears only for peripherals that already hold callback 1 and have an
      // address. isNewUuidDevice decides whether that callback is read as UnlockProperty or
      // UnlockPropertyV2.
      if ((peripheral.hasCallback(1)) && (!TextUtils.isEmpty(address))) {
        if (!UnlockHelper.isNewUuidDevice(getApplicationContext(), address))
          writer.println(((UnlockProperty)peripheral.getOrCreateCallback(1)).describe());
        else {
          writer.println(((UnlockPropertyV2)peripheral.getOrCreateCallback(1)).dumpState());
        }
      }

      writer.println();
    }
  }

  /**
   * Linear scan that returns the first record whose uuid equals the client id and whose id equals
   * the property.
   */
  private ClientRecord findPropertyCallback(ParcelUuid clientId, int property)
  {
    for (ClientRecord record : (List<ClientRecord>) this.propertyCallbacks) {
      if ((record.uuid.equals(clientId)) && (record.id == property)) {
        return record;
      }
    }
    Log.w("BluetoothMiBleService", "Can not find callback clientId : " + clientId + " property : " + property);

    return null;
  }

  /**
   * Binders are matched by reference and null entries are skipped; null means the binder was never
   * registered or has already been removed.
   */
  private ClientDeathRecipient findClientByBinder(IBinder b) {
    synchronized (this.clientLock) {
      int size = this.registeredClients.size();
      for (int i = 0; i < size; i++) {
        ClientDeathRecipient recipient = (ClientDeathRecipient)this.registeredClients.get(i);
        if ((recipient != null) && (recipient.binder == b)) {
          return recipient;
        }
      }
    }
    return null;
  }

  public static byte[] hexToBytes(String hex)
  {
    try
    {
      // Each byte needs two characters, so empty or odd-length input yields an empty array. For
      // example "0aFF" has length 4, so len is 2, giving the bytes 0x0A and 0xFF, the second
      // stored as -1.
      if ((!TextUtils.isEmpty(hex)) && (hex.length() % 2 == 0)) {
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
          result[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return result;
      } else {
        Log.e("BluetoothMiBleService", "hex string is not format");
        return new byte[0];
      }
    } catch (Exception e) {
      // A non-hex pair makes parseInt throw, and the whole call then yields an empty array rather
      // than a partial one.
      return new byte[0];
    }
  }

  @Override
  protected void dump(FileDescriptor fd, PrintWriter writer, String[] args)
  {
    // Errors while dumping are printed instead of thrown, so the output may stop partway but the
    // dump request itself does not fail.
    try
    {
      dumpState(fd, writer, args);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void removeDevice(String address, ParcelUuid clientId)
  {
    // Unknown addresses are ignored; a known peripheral is handed to requireConnect.
    GattPeripheral p = getPeripheral(address);
    if (p == null) {
      return;
    }

    this.gattManager.requireConnect(p);
  }

  void ensureDevice(String address, ParcelUuid clientId)
  {
    getPeripheral(address);
  }

  List getAllPeripherals() {
    return this.gattManager.getConnectedDevices();
  }

  GattPeripheral getPeripheral(String address) {
    return this.gattManager.getPeripheral(address);
  }

  /**
   * A binder that is already registered reuses its recipient, so the stored client id and tag stay
   * as first given, but setDevice below still records the peripheral for the new address.
   */
  void registerClient(IBinder b, String device, ParcelUuid clientId, IBluetoothMiBleCallback callback) {
    ClientDeathRecipient recipient = findClientByBinder(b);
    synchronized (this.clientLock) {
      if (recipient == null) {
        recipient = new ClientDeathRecipient(this, b, clientId, device);
        this.registeredClients.add(recipient);
      }
    }
    GattPeripheral peripheral = this.gattManager.getPeripheral(device);
    recipient.setDevice(peripheral);
    // If no peripheral exists for the address, the recipient stays in the list but is not linked
    // to death and no callback is added to any peripheral.
    if (peripheral == null) {
      return;
    }
    try
    {
      // Linking makes ClientDeathRecipient receive binderDied if the client process dies; a failed
      // link is only logged and the callback is still registered.
      b.linkToDeath(recipient, 0);
    } catch (RemoteException e) {
      Log.e("BluetoothMiBleService", "registerClient: ", e);
    }
    peripheral.registerClient(clientId, callback);
  }

  void unregisterClient(IBinder b, String device, ParcelUuid clientId) {
    ClientDeathRecipient recipient = findClientByBinder(b);
    // Unknown binders are ignored.
    if (recipient == null) {
      return;
    }
    synchronized (this.clientLock) {
      this.registeredClients.remove(recipient);
    }

    recipient.binder.unlinkToDeath(recipient, 0);
    GattPeripheral peripheral = recipient.getDevice();
    if (peripheral == null) {
      return;
    }
    peripheral.unregisterClient(clientId);
    // The peripheral is dropped from the manager once its last client is gone.
    if (!peripheral.hasClients())
      this.gattManager.removePeripheral(device);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    Log.d("BluetoothMiBleService", "onBind");
    return this.binder;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    BleUtils.migrateDataIfNecessary(getApplicationContext());

    this.adapter = BluetoothAdapter.getDefaultAdapter();
    // Without an adapter the service fails during creation instead of running with no Bluetooth.
    if (this.adapter == null) {
      throw new RuntimeException("Bluetooth is not support on this device");
    }
    this.binder = new MiBleServiceBinder(this, this);

    this.gattManager = BleConnectionManager.getInstance(getApplicationContext());
    // The manager instance comes from getInstance with the application context; it is started here
    // and stopped in onDestroy.
    this.gattManager.start();

    this.stateReceiver = new MiBleStateReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
    filter.addAction("com.xiaomi.bluetooth.SET_UNLOCK_STATE");
    // flag 2: receiver is exported
    registerReceiver(this.stateReceiver, filter, 2);
    // The scanned-device cache is loaded in the background here and saved again in onDestroy.
    ScannedDeviceCache.loadAsync(getApplicationContext());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    this.gattManager.stop();

    unregisterReceiver(this.stateReceiver);
    this.stateReceiver = null;

    ScannedDeviceCache.saveAsync(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    Log.d("BluetoothMiBleService", "onStartCommand()");
    // The intent is checked for null first; only the RECONNECTION action triggers
    // reconnectAllIfNecessary, and every other start only logs.
    if ((intent != null) && ("com.android.bluetooth.ble.PeripheralConnectionManager.RECONNECTION".equals(intent.getAction()))) {
      this.gattManager.reconnectAllIfNecessary(false);
    }
    // START_NOT_STICKY
    return 2;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }
}
