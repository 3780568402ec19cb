/*
 * Vendor and product ID pairs for third-party devices, plus two checks that each match one exact
 * pair. The IDs fit in 16 bits, with 0xFFFF set aside as the invalid vendor or product ID. Each
 * check returns true only when both the vendor ID and the product ID equal its pair.
 */
package com.xiaomi.aivsbluetoothsdk.constant;

public class ThirdPartyVendor {

        /**
         * 0xFFFF is 65535, the largest 16-bit value; every real ID in this class is smaller, the
         * largest being 59906.
         */
        public static final int THIRD_PARTY_INVALID_VENDOR_ID = 0xFFFF;
        public static final int THIRD_PARTY_INVALID_PRODUCT_ID = 0xFFFF;
        
        //ZIMI 智米
        public static final int THIRD_PARTY_ZIMI_VENDOR_ID = 23117;//0x5A4D
        public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_TW100 = 59905;//0xEA01
        public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_TW101 = 59906;//0xEA02
        public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_B508 = 47618;//0xBA02
        public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_B608 = 47619;//0xBA03
        public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_WBS02 = 47620;//0xBA04
        public static final int THIRD_PARTY_ZIMI_PRODUCT_ID_NZBT01 = 44033; //0xAC01

        /**
         * The product IDs below do not say which vendor ID they go with; among them, only
         * checkS18Compatibility pairs one product, S18, with a vendor, 0x2717.
         */
        public static final int THIRD_PARTY_VENDOR_ID_05D6 = 1494;//0x05D6
        public static final int THIRD_PARTY_VENDOR_ID_2717 = 10007;//0x2717
        //ONEMORE
        public static final int THIRD_PARTY_ONEMORE_PRODUCT_ID_AIR2PRO = 20508;//0x501C
        public static final int THIRD_PARTY_ONEMORE_PRODUCT_ID_AIR2S = 20506;//0x501A
        public static final int THIRD_PARTY_ONEMORE_PRODUCT_ID_AIR2Pokemon = 20512;//0x5020
        public static final int THIRD_PARTY_JIELI_PRODUCT_ID_AI2000 = 8452;//0x2104
        public static final int THIRD_PARTY_JIELI_PRODUCT_ID_S18 = 13500;//0x34BC
        public static final int THIRD_PARTY_JIELI_PRODUCT_ID_ANBEI = 13503;

        //ZIMI add compatibility of NZBT01
        public static boolean checkNZBT01Compatibility(int vendorId, int productId){
            // Both IDs must match: (23117, 44033) gives true, while the same vendor with product
            // 47618 gives false.
            return ( (vendorId == ThirdPartyVendor.THIRD_PARTY_ZIMI_VENDOR_ID) && (productId == ThirdPartyVendor.THIRD_PARTY_ZIMI_PRODUCT_ID_NZBT01) );
        }

        /**
         * The same two-part test for vendor 10007 (0x2717) and product 13500 (0x34BC); that
         * product with vendor 1494 still gives false.
         */
        public static boolean checkS18Compatibility(int vendorId, int productId) {
            return vendorId == THIRD_PARTY_VENDOR_ID_2717 && productId == THIRD_PARTY_JIELI_PRODUCT_ID_S18;
        }
}
