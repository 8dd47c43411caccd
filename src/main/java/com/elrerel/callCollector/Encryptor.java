package com.elrerel.callCollector;

import android.util.Base64;

import com.elrerel.defaultClasses.DefaultValues;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ontsleutelt de versleutelde bestanden van de app: Base64 tekst van een AES/CBC versleuteling,
 * met de IV in de eerste 16 bytes, onder de sleutel uit DefaultValues.
 */
public class Encryptor {
    /**
     * @param data de versleutelde tekst
     * @return de ontsleutelde bytes, of een lege array als ontsleutelen mislukt
     */
    public static byte[] decryptDataStringInByteOut(String data) {
        try {
            // The decoded bytes are a 16-byte IV followed by the ciphertext. Input shorter than 16
            // bytes gives a negative length at doFinal, which throws and returns an empty array.
            byte[] encrypted = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The key must be 16, 24 or 32 bytes in UTF-8, otherwise init throws.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DefaultValues.ENCRYPTION_KEY.getBytes("UTF-8"), "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(encrypted, 0, 16)));
            return cipher.doFinal(encrypted, 16, encrypted.length - 16);
        } catch (GeneralSecurityException | IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            // An empty array is the failure value. An empty plaintext gives the same result.
            return new byte[0];
        }
    }
}
