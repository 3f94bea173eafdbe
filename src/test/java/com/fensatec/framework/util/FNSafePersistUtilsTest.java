/*
 * Checks the persistent key-value store behind FNSafePersistUtils. Values are written in the
 * background to SharedPreferences and to .fn_store files, and are read back after a simulated
 * restart. When both SharedPreferences and the file hold data, SharedPreferences wins.
 */
package com.fensatec.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitenex.mergesecret.AppRunner;
import com.mitenex.mergesecret.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppRunner.class)
public class FNSafePersistUtilsTest {
    private MainActivity activity;
    private SharedPreferences preferences;
    private File storeFile;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The preferences file and the key that holds the JSON share the name ___fn_store___.
        preferences = activity.getSharedPreferences("___fn_store___", Context.MODE_PRIVATE);
        storeFile = new File(activity.getFilesDir(), ".fn_store");
    }

    /**
     * Polls up to 200 times, 10 ms apart, for about two seconds. It then asserts once more so that
     * a timeout fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static void restart() throws Exception {
        // Clearing the static cache makes the next call load from storage, as it would after a
        // restart.
        AppRunner.setStatic(FNSafePersistUtils.class.getClassLoader(), FNSafePersistUtils.class.getName(), "cache", null);
    }

    @Test
    public void valueSurvivesARestart() throws Exception {
        FNSafePersistUtils.setString("level", "7");
        // Writes happen in the background, so the test waits for the preferences before
        // restarting.
        await(() -> preferences.contains("___fn_store___"));
        restart();
        assertTrue(FNSafePersistUtils.hasKey("level"));
        assertEquals("7", FNSafePersistUtils.getString("level"));
    }

    @Test
    public void storeFileIsReadOnlyWhenSharedPreferencesHasNothing() throws Exception {
        Files.write(storeFile.toPath(), "{\"coins\":\"250\"}".getBytes(StandardCharsets.UTF_8));
        // With both present, the preferences' value 1 is read, not the file's 250.
        preferences.edit().putString("___fn_store___", "{\"coins\":\"1\"}").commit();
        assertEquals("1", FNSafePersistUtils.getString("coins"));

        // Once the preferences are emptied and the cache is dropped, the file is read.
        preferences.edit().clear().commit();
        restart();
        assertEquals("250", FNSafePersistUtils.getString("coins"));
    }

    @Test
    public void firstSyncCreatesTheStoreFiles() throws Exception {
        // A further copy of the JSON is kept in the no-backup directory.
        File lastCopy = new File(activity.getNoBackupFilesDir(), ".fn_store");
        FNSafePersistUtils.setString("coins", "300");
        await(() -> lastCopy.exists() && read(lastCopy).equals("{\"coins\":\"300\"}"));
        assertEquals("{\"coins\":\"300\"}", read(storeFile));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void existingStoreFileIsRewritten() throws Exception {
        Files.write(storeFile.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        FNSafePersistUtils.setString("coins", "300");
        await(() -> new String(Files.readAllBytes(storeFile.toPath()), StandardCharsets.UTF_8)
                .equals("{\"coins\":\"300\"}"));
    }
}
