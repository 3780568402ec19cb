package com.xiaomi.continuity.netbus;

import java.util.Objects;

/**
 * Build P2pLinkAddress.
 */
public class P2pLinkAddressBuilder {
    /**
     * One instance per builder: build() returns this same object, so later setter calls change
     * addresses already built.
     */
    private final P2pLinkAddress linkAddress;

    public P2pLinkAddressBuilder() {
        // The cast selects the constructor overload taking P2pLinkAddressCreator.
        linkAddress = new P2pLinkAddress((P2pLinkAddressCreator) null);
    }

    /**
     * Sets the medium type for the link address that is being built.
     *
     * @param mediumType medium type.
     * @return P2pLinkAddressBuilder
     */
    public P2pLinkAddressBuilder setMediumType(int mediumType) {
        linkAddress.mMediumType = mediumType;
        return this;
    }

    /**
     * Sets the {@link P2pLinkAddress.P2p} of the link address that is being built.
     *
     * @param p2p {@link P2pLinkAddress.P2p}.
     * @return P2pLinkAddressBuilder
     */
    public P2pLinkAddressBuilder setP2p(P2pLinkAddress$P2p p2p) {
        // Rejects null with NullPointerException before the field is set.
        Objects.requireNonNull(p2p);
        linkAddress.mP2p = p2p;
        return this;
    }

    /**
     * Output P2pLinkAddress.
     *
     * @return P2pLinkAddress
     */
    public P2pLinkAddress build() {
        return linkAddress;
    }
}
