/*
 * Drives one SpO2 sensor over Bluetooth LE as a GATT client. connect opens the link,
 * onConnectionStateChange starts service discovery, and onServicesDiscovered with setupGattProfile
 * finds the write and notify characteristics of the fff0 service and turns notifications on. From
 * then on writeData sends bytes, and onCharacteristicChanged parses incoming packets through
 * handlePacket. Each event reaches the static listener list by posting one runnable per listener
 * to the main-thread handler. connectionState gates writing, because writeData transmits only
 * while it equals STATE_CONNECTED.
 */
package com.privizo.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Build;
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

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Spo2 BLE 设备
 */
public class Spo2BleDevice extends BluetoothGattCallback implements BleDevice {
    static final String TAG = "Spo2BleDevice";
    /** 设备型号 */
    public static final String DEVICE_TYPE = "Spo2";
    // BLE设备特征码
    static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    static final String WRITE_CHAR_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    static final String NOTIFY_CHAR_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    static final String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private static final String ALT_NOTIFY_UUID = "5f78df94-798c-46f5-990a-b3eb6a065c88";
    /**
     * Being static, this one list serves every Spo2BleDevice instance; each event loops over it
     * and posts a separate task per listener, so an exception in one listener is caught inside its
     * own task and cannot stop the others.
     */
    static final List<BleDeviceListener> listeners = new ArrayList<>();

    String deviceName;
    String address;// MAC 地址
    int connectionState = BluetoothProfile.STATE_DISCONNECTED;// 连接状态
    int rssi;// BLE 信号强度
    /**
     * Only stored by setMode and returned by getMode; nothing else in this class reads it.
     */
    int mode;

    BluetoothGatt bluetoothGatt;
    BluetoothDevice bluetoothDevice;

    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;

    private Device deviceInfo;// 设备的基本信息
    private String serialNumber;// 设备机器码

    private FileOutputStream outputStream;

    /**
     * Written by a command 10 packet and read by every later command 11 packet, so all data
     * packets of a sync report the start time of the most recent begin packet.
     */
    private int offlineStartTime = 0;
    private long connectTime = 0;
    /**
     * writeData clears this before its retry loop and onCharacteristicWrite sets it on
     * GATT_SUCCESS, which makes the loop stop resending.
     */
    private boolean writeDone = false;
    Handler mainHandler = new Handler(Looper.getMainLooper());// 工作在主线程的Handler，用于数据接收通知

    /**
     * Stays "0.0" until a command 8 packet has been parsed.
     */
    private String firmwareVersion = "0.0";

    private boolean realTimeEnabled = true;
    private boolean active;
    private long activeTime;
    private String fileTag;
    private boolean saveData;

    public Spo2BleDevice() {}

    public Spo2BleDevice(BluetoothDevice bluetoothDevice) {
        this();
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public String getName() {
        return deviceName;
    }

    @Override
    public void setName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isEncrypted() {
        return false;
    }

    @Override
    public String getOtaName() {
        return "SLP";
    }

    @Override
    public String getModelName() {
        return DEVICE_TYPE;
    }

    @Override
    public int getRssi() {
        return this.rssi;
    }

    @Override
    public void setRssi(int rssi) {
        this.rssi = rssi;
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
    public int getDeviceType() {
        return new BleFallbackHandler().getValue(this);
    }

    @Override
    public void connect() {
        // A call made while the state is CONNECTING is ignored. Otherwise any current GATT is
        // closed first, so one object holds at most one connection. A new connection opens only
        // when both the device and a non-empty address are known; autoConnect is false, so this is
        // a direct connection.
        if (connectionState == BluetoothProfile.STATE_CONNECTING) {
            return;
        }
        disconnect();

        if (bluetoothDevice != null && !TextUtils.isEmpty(address)) {
            Log.i(TAG, "Connect Spo2 Device. " + this.deviceName + " [ " + this.address + " ]");
            // Records when the attempt started; getConnectTime returns it.
            connectTime = System.currentTimeMillis();
            bluetoothGatt = bluetoothDevice.connectGatt(BaseApplication.instance(), false, this);
        }
    }

    @Override
    public int getConnectionState() {
        return this.connectionState;
    }

    @Override
    public BluetoothGatt getGatt() {
        return bluetoothGatt;
    }

    @Override
    public void disconnect() {
        // The GATT is both disconnected and closed, then dropped. The state becomes DISCONNECTED
        // even when there was no GATT to close.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    @Override
    public boolean equals(Object o) {
        // Equal to itself, and to a Spo2BleDevice whose address is non-null and matches this one's.
        if (!(o instanceof Spo2BleDevice)) {
            return false;
        }
        String otherAddress = ((Spo2BleDevice) o).address;
        if (otherAddress == null) {
            return o == this;
        }
        return otherAddress.equals(address);
    }

    @Override
    public int hashCode() {
        // Matches equals: devices with equal addresses hash alike, and a null address hashes to 0.
        return address == null ? 0 : address.hashCode();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // The old state is kept so that listeners hear connect or disconnect only on a real
        // transition, while the broadcast at the end goes out on every callback.
        int oldState = this.connectionState;
        this.connectionState = newState;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // 连接成功
            this.deviceName = gatt.getDevice().getName() != null ? gatt.getDevice().getName() : this.deviceName;
            this.address = gatt.getDevice().getAddress();
            Log.e(TAG, this.deviceName + "(" + this.address + ")device connect successfully.");

            if (oldState != newState) {
                Log.i(TAG, "设备蓝牙连接成功." + this.deviceName + " " + this.address);
                for (BleDeviceListener listener : listeners) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onConnect(Spo2BleDevice.this);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // After 3000 ms this sends the mode message that turns on real-time data.
                // writeData sends it only if the state is CONNECTED and the write characteristic
                // has been found by then; otherwise it is dropped without a retry.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "开启实时数据");
                        writeData(SlpMessage.buildMode(true, 0), 0);
                    }
                }, 3000);
            }

            // Discovery is requested on every CONNECTED callback, including repeated ones;
            // onServicesDiscovered carries the setup on.
            gatt.discoverServices();
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // 连接断开
            Log.e(TAG, this.deviceName + "(" + this.address + ")device has lost the connection.");
            if (oldState != newState) {
                Log.i(TAG, "设备蓝牙连接断开." + this.deviceName + " " + this.address);
                for (BleDeviceListener listener : listeners) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onDisconnect(Spo2BleDevice.this);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        // Receivers get the raw BluetoothProfile state value under the "state" extra.
        Intent intent = new Intent("bleDevice.connectedState");
        intent.putExtra("state", connectionState);
        BaseApplication.instance().sendBroadcast(intent);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.i(TAG, "onMtuChanged: mtu=" + mtu);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // On a failed read the last known RSSI is kept.
            this.rssi = rssi;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    boolean setupGattProfile(final BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }

        BluetoothGattService service = gatt.getService(UUID.fromString(SERVICE_UUID));
        if (service != null) {
            writeCharacteristic = service.getCharacteristic(UUID.fromString(WRITE_CHAR_UUID));
            notifyCharacteristic = service.getCharacteristic(UUID.fromString(NOTIFY_CHAR_UUID));

            if (writeCharacteristic != null && notifyCharacteristic != null) {

                int charaProp = notifyCharacteristic.getProperties();
                if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {

                    // The 200 ms delay lets notification enabling run after this callback has
                    // returned.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (enableNotification(notifyCharacteristic, true)) {
                                // Set to CONNECTED only when the descriptor write was started,
                                // because writeData refuses to write in any other state.
                                connectionState = BluetoothProfile.STATE_CONNECTED;
                            }
                        }
                    }, 200);

                    return true;
                }
            }
        } else {
            Log.e(TAG, "Invalid Device Profile");
            disconnect();// 释放连接
        }
        return false;
    }

    @Override
    public void updateFirmware(final byte[] inputData, FirmwareUpdateCallback callback) {
    }

    @Override
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String getSerialNumber() {
        return this.serialNumber;
    }

    @Override
    public void setRealTime(boolean rtEnabled) {
        this.realTimeEnabled = rtEnabled;
    }

    @Override
    public boolean isRealTimeEnabled() {
        return realTimeEnabled;
    }

    @Override
    public Device getDeviceInfo() {
        return this.deviceInfo;
    }

    @Override
    public void writeCommand(BleCommand command) {
        // Encodes the command and sends it with a retry count of 0, which means one write attempt.
        writeData(command.encode(), 0);
    }

    @Override
    public int sendCommand(String dest, String content) throws Exception {
        throw new Exception("unimplemented.");
    }

    @Override
    public void writeData(final byte[] packs, int retryTimes) {
        Log.i(TAG, "BLE Write: " + StringUtil.bytesToHex(packs));
        // Counts outside 0..10 fall back to 0. The loop writes once, then one more time per
        // remaining retry, and sleeps 400 ms after each attempt on the calling thread. For
        // example, 0 gives a single write, 2 gives up to three writes and about 1.2 s of blocking,
        // and 15 is reset to 0, so one write.
        if (retryTimes < 0 || retryTimes > 10) {
            retryTimes = 0;
        }
        if (writeCharacteristic != null && bluetoothGatt != null) {
            Log.d(TAG, "SRC Bytes: " + StringUtil.bytesToHex(packs));
            // The value is set once, so every retry resends the same bytes.
            writeCharacteristic.setValue(packs);

            writeDone = false;
            do {
                // The loop also ends as soon as the GATT or characteristic is gone, or the state
                // is no longer CONNECTED, for example after disconnect().
                if (bluetoothGatt != null && writeCharacteristic != null && this.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
                    if (retryTimes < 0) {
                        break;
                    }
                    if (writeDone) {
                        break;
                    }
                    retryTimes--;
                    bluetoothGatt.writeCharacteristic(writeCharacteristic);
                    SystemClock.sleep(400);
                } else {
                    break;
                }
            } while (true);
        }
    }

    @Override
    public void requestBattery() {

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // The UUIDs are compared as strings; the constant is lowercase, which is the form
        // UUID.toString produces.
        if (NOTIFY_CHAR_UUID.equals(characteristic.getUuid().toString())) {
            final byte[] value = characteristic.getValue();
            ByteReader reader = new ByteReader(value);
            // handlePacket expects the reader to be past this first byte when it reads the header.
            reader.readByte();// 跳过首字节

            // Packets whose command handlePacket does not recognise reach listeners unparsed, as
            // the full original byte array.
            if (!handlePacket(reader)) {
                Log.d(TAG, "Read Bytes: " + StringUtil.bytesToHex(value));
                for (final BleDeviceListener listener : listeners) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onReadData(Spo2BleDevice.this, value);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } else if (ALT_NOTIFY_UUID.equals(characteristic.getUuid().toString())) {
        }
    }

    /**
     * Reads a header of end flag, pack index, command and a 16-bit length, then that command's
     * payload. It returns true when the command is known, so the caller does not forward the raw
     * bytes.
     */
    private boolean handlePacket(ByteReader reader) {
        int endFlag = reader.readByte() & 0xFF;
        byte packIndex = reader.readByte();
        int cmd = reader.readByte() & 0xFF;
        short len = reader.readShort();
        // Command 16 carries four pairs of shorts, 16 bytes in all. Only the first short of each
        // pair is kept; the second is read just to move past it. The header length goes to
        // listeners unchanged.
        if (cmd == 16) {
            final Short[] data = new Short[4];
            for (int i = 0; i < 4; i++) {
                int rawData = reader.readShort();
                int filterData = reader.readShort();
                data[i] = (short) rawData;
            }
            Log.d(TAG, String.format("Original Data (%d): %d %d %d %d ",
                    len, data[0], data[1], data[2], data[3]));
            for (final BleDeviceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onReadAiData(Spo2BleDevice.this, len, Arrays.asList(data));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return true;
        } else if (cmd == 9) {
            final List<Integer> data = new ArrayList<>();
            int ai1 = reader.readByte() & 0xFF;
            int ai2 = reader.readByte() & 0xFF;
            int ai3 = reader.readByte() & 0xFF;
            Log.d(TAG, String.format("AI Data (%d): %d %d %d ", len, ai1, ai2, ai3));
            data.add(ai1);
            data.add(ai2);
            data.add(ai3);

            for (final BleDeviceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onReadAiData(Spo2BleDevice.this, len, data);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return true;
        } else if (cmd == 2) {
            byte paramStatus = reader.readByte();
            int paramTime = reader.readInt();
            Log.d(TAG, String.format("Success. Set Device Time: %d , %d", paramStatus, paramTime));
            return true;
        } else if (cmd == 3) {
            int paramStatus = reader.readByte() & 0xFF;
            Log.d(TAG, "Success. Enable / Disable RealTime AI Data Over WIFI. ");
            return true;
        } else if (cmd == 14) {
            int paramStatus = reader.readByte() & 0xFF;
            Log.d(TAG, "Success. Open ORG Data. ");
            return true;
        } else if (cmd == 15) {
            int paramStatus = reader.readByte() & 0xFF;
            Log.d(TAG, "Success. Close ORG Data. ");
            return true;
        } else if (cmd == 10) {
            offlineStartTime = reader.readInt();
            final int dataLength = reader.readInt();
            Log.d(TAG, String.format("Sync Offline AI Data [Begin]： " +
                    "start_time = %d , len = %d ", offlineStartTime, dataLength));

            for (final BleDeviceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onSyncOfflineDataBegin(Spo2BleDevice.this, offlineStartTime, dataLength);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return true;
        } else if (cmd == 11) {
            // Command 11 takes 16 bytes starting at the reader's current position. An end flag of
            // 0xFF marks the last packet, and then only the end event is sent, without these
            // bytes. packIndex stays a signed byte, so an index of 200 reaches listeners as -56.
            final byte[] data = reader.readBytes(reader.getPosition(), 16);
            Log.d(TAG, String.format("Sync Offline AI Data [DataPacket]： start_time = %d , Data => %s ",
                    offlineStartTime, StringUtil.bytesToHex(data)));
            if (endFlag == 0xFF) {
                for (final BleDeviceListener listener : listeners) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onSyncOfflineDataEnd(Spo2BleDevice.this, offlineStartTime);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                for (final BleDeviceListener listener : listeners) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onSyncOfflineDataPack(Spo2BleDevice.this, offlineStartTime, packIndex, data);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            return true;
        } else if (cmd == 8) {
            reader.readByte();
            char h1 = (char) reader.readByte();
            char h2 = (char) reader.readByte();
            char f1 = (char) reader.readByte();
            char f2 = (char) reader.readByte();
            firmwareVersion = String.valueOf(h1) + String.valueOf(h2) + "." +
                    String.valueOf(f1) + "." + String.valueOf(f2);
            return true;
        } else if (cmd == 4) {
            return true;
        }
        // Any other command returns false, so the caller forwards the raw packet.
        return false;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      final BluetoothGattCharacteristic characteristic, final int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Setting writeDone ends the retry loop in writeData. Only GATT_SUCCESS and
        // GATT_FAILURE reach listeners; any other status is silently dropped.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            writeDone = true;
            Log.d(TAG, "SRC Bytes: " + StringUtil.bytesToHex(characteristic.getValue()) + " [Sent]");

            for (final BleDeviceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onWriteSuccess(Spo2BleDevice.this,
                                    characteristic.getUuid().toString(), characteristic.getValue());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else if (status == BluetoothGatt.GATT_FAILURE) {
            for (final BleDeviceListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onWriteFailed(Spo2BleDevice.this, status,
                                    characteristic.getUuid().toString(), characteristic.getValue());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public long getConnectTime() {
        return connectTime;
    }

    /**
     * setActive records activeTime only when a device is activated; deactivating keeps the last
     * time.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            activeTime = TimeUtils.nowMillis();
        }
    }

    /**
     * Turns notifications on locally, then writes ENABLE_NOTIFICATION_VALUE to the client
     * configuration descriptor. It returns false when there is no GATT or no descriptor; true only
     * means the descriptor write was started.
     */
    private boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean notifyEnabled) {
        if (bluetoothGatt == null) {
            return false;
        }
        // 设置通知
        bluetoothGatt.setCharacteristicNotification(characteristic, notifyEnabled);
        BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
        if (clientConfig == null) {
            // 这种情况的设备是非法的
            Log.e(TAG, "BluetoothGattDescriptor is null. " + CLIENT_CONFIG_UUID);
            return false;
        }
        clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return bluetoothGatt.writeDescriptor(clientConfig);
    }

    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.e(TAG, this.deviceName + "(" + this.address + ")device onServicesDiscovered");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothDevice device = gatt.getDevice();
            this.deviceName = device.getName() != null ? device.getName() : this.deviceName;
            this.address = device.getAddress();
            this.bluetoothDevice = device;
            // On success the name, address and device are refreshed from the GATT.
            // setupGattProfile schedules one enableNotification call at 200 ms and this schedules
            // another at 50 ms, so the descriptor write is requested twice, the 50 ms call first.
            // Only the 200 ms call sets the state to CONNECTED.
            if (setupGattProfile(gatt)) {
                mainHandler.postDelayed(new Runnable() {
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
    public boolean startRealTimeData() {
        // Nothing is written unless the state is CONNECTED. A return of true means the write was
        // attempted, not that the device confirmed it.
        if (getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            writeData(SlpMessage.buildMode(true, 0), 0);
            return true;
        }
        return false;
    }

    @Override
    public String getFileTag() {
        return fileTag;
    }

    @Override
    public void setFileTag(String tag) {
        this.fileTag = tag;
    }

    @Override
    public boolean isSaveData() {
        return saveData;
    }

    @Override
    public void setSaveData(boolean save) {
        this.saveData = save;
    }

    /**
     * This device reports no battery level.
     */
    @Override
    public int getBattery() {
        // Always 0, since requestBattery sends nothing.
        return 0;
    }

    @Override
    public void release() {
    }
}
