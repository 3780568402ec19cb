/*
 * Carries the device settings from one reply on top of VendorCommonResponse: time format, light
 * indicators, device and alarm volume, screen brightness, night mode, alarm and remind counts,
 * light scene and effect, key switches, charging mode, function keys, and six further int
 * settings. Each field is written through its own setter and read back through its getter, with no
 * range check or conversion in between. The fields are the class's only state, and the setters
 * need no particular order.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.NightMode;
import com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data.ZimiFunctionKey;

import java.util.List;

public class ZiMiAlarmGetDeviceInfoResponse extends VendorCommonResponse {
    private int timeFormat;
    private int lightIndicators;
    private int deviceVolume;
    private int alarmVolume;
    private int screenBrightness;
    /**
     * Stays null unless setNightMode is called, and toString then prints null for it.
     */
    private NightMode nightMode;
    private int alarmCount;
    private int remindCount;
    private int lightScene;
    private int lightEffect;
    /**
     * setKeySwitch stores the given array as is and getKeySwitch returns that same array, so a
     * write through either reference is seen by both; toString does not print it.
     */
    private byte[] keySwitch;
    private int chargingMode;
    /**
     * Stays null until setFunctionKeys is called, and toString prints it under the label
     * functionKey.
     */
    private List<ZimiFunctionKey> functionKeys;

    /**
     * These six start at -1 instead of Java's default 0. If the code that fills the object never
     * calls their setters, they report -1, while the int fields above report 0 in the same case.
     */
    private int volumeAutoControl = -1;
    private int eqMode = -1;
    private int gameMode = -1;
    private int ancTurbo = -1;
    private int findEnable = -1;
    private int earbudId = -1;

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public int getLightIndicators() {
        return lightIndicators;
    }

    public void setLightIndicators(int lightIndicators) {
        this.lightIndicators = lightIndicators;
    }

    public int getDeviceVolume() {
        return deviceVolume;
    }

    public void setDeviceVolume(int deviceVolume) {
        this.deviceVolume = deviceVolume;
    }

    public int getAlarmVolume() {
        return alarmVolume;
    }

    public void setAlarmVolume(int alarmVolume) {
        this.alarmVolume = alarmVolume;
    }

    public int getScreenBrightness() {
        return screenBrightness;
    }

    public void setScreenBrightness(int screenBrightness) {
        this.screenBrightness = screenBrightness;
    }

    public NightMode getNightMode() {
        return nightMode;
    }

    public void setNightMode(NightMode nightMode) {
        this.nightMode = nightMode;
    }

    public int getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(int alarmCount) {
        this.alarmCount = alarmCount;
    }

    public int getRemindCount() {
        return remindCount;
    }

    public void setRemindCount(int remindCount) {
        this.remindCount = remindCount;
    }

    public int getLightScene() {
        return lightScene;
    }

    public void setLightScene(int lightScene) {
        this.lightScene = lightScene;
    }

    public int getLightEffect() {
        return lightEffect;
    }

    public void setLightEffect(int lightEffect) {
        this.lightEffect = lightEffect;
    }

    public byte[] getKeySwitch() {
        return keySwitch;
    }

    public void setKeySwitch(byte[] keySwitch) {
        this.keySwitch = keySwitch;
    }

    public int getChargingMode() {
        return chargingMode;
    }

    public void setChargingMode(int chargingMode) {
        this.chargingMode = chargingMode;
    }

    public List<ZimiFunctionKey> getFunctionKeys() {
        return functionKeys;
    }

    public void setFunctionKeys(List<ZimiFunctionKey> functionKeys) {
        this.functionKeys = functionKeys;
    }

    public int getVolumeAutoControl() {
        return volumeAutoControl;
    }

    public void setVolumeAutoControl(int volumeAutoControl) {
        this.volumeAutoControl = volumeAutoControl;
    }

    public int getEqMode() {
        return eqMode;
    }

    public void setEqMode(int eqMode) {
        this.eqMode = eqMode;
    }

    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public int getAncTurbo() {
        return ancTurbo;
    }

    public void setAncTurbo(int ancTurbo) {
        this.ancTurbo = ancTurbo;
    }

    public int getFindEnable() {
        return findEnable;
    }

    public void setFindEnable(int findEnable) {
        this.findEnable = findEnable;
    }

    /**
     * As with every other field, any int is accepted and returned unchanged, and -1 remains if
     * setEarbudId is never called.
     */
    public int getEarbudId(){
        return earbudId;
    }
    public void setEarbudId(int id){
        this.earbudId = id;
    }

    /**
     * Covers every field except keySwitch. Only the first two values are wrapped in single quotes,
     * for example timeFormat='1', lightIndicators='0', deviceVolume=8.
     */
    @Override
    public String toString() {
        return "ZiMiAlarmGetDeviceInfoResponse{" +
                "timeFormat='" + timeFormat + '\'' +
                ", lightIndicators='" + lightIndicators + '\'' +
                ", deviceVolume=" + deviceVolume +
                ", alarmVolume=" + alarmVolume +
                ", screenBrightness=" + screenBrightness +
                ", nightMode=" + nightMode +
                ", alarmCount=" + alarmCount +
                ", remindCount=" + remindCount +
                ", lightScene=" + lightScene +
                ", lightEffect=" + lightEffect +
                ", chargingMode=" + chargingMode +
                ", functionKey=" + functionKeys +
                ", volumeAutoControl=" + volumeAutoControl +
                ", eqMode=" + eqMode +
                ", gameMode=" + gameMode +
                ", ancTurbo=" + ancTurbo +
                ", findEnable=" + findEnable +
                ", earbudId=" + earbudId +
                '}';
    }
}
