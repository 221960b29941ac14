/*
 * Fingerprints an installed package's signing certificates and checks them against a trusted list.
 * getAppSignMD5 hashes the first signature and formats the digest as colon-separated uppercase
 * hex, which checkCertification matches as an exact string. getAppSignatureSHA256 does the same
 * for each signature with SHA256, and getSHA256Deigest hashes UTF-8 text. Lookup and digest
 * failures are logged and become null or an empty list rather than exceptions.
 */
package com.baidu.duer.bot.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class SignChecker {

    /**
     * Joins byte2HexString results with a colon between bytes but none after the last, e.g. {0x0A,
     * 0xFF} gives "0A:FF"; an empty array gives "".
     */
    private static String bytesToColonHex(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (int i = 0; buf != null && i < buf.length; i++) {
            sb.append(byte2HexString(buf[i]));
            if (i < buf.length - 1) {
                sb.append(':');
            }
        }
        return sb.toString();
    }


    public static String byte2HexString(byte b) {
        // Masking with 0xFF maps negative bytes into 0..255 before hex conversion, e.g. (byte)-1
        // becomes 255 and then "ff" rather than "ffffffff".
        int a = b & 0xFF;
        String digit = Integer.toHexString(a);
        // Values below 16 yield one digit and get a leading zero, so every byte is exactly two
        // characters: 0x0A gives "a", then "0a", then "0A".
        if (digit.length() == 1) {
            digit = '0' + digit;
        }
        return digit.toUpperCase();
    }

    /**
     * Same two-character encoding as bytesToColonHex but with no separators, e.g. {0x0A, 0xFF}
     * gives "0AFF".
     */
    public static String bytes2HexString(byte[] buf) {
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (int i = 0; buf != null && i < buf.length; i++) {
            sb.append(byte2HexString(buf[i]));
        }
        return sb.toString();
    }

    public static boolean checkCertification(Context ctx, List<String> trustedMd5List, String packageName) {
        if (ctx == null || trustedMd5List == null || packageName == null) {
            Log.w("SignChecker", "invalid args");
            return false;
        }
        String md5 = SignChecker.getAppSignMD5(ctx, packageName);
        // List entries must use the colon-separated uppercase form that getAppSignMD5 produces,
        // because contains compares whole strings; a failed lookup yields null and is rejected.
        if (md5 != null && trustedMd5List.contains(md5)) {
            return true;
        }
        Log.w("SignChecker", "check package signature fail:" + md5);
        return false;
    }

    public static String getAppSignMD5(Context context, String packageName) {
        String hexString = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature signs[] = packageInfo.signatures;
            // Only signs[0] is hashed, so for a package with several signers the result reflects
            // just the first.
            if (signs.length > 0) {
                Signature sign = signs[0];
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] digest = md.digest(sign.toByteArray());
                hexString = bytesToColonHex(digest);
                Log.i("SignChecker", "current hexString:" + hexString);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Log.w("SignChecker", "package not found and package name :" + packageName);
        } catch (NoSuchAlgorithmException nex) {
            Log.w("SignChecker", "no such algorithm exception:" + nex);
        } catch (Exception ex) {
            // Any other exception is logged here as well, and the method still returns null.
            Log.w("SignChecker", "encounter exception:" + ex);
        }
        return hexString;
    }

    public static List<String> getAppSignatureSHA256(Context context, String packageName) {
        List<String> signaturesList = new ArrayList<String>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            // Each signature gets its own entry in array order; a null or empty array leaves the
            // list empty.
            if (signatures != null && signatures.length > 0) {
                for (Signature signature : signatures) {
                    MessageDigest md;
                    md = MessageDigest.getInstance("SHA256");
                    md.update(signature.toByteArray());
                    final String sha256 = bytesToColonHex(md.digest());
                    signaturesList.add(sha256);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Both failures happen before any entry is added, so the returned list is empty in
            // these cases.
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signaturesList;
    }

    public static byte[] getSHA256Deigest(String contents) {
        byte[] digest = null;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA256");
            // The text is encoded as UTF-8 before hashing; on failure the exception is logged and
            // null is returned.
            digest = messageDigest.digest(contents.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.e("SignChecker", "encounter exception when digest", e);
        }
        return digest;
    }
}
