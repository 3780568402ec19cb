/*
 * Declares the ten calls of a binder service. Subclasses of IMiuiNearbyApiServiceV2$Stub implement
 * it on the server, IMiuiNearbyApiServiceV2$Stub$Proxy forwards it from clients, and
 * IMiuiNearbyApiServiceV2$Default gives no-op answers. Every method may throw RemoteException
 * because the binder call can fail.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

public interface IMiuiNearbyApiServiceV2 extends IInterface {
    /**
     * This string identifies the interface on the wire. The Proxy writes it as its token, and the
     * Stub checks it in enforceInterface and queryLocalInterface.
     */
    public static final String DESCRIPTOR = "com.android.bluetooth.ble.app.IMiuiNearbyApiServiceV2";

    boolean clearNearbyConnectionConfig(String connectConfigName) throws RemoteException ;

    boolean clearScanConfig(String devieceName, String packageName) throws RemoteException ;

    int getVersionCode() throws RemoteException ;

    int getXiaoAiScanVersionCode() throws RemoteException ;

    /**
     * This call returns nothing, but callers still block until the service replies, because the
     * Proxy sends it without the one-way flag.
     */
    void notifyConnectionStatus(String mac, int status, String pkgName) throws RemoteException;

    int setMiuiNearbyConnectionListenerConfig(String key, String packageName, String dev) throws RemoteException ;

    int setMiuiNearbyScanConfig(NearbyScanCallback cb, String key, String packageName, int millisecond, byte[] serviceUUID, byte[] hashMask, String scanModel, String protocol, String token, String touchAction, byte[] mRawData, byte[] mRawMaskData) throws RemoteException ;

    int setMiuiNearbyScanConfigIRK(NearbyScanCallback cb, String key, String packageName, int millisecond, byte[] serviceUUID, byte[] hashMask, String scanModel, String protocol, String token, String touchAction, byte[] mRawData, byte[] mRawMaskData, int irkType, byte[] irk) throws RemoteException ;

    int setMiuiNearbyScanConfigWithPara(IMiuiNearbyScanCallbackParaV2 cb, String key, String scanModel, String protocol, String value) throws RemoteException ;

    int setXiaoAiScanConfig(NearbyScanCallback cb, int disType, byte[] masks) throws RemoteException ;
}
