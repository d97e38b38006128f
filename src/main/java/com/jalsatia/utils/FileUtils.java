/*
 * Helpers to create files, delete trees and make folders on local storage. None of them reports
 * failure, which shows only as a printed stack trace or an absent file.
 */
package com.jalsatia.utils;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /**
     * Creates the file, with its parent folders.
     */
    public static void createFile(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void deleteFileOrDir(String path) {
        deleteFile(new File(path));
    }

    /**
     * Deletes depth first, children before their folder, since a non-empty folder cannot be
     * deleted. For a plain file, listFiles returns null and only the file itself is removed.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void mkdirs(String path) {
        new File(path).mkdirs();
    }
}
