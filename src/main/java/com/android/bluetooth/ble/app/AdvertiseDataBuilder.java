/*
 * Gathers a byte array, an integer type and a name through chained setters, then build() passes
 * the builder itself to a new ScanResultInfo.
 */
package com.android.bluetooth.ble.app;

public class AdvertiseDataBuilder
{
    public byte[] data;
    private String name;
    public int type;

    /**
     * The fields start at Java defaults: null data and name, and type 0.
     */
    public AdvertiseDataBuilder()
    {
        this.type = this.type;
        this.data = this.data;
        this.name = this.name;
    }

    /**
     * Static so same-package code can read the private name from a given builder.
     */
    static String getName(AdvertiseDataBuilder builder)
    {
        return builder.name;
    }

    public ScanResultInfo build()
    {
        return new ScanResultInfo(this);
    }

    public AdvertiseDataBuilder setData(byte[] bytes)
    {
        this.data = bytes;
        return this;
    }

    public AdvertiseDataBuilder setType(int type)
    {
        this.type = type;
        return this;
    }

    public AdvertiseDataBuilder setName(String name)
    {
        this.name = name;
        return this;
    }
}
