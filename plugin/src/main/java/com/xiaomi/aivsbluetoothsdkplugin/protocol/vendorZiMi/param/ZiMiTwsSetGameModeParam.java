/*
 * Packs one game mode value as a single byte after the common VendorCommonParam bytes, with 84
 * given to the base constructor; the mode can be changed through the setter until getParamData
 * runs.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt.VendorCommonParam;

/**
 * 设置游戏模式
 */
public class ZiMiTwsSetGameModeParam extends VendorCommonParam {
    private int gameMode;

    public ZiMiTwsSetGameModeParam(int gameMode) {
        super(84);
        this.gameMode = gameMode;
    }

    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    @Override
    public byte[] getParamData() {
        byte[] paramFormer = super.getParamData();
        // The cast drops all but the low byte, so 256 goes out as 0.
        byte[] paramLatter = new byte[]{(byte) gameMode};
        byte[] newData = new byte[paramFormer.length+paramLatter.length];
        System.arraycopy(paramFormer, 0, newData, 0, paramFormer.length);
        System.arraycopy(paramLatter, 0, newData, paramFormer.length, paramLatter.length);
        return newData;
    }

}
