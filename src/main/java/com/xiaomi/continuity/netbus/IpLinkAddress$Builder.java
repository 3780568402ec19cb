/*
 * Fluent builder that fills one IpLinkAddress in place through its medium type and
 * IpLinkAddress$Ip fields.
 */
package com.xiaomi.continuity.netbus;

import java.util.Objects;

public class IpLinkAddress$Builder {
    private final IpLinkAddress mLinkAddress;

    public IpLinkAddress$Builder() {
        mLinkAddress = new IpLinkAddress((IpLinkAddressCreator) null);
    }

    public IpLinkAddress$Builder setMediumType(int type) {
        mLinkAddress.mMediumType = type;
        return this;
    }

    public IpLinkAddress$Builder setIp(IpLinkAddress$Ip ip) {
        Objects.requireNonNull(ip);
        mLinkAddress.mIp = ip;
        return this;
    }

    /**
     * No copy is made, so a setter called after build still changes the address already returned.
     */
    public IpLinkAddress build() {
        return mLinkAddress;
    }
}
