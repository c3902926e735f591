/*
 * Produces random identifiers from SecureRandom bytes, written as lowercase hex.
 */
package it.ixdevex.util;

import android.annotation.SuppressLint;

import java.security.MessageDigest;
import java.security.SecureRandom;

public class IdGenerator {
    private static final String tag=IdGenerator.class.getSimpleName();

    @SuppressLint("TrulyRandom")
    private static byte[] randomBytes(int length) {
        SecureRandom random=new SecureRandom();
        byte[] bytes=new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    /**
     * Hashes 30 random bytes with SHA-1, which gives 40 hex characters, or returns unknown if the
     * digest cannot be created.
     */
    public static String generateUdid() {
        byte[] random=randomBytes(30);
        String udid;
        try {
            MessageDigest digest=MessageDigest.getInstance("SHA-1");
            digest.update(random, 0, random.length);
            udid=StringUtils.toHex(digest.digest());
        } catch(Exception e) {
            Logger.errorException(tag, e);
            udid="unknown";
        }
        return udid;
    }

    /**
     * Ten random bytes give a 20-character hex string.
     */
    public static String generateRandomHex() {
        byte[] random=randomBytes(10);
        return StringUtils.toHex(random);
    }
}
