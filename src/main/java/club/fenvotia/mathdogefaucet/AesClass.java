/*
 * Encrypts and decrypts strings with AES using a key built from a password. encrypt and decrypt
 * both get their key from generateKey, so text encrypted with a password decrypts only with that
 * same password. Ciphertext is passed around as Base64 text.
 */
package club.fenvotia.mathdogefaucet;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesClass {
    public static String encrypt(String plaintext, String key) throws Exception {
        SecretKeySpec keySpec = generateKey(key);
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.ENCRYPT_MODE, keySpec);
        // plaintext.getBytes() uses the platform default charset, and decrypt rebuilds the string
        // with the default charset too, so both ends must share it.
        byte[] encVal = c.doFinal(plaintext.getBytes());
        return Base64.encodeToString(encVal, Base64.DEFAULT);
    }

    /**
     * Derive an AES key from the SHA-256 hash of the password.
     */
    private static SecretKeySpec generateKey(String password) throws Exception {
        // SHA-256 always gives 32 bytes, so the key is an AES-256 key whatever the password
        // length.
        final MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = password.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        return new SecretKeySpec(key, "AES");
    }

    public static String decrypt(String ciphertext, String key) throws Exception {
        SecretKeySpec keySpec = generateKey(key);
        // Mode and padding are the provider defaults for plain "AES"; both methods request the
        // same transformation, so they match.
        Cipher c = Cipher.getInstance("AES");
        c.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] decodedValue = Base64.decode(ciphertext, Base64.DEFAULT);
        byte[] decValue = c.doFinal(decodedValue);
        return new String(decValue);
    }
}
