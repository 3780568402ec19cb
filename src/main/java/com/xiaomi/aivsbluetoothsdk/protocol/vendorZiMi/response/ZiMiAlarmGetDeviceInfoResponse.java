/*
 * Holds device state read back in a reply: display and sound settings, a NightMode object, alarm
 * and reminder counts, light settings, the charging mode, a key switch byte array, a raw list of
 * function keys, and six further int settings. Each field is filled through a setter and read
 * through a getter, with no checks in either direction. toString lists the scalar settings, the
 * night mode and the function key list on one line.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.response;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonResponse;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.NightMode;

import java.util.List;

public class ZiMiAlarmGetDeviceInfoResponse extends VendorCommonResponse {
	/**
	 * The ints from timeFormat to chargingMode keep Java's default of 0 until set, so a 0 from a
	 * getter cannot be told apart from a value that was never stored.
	 */
	private int timeFormat;
	private int lightIndicators;
	private int deviceVolume;
	private int alarmVolume;
	private int screenBrightness;
	private NightMode nightMode;
	private int alarmCount;
	private int remindCount;
	private int lightScene;
	private int lightEffect;
	private int chargingMode;
	/**
	 * The array is stored and returned as the same reference, so changes made through the getter's
	 * result show up in this object.
	 */
	private byte[] keySwitch;
	/**
	 * Raw List: the element type is whatever the caller passed to setFunctionKeys.
	 */
	private List functionKeys;//功能键
	/**
	 * The six fields from here down start at -1, which a getter returns unless its setter has run;
	 * a -1 therefore means the setter was never called, unless -1 itself was set.
	 */
	private int volumeAutoControl=-1;//音量自动调解
	private int eqMode=-1;//EQ音乐
	private int gameMode=-1;//游戏模式
	private int ancTurbo=-1;//噪音抑制
	private int findEnable=-1;//findPhone开关
	private int earbudId=-1;//设备耳机id

	public int getAlarmCount() {
		return this.alarmCount;
	}

	public int getAlarmVolume() {
		return this.alarmVolume;
	}

	public int getAncTurbo() {
		return this.ancTurbo;
	}

	public int getChargingMode() {
		return this.chargingMode;
	}

	public int getDeviceVolume() {
		return this.deviceVolume;
	}

	public int getEarbudId() {
		return this.earbudId;
	}

	public int getEqMode() {
		return this.eqMode;
	}

	public int getFindEnable() {
		return this.findEnable;
	}

	public List getFunctionKeys() {
		return this.functionKeys;
	}

	public int getGameMode() {
		return this.gameMode;
	}

	public byte[] getKeySwitch() {
		return this.keySwitch;
	}

	public int getLightEffect() {
		return this.lightEffect;
	}

	public int getLightIndicators() {
		return this.lightIndicators;
	}

	public int getLightScene() {
		return this.lightScene;
	}

	public NightMode getNightMode() {
		return this.nightMode;
	}

	public int getRemindCount() {
		return this.remindCount;
	}

	public int getScreenBrightness() {
		return this.screenBrightness;
	}

	public int getTimeFormat() {
		return this.timeFormat;
	}

	public int getVolumeAutoControl() {
		return this.volumeAutoControl;
	}

	public void setAlarmCount(int alarmCount) {
		this.alarmCount = alarmCount;
	}

	public void setAlarmVolume(int alarmVolume) {
		this.alarmVolume = alarmVolume;
	}

	public void setAncTurbo(int mAvcDecibelControl) {
		this.ancTurbo = mAvcDecibelControl;
	}

	public void setChargingMode(int chargingMode) {
		this.chargingMode = chargingMode;
	}

	public void setDeviceVolume(int deviceVolume) {
		this.deviceVolume = deviceVolume;
	}

	public void setEarbudId(int earbudId) {
		this.earbudId = earbudId;
	}

	public void setEqMode(int eQModes) {
		this.eqMode = eQModes;
	}

	public void setFindEnable(int findPhone) {
		this.findEnable = findPhone;
	}

	/**
	 * The list is stored as given, not copied, so later edits made by the caller are seen here.
	 */
	public void setFunctionKeys(List functionKeys) {
		this.functionKeys = functionKeys;
	}

	public void setGameMode(int gameMode) {
		this.gameMode = gameMode;
	}

	public void setKeySwitch(byte[] keySwitch) {
		this.keySwitch = keySwitch;
	}

	public void setLightEffect(int lightEffect) {
		this.lightEffect = lightEffect;
	}

	public void setLightIndicators(int lightIndicators) {
		this.lightIndicators = lightIndicators;
	}

	public void setLightScene(int lightScene) {
		this.lightScene = lightScene;
	}

	/**
	 * Keeps the given NightMode reference; null is accepted and toString prints it as null.
	 */
	public void setNightMode(NightMode nightMode) {
		this.nightMode = nightMode;
	}

	public void setRemindCount(int remindCount) {
		this.remindCount = remindCount;
	}

	public void setScreenBrightness(int screenBrightness) {
		this.screenBrightness = screenBrightness;
	}

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setVolumeAutoControl(int volumeAutoControl) {
		this.volumeAutoControl = volumeAutoControl;
	}

	/**
	 * Builds one line in field order. Only timeFormat and lightIndicators are quoted. The function
	 * key list prints through the List's own toString, e.g. [] when empty or null when unset.
	 */
	public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ZiMiAlarmGetDeviceInfoResponse{");
        builder.append("timeFormat='").append(this.timeFormat).append('\'');
        builder.append(", lightIndicators='").append(this.lightIndicators).append('\'');
        builder.append(", deviceVolume=").append(this.deviceVolume);
        builder.append(", alarmVolume=").append(this.alarmVolume);
        builder.append(", screenBrightness=").append(this.screenBrightness);
        builder.append(", nightMode=").append(this.nightMode);
        builder.append(", alarmCount=").append(this.alarmCount);
        builder.append(", remindCount=").append(this.remindCount);
        builder.append(", lightScene=").append(this.lightScene);
        builder.append(", lightEffect=").append(this.lightEffect);
        builder.append(", chargingMode=").append(this.chargingMode);
        builder.append(", functionKey=").append(this.functionKeys);
        builder.append(", volumeAutoControl=").append(this.volumeAutoControl);
        builder.append(", eqMode=").append(this.eqMode);
        builder.append(", gameMode=").append(this.gameMode);
        builder.append(", ancTurbo=").append(this.ancTurbo);
        builder.append(", findEnable=").append(this.findEnable);
        builder.append(", earbudId=").append(this.earbudId);
        builder.append('}');
        return builder.toString();
    }
}
