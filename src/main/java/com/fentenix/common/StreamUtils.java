/*
 * Closes an object given as a plain Object when it is an InputStream, OutputStream, Reader, Writer
 * or RandomAccessFile.
 */
package com.fentenix.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;

public class StreamUtils {
    /**
     * Returns true only when the object is one of those five types and close succeeds. Null, any
     * other type, or an IOException from close returns false without throwing.
     */
    public static boolean closeQuietly(Object closeable) {
        if (closeable == null) {
            return false;
        }
        try {
            if (closeable instanceof InputStream) {
                ((InputStream) closeable).close();
                return true;
            }
            if (closeable instanceof OutputStream) {
                ((OutputStream) closeable).close();
                return true;
            }
            if (closeable instanceof Reader) {
                ((Reader) closeable).close();
                return true;
            }
            if (closeable instanceof Writer) {
                ((Writer) closeable).close();
                return true;
            }
            if (closeable instanceof RandomAccessFile) {
                ((RandomAccessFile) closeable).close();
                return true;
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }
}
