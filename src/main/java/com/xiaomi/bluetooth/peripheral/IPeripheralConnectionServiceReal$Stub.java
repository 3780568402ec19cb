/*
 * Server side of the remote service: a Binder subclass that receives transactions, reads the
 * arguments from the data parcel and calls the abstract interface methods that a concrete subclass
 * supplies. Each call code is a method's index added to FIRST_CALL_TRANSACTION, and the proxy
 * sends these same constants, which keeps the two sides in step. asInterface is how clients get an
 * instance: it returns the local object when the binder lives in this process and a proxy
 * otherwise. getDefaultTransactionName and getMaxTransactionId describe the same sixteen codes by
 * name and by highest offset.
 */
package com.xiaomi.bluetooth.peripheral;

public abstract class IPeripheralConnectionServiceReal$Stub extends android.os.Binder implements com.xiaomi.bluetooth.peripheral.IPeripheralConnectionServiceReal {
/**
 * Codes run consecutively from FIRST_CALL_TRANSACTION; for example, notifyBluetoothOff is
 * FIRST_CALL_TRANSACTION + 15. The proxy, onTransact, getDefaultTransactionName and
 * getMaxTransactionId all depend on this numbering, so adding or reordering a method means
 * updating all of them together.
 */
static final int TRANSACTION_registerPCService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
static final int TRANSACTION_setCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
static final int TRANSACTION_isRegisted = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
static final int TRANSACTION_unRegisterPCService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
static final int TRANSACTION_sendData = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
static final int TRANSACTION_writeCharacteristic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
static final int TRANSACTION_readCharacteristic = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
static final int TRANSACTION_writeDescriptor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
static final int TRANSACTION_readDescriptor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
static final int TRANSACTION_requestMTU = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
static final int TRANSACTION_setCharacteristicNotification = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
static final int TRANSACTION_discoverServices = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
static final int TRANSACTION_readRemoteRssi = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
static final int TRANSACTION_refresh = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
static final int TRANSACTION_notifyBluetoothOn = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
static final int TRANSACTION_notifyBluetoothOff = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
/**
 * Construct the stub at attach it to the interface.
 */
@SuppressWarnings("this-escape")
public IPeripheralConnectionServiceReal$Stub() {
  // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface find it, so
  // callers in the same process get the object itself and skip parceling.
  this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.xiaomi.bluetooth.peripheral.IPeripheralConnectionServiceReal interface,
 * generating a proxy if needed.
 */
public static com.xiaomi.bluetooth.peripheral.IPeripheralConnectionServiceReal asInterface(android.os.IBinder obj) {
  // A null binder yields null rather than a proxy around nothing.
  if ((obj == null)) {
    return null;
  }
  // Non-null only when the binder is a local Binder whose attachInterface used this same
  // descriptor.
  android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
  if (((iin != null) && (iin instanceof com.xiaomi.bluetooth.peripheral.IPeripheralConnectionServiceReal))) {
    return ((com.xiaomi.bluetooth.peripheral.IPeripheralConnectionServiceReal)iin);
  }
  // The binder is remote or has no matching local interface, so every call made on the result is
  // parceled through transact.
  return new com.xiaomi.bluetooth.peripheral.IPeripheralConnectionServiceReal$Stub$Proxy(obj);
}
/**
 * The stub is itself the Binder, so this object is what gets passed to other processes.
 */
@Override public android.os.IBinder asBinder() {
  return this;
}
/**
 * Returns the method name of the given transaction code, or {@code null} if the code is unknown.
 *
 * @param id int
 * @return String
 */
public static java.lang.String getDefaultTransactionName(final int id) {
  // Maps a code to its method name. Any code outside the sixteen cases, including
  // INTERFACE_TRANSACTION, gives null.
  switch (id) {
    case TRANSACTION_registerPCService: {
      return "registerPCService";
    }

    case TRANSACTION_setCallback: {
      return "setCallback";
    }

    case TRANSACTION_isRegisted: {
      return "isRegisted";
    }

    case TRANSACTION_unRegisterPCService: {
      return "unRegisterPCService";
    }

    case TRANSACTION_sendData: {
      return "sendData";
    }

    case TRANSACTION_writeCharacteristic: {
      return "writeCharacteristic";
    }

    case TRANSACTION_readCharacteristic: {
      return "readCharacteristic";
    }

    case TRANSACTION_writeDescriptor: {
      return "writeDescriptor";
    }

    case TRANSACTION_readDescriptor: {
      return "readDescriptor";
    }

    case TRANSACTION_requestMTU: {
      return "requestMTU";
    }

    case TRANSACTION_setCharacteristicNotification: {
      return "setCharacteristicNotification";
    }

    case TRANSACTION_discoverServices: {
      return "discoverServices";
    }

    case TRANSACTION_readRemoteRssi: {
      return "readRemoteRssi";
    }

    case TRANSACTION_refresh: {
      return "refresh";
    }

    case TRANSACTION_notifyBluetoothOn: {
      return "notifyBluetoothOn";
    }

    case TRANSACTION_notifyBluetoothOff: {
      return "notifyBluetoothOff";
    }

    default: {
      return null;
    }
  }
}

/**
 * Returns the max transaction id of the stub.
 *
 * @return int
 */
@Override
public int getMaxTransactionId() {
  // 15 is the highest offset above FIRST_CALL_TRANSACTION in use, the one for notifyBluetoothOff,
  // and it must be raised if a transaction is added after it.
  return 15;
}

/**
 * Returns the method name of the given transaction code, or {@code null} if the code is unknown.
 *
 * @param id int
 * @return String
 */
@Override
public java.lang.String getTransactionName(final int id) {
  // Delegates to the static table, so the instance lookup and the static lookup always agree.
  return getDefaultTransactionName(id);
}

@Override public boolean onTransact(final int code, final android.os.Parcel data, final android.os.Parcel reply, final int flags) throws android.os.RemoteException {
  java.lang.String descriptor = DESCRIPTOR;
  // Every call in the user transaction range must carry this interface's token
  if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
    // enforceInterface reads the token the proxy wrote first and throws if it is not DESCRIPTOR,
    // so the reads below begin right after the token.
    data.enforceInterface(descriptor);
  }
  switch (code) {
    // INTERFACE_TRANSACTION lies outside the checked range, so it is answered without a token
    // check, and the reply holds only the descriptor string with no exception status.
    case INTERFACE_TRANSACTION:
    {
      reply.writeString(descriptor);
      return true;
    }

    // Reads the fields in exactly the order the proxy wrote them: device, type, uuid, name, then
    // the callback binder.
    case TRANSACTION_registerPCService: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      int type;
      type = data.readInt();
      java.lang.String uuid;
      uuid = data.readString();
      java.lang.String name;
      name = data.readString();
      com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback callback;
      // The callback arrives as a raw binder and is wrapped by the callback type's own
      // Stub.asInterface before it is used.
      callback = com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback.Stub.asInterface(data.readStrongBinder());
      // Throws if any bytes remain after the last expected field, so a mismatched caller fails
      // here before the implementation runs.
      data.enforceNoDataAvail();
      boolean result;
      // An exception from the implementation is not caught here; the status and result below are
      // written only after a normal return.
      result = this.registerPCService(device, type, uuid, name, callback);
      // The no-exception status must come before the result because the proxy calls readException
      // before readBoolean.
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    case TRANSACTION_setCallback: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback callback;
      callback = com.xiaomi.bluetooth.peripheral.IPCServiceEventCallback.Stub.asInterface(data.readStrongBinder());
      data.enforceNoDataAvail();
      // Void methods still write the no-exception status so the proxy's readException has
      // something to consume.
      this.setCallback(device, callback);
      reply.writeNoException();
      return true;
    }

    case TRANSACTION_isRegisted: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      int type;
      type = data.readInt();
      data.enforceNoDataAvail();
      boolean result;
      result = this.isRegisted(device, type);
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    case TRANSACTION_unRegisterPCService: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      int type;
      type = data.readInt();
      data.enforceNoDataAvail();
      this.unRegisterPCService(device, type);
      reply.writeNoException();
      return true;
    }

    case TRANSACTION_sendData: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      byte[] sendData;
      // createByteArray returns null when the proxy wrote a null array, and otherwise a new array
      // of the recorded length.
      sendData = data.createByteArray();
      data.enforceNoDataAvail();
      boolean result;
      result = this.sendData(device, sendData);
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    case TRANSACTION_writeCharacteristic: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      java.lang.String sUUID;
      sUUID = data.readString();
      java.lang.String chUUID;
      chUUID = data.readString();
      byte[] value;
      value = data.createByteArray();
      data.enforceNoDataAvail();
      boolean result;
      result = this.writeCharacteristic(device, sUUID, chUUID, value);
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    case TRANSACTION_readCharacteristic: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      java.lang.String sUUID;
      sUUID = data.readString();
      java.lang.String chUUID;
      chUUID = data.readString();
      data.enforceNoDataAvail();
      boolean result;
      result = this.readCharacteristic(device, sUUID, chUUID);
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    case TRANSACTION_writeDescriptor: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      java.lang.String sUUID;
      sUUID = data.readString();
      java.lang.String chUUID;
      chUUID = data.readString();
      java.lang.String dUUID;
      dUUID = data.readString();
      byte[] value;
      value = data.createByteArray();
      int writeType;
      // Read after the byte array because the proxy writes the int last.
      writeType = data.readInt();
      data.enforceNoDataAvail();
      boolean result;
      result = this.writeDescriptor(device, sUUID, chUUID, dUUID, value, writeType);
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    case TRANSACTION_readDescriptor: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      java.lang.String sUUID;
      sUUID = data.readString();
      java.lang.String chUUID;
      chUUID = data.readString();
      java.lang.String dUUID;
      dUUID = data.readString();
      int writeType;
      // With no byte array in this call, the int comes directly after the descriptor id.
      writeType = data.readInt();
      data.enforceNoDataAvail();
      boolean result;
      result = this.readDescriptor(device, sUUID, chUUID, dUUID, writeType);
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    case TRANSACTION_requestMTU: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      int mtu;
      mtu = data.readInt();
      data.enforceNoDataAvail();
      boolean result;
      result = this.requestMTU(device, mtu);
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    case TRANSACTION_setCharacteristicNotification: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      java.lang.String serviceUuid;
      serviceUuid = data.readString();
      java.lang.String characteristicUuid;
      characteristicUuid = data.readString();
      boolean enabled;
      // Read after the two id strings, which is where the proxy wrote it.
      enabled = data.readBoolean();
      data.enforceNoDataAvail();
      boolean result;
      result = this.setCharacteristicNotification(device, serviceUuid, characteristicUuid, enabled);
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    case TRANSACTION_discoverServices: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      data.enforceNoDataAvail();
      this.discoverServices(device);
      reply.writeNoException();
      return true;
    }

    case TRANSACTION_readRemoteRssi: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      data.enforceNoDataAvail();
      boolean result;
      result = this.readRemoteRssi(device);
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    case TRANSACTION_refresh: {
      android.bluetooth.BluetoothDevice device;
      device = data.readTypedObject(android.bluetooth.BluetoothDevice.CREATOR);
      data.enforceNoDataAvail();
      boolean result;
      result = this.refresh(device);
      reply.writeNoException();
      reply.writeBoolean(result);
      return true;
    }

    // No arguments follow the token, so this case goes straight to the implementation.
    case TRANSACTION_notifyBluetoothOn: {
      this.notifyBluetoothOn();
      reply.writeNoException();
      return true;
    }

    case TRANSACTION_notifyBluetoothOff: {
      this.notifyBluetoothOff();
      reply.writeNoException();
      return true;
    }

    default: {
      // Codes not handled above, including system codes outside the call range, go to Binder's
      // default handling.
      return super.onTransact(code, data, reply, flags);
    }
  }
}
}
