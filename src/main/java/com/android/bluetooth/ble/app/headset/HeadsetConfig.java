/*
 * Holds one headset's settings in public fields and derives three strings from them: toFlagString
 * packs the flag booleans into a fixed-position bit string, getDeviceId writes codec and status as
 * zero-padded hex, and toConfigString passes the same two fields to AdvDataUtils. No method writes
 * any field, so callers set the fields first and may then call the methods in any order, and each
 * result reflects the fields at that moment.
 */
package com.android.bluetooth.ble.app.headset;

import com.android.bluetooth.ble.app.AdvDataUtils;

/**
 * The option fields default to false. Neither the option fields nor address or type are included
 * in toFlagString or toConfigString.
 */
public class HeadsetConfig {
    /**
     * Nothing in this class reads address, type, priority, antiLostUpdated or reportedValue. Only
     * codec and status feed getDeviceId and toConfigString.
     */
    public String address;
    public int    codec;
    public int    status;
    public int    type;
    public int    priority;
    public boolean antiLostUpdated;
    public String reportedValue;

    public boolean optionC = false;
    public boolean optionD = false;
    public boolean optionE = false;
    public boolean optionF = false;
    public boolean optionG = false;
    public boolean optionH = false;
    public boolean optionI = false;
    public boolean optionJ = false;
    public boolean optionK = false;
    public boolean optionL = false;
    public boolean optionM = false;
    public boolean optionN = false;

    /**
     * Declaration order matches output position in toFlagString, with flagA as character 0 and
     * flagX as character 23. Adding, removing or reordering a flag means changing both lists
     * together, or every later character shifts.
     */
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flagD;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;
    public boolean flagH;
    public boolean flagI;
    public boolean flagJ;
    public boolean flagK;
    public boolean flagL;
    public boolean flagM;
    public boolean flagN;
    public boolean flagO;
    public boolean flagP;
    public boolean flagQ;
    public boolean flagR;
    public boolean flagS;
    public boolean flagT;
    public boolean flagU;
    public boolean flagV;
    public boolean flagW;
    public boolean flagX;

    /**
     * Emits 24 characters, one per flag from flagA through flagX in that order, '1' when set. For
     * example, with only flagA and flagC set the result is "101" followed by 21 zeros. Changing
     * the order changes the format.
     */
    public String toFlagString() {
        // No separators are written, so a flag is identified only by its index in the result.
        StringBuilder sb = new StringBuilder();
        if (this.flagA) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagB) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagC) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagD) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagE) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagF) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagG) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagH) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagI) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagJ) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagK) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagL) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagM) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagN) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        // flagO onward fills the last ten characters, indices 14 through 23.
        if (this.flagO) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagP) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagQ) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagR) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagS) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagT) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagU) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagV) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagW) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        if (this.flagX) {
            sb.append("1");
        } else {
            sb.append("0");
        }
        // With only flagX set the result is 23 zeros followed by '1', and with no flag set it is
        // 24 zeros.
        return sb.toString();
    }

    /**
     * Ids outside the formatted major-id ranges: six hex digits of the major id and four of the
     * minor id, e.g. major 0x020101 with status 0x12 gives "0201010012".
     */
    public String getDeviceId() {
        // Locale.US keeps the hex digits ASCII whatever the device locale. Widths are minimums,
        // not limits: a codec above 0xFFFFFF or a status above 0xFFFF prints extra digits, and a
        // negative int prints as eight digits of its two's complement, so the id is ten characters
        // only for in-range values.
        return String.format(java.util.Locale.US, "%06X%04X", codec, status);
    }

    /**
     * Only codec and status contribute to this string.
     */
    public String toConfigString() {
        // codec and status are read at call time, so changing them afterward changes the next
        // result.
        return AdvDataUtils.buildConfigString(this.codec, this.status);
    }
}
