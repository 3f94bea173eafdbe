/*
 * Wraps small system tasks for the game: opening this app's settings or store page, checking for
 * an installed package, ending the process, and reading the SDK level, hardware facts and the
 * Adjust id. Every task that needs a Context takes the current Unity activity from FNContext, so
 * these calls expect an activity to be running.
 */
package com.fensatec.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.util.HashMap;
import java.util.Map;

public class FNSystemUtils {
    private static IFNLogger logger = FNLogger.getLogger(FNSystemUtils.class);

    public static void openAppSettings() {
        Activity unityActivity = FNContext.getInstance().getUnityActivity();
        // Uri.fromParts gives "package:" followed by the package name, which is the form the
        // details-settings screen reads.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", unityActivity.getPackageName(), null));
        unityActivity.startActivity(intent);
    }

    public static boolean isAppInstalled(String bundleId) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that becomes
            // false. Flags 0 asks for no extra details.
            FNContext.getInstance().getUnityActivity().getPackageManager().getPackageInfo(bundleId, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store app's page of this package; without a store app, the store's web page.
     */
    public static void gotoPlayStore() {
        Activity unityActivity = FNContext.getInstance().getUnityActivity();
        String packageName = unityActivity.getPackageName();
        try {
            unityActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            logger.debug("no store app, opening the web page");
            unityActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void terminateApp() {
        FNContext.getInstance().getUnityActivity().finish();
        // Kills this process right after asking the activity to finish, so code after this call
        // does not run.
        Process.killProcess(Process.myPid());
    }

    public static int getAndroidSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static Map<String, Object> getHardwareInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("device", Build.DEVICE);
        // The values mix types: the four names are strings, cpuCores is an Integer, and
        // totalMemory is a Long in bytes.
        info.put("cpuCores", Runtime.getRuntime().availableProcessors());
        ActivityManager activityManager = (ActivityManager) FNContext.getInstance().getUnityActivity()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        info.put("totalMemory", memoryInfo.totalMem);
        return info;
    }

    /**
     * The Adjust SDK ships with the game, not with the framework, so it is reached by reflection.
     * Its absence or a null adid gives "".
     */
    public static String getAdjustId() {
        try {
            // invoke(null) calls the static getAdid. A missing class or method, a failing call, or
            // a non-String result all end in the catch and are logged as a warning.
            Object adid = Class.forName("com.adjust.sdk.Adjust").getMethod("getAdid").invoke(null);
            if (adid != null) {
                return (String) adid;
            }
        } catch (Throwable t) {
            logger.warn(t);
        }
        return "";
    }
}
