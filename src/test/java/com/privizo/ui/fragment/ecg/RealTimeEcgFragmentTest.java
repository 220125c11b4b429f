/*
 * Runs RealTimeEcgFragment in a Robolectric activity against a FitPatch that streams a 75 bpm
 * synthetic ECG over the shadowed BLE link. Each test binds the patch, adds the fragment with
 * commitNow, connects, then advances the main looper through runUntil, on which both the patch's
 * frames and the screen's updates run. Private fields of the wave view are read by reflection.
 */
package com.privizo.ui.fragment.ecg;

import static com.privizo.ble.BlePeripheral.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privizo.R;
import com.privizo.ble.BleManager;
import com.privizo.ble.FitPatch;
import com.umeng.SampleFrame;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** The live ECG of a FitPatch: strip, heart rate, battery, lead-off notices and the raw recording. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeEcgFragmentTest {
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void theLiveEcgIsShownAnalysedAndRecorded() throws Exception {
        // The advertised name is FitPatch-0017, built from the serial's last four characters, yet
        // the screen is expected to show the full serial.
        FitPatch patch = new FitPatch("C0:11:22:33:44:21", "FP2024000017", 75);
        patch.storeAsBound();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RealTimeEcgFragment screen = new RealTimeEcgFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        View root = screen.getView();

        // This only starts the shadowed connection, which is posted to the main looper, so nothing
        // arrives until runUntil idles it.
        BleManager.getInstance().connectDevice(patch.mac);
        runUntil(() -> text(root, R.id.tv_ble_name).equals("FP2024000017"));
        // The patch sends its default battery of 65 when the app subscribes, and the test expects
        // that level to pick device_power3.
        assertEquals(R.mipmap.device_power3, shadowOf(root.findViewById(R.id.iv_ble_power).getBackground()).getCreatedFromResId());
        runUntil(() -> text(root, R.id.tv_heart_rate).matches("7[3-7]"));
        Object[] strip = ReflectionHelpers.getField(root.findViewById(R.id.wave_view), "buffer");
        // At 75 bpm a beat is 0.8 s, or 100 samples at 125 Hz, and ecgFrame sets the R-peak bit on
        // one sample per beat (31, 131, …), so two flagged blocks need at least two peaks
        // streamed.
        assertTrue(Arrays.stream(strip).filter(b -> b != null && ((SampleFrame.SampleBlock) b).flag).count() >= 2);

        patch.leadOff = true;
        // Shown by the strip's lead-off flags ("导联脱落") and by the analysis's event ("Lost Patch" in English).
        runUntil(() -> root.findViewById(R.id.pl_notice).getVisibility() == View.VISIBLE
                && text(root, R.id.tv_notice).matches("导联脱落|Lost Patch"));
        patch.leadOff = false;
        runUntil(() -> root.findViewById(R.id.pl_notice).getVisibility() == View.INVISIBLE);

        File[] dat = new File(Environment.getExternalStorageDirectory(), "DocData").listFiles((d, n) -> n.endsWith("_ecg_FP2024000017.dat"));
        byte[] recorded = FileUtils.readFileToByteArray(dat[0]);
        SampleFrame frame = new SampleFrame(recorded, 7);
        // Ten blocks of 7 are checked against the patch's values from sample 0. The recording must
        // therefore start at the first streamed frame, and consecutive decodeSamples calls must
        // yield consecutive blocks.
        for (int n = 0; n < 70; n += 7) assertArrayEquals(samples(n), frame.decodeSamples().values);
    }

    private static short[] samples(int n) {
        short[] s = new short[7];
        for (int i = 0; i < 7; i++) s[i] = (short) FitPatch.ecg(n + i, 75);
        return s;
    }
    @Test
    public void theStripGoesOnAfterANarrowerLayoutAndStopsWithTheScreen() throws Exception {
        FitPatch patch = new FitPatch("C0:11:22:33:44:22", "FP2024000018", 75);
        patch.storeAsBound();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RealTimeEcgFragment screen = new RealTimeEcgFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        View wave = screen.getView().findViewById(R.id.wave_view);
        BleManager.getInstance().connectDevice(patch.mac);
        runUntil(() -> (int) ReflectionHelpers.getField(wave, "writeIndex") > 100);

        // Narrowing the view to 100 px should resize the buffer to that width, and writing must go
        // on inside it rather than stop.
        wave.getLayoutParams().width = 100;
        wave.requestLayout();
        runUntil(() -> ReflectionHelpers.<Object[]>getField(wave, "buffer").length == 100
                && (int) ReflectionHelpers.getField(wave, "writeIndex") > 0 && (int) ReflectionHelpers.getField(wave, "writeIndex") < 100);

        host.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        // awaitTermination returns true only once the executor is shut down and idle, so removing
        // the fragment must stop it within 5 s.
        assertTrue(ReflectionHelpers.<ExecutorService>getField(wave, "executor").awaitTermination(5, TimeUnit.SECONDS));
    }
}
