/*
 * Generates a 16-character random key from a 62-character alphanumeric alphabet and stores it in a
 * static field, so later calls in the process return the same key.
 */
package com.fentenix.alpha.utils;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 乱数生成
 */
public class RandomKeyGenerator {
    private static String cachedKey = null;
    private static String ALPHABET = new String("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
    private static int KEY_LENGTH = 16;
    
    
    public static String getRandomKey(){
    	if(cachedKey != null){
    		return cachedKey;
    	}
        byte[] vals = ALPHABET.getBytes();
        Random random = new SecureRandom();
        int addr;
        byte mid;
        // Swaps each position with one chosen by SecureRandom, so the first 16 characters are
        // distinct.
        for(int i = 0;i < vals.length;i++){
        	addr = random.nextInt(vals.length);
        	mid = vals[i];
        	vals[i] = vals[addr];
        	vals[addr] = mid;
        }
        cachedKey = new String(vals, 0, KEY_LENGTH);
        return cachedKey;
    }
    
  
}
