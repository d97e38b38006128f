/*
 * Measures and empties two cache folders: the app's internal cache directory and
 * Constants.ROOT_CACHE_PATH, both found again on each call through getCacheDirs. Clearing deletes
 * each folder's children but keeps the folders themselves. Sizing walks both trees recursively and
 * turns the byte total into a short label.
 */
package com.jalsatia.common;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * The app's caches: the internal cache folder and the app folder of Constants.ROOT_CACHE_PATH.
 */
public class DataCleanManager {

    private static File[] getCacheDirs() {
        return new File[]{JalsaTiaApplication.getInstance().getCacheDir(), new File(Constants.ROOT_CACHE_PATH)};
    }

    public static void clearAllCache() {
        for (File dir : getCacheDirs()) {
            File[] children = dir.listFiles();
            // listFiles returns null when a folder is missing or cannot be read, and such a folder
            // is skipped.
            if (children != null) {
                for (File child : children) {
                    FileUtils.deleteFileOrDir(child.getPath());
                }
            }
        }
    }

    /**
     * The size of the caches, e.g. "0K", "512K", "1.20M".
     */
    public static String getTotalCacheSize() {
        long size = 0;
        for (File dir : getCacheDirs()) {
            size += getFolderSize(dir);
        }
        double kb = size / 1024.0;
        // Below 1024 KB the kilobytes are cut to a whole number: 600,000 bytes is 585.9 KB and
        // shows as "585K". Larger totals show megabytes: 3,000,000 bytes is 2929.7 KB and shows as
        // "2.86M".
        if (kb < 1024) {
            return String.format(Locale.US, "%dK", (long) kb);
        }
        return String.format(Locale.US, "%.2fM", kb / 1024);
    }

    private static long getFolderSize(File file) {
        File[] children = file.listFiles();
        // A null listing means a plain file, or a path that is missing or unreadable; only plain
        // files add their length.
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
