/*
 * Builds the five-byte parameter of a vendor command: two bytes of vendor id, two of product id,
 * then one byte of custom opcode. getParamData recomputes these bytes from the three fields on
 * every call, so bytes given to setParamData are not returned by it.
 */
package com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.baseExt;

import com.xiaomi.aivsbluetoothsdkplugin.protocol.rcsp.base.BaseParam;
import com.xiaomi.aivsbluetoothsdkplugin.utils.CHexConver;

import java.util.Arrays;

public class VendorCommonParam extends BaseParam {
    private int vendorID;
    private int productID;
    private int customOp;

    public VendorCommonParam() {
    }

    /**
     * 自定义 opcode 构造方法
     *
     * @param customOp  自定义 opcode
     * @param vendorID  从设备厂商id
     * @param productID 从设备产品id
     */

    public VendorCommonParam(int customOp, int vendorID, int productID) {
        this.customOp = customOp;
        this.vendorID = vendorID;
        this.productID = productID;
    }

    /**
     * 自定义 opcode 构造方法
     */

    public VendorCommonParam(int customOp) {
        // Vendor and product ids stay 0 until their setters are called.
        this.customOp = customOp;
    }


    public int getCustomOp() {
        return customOp;
    }

    public int getVendorID() {
        return vendorID;
    }

    public int getProductID() {
        return productID;
    }

    public void setVendorID(int vendorID) {
        this.vendorID = vendorID;
    }

    public void setProductID(int productID) {
        this.productID = productID;
    }

    @Override
    public byte[] getParamData() {
        // Layout: bytes 0-1 vendorID, bytes 2-3 productID, byte 4 customOp.
        byte[] data = new byte[5]; //默认5个字节
        byte[] vendorIDByte = CHexConver.int2byte2(vendorID);
        // Copies exactly two bytes, so int2byte2 must return at least two.
        System.arraycopy(vendorIDByte, 0, data, 0, 2);
        byte[] productIDByte = CHexConver.int2byte2(productID);
        System.arraycopy(productIDByte, 0, data, 2, 2);
        // The cast keeps only the low 8 bits, so for example a customOp of 0x101 is sent as 1.
        byte customOpByte = (byte) customOp;
        data[4] = customOpByte;
        return data;
    }

    @Override
    public String toString() {
        return "VendorCommonParam{" +
                " xmOpCode=" +getXmOpCode()+
                " vendorID=" + Integer.toHexString(vendorID) +
                " productID=" + Integer.toHexString(productID) +
                " customOp=" + customOp +
                " paramData=" + Arrays.toString(getParamData()) +
                '}';
    }
}
