/*
 * Decides whether the current binder caller may use the service. Root, system and Bluetooth uids
 * pass at once. Any other uid is turned into package names, and each name with an entry in
 * signatureMap has every signing certificate hashed by md5Digest, sha1Digest and sha256Digest and
 * compared with the bytes stored for that package. The first match returns true. The map is static
 * and filled by the constructor, so checkPermission relies on getInstance having run.
 */
package com.android.bluetooth.ble;

import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Process;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

public final class PermissionChecker
{

    private String tag = "PermissionTools";
    private static final byte[] defaultMd5 = {};
    private static final byte[] defaultSha1 = {};
    private static final byte[] defaultSha256 = {};
    private static final byte[] miHealthSha1 = {};
    private static final byte[] miHealthSha256 = {};

    /**
     * Maps a package name to its expected SignatureHashes and is shared by every instance. A
     * package missing from it is skipped, not rejected on its own.
     */
    private static HashMap signatureMap = new HashMap();
    /**
     * Written only under the class lock in getInstance. A subclass constructing another instance
     * runs initSignatureMap again, which replaces the same two map entries.
     */
    public static PermissionChecker instance = null;

    protected PermissionChecker()
    {
        initSignatureMap();
    }

    /**
     * The class lock makes concurrent first calls build only one instance here, and later calls
     * return that same object.
     */
    public static PermissionChecker getInstance()
    {
        synchronized (PermissionChecker.class)
        {
            if (instance == null)
            {
                instance = new PermissionChecker();
            }
        }
        return instance;
    }


    /**
     * Digests the certificate's encoded bytes. On NoSuchAlgorithmException it logs and returns an
     * empty array instead of null.
     */
    private byte[] md5Digest( Signature packageSignature )
    {
        MessageDigest md5 = null;
        try
        {
            md5 = MessageDigest.getInstance( "" );
            return md5.digest( packageSignature.toByteArray() );
        }
        catch ( NoSuchAlgorithmException e )
        {
            Log.e( tag, "Does not support MD5" );
            return new byte[] {};
        }
    }

    /**
     * Same pattern as md5Digest with the SHA1 name, and it also yields an empty array on failure.
     */
    private byte[] sha1Digest( Signature packageSignature )
    {
        MessageDigest sha1 = null;
        try
        {
            sha1 = MessageDigest.getInstance( "SHA1" );
            return sha1.digest( packageSignature.toByteArray() );
        }
        catch ( NoSuchAlgorithmException e )
        {
            Log.e( tag, "Does not support SHA1" );
            return new byte[] {};
        }
    }

    private byte[] sha256Digest( Signature packageSignature )
    {
        MessageDigest sha256 = null;
        try
        {
            sha256 = MessageDigest.getInstance( "SHA256" );
            return sha256.digest( packageSignature.toByteArray() );
        }
        catch ( NoSuchAlgorithmException e )
        {
            Log.e( tag, "Does not support SHA256" );
            return new byte[] {};
        }
    }

    /**
     * header holds the MD5 bytes, payload SHA1 and trailer SHA256, which are the fields the
     * matches helpers read. The com.mi.health entry sets no header, so its first comparison uses
     * whatever SignatureHashes holds by default.
     */
    private void initSignatureMap()
    {
        SignatureHashes defaultHashes = new SignatureHashes();
        defaultHashes.header = defaultMd5;
        defaultHashes.payload = defaultSha1;
        defaultHashes.trailer = defaultSha256;
        signatureMap.put( "" , defaultHashes );

        SignatureHashes miHealthHashes = new SignatureHashes();
        miHealthHashes.payload = miHealthSha1;
        miHealthHashes.trailer = miHealthSha256;
        signatureMap.put( "com.mi.health" , miHealthHashes );
    }


    private void logCertificate( byte[] cert )
    {
        StringBuilder sb = new StringBuilder();
        for ( byte b : cert )
        {
            sb.append( String.format( "" , b ) );
        }
        Log.v( tag, "Cert: (" + cert.length + "): " + sb.toString() );
    }

    /**
     * Callers test containsKey first, so hashes is non-null. Arrays.equals needs equal length and
     * bytes, or both arrays null.
     */
    private boolean matchesMd5( String packageName, byte[] certificateMd5 )
    {
        SignatureHashes hashes = (SignatureHashes) signatureMap.get( packageName );
        byte[] expectedMd5 = hashes.header;
        return Arrays.equals( expectedMd5, certificateMd5 );
    }

    private boolean matchesSha1( String packageName, byte[] certificateSha1 )
    {
        SignatureHashes hashes = (SignatureHashes) signatureMap.get( packageName );
        byte[] expectedSha1 = hashes.payload;
        return Arrays.equals( expectedSha1, certificateSha1 );
    }

    private boolean matchesSha256( String packageName, byte[] certificateSha256 )
    {
        SignatureHashes hashes = (SignatureHashes) signatureMap.get( packageName );
        byte[] expectedSha256 = hashes.trailer;
        return Arrays.equals( expectedSha256, certificateSha256 );
    }



    /**
     * Example: uid 1002 (Process.BLUETOOTH_UID) returns true without using packageManager. An app
     * uid whose package is absent from signatureMap falls through every loop to false.
     */
    protected boolean checkPermission( PackageManager packageManager )
    {
        int uid = Binder.getCallingUid();
        int pid = Binder.getCallingPid();
        String[] packages;
        Log.v( tag, "checkPermission call from uid/pid " + uid + "/" + pid );
        if ( uid == Process.ROOT_UID || uid == Process.SYSTEM_UID || uid == Process.BLUETOOTH_UID )
        {
            return true;
        }
        else
        {
            if ( packageManager == null )
            {
                Log.e( tag,  "packageManager null" );
                return false;
            }
            // A pid of 0 takes every package sharing the uid. Otherwise the single name from
            // getNameForUid is used, and a null name fails at once.
            if ( pid == 0 )
            {
                packages = packageManager.getPackagesForUid( uid );
            }
            else
            {
                String packageName = packageManager.getNameForUid( uid );
                if ( packageName == null )
                {
                    Log.e( tag, "package null" );
                    return false;
                }
                else
                {
                    packages = new String[]{packageName};
                }
            }

            for ( String packageName : packages )
            {
                if ( !signatureMap.containsKey( packageName ) )
                {
                    continue;
                }
                try
                {
                    // Each certificate is checked with all three digests in turn before the next
                    // certificate is tried.
                    Signature[] sigs = packageManager.getPackageInfo( packageName, PackageManager.GET_SIGNATURES ).signatures;

                    for ( Signature signature : sigs )
                    {
                        byte[] certificateMd5 = md5Digest( signature );
                        if ( certificateMd5 == null )
                        {
                            Log.e( tag, packageName + " has no MD5 signature" );
                        }
                        else
                        {
                            // A match returns immediately, so later digests, certificates and
                            // packages are never checked. A mismatch logs the digest and falls
                            // through to the next digest.
                            if ( matchesMd5( packageName, certificateMd5 ) )
                            {
                                Log.v( tag, "check MD5 pass" );
                                return true;
                            }
                            logCertificate( certificateMd5 );
                        }

                        byte[] certificateSha1 = sha1Digest( signature );
                        if ( certificateSha1 == null )
                        {
                            Log.e( tag, packageName + " has no SHA1 signature" );
                        }
                        else
                        {
                            if ( matchesSha1( packageName, certificateSha1 ) )
                            {
                                Log.v( tag, "check SHA1 pass" );
                                return true;
                            }
                            logCertificate( certificateSha1 );
                        }

                        byte[] certificateSha256 = sha256Digest( signature );
                        if ( certificateSha256 == null )
                        {
                            Log.e( tag, packageName + " has no SHA256 signature" );
                        }
                        else
                        {
                            if ( matchesSha256( packageName, certificateSha256 ) )
                            {
                                Log.v( tag, "check SHA256 pass" );
                                return true;
                            }
                            logCertificate( certificateSha256 );
                        }
                    }
                }
                catch ( PackageManager.NameNotFoundException e )
                {
                    // The failure is logged and the loop moves on to the next package instead of
                    // ending the check.
                    e.printStackTrace();
                    Log.e( tag, "get package [" + packageName + "] info fail", e );
                }
            }

            // Reached when no listed package produced a match, including an empty package list.
            Log.v( tag, "checkPermission failed" );
            return false;
        }
    }
}
