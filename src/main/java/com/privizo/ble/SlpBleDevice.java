/*
 * Drives one SLP sensor over Bluetooth LE, acting as its own GATT callback. connect() opens the
 * link, onConnectionStateChange starts service discovery, and onServicesDiscovered calls
 * configureProfile to find the write and notify characteristics and turn on notifications.
 * Notification frames that start with 0xCD are parsed by handlePacket, which can log raw samples
 * to a text file and passes raw and AI readings to the static listener list; frames it does not
 * recognise are passed on whole. Every listener call is posted to the main looper and wrapped in
 * try/catch, so one failing listener does not stop the others. Outgoing frames go through
 * writeData, which blocks and resends until onCharacteristicWrite reports success or the retries
 * run out.
 */
package com.privizo.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.privizo.BaseApplication;
import com.privizo.ble.command.BleCommand;
import com.privizo.ble.slp.SlpMessage;
import com.privizo.model.Device;
import com.privizo.utils.ByteReader;
import com.umeng.BleDeviceListener;
import com.umeng.StringUtil;
import com.umeng.TimeUtils;
import com.umeng.BleFallbackHandler;
import com.umeng.FirmwareUpdateCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Passed as the callback to connectGatt, so every link, discovery, notification and write event
 * for this device arrives in the overrides below.
 */
public class SlpBleDevice extends BluetoothGattCallback implements BleDevice {
    /**
     * Returned by getOtaName.
     */
    public static final String OTA_DEVICE_NAME = "LZ-OTA";
    static final String TAG = "SlpBleDevice";
    static final String SERVICE_UUID             = "0000fff0-0000-1000-8000-00805f9b34fb";
    static final String WRITE_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    static final String NOTIFY_CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    static final String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Notifications from this characteristic are matched in onCharacteristicChanged and then
     * ignored.
     */
    private static final String OTA_CHARACTERISTIC_UUID = "5f78df94-798c-46f5-990a-b3eb6a065c88";
    /**
     * Static, so every SlpBleDevice shares it; each event posts one runnable per listener
     * registered at that moment.
     */
    static final List<BleDeviceListener> listeners = new ArrayList<>();

    /**
     * Used for listener callbacks and the delayed setup steps, so they run on the main thread
     * whatever thread the GATT callback arrived on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Overwritten by every connection callback, forced to DISCONNECTED by disconnect(), and read
     * by connect(), startRealTimeData and writeData's retry loop.
     */
    int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    int mode;
    String deviceName;
    String deviceAddress;
    int rssi;
    BluetoothGatt gatt;
    private long connectTime = 0;
    /**
     * Keeps "0.0" until a 0x0E packet has been parsed.
     */
    private String firmwareVersion = "0.0";
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Cleared by writeData before its first attempt and set by onCharacteristicWrite on success;
     * the retry loop polls it after each attempt.
     */
    private boolean writeAcked = false;
    private Device deviceInfo;
    /**
     * On by default, so raw samples go to a file unless setSaveData(false) is called first.
     */
    private boolean saveData = true;
    /**
     * Opened lazily on the first raw sample that is saved.
     */
    private FileOutputStream dataStream;
    private String fileTag;
    BluetoothDevice bluetoothDevice;
    private boolean realTimeEnabled;
    private long realTimeStartTime;
    private String serialNumber;

    /**
     * Expects the reader to sit just after the 0xCD start byte, then reads a command byte and a
     * 16-bit sequence number. Returns true when the command is known and its payload has been
     * read; on false the caller forwards the whole frame to onReadData.
     */
    private boolean handlePacket(final ByteReader reader) {
        byte command = reader.readByte();
        short seq = reader.readShort();
        if (command == SlpMessage.MSG_RAW_DATA) {
            // One value per channel; each holds the first short of its pair and goes to the
            // listeners.
            final short[] data = {0,0,0,0};
            for (int i = 0; i < 4; ++i) {
                data[i] = reader.readShortLE();
                // The second short of each pair is written only to the file, never to the
                // listeners.
                final short v = reader.readShortLE();
                if (this.isSaveData()) {
                    // Opening is tried again on every saved sample while the stream is null, so a
                    // path that cannot be opened is retried four times per packet.
                    if (dataStream == null) {
                        try {
                            // Builds external-storage/<doc data name>/<formatted
                            // time>_slp_<fileTag>.txt; a null fileTag is concatenated as the text
                            // "null".
                            final String filePath = Environment.getExternalStorageDirectory() + File.separator + BaseApplication.instance().getAppConfig().getDocDataName()
                                    + File.separator + TimeUtils.formatTime(System.currentTimeMillis()) + "_slp_" + this.fileTag + ".txt";
                            dataStream = new FileOutputStream(filePath);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                    // The stream stays null when the file could not be opened
                    if (dataStream != null) {
                        try {
                            final String val = String.valueOf(data[i]);
                            // One line per pair, for example samples 12 and -3 give "12 -3".
                            dataStream.write((val + " " + String.valueOf(v) + "\n").getBytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            Log.d(TAG, String.format("Original Data (%d): %d %d %d %d ", seq, data[0], data[1], data[2], data[3]));
            // Listeners read the four samples as big-endian shorts.
            final ByteBuffer samples = ByteBuffer.allocate(8);
            for (short sample : data) {
                samples.putShort(sample);
            }
            // Each listener gets its own posted runnable, and all of them read the same backing
            // array.
            for (final BleDeviceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onReadOriginalData(SlpBleDevice.this, seq, samples.array());
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            return true;
        } else if (command == SlpMessage.MSG_AI_DATA) { // AI
            final List<Integer> data = new ArrayList<Integer>();
            // Masked to 0..255, for example byte 0xC8 gives 200 rather than -56.
            data.add(reader.readByte() & 0xFF);
            data.add(reader.readByte() & 0xFF);
            // Padded to the six values listeners read (hr, br, status, index, Wi-Fi AP, cloud); no status: -1.
            data.addAll(Arrays.asList(-1, 0, 0, 0));
            // The third logged value is the -1 placeholder added above.
            Log.d(TAG, String.format("AI Data (%d): %d %d %d ", seq, data.get(0), data.get(1), data.get(2)));

            for (final BleDeviceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onReadAiData(SlpBleDevice.this, seq, data);
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            return true;
        }

        // The following packets are consumed without further handling
        if (command == 0x0A) {
            // Reads a four-byte payload and discards it.
            reader.readInt();
            return true;
        } else if (command == (byte)0x0B) {
            reader.readByte();
            return true;
        } else if (command == (byte)0x11) {
            reader.readByte();
            return true;
        } else if (command == (byte)0x12) {
            reader.readByte();
            return true;
        } else if (command == (byte)0x0C) {
            reader.readByte();
            // Passes the current position and the sequence field as the arguments and discards the
            // result.
            reader.readBytes(reader.getPosition(), seq);
            return true;
        } else if (command == (byte)0x0D) {
            reader.readByte();
            reader.readBytes(reader.getPosition(), seq);
            return true;
        } else if (command == (byte)0x0E) {
            reader.readByte();
            // Each of the four bytes is taken as one character; for example '1','0','2','5' gives
            // "10.2.5".
            char digit1 = (char)reader.readByte();
            char digit2 = (char)reader.readByte();
            char digit3 = (char)reader.readByte();
            char digit4 = (char)reader.readByte();
            firmwareVersion = String.valueOf(digit1) + String.valueOf(digit2) + "."
                    + String.valueOf(digit3) + "." + String.valueOf(digit4);
            return true;
        } else if (command == (byte)0x14) {
            reader.readInt();
            reader.readInt();
            reader.readByte();
            return true;
        }

        // Unknown command; the reader may be partly consumed, but the caller forwards the original
        // byte array.
        return false;
    }

    @SuppressLint("MissingPermission")
    private boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (this.gatt == null) {
            return false;
        }
        gatt.setCharacteristicNotification(characteristic, enable);

        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
        if (clientConfig == null) {
            Log.e(TAG, "BluetoothGattDescriptor is null. " + CLIENT_CONFIG_UUID);
            return false;
        }

        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(clientConfig);
    }

    public SlpBleDevice() {
    }

    @Override
    public String getModelName() {
        return "SLP";
    }

    @Override
    public void writeData(byte[] data, int repeat) {
        Log.i(TAG, "BLE Write: " + StringUtil.bytesToHex(data));
        // An out-of-range count is treated as 0, so repeat 15 gives a single attempt.
        if (repeat < 0 || repeat > 10) {
            repeat = 0;
        }
        if (writeCharacteristic == null || this.gatt == null) {
            return;
        }
        Log.d(TAG, "SRC Bytes: " + StringUtil.bytesToHex(data));
        // The value is set once, so every retry sends the same bytes.
        writeCharacteristic.setValue(data);
        writeAcked = false;
        // Resend until acknowledged or the retries are used up
        while (this.gatt != null && writeCharacteristic != null && getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            if (repeat < 0 || writeAcked) {
                return;
            }
            this.gatt.writeCharacteristic(writeCharacteristic);
            // The acknowledgement is only checked after this sleep, so each call blocks its caller
            // for at least 400 ms. With repeat 2 the loop makes up to three writes, about 1.2 s,
            // stopping early once writeAcked is set.
            SystemClock.sleep(400);
            --repeat;
        }
    }

    @Override
    public boolean startRealTimeData() {
        if (getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            // Sends the mode frame with a single write attempt; true means the write was tried,
            // not that it was acknowledged.
            writeData(SlpMessage.buildMode(true, 0), 0);
            return true;
        }
        return false;
    }

    @Override
    public void setRealTime(boolean enabled) {
        // Only records the flag and, when enabling, the start time; nothing is sent to the device.
        this.realTimeEnabled = enabled;
        if (enabled) {
            this.realTimeStartTime = TimeUtils.nowMillis();
        }
    }

    @Override
    public void release() {
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    boolean configureProfile(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }

        BluetoothGattService mainService = gatt.getService(UUID.fromString(SERVICE_UUID));
        if (mainService != null) {
            writeCharacteristic = mainService.getCharacteristic(UUID.fromString(WRITE_CHARACTERISTIC_UUID));
            notifyCharacteristic = mainService.getCharacteristic(UUID.fromString(NOTIFY_CHARACTERISTIC_UUID));
            if (writeCharacteristic == null || notifyCharacteristic == null
                    || (notifyCharacteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0) {
                return false;
            }
            // The state becomes CONNECTED in this delayed step only if the descriptor write was
            // started.
            mainHandler.postDelayed(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    if (enableNotification(notifyCharacteristic, true)) {
                        connectionState = BluetoothProfile.STATE_CONNECTED;
                    }
                }
            }, 200);
            return true;
        } else {
            Log.e(TAG, "Invalid Device Profile");
            disconnect();
        }
        return false;
    }

    @Override
    public String getOtaName() {
        return OTA_DEVICE_NAME;
    }

    @Override
    public void updateFirmware(final byte[] frameContents, final FirmwareUpdateCallback callback) {

    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Compared as lowercase UUID strings, matching the constants above.
        final String uuid = characteristic.getUuid().toString();
        if (NOTIFY_CHARACTERISTIC_UUID.equals(uuid)) {
            final byte[] data = characteristic.getValue();
            // Every valid frame starts with 0xCD
            if (data[0] != (byte) 0xCD) {
                Log.d(TAG, "Read Invalid Bytes: " + StringUtil.bytesToHex(data));
                return;
            }
            ByteReader reader = new ByteReader(data);

            // Skips the start byte so handlePacket begins at the command.
            reader.readByte();
            if (!handlePacket(reader)) {
                Log.d(TAG, "Read Bytes: " + StringUtil.bytesToHex(data));
                for (final BleDeviceListener listener : listeners) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            try {
                                // Receives the full frame, including the 0xCD start byte.
                                listener.onReadData(SlpBleDevice.this, data);
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                }
            }
        } else if (OTA_CHARACTERISTIC_UUID.equals(uuid)) {
            // OTA notifications are not handled
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // Kept so listeners hear a connect or disconnect only when the state actually changes.
        int previousState = connectionState;
        connectionState = newState;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Keeps the earlier name when the system reports none.
            this.deviceName = gatt.getDevice().getName() != null ? gatt.getDevice().getName() : this.deviceName;
            this.deviceAddress = gatt.getDevice().getAddress();
            Log.e(TAG, deviceName + "(" + deviceAddress + ")" + "device connect successfully.");
            if (previousState != newState) {
                Log.i(TAG, "设备蓝牙连接成功." + deviceName + " " + deviceAddress);
                for (final BleDeviceListener listener : listeners) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onConnect(SlpBleDevice.this);
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                // Only writes a log line after 3 s; no real-time request is sent from here.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "开启实时数据");
                    }
                }, 3000);
            }
            // Runs on every CONNECTED callback, even a repeated one; discovery results arrive in
            // onServicesDiscovered.
            gatt.discoverServices();

        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.e(TAG, deviceName + "(" + deviceAddress + ")" + "device has lost the connection.");
            if (previousState != newState) { // 避免重复回调
                Log.i(TAG, "设备蓝牙连接断开." + deviceName + " " + deviceAddress);
                for (final BleDeviceListener listener : listeners) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onDisconnect(SlpBleDevice.this);
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        // Sent for every callback, including connecting and disconnecting states, and carries the
        // state just stored.
        Intent intent = new Intent("bleDevice.connectedState");
        intent.putExtra("state", connectionState);
        BaseApplication.instance().sendBroadcast(intent);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Only logged; the MTU is not stored.
        Log.i(TAG, "onMtuChanged: mtu=" + mtu);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        // Failed reads leave the previous value, which setRssi may also have set.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.rssi = rssi;
            Log.i(TAG, deviceName + "(" + deviceAddress + ")" + " RSSI = "+ this.rssi );
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Lets writeData's retry loop stop at its next check.
            writeAcked = true;
            Log.d(TAG, "SRC Bytes: " + StringUtil.bytesToHex(characteristic.getValue()) + " [Sent]");
            for (final BleDeviceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    public void run() {
                        try {
                            listener.onWriteSuccess(SlpBleDevice.this,
                                    characteristic.getUuid().toString(),
                                    characteristic.getValue());
                        } catch (Throwable ex) {
                            ex.printStackTrace();
                        }
                    }
                });

            }
        } else {
            // Only GATT_FAILURE is reported; other non-success statuses reach no listener.
            if (BluetoothGatt.GATT_FAILURE == status) {
                for (final BleDeviceListener listener : listeners) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            try {
                                listener.onWriteFailed(SlpBleDevice.this, status,
                                        characteristic.getUuid().toString(),
                                        characteristic.getValue());
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.e(TAG, deviceName + "(" + deviceAddress + ")" + "device onServicesDiscovered");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothDevice device = gatt.getDevice();
            this.deviceName = device.getName() != null ? device.getName() : this.deviceName;
            this.deviceAddress = device.getAddress();
            // Stored so a later connect() can reuse this device.
            this.bluetoothDevice = device;
            if (configureProfile(gatt)) {
                // Adds a second enable request at 50 ms besides the one configureProfile schedules
                // at 200 ms; only the 200 ms step updates the state.
                mainHandler.postDelayed(new Runnable() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void run() {
                        enableNotification(notifyCharacteristic, true);
                    }
                }, 50);
            }
        } else {
            Log.e(TAG, "onServicesDiscovered received: " + status);
        }
    }

    @Override
    public void setSaveData(boolean saveData) {
        this.saveData = saveData;
    }

    @Override
    public boolean isSaveData() {
        return this.saveData;
    }

    @Override
    public String getFileTag() {
        return fileTag;
    }

    @Override
    public void setFileTag(String tag)
    {
        this.fileTag = tag;
    }

    @Override
    public String getAddress() {
        return this.deviceAddress;
    }

    @Override
    public int getRssi() {
        return this.rssi;
    }

    @Override
    public void setBluetoothDevice(BluetoothDevice device) {
        this.bluetoothDevice = device;
    }

    @Override
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean isRealTimeEnabled() {
        return realTimeEnabled;
    }

    @Override
    public void setName(String name) {
        this.deviceName = name;
    }

    /**
     * Does not set deviceAddress, so connect() does nothing until setAddress has been called.
     */
    public SlpBleDevice(final BluetoothDevice bluetoothDevice) {
        this();
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public int getDeviceType() {
        // Builds a new BleFallbackHandler on each call and returns its value for this device.
        return new BleFallbackHandler().getValue(this);
    }

    @Override
    public String getName() {
        return this.deviceName;
    }

    @Override
    public void connect() {
        // Skip while connecting; otherwise drop any existing connection first.
        if (connectionState == BluetoothProfile.STATE_CONNECTING) {
            return;
        }
        // Closes any earlier GATT and resets the state to DISCONNECTED before opening a new link.
        disconnect();

        // Both the device and a non-empty address are required; the address comes from setAddress
        // or from an earlier connection callback.
        if (null == bluetoothDevice || TextUtils.isEmpty(deviceAddress)) {
            return;
        }
        Log.i(TAG, "Connect Slp Device. " + deviceName + " [ " + deviceAddress + " ]");
        connectTime = System.currentTimeMillis();
        // autoConnect false makes a direct attempt; the state is not set to CONNECTING here, so
        // the guard above only applies after a callback has reported that state.
        gatt = bluetoothDevice.connectGatt(BaseApplication.instance(), false, this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void disconnect() {
        if (null != gatt) {
            // The field is cleared after close, so writeData and enableNotification return early
            // until the next connect().
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int sendCommand(String name, String value) throws Exception {
        // Always throws, whatever the name and value.
        throw new Exception("unimplemented.");
    }

    @Override
    public long getConnectTime() {
        return this.connectTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SlpBleDevice)) {
            return false;
        }

        SlpBleDevice device = (SlpBleDevice)obj;
        // Devices are equal only when the other address is non-null and matches; a device with a
        // null address equals only itself.
        if (null == device.deviceAddress) {
            return device == this;
        }
        return device.deviceAddress.equals(this.deviceAddress);
    }

    @Override
    public int hashCode() {
        // A null address hashes to 0, consistent with equals, which compares only addresses.
        return deviceAddress == null ? 0 : deviceAddress.hashCode();
    }

    @Override
    public Device getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void setAddress(String address) {
        this.deviceAddress = address;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public BluetoothGatt getGatt() {
        return this.gatt;
    }

    @Override
    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    @Override
    public void writeCommand(BleCommand command) {
        // Encodes the command and sends it with a single write attempt.
        writeData(command.encode(), 0);
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * This device reports no battery level.
     */
    @Override
    public int getBattery() {
        return 0;
    }

    @Override
    public void requestBattery() {
    }
}
