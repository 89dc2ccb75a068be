/*
 * Encrypts strings with AES-GCM under a fresh random 32-character key and carries that key inside
 * the output. The output holds the first 16 key characters, then Base64 of the IV-prefixed
 * ciphertext, then the last 16 key characters. decrypt splits the input the same way, so both
 * methods depend on this fixed 16-character prefix and suffix. The nested AesGcmCipher does the
 * raw work: it puts a random 12-byte IV in front of the ciphertext and tag, and reads it back from
 * that position. The instance methods rethrow any failure as a RuntimeException.
 */
package app.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringEncryptor {

    public static class AesGcmCipher {

        public static byte[] encrypt(String plainData, String masterKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            byte[] iv = new byte[12]; // IV should be 12 bytes for GCM
            new SecureRandom().nextBytes(iv); // Generate a random IV
            // The key string's bytes are used directly, so they must total 16, 24 or 32. The outer
            // encrypt passes 32 ASCII characters, which gives a 256-bit key.
            SecretKeySpec key = new SecretKeySpec(masterKey.getBytes(), "AES");

            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec params = new GCMParameterSpec(128, iv); // 128-bit tag length

            cipher.init(Cipher.ENCRYPT_MODE, key, params);
            // The output is the ciphertext followed by the 16-byte tag, so its length is the
            // plaintext byte count plus 16.
            byte[] encryptedValue = cipher.doFinal(plainData.getBytes());

            byte[] encryptedData = new byte[iv.length + encryptedValue.length];
            System.arraycopy(iv, 0, encryptedData, 0, iv.length); // Prepend IV to the encrypted data
            System.arraycopy(encryptedValue, 0, encryptedData, iv.length, encryptedValue.length);
            return encryptedData;
        }

        public static String decrypt(byte[] encryptedData, String masterKey) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
            // This check rejects only inputs shorter than the IV. A body too short for the tag, or
            // a tag mismatch, fails in doFinal instead.
            if (encryptedData.length < 12) {
                throw new IllegalArgumentException("Invalid encrypted data");
            }

            byte[] iv = new byte[12]; // Extract IV from the encrypted data
            byte[] encValue = new byte[encryptedData.length - iv.length];
            System.arraycopy(encryptedData, 0, iv, 0, iv.length); // Copy the IV
            System.arraycopy(encryptedData, iv.length, encValue, 0, encValue.length); // Copy the encrypted value

            SecretKeySpec key = new SecretKeySpec(masterKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec params = new GCMParameterSpec(128, iv); // 128-bit tag length

            cipher.init(Cipher.DECRYPT_MODE, key, params);
            byte[] decryptedValue = cipher.doFinal(encValue);
            return new String(decryptedValue);
        }
    }


    private String randomString(int length) {

        StringBuffer sb = new StringBuffer();
        // All 62 characters are single-byte, so the key's byte length equals its character count.
        String chars = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPLKJHGFDSAZXCVBNM1234567890";
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < length; i++) {
            int number = random.nextInt(chars.length());
            char key = chars.charAt(number);
            sb.append(key);
        }
        return sb.toString();
    }


    /**
     * Input layout: first 16 key chars, Base64 ciphertext, last 16 key chars.
     */
    public String decrypt(String data) {
        // Example with a 100-character input: characters 0–15 and 84–99 form the key, and 16–83
        // are the Base64 body. Inputs shorter than 32 characters throw
        // StringIndexOutOfBoundsException before the try, so that exception is not wrapped.
        String masterKey = data.substring(0, 16) + data.substring(data.length() - 16);
        byte[] encryptedData = Base64.decode(data.substring(16, data.length() - 16), Base64.DEFAULT);
        try {

            return AesGcmCipher.decrypt(encryptedData, masterKey);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String encrypt(String data) {
        String masterKey = this.randomString(32);
        try {
            // Base64.DEFAULT can insert line breaks, but decrypt counts fixed characters from both
            // ends, so any breaks stay inside the body it decodes.
            return masterKey.substring(0, 16) + Base64.encodeToString(AesGcmCipher.encrypt(data, masterKey), Base64.DEFAULT) + masterKey.substring(16, masterKey.length());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


}
