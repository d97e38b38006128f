/*
 * Caches JSON response bodies in files named by the MD5 of their URL under FILE_CACHE_PATH.
 * saveJson writes a body and getJson reads it back, skipping stale files when a network is
 * available. clearJson deletes the whole cache, along with two preference caches, once more than
 * 20 days have passed since the last clear. clearOldJson removes the older cache locations.
 */
package com.jalsatia.network;

import android.os.Environment;
import android.text.TextUtils;

import com.jalsatia.JalsaTiaApplication;
import com.jalsatia.helper.CachePageCountPreferenceHelper;
import com.jalsatia.helper.CachePreferenceHelper;
import com.jalsatia.helper.SettingPreferenceHelper;
import com.jalsatia.utils.AndroidUtils;
import com.jalsatia.utils.Constants;
import com.jalsatia.utils.FileUtils;
import com.jalsatia.utils.IOUtils;
import com.jalsatia.utils.UnitUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class JsonFileCache {
    /**
     * Older cache location on external storage, deleted by clearOldJson.
     */
    private static final String FILE_CACHE_PATH_OLD = Environment.getExternalStorageDirectory().getPath()
            + "/jalsatia/json";
    private static final String FILE_CACHE_PATH = Constants.TEAM_CACHE_JSON;

    public static void clearOldJson() {
        // When both paths match, deleting the old one would wipe the current cache, so nothing is
        // removed.
        if (FILE_CACHE_PATH.equals(FILE_CACHE_PATH_OLD)) {
            return;
        }
        FileUtils.deleteFileOrDir(FILE_CACHE_PATH_OLD);
        try {
            // getExternalCacheDir returns null when shared storage is unavailable; the resulting
            // exception is caught and only printed.
            FileUtils.deleteFileOrDir(JalsaTiaApplication.getInstance().getExternalCacheDir().toString() +
                    "/json");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearJson() {
        long currentTime = System.currentTimeMillis();
        // 20 days is 1,728,000,000 ms, which still fits in an int.
        if (currentTime - SettingPreferenceHelper.getLastClearCacheTime() > 20 * 24 * 60 * 60 * 1000) {
            FileUtils.deleteFileOrDir(FILE_CACHE_PATH);
            //清理两个已缓存数据的缓存
            CachePreferenceHelper.clearData();
            CachePageCountPreferenceHelper.clearData();
            // The clear time is stamped only after the files and both preference caches are gone.
            SettingPreferenceHelper.setLastClearCacheTime();
        }
    }

    public static void saveJson(String url, String json) {
        // A null body is skipped, while an empty string is still written as an empty file.
        if (TextUtils.isEmpty(url) || json == null) {
            return;
        }
        // getFile creates the file when it is missing.
        File file = getFile(url);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Encoded with the platform default charset, the same one getJson's
            // ByteArrayOutputStream.toString uses to decode.
            byte[] buff = json.getBytes();
            fos.write(buff);
        } catch (FileNotFoundException ignore) {
        } catch (IOException ignore) {
            // On a write failure the stream is closed and the partial file is deleted, so getJson
            // cannot return truncated data. Nulling fos keeps finally from closing it again.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignoreClose) {
                }
                fos = null;
            }
            file.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignore) {
                    file.delete();
                }
            }
        }
    }

    public static String getJson(String url) {
        String json = null;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Looked up without creating it, so an uncached URL is reported as a miss.
        File file = new File(FILE_CACHE_PATH, UnitUtils.getMD5String(url));
        if (!file.exists()) {
            return null;
        }

        // with a network connection, only cached files younger than one day are used
        if (AndroidUtils.getNetworkType() != 0 &&
                (System.currentTimeMillis() - file.lastModified()) >= (24L * 60L * 60L * 1000L)) {
            // Example: a file written 25 hours ago is a miss when getNetworkType is non-zero, but
            // is returned when it is 0.
            return null;
        }
        FileInputStream fis = null;
        ByteArrayOutputStream bar = null;
        try {
            fis = new FileInputStream(file);
            bar = new ByteArrayOutputStream();
            IOUtils.copyStream(fis, bar);
            // A read failure leaves json null, so the caller sees a cache miss.
            json = bar.toString();
        } catch (IOException ignore) {
        } finally {
            IOUtils.close(fis);
            IOUtils.close(bar);
        }

        return json;
    }

    /**
     * Maps a URL to its cache file, creating the file if it does not exist yet.
     */
    private static File getFile(String url) {
        String fileName = UnitUtils.getMD5String(url);
        File file = new File(FILE_CACHE_PATH, fileName);
        if (!file.exists()) {
            FileUtils.createFile(file);
        }
        return file;
    }
}
