/*
 * Drives ScanDeviceActivity, filtered to the "SLP" prefix, while SleepPad, FitPatch and LzOtaPad
 * objects exist for nearby devices. It checks what binding or unbinding by tap does to AppPrefs,
 * to BleManager connections and to the server's device record. Each test starts its own server and
 * account, and the server is stopped after every test.
 */
package com.privizo.ui.activity;

import static com.privizo.StandIns.await;
import static com.privizo.StandIns.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.privizo.R;
import com.privizo.StandIns;
import com.privizo.ble.BleManager;
import com.privizo.ble.FitPatch;
import com.privizo.ble.LzOtaPad;
import com.privizo.ble.SleepPad;
import com.privizo.service.WebApi;
import com.privizo.utils.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Scanning for "SLP" pads among other devices, binding one with a tap and unbinding it again. */
@RunWith(RobolectricTestRunner.class)
public class ScanDeviceActivityTest {
    @After
    public void stop() {
        StandIns.server.stop();
    }

    /**
     * Builds the activity with the "SLP" prefix extra and idles the main looper for five seconds,
     * so the scan can finish and fill the list.
     */
    private static ListView scan() {
        ScanDeviceActivity screen = Robolectric.buildActivity(ScanDeviceActivity.class,
                new Intent().putExtra(ScanDeviceActivity.KEY_BLE_PREFIX, "SLP")).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return screen.findViewById(R.id.device_list);
    }

    /**
     * Reads a text view from the first row only.
     */
    private static String label(ListView list, int id) {
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void aScanListsTheMatchingPadAndATapBindsOrUnbindsIt() throws Exception {
        StandIns.start();
        StandIns.signUpAndLogIn("13500000081");
        SleepPad pad = new SleepPad("C0:11:22:33:44:01", "SLP000000042", 62, 15);
        // The FitPatch and the LzOtaPad do not match the prefix, so the list must hold only the
        // pad.
        new FitPatch("C0:11:22:33:44:02", "FP2024000017", 75);
        new LzOtaPad("C0:11:22:33:44:03", "LZ0001", 60, 14);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);

        ListView list = scan();
        assertEquals(1, list.getCount());
        // The row name is SLP- plus the last four serial digits (0042 from SLP000000042), followed
        // by the full serial.
        assertEquals("SLP-0042   SN: SLP000000042", label(list, R.id.device_name_msg));
        assertEquals(app.getString(R.string.txt_bind_device), label(list, R.id.device_bind_state_msg));
        // Tapping an unbound row binds it: it is stored in the device map, becomes the current SLP
        // device, gets connected and is marked bound on the server.
        list.performItemClick(list.getChildAt(0), 0, 0);

        assertEquals("SLP-0042", AppPrefs.getDeviceMap().get(pad.mac).name);
        assertEquals(pad.mac, AppPrefs.getCurrentDevice("SLP").mac);
        // The connection is polled until both the pad and BleManager see it.
        await(() -> pad.connected() && BleManager.getInstance().isConnected(pad.mac));
        assertTrue(call(cb -> WebApi.getDeviceInfo("SLP000000042", cb)).contains("\"bound\":true"));

        // A new scan shows the bound pad with the unbind label, and tapping it reverses each step:
        // removed from prefs, disconnected and, polled below, unbound on the server.
        list = scan();
        assertEquals(app.getString(R.string.txt_unbind_device), label(list, R.id.device_bind_state_msg));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(AppPrefs.getDeviceMap().containsKey(pad.mac));
        assertFalse(pad.connected());
        await(() -> call(cb -> WebApi.getDeviceInfo("SLP000000042", cb)).contains("\"bound\":false"));
    }

    @Test
    public void bindingASecondPadWhileAPatchIsConnectedDisconnectsTheFirstPad() throws Exception {
        StandIns.start();
        StandIns.signUpAndLogIn("13500000082");
        SleepPad first = new SleepPad("C0:11:22:33:44:51", "SLP000000051", 62, 15);
        FitPatch patch = new FitPatch("C0:11:22:33:44:52", "FP2024000052", 75);
        SleepPad second = new SleepPad("C0:11:22:33:44:53", "SLP000000053", 60, 14);
        // Both are stored as bound and connected before the scan, so the second pad is bound while
        // an SLP pad and a patch are already connected.
        first.storeAsBound();
        patch.storeAsBound();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BleManager.getInstance().connectDevice(first.mac);
        BleManager.getInstance().connectDevice(patch.mac);
        await(() -> first.connected() && patch.connected());

        ListView list = scan();
        // No row order is asserted, so the row for SLP000000053 is searched for by name; if it is
        // missing, getChildAt eventually returns null and the test fails.
        int row = 0;
        while (!((TextView) list.getChildAt(row).findViewById(R.id.device_name_msg)).getText().toString().startsWith("SLP-0053")) row++;
        list.performItemClick(list.getChildAt(row), row, 0);
        assertEquals(second.mac, AppPrefs.getCurrentDevice("SLP").mac);
        // Binding the second pad switches the current SLP device and disconnects the first pad,
        // while the patch, of another type, stays connected.
        assertFalse(first.connected());
        assertTrue(patch.connected());
        // Disconnects the two devices the test left connected.
        BleManager.getInstance().disconnect(second.mac);
        BleManager.getInstance().disconnect(patch.mac);
    }
}
