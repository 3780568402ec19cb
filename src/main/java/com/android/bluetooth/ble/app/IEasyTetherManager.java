/*
 * Binder interface for the tethering manager service. It covers device connection and channel
 * creation, per-address queries of state, config, alias, nickname, token and channel id, hotspot
 * entries and mode, cloud control, and callback registration. Every method declares
 * RemoteException, so each call can fail across the process boundary and callers must handle that.
 */
package com.android.bluetooth.ble.app;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface IEasyTetherManager extends IInterface {
    int connectDevice(String deviceId, String alias) throws RemoteException;
    int createChannel(AppConfig appConfig, String deviceId, String alias) throws RemoteException;
    void disconnectDevice(String address) throws RemoteException;
    /**
     * Returns a raw Map, so the signature fixes no key or value types and callers must cast.
     */
    Map getConnectedDevices() throws RemoteException;
    EasyTetherHotspotEntry getDefaultHotspot() throws RemoteException;
    int getDeviceConfig(String address) throws RemoteException;
    int getPeerStatus(String address) throws RemoteException;
    EasyTetherHotspotEntry getHotspotEntry() throws RemoteException;
    String getDeviceAlias(String address) throws RemoteException;
    String getDeviceNickname(String address) throws RemoteException;
    String getDeviceToken(String address) throws RemoteException;
    CelluarTetherDeviceInfo getCellularDeviceInfo() throws RemoteException;
    /**
     * Pairs with unregisterCallback, which takes the same callback type.
     */
    void registerCallback(IEasyTetherCallback callback) throws RemoteException;
    void unregisterCallback(IEasyTetherCallback callback) throws RemoteException;
    int getVersionCode() throws RemoteException;
    int getChannelId(String address) throws RemoteException;
    int getDeviceState(String address) throws RemoteException;
    boolean isDeviceConnected(String address) throws RemoteException;
    boolean isTetherEnabled() throws RemoteException;
    boolean isTrustedDevice(String address) throws RemoteException;
    boolean isHotspotRunning() throws RemoteException;
    void setDeviceConfig(String address, int configValue) throws RemoteException;
    int setDeviceSecret(String address, String network) throws RemoteException;
    int setHotspotMode(boolean ifOpen) throws RemoteException;
    boolean setCloudControl(boolean mode) throws RemoteException;
    boolean createBondWithoutDialog(String address, int configValue) throws RemoteException;
}
