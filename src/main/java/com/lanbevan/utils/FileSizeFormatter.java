/*
 * Turns a byte count into short text with a B, KB, M or G suffix.
 */
package com.lanbevan.utils;

import android.annotation.SuppressLint;

public class FileSizeFormatter {
    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long fileSize) {
        // Up to 1024 prints raw bytes; up to 10240 prints whole KB by integer division, e.g. 5000
        // gives 4KB.
        if (fileSize <= 1024) {
            return fileSize + "B";
        }
        if (fileSize <= 10240) {
            return (fileSize / 1024) + "KB";
        }
        // Larger values become megabytes, switching to gigabytes above 900 MB, e.g. 2097152 gives
        // 2.00M.
        float size = (1.0f * fileSize) / (1024 * 1024);
        String sizeDesc = "M";
        if (size > 900) {
            sizeDesc = "G";
            size /= 1024;
        }
        String result;
        // All four branches use the same two-decimal pattern with the default locale, so the
        // decimal separator follows the device locale.
        if (size < 1)
            result = String.format("%.2f", size);
        else if (size < 10)
            result = String.format("%.2f", size);
        else if (size < 100)
            result = String.format("%.2f", size);
        else
            result = String.format("%.2f", size);
        result = result + sizeDesc;
        return result;
    }
}
