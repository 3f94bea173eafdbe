/*
 * Copies plain text to the system clipboard and reads it back, using a ClipboardManager obtained
 * from the Unity activity. The manager is held weakly and fetched again once the reference has
 * been cleared, so FNContext must have a Unity activity whenever a new fetch is needed.
 */
package com.fensatec.framework.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.lang.ref.WeakReference;

public class FNClipboardUtils {
    private static IFNLogger logger = FNLogger.getLogger(FNClipboardUtils.class);

    private static WeakReference<ClipboardManager> clipboardManagerRef;

    private static ClipboardManager getClipboardManager() {
        if (clipboardManagerRef == null || clipboardManagerRef.get() == null) {
            Activity unityActivity = FNContext.getInstance().getUnityActivity();
            clipboardManagerRef = new WeakReference<>((ClipboardManager) unityActivity.getSystemService(Context.CLIPBOARD_SERVICE));
        }

        return clipboardManagerRef.get();
    }

    public static void copyTextToClipboard(String data) {
        // Looper.prepare throws if the thread already has a Looper, so it is called only when none
        // exists; the calling thread then has a Looper for the clipboard calls below.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        logger.debug("Copy text to clipboard: " + data);
        ClipData clipData = ClipData.newPlainText("data", data);
        getClipboardManager().setPrimaryClip(clipData);
    }

    public static String getTextFromClipboard() {
        ClipboardManager manager = getClipboardManager();
        // Returns the empty string, not null, when there is no manager, no clip, or a clip that is
        // not plain text; only the first item is read.
        if (manager != null && manager.hasPrimaryClip()
                && manager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData clipData = manager.getPrimaryClip();
            ClipData.Item item = clipData.getItemAt(0);
            logger.debug("Get text from clipboard: " + item.getText().toString());
            return item.getText().toString();
        }

        return "";
    }
}
