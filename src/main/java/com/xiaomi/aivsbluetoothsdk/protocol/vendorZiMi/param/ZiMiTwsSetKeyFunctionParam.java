/*
 * Builds a payload by copying the function key's raw bytes after the base class's bytes. The key
 * can be swapped through the setter, and whichever key is held when getParamData runs is the one
 * serialised.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.param;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt.VendorCommonParam;
import com.xiaomi.aivsbluetoothsdk.protocol.vendorZiMi.data.ZimiFunctionKey;

public class ZiMiTwsSetKeyFunctionParam extends VendorCommonParam {
    private ZimiFunctionKey zimiFunctionKey;

	public ZiMiTwsSetKeyFunctionParam(ZimiFunctionKey zimiFunctionKey) {
		super(81);
		this.zimiFunctionKey = zimiFunctionKey;

	}

	public ZimiFunctionKey getZimiFunctionKey() {
		return this.zimiFunctionKey;
	}

	public void setZimiFunctionKey(ZimiFunctionKey zimiFunctionKey) {
		this.zimiFunctionKey = zimiFunctionKey;
	}

	public byte[] getParamData() {
        byte[] data = super.getParamData();

        // A null key throws a NullPointerException here; the tail length equals the key's raw
        // length, so an empty raw array yields just the base bytes.
        byte[] newData = new byte[data.length + this.zimiFunctionKey.getRawData().length];

        System.arraycopy(data, 0, newData, 0, data.length);
        System.arraycopy(this.zimiFunctionKey.getRawData(), 0, newData, data.length,
                this.zimiFunctionKey.getRawData().length);

        return newData;
    }
}
