/*
 * Holds the account service's base address as a single shared constant.
 */
package com.xiaomi.accountsdk.account;

/** The account service's addresses. */
public class URLs {
    public static final String ACCOUNT_DOMAIN = "https://account.xiaomi.com";
}
