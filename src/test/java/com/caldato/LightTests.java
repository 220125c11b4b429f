package com.caldato;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caldato.model.HeartRateEntity;
import com.caldato.ui.activity.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** For the camera measurement tests: MainActivity on a tab, time passing, stored measurements. */
public final class LightTests {

    public static MainActivity openTab(int tabId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** ms go by on the main looper's clock and in real time (the camera and the app's timers run on threads). */
    public static void pass(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    public static boolean until(BooleanSupplier done, long maxMs) throws InterruptedException {
        for (long t = 0; t < maxMs; t += 100) {
            if (done.getAsBoolean()) {
                return true;
            }
            pass(100);
        }
        return done.getAsBoolean();
    }

    public static HeartRateEntity save(String uKey, long start, int hr, int dur, float stress) {
        HeartRateEntity row = new HeartRateEntity();
        row.uKey = uKey;
        row.start = new Date(start);
        row.hr = hr;
        row.dur = dur;
        row.status = 2;
        row.stress = stress;
        row.save();
        return row;
    }
}
