/*
 * Reply type for vendor commands that decodes a five-byte vendor header into product id, vendor id
 * and custom opcode. These fields sit beside the rcsp opcode and raw data kept by CommonResponse,
 * and are filled only when data2Response is called.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.CommonResponse;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import java.util.Arrays;

public class VendorCommonResponse extends CommonResponse {
    private int customOpCode;
    private int productID;
    private int vendorID;

    public int getCustomOpCode() {
        return customOpCode;
    }

    public void setCustomOpCode(int customOpCode) {
        this.customOpCode = customOpCode;
    }

    public int getVendorID() {
        return vendorID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public int getProductID() {
        return productID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    public void data2Response(byte[] data) {
        // Null or shorter input leaves all three fields as they were, 0 if never set; bytes after
        // the fifth are ignored.
        if (null != data && data.length >= 5) {
            // Product id is read from bytes 0-1 and vendor id from bytes 2-3, each pair combined
            // by CHexConver.bytesToInt.
            setProductID(CHexConver.bytesToInt(data[0], data[1]));
            setVendorID(CHexConver.bytesToInt(data[2],data[3]));
            // Byte 4 holds the custom opcode.
            setCustomOpCode(CHexConver.byteToInt(data[4]));
        }
    }

    @Override
    public String toString() {
        return "VendorCommonResponse{" +
                "rawData=" + Arrays.toString(getRawData()) + '\n' +
                "xmOpCode=" + getXmOpCode() +
                " vendorID=" + Integer.toHexString(vendorID) +
                " productID=" + Integer.toHexString(productID) + '\n' +
                "customOpCode=" + customOpCode +
                '}';
    }
}
