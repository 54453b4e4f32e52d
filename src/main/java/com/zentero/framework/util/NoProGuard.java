package com.zentero.framework.util;

/** Marks a class whose names must survive obfuscation (objects handed to page JavaScript). */
public interface NoProGuard {
}
