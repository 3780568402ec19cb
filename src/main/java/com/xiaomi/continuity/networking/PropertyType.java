/*
 * Enumerates device property kinds, each indexed by its declaration order.
 */
package com.xiaomi.continuity.networking;

/**
 * Property Type
 */
public enum PropertyType {
    PropIpAddr,
    PropBtAddr,
    PropP2PAddr,
    PropSupportP2P,
    PropSupportRfcomm,
    PropSupportNogroup,
    PropOSType,
    PropProductID,
    PropLyraVersion,
    PropScreenState,
    PropSupportLinkData,
    PropBuildRegion,
    PropUserId,
    PropMarketName;

    /**
     * Index equals ordinal(), so reordering or inserting constants shifts every later index;
     * PropBtAddr is 1.
     */
    public int getIndex() {
        return ordinal();
    }
}
