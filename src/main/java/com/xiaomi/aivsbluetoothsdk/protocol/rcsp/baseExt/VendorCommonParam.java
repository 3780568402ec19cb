/*
 * Holds a vendor ID, a product ID and one custom operation value, and serialises them into a
 * five-byte payload. The IDs can be set through the constructors or setters, but customOp has no
 * setter and is fixed at construction. toString shows the IDs in hex next to the serialised bytes.
 */
package com.xiaomi.aivsbluetoothsdk.protocol.rcsp.baseExt;

import com.xiaomi.aivsbluetoothsdk.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdk.utils.CHexConver;

import java.util.Arrays;

public class VendorCommonParam extends BaseParam {
      
    private int vendorID;
      
    private int productID;
      
    /**
     * Only the low eight bits reach the payload, so 0x1A3 is written as 0xA3.
     */
    private int customOp;

    /**
     * All three values start at 0.
     */
    public VendorCommonParam() {
    }

    public int getCustomOp() {
        return customOp;
    }

    
    @Override
    public byte[] getParamData() {
        // Layout: bytes 0-1 hold vendorID, bytes 2-3 hold productID and byte 4 holds customOp. The
        // byte order inside each ID is whatever CHexConver.int2byte2 produces.
        byte[] byteData = new byte[5];
        System.arraycopy(CHexConver.int2byte2(vendorID), 0, byteData, 0, 2);
        System.arraycopy(CHexConver.int2byte2(productID), 0, byteData, 2, 2);
        byteData[4] = (byte) customOp;
        return byteData;
    }

    public int getProductID() {
        return this.productID;
    }

    public int getVendorID() {
        return this.vendorID;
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
        builder.append("VendorCommonParam{ xmOpCode=").append(getXmOpCode());
        builder.append(" vendorID=").append(Integer.toHexString(this.vendorID));
        builder.append(" productID=").append(Integer.toHexString(this.productID));
        builder.append(" customOp=").append(this.customOp);
        // Calls getParamData, so each toString builds a fresh five-byte array.
        builder.append(" paramData=").append(Arrays.toString(getParamData()));
        builder.append("}");
        return builder.toString();
    }

    public VendorCommonParam(int customOp, int vendorID, int productID) {
        this.customOp = customOp;
        this.vendorID = vendorID;
        this.productID = productID;
    }

    /**
     * With this constructor, vendorID and productID stay 0.
     */
    public VendorCommonParam(int customOp) {
        this.customOp = customOp;
    }
}
