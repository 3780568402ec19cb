/*
 * Reads the first signing certificate of an installed package. If it parses as X.509 and the
 * current time is within its validity period, returns its MD5 and SHA-1 digests in upper case.
 * getSignature gets the raw signature from the package manager, and getValidSignatureHash parses,
 * checks and hashes it. The result is null for a null context, an unknown package or a certificate
 * that fails parsing or validity.
 */
package com.xiaomi.accountsdk.account.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.xiaomi.accountsdk.utils.CloudCoder;
import com.xiaomi.accountsdk.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class AppSignatureUtil {

    public static AppSignatureHash getValidSignatureHash(Context context, String packageName) {
        AppSignatureHash appSignatureHash = null;
        ByteArrayInputStream stream = null;
        try {
            Signature signature = getSignature(context, packageName);
            if (signature == null) {
                return null;
            }
            byte[] signBytes = signature.toByteArray();
            stream = new ByteArrayInputStream(signBytes);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate) cf.generateCertificate(stream);
            // Throws a CertificateException subclass when now is before notBefore or after
            // notAfter, which reaches the catch and leaves the result null.
            x509Cert.checkValidity();
            // Both digests are taken over the whole encoded signature bytes, not only the public
            // key.
            String md5 = CloudCoder.getDataMd5Digest(signBytes).toUpperCase();
            String sha1 = CloudCoder.getDataSha1Digest(signBytes).toUpperCase();
            appSignatureHash = new AppSignatureHash.Builder().sha1(sha1).md5(md5).build();
        } catch (CertificateException e) {
            // unparsable or no longer valid certificate: no hash
        } finally {
            IOUtils.closeQuietly(stream);
        }

        return appSignatureHash;
    }

    private static Signature getSignature(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo packageInfo =
                    context.getPackageManager()
                            .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signer is used, and any further signatures are ignored.
            return packageInfo.signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
        }
        return null;
    }
}
