/*
 * Produces request signatures and random nonces. A signature is the MD5 digest of the token
 * followed by the nonce, rendered as hex text one byte at a time through
 * SignChecker.byte2HexString. Nonces come from a single shared SecureRandom.
 */
package com.baidu.duer.botsdk.util;

import com.baidu.duer.bot.util.SignChecker;
import com.baidu.duer.botsdk.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * MD5 utils
 */
public class SignatureUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static String md5(String string) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The string is hashed as UTF-8 bytes. If either checked exception occurs, it is
            // logged and md5 returns null, so sign returns null too.
            md.update(string.getBytes("UTF-8"));
            return toHexString(md.digest());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Log.e(e);
        }

        return null;
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            String s = SignChecker.byte2HexString(b);
            builder.append(s);
        }
        return builder.toString();
    }

    /**
     * 产生随机数
     *
     * @return 随机字符串
     */
    public static String getRandomString() {
        // Returns the decimal text of a double in the range 0 inclusive to 1 exclusive, such as
        // "0.7315".
        return String.valueOf(RANDOM.nextDouble());
    }

    /**
     * @param token
     * @param sigNonce 随机字符串
     * @return 签名
     */
    public static String sign(String token, String sigNonce) {
        // Token and nonce are joined with no separator before hashing, so "ab"+"c" and "a"+"bc"
        // produce the same signature.
        return md5(token + sigNonce);
    }

}
