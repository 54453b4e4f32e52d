package com.fentenix.alpha.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA signatures (PKCS#1 v1.5 with SHA-1) over UTF-8 text; keys and signatures in Base64.
 */
public class RSAHelper {
    private static final String ALGORITHM = "SHA1withRSA";

    /** Signs data with a PKCS#8 private key. */
    public static String signForPKCS1(String data, String privateKey) throws Exception {
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64Util.decode(privateKey))));
        signature.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Whether sign is data's signature by the X.509 public key. */
    public static boolean verify(String data, String publicKey, String sign) throws Exception {
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64Util.decode(publicKey))));
        signature.update(data.getBytes("UTF-8"));
        return signature.verify(Base64Util.decode(sign));
    }
}
