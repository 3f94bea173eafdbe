/*
 * Reports whether the app may post notifications, choosing the check by platform level and
 * reaching hidden framework members through reflection. From API 26 it asks the
 * NotificationManager's internal service, obtained through getService, via
 * areNotificationsEnabledForPackage; below that it asks AppOpsManager.checkOpNoThrow about the
 * post-notification operation. Any failure in either path is logged and reported as disabled.
 */
package com.fensatec.framework.util;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FNNotificationUtils {
    private static IFNLogger logger = FNLogger.getLogger(FNNotificationUtils.class);

    /**
     * Names of hidden AppOpsManager members, looked up by reflection below.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    public static boolean isNotificationsEnabled() {
        Activity unityActivity = FNContext.getInstance().getUnityActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isNotificationsEnabledV26(unityActivity);
        } else {
            return isNotificationsEnabled(unityActivity);
        }
    }

    private static boolean isNotificationsEnabled(Context context) {
        logger.debug("isNotificationsEnabled");
        boolean ret = false;

        try {
            Class<?> clazz = Class.forName("android.app.AppOpsManager");
            Object object = context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Method checkOpNoThrowMethod = clazz.getMethod(CHECK_OP_NO_THROW, int.class, int.class, String.class);
            Field opPostNotificationField = clazz.getDeclaredField(OP_POST_NOTIFICATION);
            // The field is static, so Field.get ignores its argument and returns the operation
            // code.
            Integer opPostNotificationValue = (Integer) opPostNotificationField.get(Integer.class);
            // Checks the operation for this app's own uid and package; only MODE_ALLOWED counts as
            // enabled, so ignored, denied or default modes all return false.
            int result = (Integer) checkOpNoThrowMethod.invoke(object, opPostNotificationValue, uid, pkg);
            ret = (result == AppOpsManager.MODE_ALLOWED);
        } catch (Throwable ex) {
            logger.error(ex);
        }

        return ret;
    }

    private static boolean isNotificationsEnabledV26(Context context) {
        boolean ret = false;

        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getService is not public, so it is made accessible before being invoked to get the
            // internal service object.
            Method getServiceMethod = notificationManager.getClass().getDeclaredMethod("getService");
            getServiceMethod.setAccessible(true);
            Object iNotificationManager = getServiceMethod.invoke(notificationManager);
            // The per-package query takes a package name and a uid, and both passed here are this
            // app's own.
            Method method = iNotificationManager.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
            method.setAccessible(true);
            ret = (boolean) method.invoke(iNotificationManager, pkg, uid);
        } catch (Throwable ex) {
            logger.error(ex);
        }

        return ret;
    }
}
