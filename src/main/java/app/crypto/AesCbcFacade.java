/*
 * Static pass-through to AesCbcCipher, with the same hex format and null results on failure.
 */
package app.crypto;

public class AesCbcFacade {

    public static String encryptAes(String data, String key) {
        return AesCbcCipher.encrypt(data, key);
    }

    public static String decryptAes(String ciphertext, String key) {
        return AesCbcCipher.decrypt(ciphertext, key);
    }
}
