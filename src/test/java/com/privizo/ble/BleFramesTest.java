/*
 * Checks what each BLE device class reports for its notification frames, the gap fill for a lost
 * ECG packet, overlapping scans, and Intel HEX parsing. Every listener callback that BleManager
 * delivers is recorded in events by a dynamic proxy, as the method name followed by the arguments
 * after the device. The proxy is registered before each test and removed after it. Frame tests
 * feed characteristics to onCharacteristicChanged and read the last event after idling the main
 * looper, where callbacks are posted. Scan tests put adverts into Robolectric's LE scanner shadow
 * and advance the main looper clock.
 */
package com.privizo.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;

import com.privizo.ble.command.TimestampCommand;
import com.privizo.utils.IntelHexParser;
import com.umeng.BleDeviceListener;
import com.umeng.SampleFrame;
import com.umeng.BleScanCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/** What each device makes of its notification frames and of a scan, the lost-packet path and the firmware hex parsing. */
@RunWith(RobolectricTestRunner.class)
public class BleFramesTest {
    /**
     * Full 128-bit forms of the 16-bit characteristic UUIDs ecf1 and fff2.
     */
    private static final String ECF1 = "0000ecf1-0000-1000-8000-00805f9b34fb", FFF2 = "0000fff2-0000-1000-8000-00805f9b34fb";
    /** Each event: the callback's name, then its arguments after the device. */
    private final List<Object[]> events = new ArrayList<>();
    /**
     * Answers every listener method by recording it, so the tests need no hand-written listener.
     */
    private final BleDeviceListener listener = (BleDeviceListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[]{BleDeviceListener.class}, (proxy, m, a) -> {
                // equals and hashCode go by identity, so removeListener can find this proxy and
                // they are not recorded as events.
                if (m.getName().equals("equals")) return proxy == a[0];
                if (m.getName().equals("hashCode")) return System.identityHashCode(proxy);
                // Copied so that overwriting slot 0 with the method name leaves the caller's
                // argument array untouched.
                Object[] e = Arrays.copyOf(a, a.length);
                e[0] = m.getName();
                events.add(e);
                return null;
            });

    @Before
    public void listen() {
        BleManager.getInstance().addListener(listener);
    }

    @After
    public void stop() {
        BleManager.getInstance().removeListener(listener);
    }

    /**
     * A notify characteristic holding one frame, in the form onCharacteristicChanged receives it.
     */
    private static BluetoothGattCharacteristic notify(String uuid, byte[] frame) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(frame);
        return c;
    }

    /**
     * Idles the main looper first, because callbacks are posted there, and returns the last event
     * as text such as "[onBatteryValue, 42]".
     */
    private String last() {
        shadowOf(Looper.getMainLooper()).idle();
        return Arrays.deepToString(events.get(events.size() - 1));
    }

    @Test
    public void eachDeviceDecodesItsFrames() {
        FitBleDevice fit = new FitBleDevice();
        fit.onCharacteristicChanged(null, notify(ECF1, FitPatch.ecgFrame(1, 0, 75, false)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onReadOriginalData", events.get(0)[0]);
        assertEquals(1, events.get(0)[1]);
        // The raw bytes of packet 1 decode as 7 samples, and each equals FitPatch.ecg for its
        // index at 75.
        short[] samples = new SampleFrame((byte[]) events.get(0)[2], 7).decodeSamples().values;
        for (int i = 0; i < 7; i++) assertEquals(FitPatch.ecg(i, 75), samples[i]);
        // An encrypted command frame is reported as a battery value of 42.
        fit.onCharacteristicChanged(null, notify(ECF1, FitPatch.encrypt(FitPatch.frame(0x21, 0, 0x09, new byte[]{42}))));
        assertEquals("[onBatteryValue, 42]", last());

        PlusSlpBleDevice slp = new PlusSlpBleDevice();
        slp.onCharacteristicChanged(null, notify(FFF2, new byte[]{0, 5, 9, 62, 15, 1, 1, 0, 0, 0, 7, 0, 0, 0, 0, 0, 0, (byte) 0xC3}));
        assertEquals("[onReadAiData, 5, [62, 15, 1, 7, 1, 1]]", last());
        // ByteBuffer writes putInt big-endian by default, so the begin frame carries the start
        // value and a count of 16 in that order.
        slp.onCharacteristicChanged(null, notify(FFF2, ByteBuffer.allocate(11).put(new byte[]{0, 0, 10}).putInt(1717200000).putInt(16).array()));
        assertEquals("[onSyncOfflineDataBegin, 1717200000, 16]", last());
        slp.onCharacteristicChanged(null, notify(FFF2, ByteBuffer.allocate(19).put(new byte[]{0, 0, 11, 61, 14, 0}).array()));
        // Each pack event carries the start value from the begin frame and 16 data bytes, the
        // 19-byte frame minus its 3 header bytes.
        assertEquals("[onSyncOfflineDataPack, 1717200000, 0, [61, 14, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0]]", last());
        slp.onCharacteristicChanged(null, notify(FFF2, ByteBuffer.allocate(19).put(new byte[]{-1, 1, 11}).array()));
        assertEquals("[onSyncOfflineDataEnd, 1717200000]", last());

        new SlpBleDevice().onCharacteristicChanged(null, notify(FFF2, new byte[]{(byte) 0xCD, 0x0F, 0, 9, 58, 13}));
        assertEquals("[onReadAiData, 9, [58, 13, -1, 0, 0, 0]]", last());
        new Spo2BleDevice().onCharacteristicChanged(null, notify(FFF2, new byte[]{0, 0, 1, 9, 0, 3, 97, 72, 5}));
        assertEquals("[onReadAiData, 3, [97, 72, 5]]", last());
        new Spo2BleDevice().onCharacteristicChanged(null, notify(FFF2, new byte[]{0, 0, 2, 16, 0, 16, 0, 1, 0, 9, 0, 2, 0, 9, 0, 3, 0, 9, -1, -4, 0, 9}));
        assertEquals("[onReadAiData, 16, [1, 2, 3, -4]]", last());

        // A timestamp survives encode and parse down to the millisecond.
        TimestampCommand sent = new TimestampCommand(), read = new TimestampCommand();
        sent.setTimestamp(1717200000123L);
        read.parse(sent.encode());
        assertEquals(1717200000123L, read.getTimestamp());
    }

    @Test
    public void aLostEcgPacketIsFilledWithALeadOffPlaceholder() throws Exception {
        FitPatch patch = new FitPatch("C0:11:22:33:44:61", "FP2024000019", 75);
        patch.storeAsBound();
        // Connecting to a bound patch, then waiting for ECG data, so packets are flowing before
        // one is lost.
        BleManager.getInstance().connectDevice(patch.mac);
        BlePeripheral.runUntil(() -> events.stream().anyMatch(e -> e[0].equals("onReadOriginalData")));
        // Drops one packet; the second of idle time lets the gap be found and filled.
        patch.lose(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<Object[]> ecg = events.stream().filter(e -> e[0].equals("onReadOriginalData")).collect(Collectors.toList());
        // The 14-byte placeholder the test expects in place of the lost packet.
        byte[] placeholder = {-128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0, -128, 0};
        // Starts at 1 so the previous packet, at i - 1, always exists.
        int i = 1;
        while (!Arrays.equals(placeholder, (byte[]) ecg.get(i)[2])) i++;
        // The placeholder takes the missing packet number, one after its predecessor and one
        // before its successor.
        assertEquals((int) ecg.get(i - 1)[1] + 1, ecg.get(i)[1]);
        assertEquals((int) ecg.get(i)[1] + 1, ecg.get(i + 1)[1]);
    }

    /** A device comes into range: the phone's scanner keeps its advert and hands it to each running scan. */
    private static void inRange(String mac, String name) {
        // Turns the adapter on so scans can start, and names the remote device so scan lists show
        // it.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        ScanResult advert = new ScanResult(device, ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -60, 0);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(advert);
        // Iterates over a copy, so a callback that changes the scanner's callback list cannot
        // break the loop.
        for (ScanCallback scan : new ArrayList<>(scanner.getScanCallbacks())) scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
    }

    /**
     * Rewrites the list with "name serial" entries on each result, so it holds the latest device
     * list, and appends "end" when the scan finishes.
     */
    private static BleScanCallback names(List<String> seen) {
        return new BleScanCallback() {
            @Override
            public void onScanResult(List<BleDevice> devices) {
                seen.clear();
                for (BleDevice d : devices) seen.add(d.getName() + " " + d.getSerialNumber());
            }

            @Override
            public void onScanFailed(int errorCode) {
            }

            @Override
            public void onScanEnd() {
                seen.add("end");
            }
        };
    }

    @Test
    public void aScanListsDevicesWithoutSerialsAndAScanStartedOverAnotherRunsItsWholeTime() {
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        inRange("C0:11:22:33:44:71", "FitPatch-0071");
        // The first scan runs from 0 to 3 seconds.
        BleManager.getInstance().startScan("", names(first), 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The second scan starts at 2 seconds over the first and runs to 5 seconds on its own
        // 3-second limit.
        BleManager.getInstance().startScan("", names(second), 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // This device arrives at 4 seconds, after the first scan ended and while the second is
        // still running, so only the second lists it.
        inRange("C0:11:22:33:44:72", "LZ-OTA");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Serials are null, because these adverts carry none.
        assertEquals("[FitPatch-0071 null, end]", first.toString());
        assertEquals("[FitPatch-0071 null, LZ-OTA null, end]", second.toString());
        // No scan callbacks remain once both scans have ended.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void anIntelHexFileBecomesAnImageOfWholeBlocksWithItsChecksum() {
        byte[] firmware = new byte[40];
        // Byte i is i·7+3, so each byte differs from the next and offset errors show up.
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7 + 3);
        IntelHexParser parser = new IntelHexParser();
        byte[] image = parser.parse(FitPatch.hex(firmware));
        assertArrayEquals(firmware, Arrays.copyOf(image, 40));
        // The image is padded with 0xFF (-1) after the 40 data bytes.
        assertEquals(-1, image[40]);
        // 40 bytes round up to 12 four-byte words, or 48 bytes.
        assertEquals(12, parser.header.wordCount);
        // The base address is kept in words: 0x100 / 4 = 64.
        assertEquals(0x100 / 4, parser.header.baseAddress);
        // Only the low 16 bits of the checksum are compared, against the CRC over all 48 image
        // bytes.
        assertEquals(FitPatch.crc(image, 48), parser.header.checksum & 0xFFFF);
    }
}
