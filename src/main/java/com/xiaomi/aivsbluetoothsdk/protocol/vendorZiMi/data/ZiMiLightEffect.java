/*
 * Holds a light scene ID and a light effect value and packs them into two bytes for sending.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data;

/**
 * ZiMiAlarm灯效
 */

public class ZiMiLightEffect{
    // 灯光场景ID
    private int lightSence;
    // 灯光效果
    private int lightEffect;

    public int getLightEffect() {
        return lightEffect;
    }

    public int getLightSence() {
        return lightSence;
    }


    /**
     * Scene goes to index 0 and effect to index 1, each cut to its low 8 bits by the (byte) cast,
     * so an effect of 257 is sent as 1.
     */
    public byte[] getRawData() {
        byte[] data = new byte[2];
        byte[] lightSenceByte = new byte[]{(byte) lightSence};
        System.arraycopy(lightSenceByte, 0, data, 0, lightSenceByte.length);
        byte[] lightEffectByte = new byte[]{(byte) lightEffect};
        System.arraycopy(lightEffectByte, 0, data, 1, lightEffectByte.length);
        return data;
    }


    public void setLightEffect(int lightEffect) {
        this.lightEffect = lightEffect;
    }

    public void setLightSence(int lightSence) {
        this.lightSence = lightSence;
    }

    public String toString() {
        return "ZiMiLightEffect{" +
                "lightSence='" + lightSence + '\'' +
                ", lightEffect='" + lightEffect + '\'' +
                '}';
    }
}
