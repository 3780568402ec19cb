/*
 * Carries an app's SHA-1 and MD5 certificate hashes as two final strings, which can only be made
 * through the nested Builder because the constructor is private.
 */
package com.xiaomi.accountsdk.account.utils;

/** The hashes of an app's signing certificate. */
public class AppSignatureHash {
    public final String sha1;
    public final String md5;

    private AppSignatureHash(Builder builder) {
        this.sha1 = builder.sha1;
        this.md5 = builder.md5;
    }

    public static class Builder {
        private String sha1;
        private String md5;

        public Builder sha1(String sha1) {
            this.sha1 = sha1;
            return this;
        }

        public Builder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        /**
         * Any hash never set stays null, and later builder calls do not change an object already
         * built.
         */
        public AppSignatureHash build() {
            return new AppSignatureHash(this);
        }
    }
}
