/*
 * Fills SetWifiActivity's SSID and password fields, taps OK and reads the resulting toast,
 * checking it against a SleepPad whose networks map says which password each network accepts. One
 * test covers the refusal while no pad is connected and a wrong password before the right one; the
 * other covers a long SSID and password.
 */
package com.privizo.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.privizo.R;
import com.privizo.ble.BleManager;
import com.privizo.ble.SleepPad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sending Wi-Fi credentials to the connected SLP pad. */
@RunWith(RobolectricTestRunner.class)
public class SetWifiActivityTest {
    /**
     * Types both fields, clicks OK, lets the main looper run for one second for the exchange with
     * the pad, and returns the latest toast text.
     */
    private static String send(SetWifiActivity screen, String ssid, String password) {
        ((EditText) screen.findViewById(R.id.et_wifi_ssid)).setText(ssid);
        ((EditText) screen.findViewById(R.id.et_wifi_password)).setText(password);
        screen.findViewById(R.id.bt_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void thePadJoinsTheNetworkWithTheRightPasswordOnly() {
        SleepPad pad = new SleepPad("C0:11:22:33:44:41", "SLP000000045", 62, 15);
        pad.networks.put("HomeNet", "s3cret-pass");
        SetWifiActivity screen = Robolectric.buildActivity(SetWifiActivity.class).setup().get();
        // No pad is connected yet, so the activity answers with its not-connected toast and the
        // pad is not touched.
        assertEquals("设备蓝牙没有成功连接.", send(screen, "HomeNet", "s3cret-pass"));

        // The pad is bound and connected after the screen is open; the activity uses the
        // connection on the next send.
        pad.storeAsBound();
        BleManager.getInstance().connectDevice(pad.mac);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("设置WIFI失败!", send(screen, "HomeNet", "wrong"));
        // A wrong password leaves the pad unjoined, so joined stays null.
        assertNull(pad.joined);
        assertEquals("设置WIFI成功!", send(screen, "HomeNet", "s3cret-pass"));
        assertEquals("HomeNet", pad.joined);
    }

    @Test
    public void thePadJoinsANetworkWithALongNameAndPassword() {
        SleepPad pad = new SleepPad("C0:11:22:33:44:42", "SLP000000046", 62, 15);
        // A 26-character SSID and a 28-character password, longer than those in the first test.
        pad.networks.put("Second-Floor-Guest-Network", "correct-horse-battery-staple");
        pad.storeAsBound();
        BleManager.getInstance().connectDevice(pad.mac);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SetWifiActivity screen = Robolectric.buildActivity(SetWifiActivity.class).setup().get();
        assertEquals("设置WIFI成功!", send(screen, "Second-Floor-Guest-Network", "correct-horse-battery-staple"));
        assertEquals("Second-Floor-Guest-Network", pad.joined);
    }
}
