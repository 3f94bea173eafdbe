/*
 * Launches MainActivity under AppRunner and checks, through Robolectric shadows, three behaviours:
 * the notification-permission request, the Messenger share that depends on Messenger's installed
 * version, and the image share written to app storage and offered as a content URI. Statics are
 * reset between tests, not between launches within one test.
 */
package com.mitenex.mergesecret;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fensatec.framework.core.FNContext;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(AppRunner.class)
public class MainActivityTest {
    /**
     * Runs the full create, start and resume setup on each call, and a second launch in one test
     * reuses the statics the first left behind.
     */
    private MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Registers Messenger with the shadow package manager, setting only the package name and the
     * version name.
     */
    private void installMessenger(String versionName) {
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.facebook.orca";
        messenger.versionName = versionName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messenger);
    }

    @Test
    public void launcherIsTheUnityActivityAndAsksForNotifications() {
        MainActivity activity = launch();
        assertSame(activity, FNContext.getInstance().getUnityActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals(1, request.requestCode);

        // With the permission granted, a second launch must request nothing, so the request is
        // made only while the permission is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void shareToMessengerSendsTextAndPathToMessenger208AndUp() {
        // Version 300 is above the 208 cut named in the test, and the shared text and path arrive
        // joined by a newline.
        installMessenger("300.0.0.31.118");
        MainActivity activity = launch();
        activity.shareToMessengerNative("Play with me", "/data/pic.png");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals("Play with me\n/data/pic.png", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareToMessengerStartsNothingWhenMessengerIsOldOrMissing() {
        MainActivity activity = launch();
        // Drops anything started during setup, so the final null check covers only the two share
        // calls: one with Messenger absent, one with version 207, just under 208.
        shadowOf(activity).clearNextStartedActivities();
        activity.shareToMessengerNative("Play with me", "/data/pic.png");
        installMessenger("207.0.0.1");
        activity.shareToMessengerNative("Play with me", "/data/pic.png");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareImgOffersThePictureThroughTheFileProvider() throws Exception {
        MainActivity activity = launch();
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        activity.shareImg(png);
        // The bytes are only compared and never decoded, so a four-byte header is enough.
        assertArrayEquals(png, Files.readAllBytes(new File(activity.getFilesDir(), "tempShare/pic.png").toPath()));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent, and the read-grant flag lets the chosen app open
        // the content URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.mitenex.mergesecret.android.fileprovider", stream.getAuthority());
    }
}
