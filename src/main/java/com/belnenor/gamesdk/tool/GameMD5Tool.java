/*
 * Hashes bytes with MD5 and formats the digest as hex.
 */
package com.belnenor.gamesdk.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GameMD5Tool {

    /** MD5 as 32 lower-case hex digits */
    public static String calcMD5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and treats a negative byte as unsigned: 0x0a gives 0a
                // and -1 gives ff, so 16 bytes always give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(ex);
        }
    }
}
