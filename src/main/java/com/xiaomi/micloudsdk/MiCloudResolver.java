/*
 * Static facade in the older package that forwards each sync control call, with the same name and
 * arguments, to the sync-package MiCloudResolver and returns its result unchanged. It keeps no
 * state and does no checking of its own, so pause, resume, request and query behaviour, including
 * how null accounts or authorities are treated, comes wholly from the delegate.
 */
package com.xiaomi.micloudsdk;

import android.accounts.Account;
import android.content.Context;

import java.util.List;

public class MiCloudResolver {
    public static final String PAUSE_AUTHORITY_VALUE_FOR_ALL = "_all";

    public static void cancelAllSyncs(Context context, Account account) {
        com.xiaomi.micloudsdk.sync.MiCloudResolver.cancelAllSyncs(context, account);
    }

    public static void cancelSync(Context context, Account account, String authority) {
        com.xiaomi.micloudsdk.sync.MiCloudResolver.cancelSync(context, account, authority);
    }

    /**
     * Returns a raw List, so callers must cast the elements themselves, and the element type is
     * set by the delegate.
     */
    public static List getAuthorityList() {
        return com.xiaomi.micloudsdk.sync.MiCloudResolver.getAuthorityList();
    }

    /**
     * Takes an account, unlike getResumeTime, which looks up a single authority without one.
     */
    public static long getLastestResumeTime(Context context, Account account) {
        return com.xiaomi.micloudsdk.sync.MiCloudResolver.getLastestResumeTime(context, account);
    }

    public static long getResumeTime(Context context, String authority) {
        return com.xiaomi.micloudsdk.sync.MiCloudResolver.getResumeTime(context, authority);
    }

    /**
     * Account-wide counterpart of getResumeTime.
     */
    public static long getResumeTimeForAll(Context context, Account account) {
        return com.xiaomi.micloudsdk.sync.MiCloudResolver.getResumeTimeForAll(context, account);
    }

    public static boolean isSyncActive(Account account, String authority) {
        return com.xiaomi.micloudsdk.sync.MiCloudResolver.isSyncActive(account, authority);
    }

    public static boolean isSyncPausing(Context context, Account account, String authority) {
        return com.xiaomi.micloudsdk.sync.MiCloudResolver.isSyncPausing(context, account, authority);
    }

    public static boolean isSyncPending(Account account, String authority) {
        return com.xiaomi.micloudsdk.sync.MiCloudResolver.isSyncPending(account, authority);
    }

    /**
     * The duration goes to the delegate unchecked, so zero or negative values get whatever meaning
     * the delegate gives them.
     */
    public static void pauseAllSyncs(Context context, Account account, long durationInMillis) {
        com.xiaomi.micloudsdk.sync.MiCloudResolver.pauseAllSyncs(context, account, durationInMillis);
    }

    public static void pauseSync(Context context, Account account, String authority, long durationInMillis) {
        com.xiaomi.micloudsdk.sync.MiCloudResolver.pauseSync(context, account, authority, durationInMillis);
    }

    public static void requestAllSyncs(Context context, Account account) {
        com.xiaomi.micloudsdk.sync.MiCloudResolver.requestAllSyncs(context, account);
    }

    /**
     * Differs from requestSync only in which delegate method is called, and any difference in
     * behaviour lives there.
     */
    public static void requestForceSync(Context context, Account account, String authority) {
        com.xiaomi.micloudsdk.sync.MiCloudResolver.requestForceSync(context, account, authority);
    }

    public static void requestSync(Context context, Account account, String authority) {
        com.xiaomi.micloudsdk.sync.MiCloudResolver.requestSync(context, account, authority);
    }

    /**
     * Mirrors pauseAllSyncs for the whole account, while resumeSync handles one authority.
     */
    public static void resumeAllSyncs(Context context, Account account) {
        com.xiaomi.micloudsdk.sync.MiCloudResolver.resumeAllSyncs(context, account);
    }

    public static void resumeSync(Context context, Account account, String authority) {
        com.xiaomi.micloudsdk.sync.MiCloudResolver.resumeSync(context, account, authority);
    }
}
