/*
 * Reduces text to a SHA-256 fingerprint written as hex, so inputs can be compared by their hashes
 * without keeping the text.
 */
package security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileStore {

    /**
     * The SHA-256 of the text as lowercase hex, or "" if the digest is unavailable. Passwords are
     * stored and checked only in this form.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each byte's unsigned value as exactly two digits, even for negative
                // bytes or values below 16, so a successful hash is always 64 characters long.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
