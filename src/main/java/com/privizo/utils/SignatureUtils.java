/*
 * Computes hex digests of the app's own signing certificates and caches the lists by algorithm
 * name. getSignatureHashes reads the package signatures, hashes each one with MD5, SHA1 or SHA256
 * through computeColonHex, and stores the list. Later calls with the same name get the stored list
 * object. getSha1 returns the first entry, or an empty string when there is none.
 */
package com.privizo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取签名信息工具类
 */
public final class SignatureUtils {

    public static final String MD5_ALGORITHM = "MD5";
    public static final String SHA1_ALGORITHM = "SHA1";
    public static final String SHA256_ALGORITHM = "SHA256";
    /**
     * Keyed only by algorithm name. Only a null lookup counts as missing, so a stored empty list
     * is returned to later callers too.
     */
    private static HashMap<String, ArrayList<String>> cache = new HashMap<String, ArrayList<String>>();


    public static String getSha1(Context context) {
        ArrayList<String> signatureHashes = getSignatureHashes(context, SHA1_ALGORITHM);
        // The list is empty when the signatures could not be read.
        if (signatureHashes == null || signatureHashes.size() == 0) {
            return "";
        }

        return signatureHashes.get(0);
    }

    /**
     * 获取当前程序签名信息
     * @param ctx           上下文
     * @param hashCodeType  签名类型
     * @return 签名信息
     */
    public static ArrayList<String> getSignatureHashes(Context ctx, String hashCodeType) {

        if (ctx == null || hashCodeType == null) {
            return null;
        }

        String packageName = ctx.getPackageName();
        if (packageName == null) {
            return null;
        }

        // Checked after the context and package-name tests, so a null context never reaches the
        // cache.
        if (cache.get(hashCodeType) != null) {
            return cache.get(hashCodeType);
        }

        ArrayList<String> signatureHashes = new ArrayList<String>();
        try {
            // If no signatures come back, the loop throws, the exception is printed, and the empty
            // list is still cached below.
            Signature[] signatures = getPackageSignatures(ctx, packageName);
            for (Signature signature : signatures) {
                // A name other than the three constants leaves "error!" as the entry, one per
                // signature, and that list is cached as well.
                String hash = "error!";
                if (MD5_ALGORITHM.equals(hashCodeType)) {
                    hash = computeColonHex(signature, MD5_ALGORITHM);
                } else if (SHA1_ALGORITHM.equals(hashCodeType)) {
                    hash = computeColonHex(signature, SHA1_ALGORITHM);
                } else if (SHA256_ALGORITHM.equals(hashCodeType)) {
                    hash = computeColonHex(signature, SHA256_ALGORITHM);
                }

                signatureHashes.add(hash);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        cache.put(hashCodeType, signatureHashes);
        return signatureHashes;
    }

    /**
     * Hashes the certificate bytes and formats them as uppercase pairs joined by colons, so bytes
     * 0A FF become "0A:FF". It returns "error!" if the algorithm is not available.
     */
    private static String computeColonHex(Signature sig, String hashCodeType) {
        byte[] signatureBytes = sig.toByteArray();
        String shaSig = "error!";
        try {
            MessageDigest algorithm = MessageDigest.getInstance(hashCodeType);
            if (algorithm != null) {
                final byte[] digest = algorithm.digest(signatureBytes);
                StringBuilder hexString = new StringBuilder();
                for (byte b : digest) {
                    // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a
                    // leading zero: 0x0A becomes "10a", then "0a".
                    hexString.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3).toUpperCase()).append(":");
                }
                // Drops the trailing colon.
                shaSig = hexString.substring(0, hexString.length() - 1).toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return shaSig;
    }


    /**
     * Makes the same digest as computeColonHex, but in lowercase and without separators, for
     * example "0aff".
     */
    private static String computeHex(Signature sig, String hashCodeType) {
        byte[] signatureBytes = sig.toByteArray();
        String shaSig = "error!";
        try {
            MessageDigest algorithm = MessageDigest.getInstance(hashCodeType);
            if (algorithm != null) {
                final byte[] digest = algorithm.digest(signatureBytes);
                StringBuilder hexString = new StringBuilder();
                for (byte b : digest) {
                    hexString.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                }
                shaSig = hexString.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return shaSig;
    }

    private static Signature[] getPackageSignatures(Context ctx, String packageName) {
        try {
            // Any lookup failure is printed and gives null.
            return ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
