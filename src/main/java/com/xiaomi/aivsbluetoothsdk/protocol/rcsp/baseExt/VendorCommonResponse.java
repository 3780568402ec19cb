/*
 * Decodes a device reply payload into a product ID, a vendor ID and a custom operation code, which
 * the getters then return. data2Response is the only parser here, and it leaves the fields
 * unchanged when the payload is null or shorter than five bytes. toString combines these fields
 * with the raw data and opcode held by the base response.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

import java.util.Arrays;

public class VendorCommonResponse extends CommonResponse {
    
    private int customOpCode;
    
    private int productID;
    
    private int vendorID;

    /**
     * Reads only the first five bytes: bytes 0-1 become productID, bytes 2-3 become vendorID and
     * byte 4 becomes the custom operation code, each converted by CHexConver. A four-byte array is
     * ignored without error, so earlier values remain, which are 0 on a new object.
     */
    public void data2Response(byte[] data) {
        if (data == null || data.length < 5) {
            return;
        }
        setProductID(CHexConver.bytesToInt(data[0], data[1]));
        setVendorID(CHexConver.bytesToInt(data[2], data[3]));
        setCustomOpCode(CHexConver.byteToInt(data[4]));
    }

    public int getCustomOpCode() {
        return this.customOpCode;
    }

    public int getProductID() {
        return this.productID;
    }

    public int getVendorID() {
        return this.vendorID;
    }

    public void setCustomOpCode(int customOpCode) {
        this.customOpCode = customOpCode;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("VendorCommonResponse{rawData=").append(Arrays.toString(getRawData()));
        builder.append("\nxmOpCode=").append(getXmOpCode());
        builder.append(" vendorID=").append(Integer.toHexString(this.vendorID));
        builder.append(" productID=").append(Integer.toHexString(this.productID));
        builder.append("\ncustomOpCode=").append(this.customOpCode);
        builder.append("}");
        return builder.toString();
    }
}
