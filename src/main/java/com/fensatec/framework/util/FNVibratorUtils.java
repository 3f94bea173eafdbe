/*
 * Vibrates once or in a pattern, using VibrationEffect on API 26 and later and the older duration
 * and pattern calls below it.
 */
package com.fensatec.framework.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

/**
 * Amplitudes take effect from API 26 on; older versions vibrate at the device's default strength.
 */
public class FNVibratorUtils {
    private static IFNLogger logger = FNLogger.getLogger(FNVibratorUtils.class);

    /**
     * Fetched from the current Unity activity on every call, so a vibration needs that activity to
     * exist.
     */
    private static Vibrator getVibrator() {
        return (Vibrator) FNContext.getInstance().getUnityActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * createOneShot accepts an amplitude from 1 to 255 or VibrationEffect.DEFAULT_AMPLITUDE. For
     * example, 200 plays at about 78 percent strength.
     */
    public static void vibrate(int milliseconds, int amplitude) {
        logger.debug("vibrate " + milliseconds + "ms, amplitude " + amplitude);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getVibrator().vibrate(VibrationEffect.createOneShot(milliseconds, amplitude));
        } else {
            getVibrator().vibrate(milliseconds);
        }
    }

    /**
     * pattern alternates off and on durations, starting with off. amplitudes must have the same
     * length, and repeat is the index to loop back to, or -1 to play once.
     */
    public static void vibrate(long[] pattern, int[] amplitudes, int repeat) {
        logger.debug("vibrate a pattern, repeat " + repeat);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getVibrator().vibrate(VibrationEffect.createWaveform(pattern, amplitudes, repeat));
        } else {
            getVibrator().vibrate(pattern, repeat);
        }
    }
}
