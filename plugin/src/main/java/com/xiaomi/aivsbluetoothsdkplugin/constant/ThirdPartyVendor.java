/*
 * Holds the 16-bit vendor and product IDs of third-party devices, with 0xFFFF as the invalid
 * marker for each. It also has two checks that report a match only when both the vendor ID and the
 * product ID equal the expected pair.
 */
package com.xiaomi.aivsbluetoothsdkplugin.constant;

public class ThirdPartyVendor {

    /**
     * 无效的厂商ID
     */
    public static final int THIRD_PARTY_INVALID_VENDOR_ID = 0xFFFF;

    /**
     * 无效的产品ID
     */
    public static final int THIRD_PARTY_INVALID_PRODUCT_ID = 0xFFFF;


    /**
     * 第三方厂商ID
     */
    public static final int THIRD_PARTY_ZIMI_VENDOR_ID = 0x5a4d;
    /**
     * NZBT01 产品ID
     */
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_NZBT01 = 0xac01;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_TW100 = 0xea01;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_TW101 = 0xea02;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_B508 = 0xBA02;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_B608 = 0xBA03;
    public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_WBS02 = 0xba04;

    /**
     * 第三方厂商ID (X)
     */
    public static final int THIRD_PARTY_VENDOR_ID_2717 = 0x2717;
    /**
     * 第三方厂商ID (Y)
     */
    public static final int THIRD_PARTY_VENDOR_ID_05D6 = 0x05d6;

    /**
     * 产品ID (S18)
     */
    public static final int THIRD_PARTY_JIELI_PRODUCT_ID_S18 = 0x34bc;

    /**
     * 产品ID
     */
    public static final int THIRD_PARTY_JIELI_PRODUCT_ID_ANBEI = 0x34bf;

    public static final int THIRD_PARTY_JIELI_PRODUCT_ID_AI2000 = 0x2104;

    /**
     * 判断vendor ID以及product ID是否匹配为 nzbt01
     * @param vendorId 厂商ID
     * @param productId 产品ID
     * @return 是否匹配
     */
    public static boolean checkNZBT01Compatibility(int vendorId, int productId) {
        // Both IDs must match: vendor 0x5a4d with product 0xea01 returns false.
        return vendorId == THIRD_PARTY_ZIMI_VENDOR_ID
                && productId == THIRD_PARTY_ZIMI_PRODUCT_ID_NZBT01;
    }

    /**
     * 判断vendor ID以及product ID是否匹配为 S18
     * @param vendorId 厂商ID
     * @param productId 产品ID
     * @return 是否匹配
     */
    public static boolean checkS18Compatibility(int vendorId, int productId) {
        // This check requires vendor 0x2717, so product 0x34bc under vendor 0x05d6 returns false.
        return vendorId == THIRD_PARTY_VENDOR_ID_2717
                && productId == THIRD_PARTY_JIELI_PRODUCT_ID_S18;
    }

    /**
     * These product IDs are written in decimal; in hex they are 0x501A, 0x501C and 0x5020.
     */
    public static final int THIRD_PARTY_ONEMORE_PRODUCT_ID_AIR2S = 20506;
    public static final int THIRD_PARTY_ONEMORE_PRODUCT_ID_AIR2PRO = 20508;
    public static final int THIRD_PARTY_ONEMORE_PRODUCT_ID_AIR2Pokemon = 20512;

}
