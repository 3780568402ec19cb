/*
 * Holds a light scene and effect pair and packs it into a two-byte record for the device; unlike
 * the alarm and countdown classes, it is not Parcelable.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.vendorZiMi.data;

public class ZiMiLightEffect  {
    private int lightSence;
    private int lightEffect;

    public int getLightSence() {
        return lightSence;
    }

    public void setLightSence(int lightSence) {
        this.lightSence = lightSence;
    }

    public int getLightEffect() {
        return lightEffect;
    }

    public void setLightEffect(int lightEffect) {
        this.lightEffect = lightEffect;
    }


    /**
     * The scene goes to byte 0 and the effect to byte 1, each cut to its low eight bits; for
     * example, scene 3 and effect 258 give {0x03, 0x02}.
     */
    public byte[] getRawData(){
        byte[] ret = new byte[2]; // two bytes
        int count = 0;

        byte[] bLightSence = new byte[1];
        bLightSence[0] = (byte)lightSence;
        System.arraycopy(bLightSence,0,ret,count,bLightSence.length);
        count = count+bLightSence.length;

        byte[] bLightEffect = new byte[1];
        bLightEffect[0] = (byte)lightEffect;
        System.arraycopy(bLightEffect,0,ret,count,bLightEffect.length);

        return ret;
    }

    @Override
    public String toString() {
        return "ZiMiLightEffect{" +
                "lightSence='" + lightSence + '\'' +
                ", lightEffect='" + lightEffect + '\'' +
                '}';
    }
}
