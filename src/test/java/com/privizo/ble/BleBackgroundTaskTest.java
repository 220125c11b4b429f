/*
 * Checks that BleBackgroundTask connects to a bound sleep pad, keeps reconnecting it, and shows a
 * SyncDataFragment overlay while the pad is connected. The pad is stored as bound with one night
 * of data before the task starts. The overlay is added to a plain AppCompatActivity and handed to
 * the task. When the pad drops, the overlay is hidden on the next main-looper pass and the task
 * connects again.
 */
package com.privizo.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.privizo.R;
import com.privizo.ui.fragment.SyncDataFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** A bound pad is connected and kept connected in the background, with the overlay while it syncs its night. */
@RunWith(RobolectricTestRunner.class)
public class BleBackgroundTaskTest {
    @Test
    public void aBoundPadIsKeptConnectedAndItsOfflineSyncShown() throws Exception {
        SleepPad pad = new SleepPad("C0:11:22:33:44:11", "SLP000000043", 62, 15);
        pad.storeNight(1717200000, 30);
        // Must be stored as bound before the task starts, because the task starts from the bound
        // device.
        pad.storeAsBound();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SyncDataFragment overlay = new SyncDataFragment();
        // commitNow attaches the overlay at once, so getView is non-null below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, overlay).commitNow();
        BleBackgroundTask.start(overlay);

        View root = overlay.getView();
        BlePeripheral.runUntil(() -> pad.connected() && root.getVisibility() == View.VISIBLE);
        // The name joins "SLP-" with the last four digits of the serial, followed by the full
        // serial.
        assertEquals("SLP-0043 SN:SLP000000043", ((TextView) root.findViewById(R.id.device_name)).getText().toString());

        pad.drop();
        shadowOf(Looper.getMainLooper()).idle();
        // The drop hides the overlay as soon as the main looper runs.
        assertEquals(View.INVISIBLE, root.getVisibility());
        // The task reconnects the pad without any further call.
        BlePeripheral.runUntil(pad::connected);
    }
}
