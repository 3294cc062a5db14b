/*
 * Thin static helpers over java.io.File and the external storage root.
 */
package com.soldaria.video.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {
    public static String getSDRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean checkFilePathExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns false for a directory or a missing path as well as for a failed delete, because
     * isFile() is checked first.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }
}
