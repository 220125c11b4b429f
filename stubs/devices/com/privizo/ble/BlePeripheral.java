// Stand-in for a BLE device near the phone, under Robolectric.
package com.privizo.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.privizo.StandIns;
import com.privizo.utils.AppPrefs;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Stand-in for a BLE device near the phone (test fixture). It advertises through Robolectric's LE
 * scanner; when the app connects, the link (connection, service discovery, writes and their acks,
 * descriptor writes, disconnect) runs through Robolectric's ShadowBluetoothGatt, and the device
 * answers the app's writes with frames in its own format. ShadowBluetoothGatt has no call that
 * sends a notification to the app, so the device hands each frame to the app's own
 * BluetoothGattCallback.onCharacteristicChanged, on the main looper as the radio would.
 * Subclasses: {@link FitPatch}, {@link SleepPad} ("SLP…"), {@link LzOtaPad}.
 */
public abstract class BlePeripheral {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    final Handler radio = new Handler(Looper.getMainLooper());
    public final String mac;
    public final String name;
    public final String serial;
    public final BluetoothDevice device;
    /** What the app wrote, in order, as the device received it. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
    private final List<BluetoothGattService> services = new ArrayList<>();
    BluetoothGattCharacteristic notifyChar;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean subscribed;

    protected BlePeripheral(String mac, String name, String serial) {
        this.mac = mac;
        this.name = name;
        this.serial = serial;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
    }

    /** Puts this device's advert, with its manufacturer data, in the phone's LE scanner. */
    protected void advertise(int manufacturerId, byte[] data) {
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(3 + data.length);
        adv.write(0xFF);
        adv.write(manufacturerId);
        adv.write(manufacturerId >> 8);
        adv.write(data, 0, data.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -58,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    protected BluetoothGattService service(String uuid) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(s);
        return s;
    }

    protected BluetoothGattCharacteristic characteristic(BluetoothGattService s, String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return c;
    }

    private void attach(BluetoothGatt g) {
        final ShadowBluetoothGatt link = shadowOf(g);
        gatt = g;
        app = link.getGattCallback();
        subscribed = false;
        link.setGattCallback(new Link());
        for (BluetoothGattService s : services) link.addDiscoverableService(s);
        radio.post(() -> link.notifyConnection(mac));
    }

    /** Stores this device in the app as bound, as ScanDeviceActivity does. */
    public void storeAsBound() {
        Map<String, AppPrefs.DeviceInfo> bound = AppPrefs.getDeviceMap();
        AppPrefs.DeviceInfo info = new AppPrefs.DeviceInfo();
        info.mac = mac;
        info.name = name;
        info.model = serial;
        bound.put(mac, info);
        AppPrefs.putDeviceMap(bound);
    }

    public boolean connected() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** The device goes out of range: the app's link reports the disconnection. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(mac);
    }

    /** Sends one notification frame to the app. */
    protected void send(final byte[] frame) {
        final BluetoothGatt g = gatt;
        radio.post(() -> {
            if (g == gatt && connected()) {
                notifyChar.setValue(frame);
                app.onCharacteristicChanged(g, notifyChar);
            }
        });
    }

    /** Runs the task every periodMs while this link lasts and the task says to go on. */
    protected void every(final long periodMs, final java.util.function.BooleanSupplier task) {
        final BluetoothGatt g = gatt;
        radio.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (g == gatt && connected() && task.getAsBoolean()) radio.postDelayed(this, periodMs);
            }
        }, periodMs);
    }

    /** Lets the devices and the app run, 100 ms of the main looper at a time, until the condition holds. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        StandIns.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** A write from the app reached the device. */
    protected abstract void onWrite(byte[] value);

    /** The app switched notifications on. */
    protected abstract void onSubscribed();

    /** Passes the shadow's callbacks on to the app, and lets the device see what the app sends. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            byte[] value = c.getValue().clone();
            received.add(value);
            onWrite(value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (!subscribed) {
                subscribed = true;
                onSubscribed();
            }
        }
    }
}
