package com.galtator.core.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.galtator.sdk.AppContext2;

/**
 * Plays the guest's vibration requests on the host vibrator. Below API 26 amplitudes cannot be
 * set, so only the timings are played.
 */
public class VibratorManagerUtil {

    public static Vibrator getVibrator() {
        return (Vibrator) AppContext2.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Waveform: timings and amplitudes pair up entry by entry; repeat is the index to loop from,
     * or -1 for no loop.
     */
    public static void vibrator(long[] timings, int[] amplitudes, int repeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, repeat));
        } else {
            vibrator.vibrate(timings, repeat);
        }
    }

    /**
     * One shot of duration ms. amplitude is 1-255, or -1 (VibrationEffect.DEFAULT_AMPLITUDE).
     */
    public static void vibrator(long duration, int amplitude) {
        Vibrator vibrator = getVibrator();
        if (vibrator == null || !vibrator.hasVibrator()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, amplitude));
        } else {
            vibrator.vibrate(duration);
        }
    }
}
