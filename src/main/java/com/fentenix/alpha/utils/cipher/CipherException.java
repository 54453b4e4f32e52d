package com.fentenix.alpha.utils.cipher;

/**
 * The pay-server cipher could not take its key or could not encrypt or decrypt a message.
 */
public class CipherException extends RuntimeException {

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
