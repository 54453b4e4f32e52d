/*
 * Encrypts and decrypts strings with DES in CBC mode, PKCS5 padding and Base64 text, and generates
 * 8-character keys. The key bytes serve as both the DES key and the CBC IV, so a randomKey value
 * works directly with both methods. Failures come back as null.
 */
package com.qihoo.net.request.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCrypto {
    /**
     * The first 8 characters of a random UUID are hex digits, for example 3f2a9c1b, which gives
     * exactly the 8 bytes that a DES key and IV need.
     */
    public static String randomKey() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    public static String encryptDes(String str, String key) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(key)) {
            byte[] contentByte = str.getBytes();
            byte[] keyByte = key.getBytes();
            if (contentByte != null && contentByte.length > 0 && keyByte != null && keyByte.length > 0) {
                try {
                    // The key must encode to exactly 8 bytes because it doubles as the IV; any
                    // other length makes init throw, and the method returns null.
                    IvParameterSpec paramSpec = new IvParameterSpec(keyByte);
                    SecretKeySpec keySpec = new SecretKeySpec(keyByte, "DES");
                    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    cipher.init(1, keySpec, paramSpec);
                    // PKCS5 padding rounds up to the next multiple of 8 bytes and adds a full
                    // block on an exact multiple: 13 bytes give 16, and 16 bytes give 24.
                    byte[] result = cipher.doFinal(contentByte);
                    if (result != null && result.length > 0) {
                        String base64str = new String(Base64.encode(result, 0));
                        return base64str;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                return null;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String decryptDes(String str, String key) {
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(key)) {
            try {
                byte[] sendDataBytes = Base64.decode(str, 0);
                if (sendDataBytes != null && sendDataBytes.length > 0) {
                    IvParameterSpec paramSpec = new IvParameterSpec(key.getBytes());
                    SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "DES");
                    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                    cipher.init(2, keySpec, paramSpec);
                    byte[] result = cipher.doFinal(sendDataBytes);
                    if (result != null && result.length > 0) {
                        return new String(result);
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
