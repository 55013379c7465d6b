/*
 * Encrypts and decrypts UTF-8 text with AES in ECB mode. The key string's UTF-8 bytes are the raw
 * key, so they must be 16, 24 or 32 bytes long. encrypt passes any cipher error on to the caller.
 * decrypt catches it, logs a warning and returns null.
 */
package com.brivitra.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES (ECB, PKCS5 padding) with a 16-character key; cipher text is Base64.
 */
public class AESUtils {

    private static final Logger log = LoggerFactory.getLogger(AESUtils.class);

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Returns null when the text cannot be decrypted with the key.
     */
    public static String decrypt(String cipherText, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            // Base64 decoding runs before the cipher, so malformed Base64 also ends in the catch
            // and gives null.
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            log.warn("AES decrypt failed: {}", e.getMessage());
            return null;
        }
    }
}
