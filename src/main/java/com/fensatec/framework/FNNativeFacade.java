/*
 * Static entry points that forward clipboard, notification, settings, vibration, store, app-exit,
 * version, deep-link and ID requests to utility classes and to the shared FNContext singleton. The
 * class keeps no state of its own beyond the logger. The three methods that build JSON or return
 * an ID wrap their work in a catch of Throwable, log it as a warning and fall back to an empty
 * string. Callers of those three therefore get "" on failure rather than null or an exception.
 */
package com.fensatec.framework;

import android.app.Activity;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;
import com.fensatec.framework.util.FNAdvertisingIdClient;
import com.fensatec.framework.util.FNClipboardUtils;
import com.fensatec.framework.util.FNNotificationUtils;
import com.fensatec.framework.util.FNSystemUtils;
import com.fensatec.framework.util.FNVibratorUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FNNativeFacade {
    private static IFNLogger logger = FNLogger.getLogger(FNNativeFacade.class);

    public static void copyTextToClipboard(String text) {
        FNClipboardUtils.copyTextToClipboard(text);
    }

    public static String getTextFromClipboard() {
        return FNClipboardUtils.getTextFromClipboard();
    }

    public static boolean isNotificationsEnabled() {
        return FNNotificationUtils.isNotificationsEnabled();
    }

    public static void openAppSettings() {
        FNSystemUtils.openAppSettings();
    }

    public static boolean isAppInstalled(String bundleId) {
        return FNSystemUtils.isAppInstalled(bundleId);
    }

    public static void vibrate(int milliseconds, int amplitude) {
        FNVibratorUtils.vibrate(milliseconds, amplitude);
    }

    /**
     * Pattern, amplitudes and repeat are passed through unchanged, and no length or index check is
     * made here.
     */
    public static void vibrate(long[] pattern, int[] amplitudes, int repeat) {
        FNVibratorUtils.vibrate(pattern, amplitudes, repeat);
    }

    public static void gotoPlayStore() {
        FNSystemUtils.gotoPlayStore();
    }

    public static void terminateApp() {
        FNSystemUtils.terminateApp();
    }

    public static int getAndroidVersion() {
        return FNSystemUtils.getAndroidSDKInt();
    }

    public static String getDeepLinkURL() {
        // This is null without a Unity activity or when its intent carries no data URI.
        Activity unityActivity = FNContext.getInstance().getUnityActivity();
        return unityActivity != null ? unityActivity.getIntent().getDataString() : null;
    }

    public static String getHardwareInfo() {
        try {
            Map<String, Object> info = FNSystemUtils.getHardwareInfo();
            // A null map falls through to the same empty-string return as an exception, so callers
            // cannot tell the two cases apart.
            if (info != null) {
                return new JSONObject(info).toString();
            }
        } catch (Throwable t) {
            logger.warn(t);
        }
        return "";
    }

    public static String getAdvertisingIdInfo() {
        try {
            FNAdvertisingIdClient.AdInfo adInfo = FNAdvertisingIdClient.getAdvertisingIdInfo();
            if(adInfo != null) {
                // The JSON carries exactly two keys, for example
                // {"id":"abc","isLimitAdTrackingEnabled":false}.
                Map<String, Object> data = new HashMap<>();
                data.put("id", adInfo.getId());
                data.put("isLimitAdTrackingEnabled", adInfo.isLimitAdTrackingEnabled());
                return new JSONObject(data).toString();
            }
        } catch (Throwable t) {
            logger.warn(t);
        }
        return "";
    }

    /**
     * This does the same lookup as getAdvertisingIdInfo but returns only the id string and drops
     * the limit-tracking flag.
     */
    public static String getAdvertisingId() {
        try {
            FNAdvertisingIdClient.AdInfo info = FNAdvertisingIdClient.getAdvertisingIdInfo();
            if (info != null) {
                return info.getId();
            }
        } catch (Throwable t) {
            logger.warn(t);
        }
        return "";
    }

    public static String getAdjustId() {
        return FNSystemUtils.getAdjustId();
    }
}
