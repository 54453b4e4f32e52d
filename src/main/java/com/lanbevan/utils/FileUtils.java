/*
 * Static file helpers built on java.io and StatFs: name slicing, space checks, existence, create,
 * delete, read, write, copy, byte-range reads, MD5 checks and running chmod. Failures are mostly
 * reported through a false or null result, with IOExceptions printed instead of thrown. Several
 * methods build on each other: writeFile creates missing files through createFile and
 * createParentDirs, hasWritableSpace and hasEnoughSpace go through getAvailableSpace, which first
 * walks up to an existing directory, and deleteDirectory recurses and uses deleteFile for plain
 * files.
 */
package com.lanbevan.utils;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;

public class FileUtils {
    /**
     * Strips the last extension and then the directory part, e.g. a/b/c.apk gives c; a slash at
     * index 0 is kept, so /c.apk gives /c, and a path with no dot after index 0 comes back
     * unchanged, directories included.
     */
    public static String getFileNameWithoutExt(String filePath) {
        String fileName = filePath;
        int len = fileName.lastIndexOf(".");
        if (len > 0) {
            fileName = fileName.substring(0, len);
            len = fileName.lastIndexOf("/");
            if (len > 0) {
                fileName = fileName.substring(len + 1);
            }
        }
        return fileName;
    }

    /**
     * Replaces everything from the last dot, so destExt must carry its own dot, e.g. a.zip with
     * .apk gives a.apk; a name with no dot, or only a leading dot, gives an empty string.
     */
    public static String replaceExtension(String filePath, String destExt) {
        String fileName = filePath;
        int len = fileName.lastIndexOf(".");
        if (len > 0) {
            fileName = fileName.substring(0, len);
        } else {
            return "";
        }
        fileName += destExt;
        return fileName;
    }

    /**
     * Walks up the parent chain until it finds an existing directory; gives null when the input is
     * null or no ancestor exists.
     */
    public static File findExistingDirectory(File file) {
        File existingDir = file;
        if (existingDir != null) {
            do {
                if (existingDir == null || (existingDir.isDirectory() && existingDir.exists())) {
                    return existingDir;
                }
                existingDir = existingDir.getParentFile();
            } while (existingDir != null);
        }
        return existingDir;
    }

    /**
     * Measures space on the nearest existing ancestor directory; a null path gives 0.
     */
    public static long getAvailableSpace(File path) {
        long availExtSdcardSize = 0;
        if (path == null) {
            return 0;
        }
        path = findExistingDirectory(path);
        if (path.exists()) {
            // With 100 free blocks of 4096 bytes the result is 96 * 4096 = 393216; fewer than 4
            // free blocks give a negative value.
            StatFs fs = new StatFs(path.getPath());
            // keep 4 blocks in reserve
            availExtSdcardSize = (fs.getAvailableBlocks() - 4L) * fs.getBlockSize();
            return availExtSdcardSize;
        }
        return availExtSdcardSize;
    }

    /**
     * The comparison is strict, so exactly size bytes free counts as not enough.
     */
    public static boolean hasEnoughSpace(File path, long size) {
        if (getAvailableSpace(path) > size) {
            return true;
        }
        return false;
    }

    public static boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        return new File(filePath).exists();
    }

    /**
     * File.length gives 0 for a missing file, so missing and empty files look the same here.
     */
    public static long getFileLength(String fileName) {
        if (fileName == null) {
            return 0;
        }
        return new File(fileName).length();
    }

    /**
     * Only regular files are deleted; a directory path returns false.
     */
    public static boolean deleteFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        boolean flag = false;
        if (fileName == null || fileName.length() == 0) {
            return false;
        }
        File file = new File(fileName);
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * Deletes children depth-first and stops at the first failure, leaving the remaining entries
     * in place and returning false; the directory itself is removed only after every child went.
     */
    public static boolean deleteDirectory(String dir) {
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // listFiles gives null when the directory cannot be listed, which counts as failure.
        File[] files = dirFile.listFiles();
        if (files == null) {
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        return dirFile.delete();
    }

    public static boolean writeFile(File file, String content) {
        return writeFile(file, content, false);
    }

    /**
     * Creates the file and its parents when missing, then copies the string through an 8 KB char
     * buffer; with isAppend true the text goes after existing content. Success means the number of
     * chars written equals content.length().
     */
    public static boolean writeFile(File file, String content, boolean isAppend) {
        boolean result = false;
        int writelen = 0;
        BufferedWriter fw = null;
        BufferedReader in = null;
        try {
            int len;
            if (!file.exists()) {
                createFile(file);
            }
            if (file.exists()) {
                in = new BufferedReader(new StringReader(content));
                fw = new BufferedWriter(new FileWriter(file, isAppend));
                char[] buffer = new char[8192];
                while (true) {
                    len = in.read(buffer, 0, 8192);
                    if (len == -1) {
                        break;
                    }
                    fw.write(buffer, 0, len);
                    writelen += len;
                }
                fw.flush();
            }
            // If the file still does not exist after createFile, nothing is written and writelen
            // stays 0, so only empty content counts as success.
            result = content.length() == writelen;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns true for a file that already exists, and false when the parents cannot be made or
     * createNewFile fails or returns false.
     */
    public static boolean createFile(File file) {
        if (!createParentDirs(file)) {
            return false;
        }
        if (file.exists()) {
            return true;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true without further checks when the file or its parent exists; mkdirs creates the
     * whole missing chain.
     */
    public static boolean createParentDirs(File file) {
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent.exists()) {
            return true;
        }
        return parent.mkdirs();
    }

    /**
     * Runs the chmod shell command on the absolute path with mode as text such as 755, and returns
     * true once the process starts, without waiting for it or reading its exit code.
     */
    public static boolean chmod(File file, String mode) {
        boolean flag = false;
        try {
            if (file == null || !file.exists()) {
                return false;
            }
            String str = "chmod " + mode + " " + file.getAbsolutePath();
            Runtime runtime = Runtime.getRuntime();

            runtime.exec(str);
            flag = true;
            return flag;
        } catch (Exception e) {
            return flag;
        }
    }

    /**
     * Returns true when the path already exists, even if it is a regular file.
     */
    public static boolean mkdirs(String destDirectiory) {
        if (TextUtils.isEmpty(destDirectiory)) {
            return false;
        }
        File file = new File(destDirectiory);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * Seeks to start and reads one byte at a time; the loop counts bytes read from start and stops
     * after end of them or at end of file, e.g. start 10 and end 20 reads up to 20 bytes beginning
     * at offset 10. Gives null when the range check fails or reading throws.
     */
    public static byte[] readBytes(File file, long start, long end) {
        byte[] bytes = null;
        if (file.exists() && start >= 0 && end > start && start < file.length()) {
            RandomAccessFile randomAccessFile = null;
            ByteArrayOutputStream baos = null;
            try {
                randomAccessFile = new RandomAccessFile(file, "r");
                randomAccessFile.seek(start);
                baos = new ByteArrayOutputStream();
                int b;
                for (long count = 0; (b = randomAccessFile.read()) != -1 && count < end; count++) {
                    baos.write(b);
                }
                baos.flush();
                bytes = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                    if (baos != null) {
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Compares hex digests case-insensitively; an empty expected hash or an empty computed one is
     * always a mismatch.
     */
    public static boolean checkHash(String file, String hash) {
        String compareHash = Md5Utils.fileMd5(file);
        if (TextUtils.isEmpty(hash) || TextUtils.isEmpty(compareHash) || hash.compareToIgnoreCase(compareHash) != 0) {
            return false;
        }
        return true;
    }

    public static String readFile(File file) {
        return readFile(file, null);
    }

    /**
     * A null charset uses the platform default encoding; gives null when the file is missing or
     * reading fails, otherwise the whole content as one string.
     */
    public static String readFile(File file, String charset) {
        String result = null;
        if (file.exists()) {
            InputStreamReader isr = null;
            BufferedReader br = null;
            BufferedWriter bw = null;
            StringWriter sw = new StringWriter();
            try {
                int len;
                if (charset == null) {
                    isr = new InputStreamReader(new FileInputStream(file));
                } else {
                    isr = new InputStreamReader(new FileInputStream(file), charset);
                }
                br = new BufferedReader(isr);
                bw = new BufferedWriter(sw);
                char[] buffer = new char[8192];
                while (true) {
                    len = br.read(buffer, 0, 8192);
                    if (len == -1) {
                        break;
                    }
                    bw.write(buffer, 0, len);
                }
                bw.flush();
                result = sw.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                    if (isr != null) {
                        isr.close();
                    }
                    sw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * flag becomes true only through the mkdirs call for the target's parent, so when the target
     * already exists, or its canonical path has no separator, the method returns false without
     * copying.
     */
    public static boolean copyFile(File source, File file) {
        boolean flag = false;
        String path = "";
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!file.exists() && path.lastIndexOf(File.separator) >= 0) {
            flag = mkdirs(path.substring(0, path.lastIndexOf(File.separator)));
        }
        if (!flag) {
            return false;
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            int len;
            bis = new BufferedInputStream(new FileInputStream(source), 8192);
            bos = new BufferedOutputStream(new FileOutputStream(file), 8192);
            byte[] buffer = new byte[8192];
            while (true) {
                len = bis.read(buffer, 0, 8192);
                if (len == -1) {
                    break;
                }
                bos.write(buffer, 0, len);
            }
            bos.flush();
            // Success is judged only by equal source and target lengths after the flush.
            flag = source.length() == file.length();
        } catch (IOException e) {
            e.printStackTrace();
            flag = false;
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Requires dir to exist, be writable and accept a write to a probe file, then defers to
     * hasEnoughSpace; any IOException gives false.
     */
    public static boolean hasWritableSpace(String dir, long size) {
        File file = null;
        FileWriter fw = null;
        try {
            File f = new File(dir);
            if (!f.exists() || !f.canWrite()) {
                return false;
            }
            // write a probe file to make sure the directory is writable
            file = new File(f, "temp.tmp~");
            fw = new FileWriter(file);
            fw.write("abc");
            return hasEnoughSpace(f, size);
        } catch (IOException e) {
            return false;
        } finally {
            // The writer is closed before the delete attempts so the probe file is no longer held
            // open.
            if (fw != null) {
                try {
                    fw.close();
                } catch (Throwable e) {
                    if (LogUtils.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            if (file != null) {
                try {
                    // Up to four delete attempts, sleeping 100 ms after each failure; the loop
                    // ends as soon as the file is gone.
                    int i = 0;
                    // retry deleting the probe file a few times
                    while (file.exists() && i++ < 4 && !file.delete() && file.exists()) {
                        try {
                            Thread.sleep(100);
                        } catch (Throwable e) {
                            if (LogUtils.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Throwable e) {
                    if (LogUtils.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
