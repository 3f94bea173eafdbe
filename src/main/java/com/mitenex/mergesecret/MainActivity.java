/*
 * Unity host activity that asks for the notification permission on newer Android releases and
 * offers two share actions. The first sends text aimed at one messaging app's package. The second
 * writes PNG bytes to app storage and opens a system chooser. Both shares launch through
 * safedkStartActivityForResult, which logs the call, ignores a null intent and then calls
 * startActivityForResult.
 */
package com.mitenex.mergesecret;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;

public class MainActivity extends UnityPlayerActivity {

    public static final String TAG = "MainActivity";
    /**
     * Both share methods use this code, so a result that arrives with it does not show which share
     * produced it.
     */
    public static final int REQUEST_CODE_MESSENGER_NATIVE_SHARE = 896105714;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final String UNITY_OBJECT_NAME = "Native";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before API 33 posting notifications needs no runtime grant, so the request is made only
        // from TIRAMISU on, and its result comes back under PERMISSION_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void shareToMessengerNative(String text, String imagePath) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The image path is appended as plain text after a newline; it is not attached as a
        // stream.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + imagePath);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.facebook.orca", PackageManager.GET_META_DATA);

            String versionName = packageInfo.versionName;
            int majorVersion = Integer.parseInt(versionName.split("\\.")[0]);

            if (majorVersion < 208) {
                Log.d("ShareToMessengerNative", "Messenger version is too low! Please Update! Current Version is : " + versionName);
                return;
            }
            intent.setPackage("com.facebook.orca");
            safedkStartActivityForResult(this, intent, REQUEST_CODE_MESSENGER_NATIVE_SHARE);
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.d("ShareToMessengerNative", "Share failed! Messenger is not installed!");
            e.printStackTrace();
        }
        catch (ActivityNotFoundException e) {
            Log.d("ShareToMessengerNative", "Share failed!");
            e.printStackTrace();
        }
    }

    public void shareImg(byte[] bytes) {
        try {
            // Every call writes to the same tempShare/pic.png, and FileOutputStream truncates the
            // file, so each share replaces the previous image.
            File share = new File(getApplicationContext().getFilesDir(), "tempShare");
            if (!share.exists()) {
                share.mkdir();
            }
            File file = new File(share, "pic.png");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            fileOutputStream.close();

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // This authority must match a FileProvider declared for this package with a path that
            // covers the files directory. Otherwise getUriForFile throws, and the catch below only
            // prints the trace.
            String authority = getApplicationContext().getPackageName() + ".fileprovider";
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
            // This lets the receiving app read the content URI without holding a storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            safedkStartActivityForResult(this, Intent.createChooser(intent, "Share to:"), REQUEST_CODE_MESSENGER_NATIVE_SHARE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void safedkStartActivityForResult(MainActivity context, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/mitenex/mergesecret/MainActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        context.startActivityForResult(intent, requestCode);
    }
}
