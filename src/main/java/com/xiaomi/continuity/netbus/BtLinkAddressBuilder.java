/*
 * Fluent builder that fills one BtLinkAddress in place through its medium type and
 * BtLinkAddress$Bt fields.
 */
package com.xiaomi.continuity.netbus;

import java.util.Objects;

public class BtLinkAddressBuilder {
    private final BtLinkAddress linkAddress;

    public BtLinkAddressBuilder() {
        this.linkAddress = new BtLinkAddress((BtLinkAddressTag) null);
    }

    public BtLinkAddressBuilder setMediumType(int type) {
        linkAddress.mMediumType = type;
        return this;
    }

    public BtLinkAddressBuilder setBt(BtLinkAddress$Bt bt) {
        Objects.requireNonNull(bt);
        this.linkAddress.mBt = bt;
        return this;
    }

    /**
     * No copy is made, so a setter called after build still changes the address already returned.
     */
    public BtLinkAddress build() {
        return linkAddress;
    }
}
