package com.fentenix.alpha.utils.cipher;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the server's public key, PKCS#1 padding, block by block: encrypt makes what only the
 * server's private key opens; decrypt opens what the server made with its private key.
 */
public class RsaCipher {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /** Bytes that PKCS#1 v1.5 padding takes from each block. */
    private static final int PADDING = 11;

    private final RSAPublicKey publicKey;
    private final int blockSize;

    /**
     * @param version the caller's number for this key; the messages carry no key number, so the
     *                cipher doesn't use it
     * @param x509PublicKey the server's public key, X.509 encoded
     */
    public RsaCipher(int version, byte[] x509PublicKey) {
        try {
            publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(x509PublicKey));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CipherException("bad public key", e);
        }
        blockSize = (publicKey.getModulus().bitLength() + 7) / 8;
    }

    public byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data, blockSize - PADDING);
    }

    public byte[] decrypt(byte[] data) {
        return run(Cipher.DECRYPT_MODE, data, blockSize);
    }

    private byte[] run(int mode, byte[] data, int chunk) {
        if (data == null || data.length == 0) {
            throw new CipherException("nothing to " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt"), null);
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, publicKey);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += chunk) {
                byte[] block = cipher.doFinal(data, i, Math.min(chunk, data.length - i));
                out.write(block, 0, block.length);
            }
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new CipherException(e.getMessage(), e);
        }
    }
}
