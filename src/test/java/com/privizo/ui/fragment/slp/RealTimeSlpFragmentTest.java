/*
 * Runs RealTimeSlpFragment against a SleepPad and an LzOtaPad on the shadowed BLE link. It checks
 * the shown name and rates, the out-of-bed notice and the recordings a long press on the BLE icon
 * starts. Time is advanced with idle, which moves the main looper's clock. The pads' timers and
 * the screen both run on that looper.
 */
package com.privizo.ui.fragment.slp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.privizo.R;
import com.privizo.ai.slp.SlpAi;
import com.privizo.ble.BleManager;
import com.privizo.ble.BlePeripheral;
import com.privizo.ble.LzOtaPad;
import com.privizo.ble.SleepPad;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** The live sleep screen with an "SLP" pad and with an "LZ-OTA" pad. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeSlpFragmentTest {
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The pad is stored as bound before the fragment is created and connected after it. The
     * connection itself only proceeds once the looper is idled.
     */
    private static View open(BlePeripheral pad) {
        pad.storeAsBound();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RealTimeSlpFragment screen = new RealTimeSlpFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        BleManager.getInstance().connectDevice(pad.mac);
        return screen.getView();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads the first matching file under external storage as ASCII lines. It throws if the
     * directory is missing, because listFiles then returns null, or if no file matches.
     */
    private static List<String> recorded(String dir, String suffix) throws Exception {
        File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles((d, n) -> n.endsWith(suffix));
        return FileUtils.readLines(files[0], StandardCharsets.US_ASCII);
    }

    @Test
    public void anSlpPadShowsRatesAndBedStatusAndRecordsItsSignalOnLongPress() throws Exception {
        SleepPad pad = new SleepPad("C0:11:22:33:44:31", "SLP000000044", 62, 15);
        View root = open(pad);
        idle(5);
        assertEquals("SLP-0044", text(root, R.id.tv_ble_name));
        assertEquals("62", text(root, R.id.tv_heart_rate));
        assertEquals("15", text(root, R.id.tv_b_rate));
        assertEquals(View.INVISIBLE, root.findViewById(R.id.pl_notice).getVisibility());

        // Within 2 s the notice must show the out-of-bed text and the heart rate must fall back to
        // "--".
        pad.inBed = false;
        idle(2);
        assertEquals("离床状态", text(root, R.id.tv_notice));
        assertEquals("--", text(root, R.id.tv_heart_rate));
        assertEquals(View.VISIBLE, root.findViewById(R.id.pl_notice).getVisibility());
        pad.inBed = true;
        idle(2);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.pl_notice).getVisibility());

        root.findViewById(R.id.iv_ble_icon).performLongClick();
        idle(40);
        SlpAi ai = new SlpAi();
        // Feeding every recorded line back into SlpAi must recover 62 and 15. So after 40 s the
        // file holds the raw signal, one integer per line, long enough to analyse.
        for (String line : recorded("PlusSlp", ".dat")) ai.add(Integer.parseInt(line));
        assertEquals(62, ai.getHr());
        assertEquals(15, ai.getBr());
    }

    @Test
    public void anLzOtaPadShowsRatesAndRecordsItsSignalOnLongPress() throws Exception {
        LzOtaPad pad = new LzOtaPad("C0:11:22:33:44:32", "LZ0002", 58, 13);
        View root = open(pad);
        idle(5);
        assertEquals("LZ-OTA LZ0002", text(root, R.id.tv_ble_name));
        assertEquals("58", text(root, R.id.tv_heart_rate));
        assertEquals("13", text(root, R.id.tv_b_rate));

        // After only 2 s of recording, the DocData .txt must hold more than 40 lines. Each line's
        // first space-separated field must equal the matching line of the PlusSlp .dat.
        root.findViewById(R.id.iv_ble_icon).performLongClick();
        idle(2);
        List<String> lines = recorded("DocData", ".txt");
        assertTrue(lines.size() > 40);
        // The first recorded value must be the pad's signal at sample 0, even though 5 s passed
        // before the press.
        assertEquals(SleepPad.signal(0, 58, 13), Integer.parseInt(lines.get(0).split(" ")[0]));
        List<String> screenFile = recorded("PlusSlp", ".dat");
        assertEquals(lines.size(), screenFile.size());
        for (int i = 0; i < lines.size(); i++) assertEquals(lines.get(i).split(" ")[0], screenFile.get(i));
    }
    @Test
    public void theScreenKeepsTheHeartRateAndNamesItsRecordingWithoutColons() throws Exception {
        View root = open(new SleepPad("C0:11:22:33:44:33", "SLP000000045", 64, 15));
        idle(5);
        assertEquals(64, ((RealTimeSlpFragment) FragmentManager.findFragment(root)).getHR());
        root.findViewById(R.id.iv_ble_icon).performLongClick();
        // Checked right after the press, with no idling, so the file is created on the press
        // itself. The name must contain no colon although the pad's MAC has colons.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PlusSlp").list()[0].contains(":"));
    }
}
