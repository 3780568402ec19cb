package com.android.bluetooth.ble.app.confignet;

class NetConfigItem {

    public int code;
    public String title;

    public String content;

    /**
     * The arguments map in order to code, title and content.
     */
    public NetConfigItem(int i, String str, String str2) {
        this.code = i;
        this.title = str;
        this.content = str2;
    }
}
