/*
 * Keeps a string-to-string store in memory and mirrors it to several places, so it can be
 * recovered from any one of them. The first read or write loads the map once, from
 * SharedPreferences or, if that has no entry, from the first non-empty copy of the store file in
 * the app's directories. Reads are served from memory. Each setString updates the map and queues a
 * background job on FNContext's executor, which writes the whole map as JSON to SharedPreferences
 * and to every directory. FNContext must supply both the application context and the Unity
 * activity.
 */
package com.fensatec.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class FNSafePersistUtils {
    /**
     * Used both as the SharedPreferences file name and as the single key that holds the JSON text.
     */
    private static final String PRIVATE_STORE_NAME = "___fn_store___";
    /**
     * Name of the file copy written into each directory returned by getWritablePaths.
     */
    private static final String PRIVATE_STORE_FILE_NAME = ".fn_store";
    private static IFNLogger logger = FNLogger.getLogger(FNSafePersistUtils.class);
    /**
     * Null until first access; volatile so that the double-checked load in getCache publishes the
     * fully loaded map.
     */
    private static volatile Map<String, String> cache;

    public static boolean hasKey(String key) {
        Map<String, String> dataMap = getCache();
        return dataMap.containsKey(key);
    }

    /**
     * Returns null for an absent key; the first call to any accessor blocks while the store is
     * loaded.
     */
    public static String getString(String key) {
        Map<String, String> dataMap = getCache();
        return dataMap.get(key);
    }

    /**
     * The map is updated at once, so reads see the new value before it is persisted; the write to
     * storage happens later on the executor thread.
     */
    public static void setString(String key, String value) {
        Map<String, String> dataMap = getCache();
        dataMap.put(key, value);
        FNContext.getInstance().getExecutorService().submit(syncRunnable);
    }

    private static Map<String, String> getCache() {
        if (cache == null) {
            synchronized (FNSafePersistUtils.class) {
                if (cache == null) {
                    // A ConcurrentHashMap lets setString and the background sync use the map
                    // together. It rejects null keys and values, so setString with a null throws
                    // NullPointerException. The map is published only once loaded, so no thread
                    // sees it empty or half filled.
                    Map<String, String> map = new ConcurrentHashMap<>();
                    initializeCache(map);
                    cache = map;
                }
            }
        }
        return cache;
    }

    /**
     * Copies each top-level JSON member into map as a string and returns whether stored text was
     * found. A parse error is logged and keeps only the members copied before it; with no stored
     * text the map stays empty.
     */
    private static boolean initializeCache(Map<String, String> map) {
        try {
            String rawData = readRaw();
            if (FNStringUtils.isNotNullOrEmpty(rawData)) {
                JSONObject json = new JSONObject(rawData);
                Iterator<String> it = json.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = json.getString(key);
                    map.put(key, value);
                }
                return true;
            }
        } catch (Throwable ex) {
            logger.debug(ex);
        }
        return false;
    }

    /**
     * Writes to SharedPreferences first, with a synchronous commit, then to each directory; a
     * failing target is logged and the others are still written.
     */
    private static void syncToEveryWhere(String stringValue) {
        try {
            SharedPreferences sharedPreferences = FNContext.getInstance().getApplicationContext().
                    getSharedPreferences(PRIVATE_STORE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PRIVATE_STORE_NAME, stringValue);
            editor.commit();
            logger.debug("write to SharedPreferences done");
        } catch (Throwable ex) {
            logger.debug("write to SharedPreferences failed, " + ex.getMessage());
        }

        List<String> dirPaths = getWritablePaths();
        for (int i = 0; i < dirPaths.size(); ++i) {
            String dirPath = dirPaths.get(i);
            if (writeToDir(dirPath, stringValue)) {
                logger.debug("write " + dirPath + " done");
            }
        }
    }

    private static String readRaw() {
        SharedPreferences sharedPreferences = FNContext.getInstance().getApplicationContext().
                getSharedPreferences(PRIVATE_STORE_NAME, Context.MODE_PRIVATE);
        // SharedPreferences wins whenever its key exists; the files are read only when it is
        // absent, in the order getWritablePaths lists them.
        if (sharedPreferences.contains(PRIVATE_STORE_NAME)) {
            return sharedPreferences.getString(PRIVATE_STORE_NAME, null);
        }

        List<String> dirPaths = getWritablePaths();
        for (int i = 0; i < dirPaths.size(); ++i) {
            String dirPath = dirPaths.get(i);
            String dirData = tryReadFromDir(dirPath);
            if (FNStringUtils.isNotNullOrEmpty(dirData)) {
                logger.debug("read from dir " + dirPath);
                return dirData;
            }
        }

        // Null means no copy was found, which leaves the cache empty.
        return null;
    }

    private static boolean writeToDir(String dirPath, String stringValue) {
        File targetFile = new File(dirPath, PRIVATE_STORE_FILE_NAME);
        // A missing file is created; an existing one is overwritten only when writable.
        if (!targetFile.exists() || targetFile.canWrite()) {
            try (FileOutputStream fos = new FileOutputStream(targetFile);
                    OutputStreamWriter osw = new OutputStreamWriter(fos);
                    BufferedWriter bw = new BufferedWriter(osw)) {
                bw.write(stringValue);
                return true;
            } catch (Throwable ex) {
                logger.debug("write to " + dirPath + " failed, " + ex.getMessage());
            }
        }

        return false;
    }

    /**
     * Returns the file's text with a newline after every line, or the empty string when the file
     * is missing, unreadable or fails to read; readRaw treats empty as no data.
     */
    private static String tryReadFromDir(String dirPath) {
        File targetFile = new File(dirPath, PRIVATE_STORE_FILE_NAME);
        if (targetFile.exists()) {
            if (targetFile.canRead()) {
                try (FileInputStream fin = new FileInputStream(targetFile);
                        InputStreamReader isr = new InputStreamReader(fin, StandardCharsets.UTF_8);
                        BufferedReader br = new BufferedReader(isr)) {
                    StringBuilder sb = new StringBuilder();
                    String line = br.readLine();
                    while (line != null) {
                        sb.append(line);
                        sb.append('\n');
                        line = br.readLine();
                    }

                    return sb.toString();
                } catch (Throwable ex) {
                    logger.debug("write to dir failed, " + ex.getMessage() + " " + dirPath);
                }
            }
        }

        return "";
    }

    /**
     * Order: internal files, internal cache, external files and external cache only while external
     * storage is mounted writable, then no-backup files. readRaw takes the first non-empty copy in
     * this same order.
     */
    private static List<String> getWritablePaths() {
        Context context = FNContext.getInstance().getUnityActivity();
        List<String> result = new ArrayList<>();

        result.add(context.getFilesDir().getAbsolutePath());
        result.add(context.getCacheDir().getAbsolutePath());

        if (isExternalStorageWritable()) {
            result.add(context.getExternalFilesDir(null).getAbsolutePath());
            result.add(context.getExternalCacheDir().getAbsolutePath());
        }

        result.add(context.getNoBackupFilesDir().getAbsolutePath());

        return result;
    }

    private static boolean isExternalStorageWritable() {
        // MEDIA_MOUNTED_READ_ONLY and every other state count as not writable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    /**
     * Each run writes the whole cache. A run that comes while another writes waits for it rather
     * than returning, as that one may have read the cache before the newest value was set.
     */
    private static Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            // Locks on this single Runnable instance, so runs on an executor with several threads
            // still write one at a time.
            synchronized (this) {
                if (cache != null) {
                    try {
                        // JSONObject copies the entries as they are at this moment; a setString
                        // that arrives during the write has its own queued run, which writes it.
                        JSONObject json = new JSONObject(cache);
                        syncToEveryWhere(json.toString());
                    } catch (Throwable ex) {
                        logger.debug(ex);
                    }
                }
            }
        }
    };
}
