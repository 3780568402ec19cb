/*
 * Build constants for the Qigsaw split setup; of these, the shown code reads only
 * DYNAMIC_FEATURES[0], to decide whether the internal service may be bound.
 */
package com.xiaomi.bluetooth;

import androidx.annotation.Keep;

@Keep
public final class QigsawConfig {

    /*** Constant used to indicate the value of qigsaw mode */
    public static final boolean QIGSAW_MODE = true;

    /*** flag for dynamic feature, you can add your feature */
    public static final String[] DYNAMIC_FEATURES = new String[]{"preloadedFeature","fc"};

    /*** default split info version */
    public static final String DEFAULT_SPLIT_INFO_VERSION = "1.3_1.31";

    public static final String QIGSAW_ID = "1.3";

    public static final String VERSION_NAME = "13";


}
