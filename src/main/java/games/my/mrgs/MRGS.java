/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a 32-byte key
 * taken from the SHA-256 of the caller's key. encode puts a fresh random IV in front of the
 * ciphertext, and decode reads the IV back from those first 16 bytes. Either method logs any
 * failure and answers null.
 */
package games.my.mrgs;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of the SDK's local files: AES-CBC keyed by the SHA-256 of the key, with the
 * random IV written in front of the data.
 */
public final class MRGS {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    private MRGS() {
    }

    public static byte[] encode(byte[] data, byte[] key) {
        try {
            byte[] iv = new byte[IV_SIZE];
            // Each call draws a new IV, so encoding the same data twice gives different output,
            // and decode can only work from the IV stored with the data.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data);
            // The output is 16 bytes of IV plus the padded ciphertext; for example, 20 bytes of
            // data pad to 32 bytes, for 48 in all.
            byte[] result = new byte[IV_SIZE + encrypted.length];
            System.arraycopy(iv, 0, result, 0, IV_SIZE);
            System.arraycopy(encrypted, 0, result, IV_SIZE, encrypted.length);
            return result;
        } catch (Exception e) {
            MRGSLog.error("MRGS.encode failed: " + e);
            return null;
        }
    }

    /**
     * Answers null for data that was not encoded with this key.
     */
    public static byte[] decode(byte[] data, byte[] key) {
        // With 16 bytes or fewer there is an IV but no ciphertext, so null is answered without
        // trying to decrypt.
        if (data == null || data.length <= IV_SIZE) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IV_SIZE));
            return cipher.doFinal(data, IV_SIZE, data.length - IV_SIZE);
        } catch (Exception e) {
            MRGSLog.error("MRGS.decode failed: " + e);
            return null;
        }
    }

    private static SecretKeySpec secretKey(byte[] key) throws Exception {
        // Hashing makes a key of any length a valid 256-bit AES key.
        return new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES");
    }
}
