/*
 * Holds the values for one token session in public mutable fields. The no-argument constructor
 * keeps the defaults for sid and domain, while the five-argument one replaces them. miId stays ""
 * unless setMiId is called.
 */
package com.android.bluetooth.ble.app.autoconfignet;

public class SmartTokenInfo {
    public String sid = "xiaomiio";
    public String cUserId = null;
    public String serviceToken = null;
    public String ssecurity = null;
    public String domain = ".iot.example";
    public String miId = "";
    public SmartTokenInfo() {

    }
    public SmartTokenInfo(String sid,String userId,String serviceToken,String ssecurity,String domain) {
        this.sid = sid;
        this.cUserId = userId;
        this.serviceToken = serviceToken;
        this.ssecurity = ssecurity;
        this.domain = domain;
    }
    public void setCUserId(String userId) {
        cUserId = userId;
    }
    public void setSsecurity(String ssecurity) {
        this.ssecurity = ssecurity;
    }
    public void setServiceToken(String serviceToken) {
        this.serviceToken = serviceToken;
    }
    public void setMiId(String miId) {
        this.miId = miId;
    }
}
