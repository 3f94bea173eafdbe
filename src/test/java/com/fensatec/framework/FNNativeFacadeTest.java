/*
 * Drives each FNNativeFacade call against a launched MainActivity under Robolectric and checks
 * what reaches the Android shadows: started intents, the clipboard, the vibrator, process state
 * and bound services. Each test starts from a freshly set-up activity. The facade's answers for
 * absent data are checked too, which are usually an empty string rather than an exception.
 */
package com.fensatec.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;
import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.mitenex.mergesecret.AppRunner;
import com.mitenex.mergesecret.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(AppRunner.class)
public class FNNativeFacadeTest {
    /**
     * The app's package name, used to check the intents that are built from getPackageName.
     */
    private static final String PACKAGE = "com.mitenex.mergesecret.android";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // setup drives create, start and resume, so the facade finds a running Unity activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Runs a blocking call off the main thread, as the game's scripts do, while the main looper runs. */
    private static <T> T offMainThread(Callable<T> call) throws Exception {
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        while (!result.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result.get();
    }

    @Test
    public void clipboardRoundTripsTextOnly() {
        assertEquals("", FNNativeFacade.getTextFromClipboard());
        FNNativeFacade.copyTextToClipboard("invite code 42");
        assertEquals("invite code 42", FNNativeFacade.getTextFromClipboard());
        // A clip that holds only a URI gives "" again, so only text items count.
        activity.getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newRawUri("picture", Uri.parse("content://pictures/1")));
        assertEquals("", FNNativeFacade.getTextFromClipboard());
    }

    @Test
    public void notificationsEnabledIsAnsweredBySystem() {
        assertFalse(FNNativeFacade.isNotificationsEnabled());
        // An empty FNNotificationUtils log shows the answer came without anything being logged.
        assertTrue(ShadowLog.getLogsForTag("FNNotificationUtils").isEmpty());
    }

    @Test
    public void openAppSettingsStartsThisPackagesDetails() {
        FNNativeFacade.openAppSettings();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:" + PACKAGE, started.getDataString());
    }

    @Test
    public void isAppInstalledKnowsInstalledPackagesOnly() {
        assertTrue(FNNativeFacade.isAppInstalled(PACKAGE));
        assertFalse(FNNativeFacade.isAppInstalled("com.example.absent"));
    }

    @Test
    public void vibratorRunsOneShotAndWaveform() throws Exception {
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        // vibrationEffectSegments is a private static field of ShadowVibrator, hence setAccessible
        // and get(null). It holds the segments of the last effect played.
        Field segments = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments");
        segments.setAccessible(true);

        FNNativeFacade.vibrate(120, 200);
        assertEquals(120, vibrator.getMilliseconds());
        // The amplitude is stored as a fraction of 255, so 200 becomes about 0.784, checked to
        // within 0.01.
        assertEquals(200 / 255f, ((StepSegment) ((List<?>) segments.get(null)).get(0)).getAmplitude(), 0.01f);

        FNNativeFacade.vibrate(new long[]{0, 50, 30, 80}, new int[]{0, 255, 0, 100}, 1);
        assertEquals(Arrays.toString(new long[]{0, 50, 30, 80}), Arrays.toString(vibrator.getPattern()));
        assertEquals(1, vibrator.getRepeat());
        // Segment 3 is the fourth pattern step, 80 ms at amplitude 100, which is about 0.392.
        assertEquals(100 / 255f, ((StepSegment) ((List<?>) segments.get(null)).get(3)).getAmplitude(), 0.01f);
    }

    @Test
    public void gotoPlayStoreOpensStoreAppElseWebPage() {
        FNNativeFacade.gotoPlayStore();
        // Until checkActivities is on, Robolectric starts an intent even when nothing resolves it,
        // so the market intent is recorded first.
        assertEquals("market://details?id=" + PACKAGE, shadowOf(activity).getNextStartedActivity().getDataString());

        String webPage = "https://play.google.com/store/apps/details?id=" + PACKAGE;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the https listing resolves, to a made-up browser. With checkActivities(true), the
        // market intent now throws ActivityNotFoundException and the fallback runs.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        FNNativeFacade.gotoPlayStore();
        assertEquals(webPage, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void terminateAppFinishesAndKillsTheProcess() {
        FNNativeFacade.terminateApp();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void androidVersionIsTheSdkInt() {
        // The expected 35 is the API level these tests run at, not a property of any device.
        assertEquals(35, FNNativeFacade.getAndroidVersion());
    }

    @Test
    public void deepLinkIsTheDataOfTheStartingIntent() {
        // An activity launched without data gives null.
        assertNull(FNNativeFacade.getDeepLinkURL());
        // The first activity is destroyed so that the one launched with the link becomes the
        // current Unity activity.
        controller.pause().stop().destroy();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mergesecret://level/12"));
        Robolectric.buildActivity(MainActivity.class, link).setup();
        assertEquals("mergesecret://level/12", FNNativeFacade.getDeepLinkURL());
    }

    @Test
    public void hardwareInfoIsJsonOfTheDeviceElseEmpty() throws Exception {
        JSONObject info = new JSONObject(FNNativeFacade.getHardwareInfo());
        for (String key : new String[]{"manufacturer", "brand", "model", "device", "cpuCores", "totalMemory"}) {
            assertTrue(key, info.has(key));
        }
        assertEquals(Runtime.getRuntime().availableProcessors(), info.getInt("cpuCores"));

        controller.pause().stop().destroy();
        // Clearing UnityPlayer.currentActivity as well leaves no activity to reach, and the call
        // then answers "" instead of throwing.
        UnityPlayer.currentActivity = null;
        assertEquals("", FNNativeFacade.getHardwareInfo());
    }

    @Test
    public void advertisingIdComesFromPlayServicesElseEmpty() throws Exception {
        // No service is registered yet, so the bind fails and both calls answer "".
        assertEquals("", offMainThread(FNNativeFacade::getAdvertisingIdInfo));
        assertEquals("", offMainThread(FNNativeFacade::getAdvertisingId));

        // Mimics the advertising-id service. It checks the interface token and writes the
        // no-exception header that readException expects. It answers code 1 with an id and echoes
        // the int argument for any other code, so the 1 sent with code 2 reads back as a true
        // flag.
        Binder playServices = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                reply.writeNoException();
                if (code == 1) {
                    reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                } else {
                    reply.writeInt(data.readInt());
                }
                return true;
            }
        };
        // Robolectric hands this binder to the client's bindService call.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), playServices);
        JSONObject info = new JSONObject(offMainThread(FNNativeFacade::getAdvertisingIdInfo));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", info.getString("id"));
        assertTrue(info.getBoolean("isLimitAdTrackingEnabled"));
        // getAdvertisingId gives just the id string from the same answer.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", offMainThread(FNNativeFacade::getAdvertisingId));
    }

    @Test
    public void adjustIdIsTheSdksAdidElseEmpty() throws Exception {
        assertEquals("", FNNativeFacade.getAdjustId());
        // Sets Adjust's private static adid, the value getAdjustId then reports. The finally block
        // resets it so later tests see none.
        Field adid = Adjust.class.getDeclaredField("adid");
        adid.setAccessible(true);
        adid.set(null, "adjust-7f3a");
        try {
            assertEquals("adjust-7f3a", FNNativeFacade.getAdjustId());
        } finally {
            adid.set(null, null);
        }
    }
}
