/*
 * Encrypts a string with an RSA public key embedded as Base64 X.509 text and returns the
 * ciphertext as Base64. encryptRsa parses the key with parsePublicKey, rebuilds a PublicKey from
 * its encoding and encrypts with PKCS#1 v1.5 padding. Parse errors reach encryptRsa unchecked
 * through rethrow.
 */
package com.qihoo.net.request.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaCrypto {
    public static String encryptRsa(String str) {
        if (!TextUtils.isEmpty(str)) {
            try {
                RSAPublicKey RSAKey = parsePublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB");
                PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(RSAKey.getEncoded()));
                Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
                cipher.init(1, pubKey);
                // PKCS#1 v1.5 padding limits the input to the key's modulus size minus 11 bytes;
                // longer text makes doFinal throw, and null is returned.
                byte[] result = cipher.doFinal(str.getBytes());
                if (result != null && result.length > 0) {
                    String base64str = new String(Base64.encode(result, 0));
                    return base64str;
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static RSAPublicKey parsePublicKey(String publicKey) {
        try {
            if (TextUtils.isEmpty(publicKey)) {
                return null;
            } else {
                byte[] encodedKey = Base64.decode(publicKey, 0);
                if (encodedKey != null && encodedKey.length > 0) {
                    X509EncodedKeySpec pubX509 = new X509EncodedKeySpec(encodedKey);
                    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                    RSAPublicKey pubKey = (RSAPublicKey)keyFactory.generatePublic(pubX509);
                    return pubKey;
                } else {
                    return null;
                }
            }
        } catch (Throwable e) {
            // Writing throw before the call tells the compiler this path ends here. rethrow itself
            // always throws and never returns, and T is inferred as unchecked, so parsePublicKey
            // declares nothing.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
