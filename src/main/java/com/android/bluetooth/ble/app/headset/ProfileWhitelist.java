/*
 * Holds a fixed list of code strings and reports whether a given code is absent from it.
 */
package com.android.bluetooth.ble.app.headset;

import java.util.LinkedList;
import java.util.List;

public class ProfileWhitelist {
    /**
     * Public and mutable, so callers that change it affect later isUnlisted results.
     */
    public List uuids = new LinkedList();

    public ProfileWhitelist() {
        uuids.add("01010402");
        uuids.add("01010600");
        uuids.add("01010602");
        uuids.add("01010603");
        uuids.add("01010601");
        uuids.add("01010605");
        uuids.add("01010606");
        uuids.add("01010607");
        uuids.add("01010703");
        uuids.add("01010704");
        uuids.add("01010901");
        uuids.add("01010902");
        uuids.add("01011406");
        uuids.add("0201010001");
    }

    /**
     * Uses exact, case-sensitive matching; a null or unknown code counts as unlisted.
     */
    public boolean isUnlisted(String code) {
        return !this.uuids.contains(code);
    }
}
