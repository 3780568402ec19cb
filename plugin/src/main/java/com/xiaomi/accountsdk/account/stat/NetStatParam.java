/*
 * Holds one immutable reachability sample: the URL probed, whether it answered, and how long the
 * check took in milliseconds.
 */
package com.xiaomi.accountsdk.account.stat;

/** One network reachability sample for the account statistics. */
public class NetStatParam {
    public final String url;
    public final boolean available;
    public final long costMillis;

    public NetStatParam(String url, boolean available, long costMillis) {
        this.url = url;
        this.available = available;
        this.costMillis = costMillis;
    }
}
