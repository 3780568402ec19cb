/*
 * Holds one replaceable, process-wide sink for statistics on account events, HTTP timings and
 * failures, and network availability. Callers reach the current sink through getInstance. Until
 * setInstance installs a concrete subclass, every call goes to a nested implementation whose
 * methods do nothing, so reports are dropped quietly instead of failing.
 */
package com.xiaomi.accountsdk.account.stat;

import android.content.Context;

import java.util.Map;

public abstract class AccountStatInterface {
    /**
     * Starts as the no-op implementation, so getInstance returns null only if setInstance is later
     * given null.
     */
    private static AccountStatInterface sInstance = new EmptyAccountStatImplementation();

    /**
     * Replaces the sink for all later getInstance callers with a plain static write that has no
     * synchronization and no null check.
     */
    public static void setInstance(AccountStatInterface impl) {
        sInstance = impl;
    }

    public static AccountStatInterface getInstance() {
        return sInstance;
    }

    public abstract void init();
    public abstract void statEvent(String eventName, Object... args);
    public abstract void statEvent(String eventName, Map<String, Object> param);
    public abstract void statEventWithTip(String eventName, String categoryName, Object... args);
    public abstract void statEventWithTip(String eventName, String categoryName, Map<String, Object> param);
    public abstract void statHttpEvent(String url, long responseTimeInMs);
    public abstract void statHttpEvent(String url, Exception e);
    public abstract void trackNetAvailable(NetStatParam netStatParam);
    public abstract void enableNetworkAccess(Context context);

    /**
     * Default sink: each method ignores its arguments, including init and enableNetworkAccess.
     */
    private static class EmptyAccountStatImplementation extends AccountStatInterface {
        @Override
        public void init() {
        }

        @Override
        public void statEvent(String eventName, Object... args) {
        }

        @Override
        public void statEvent(String eventName, Map<String, Object> param) {
        }

        @Override
        public void statEventWithTip(String eventName, String categoryName, Object... args) {
        }

        @Override
        public void statEventWithTip(String eventName, String categoryName, Map<String, Object> param) {
        }

        @Override
        public void statHttpEvent(String url, long responseTimeInMs) {
        }

        @Override
        public void statHttpEvent(String url, Exception e) {
        }

        @Override
        public void trackNetAvailable(NetStatParam netStatParam) {
        }

        @Override
        public void enableNetworkAccess(Context context) {
        }
    }
}
