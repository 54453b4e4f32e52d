package com.lanbevan.utils.crypto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Recovers what the server encrypted with its private key, using its public key.
 */
public class RsaCipher {

    private PublicKey publicKey;

    /**
     * @param key X.509 public key in Base64; whitespace in it is skipped
     */
    public void setPublicKey(String key) {
        try {
            // A key that does not decode leaves publicKey null, and decrypt then returns null.
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        } catch (Exception e) {
            publicKey = null;
        }
    }

    /**
     * @return the plain text, or null when the key or the data is bad
     */
    public String decrypt(String data) {
        try {
            // A single block only. With a 2048-bit key, data is 256 bytes and the text at most
            // 245; longer input fails and gives null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
