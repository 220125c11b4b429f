/*
 * Drives one Bluetooth LE device over GATT through a vendor service with one write characteristic
 * and one notify characteristic. Commands go out through writeData, which blocks while it retries
 * until onCharacteristicWrite confirms delivery. Incoming notification frames are decoded by
 * parseResponse according to their third byte, and the results are passed to the static listener
 * list on the main looper. A connection starts with connect, which needs a BluetoothDevice and an
 * address. The Bluetooth stack then calls onConnectionStateChange, which starts service discovery.
 * onServicesDiscovered then looks up the characteristics and enables notifications, after which
 * writes and decoded replies can flow.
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
import com.privizo.ble.plusslp.PlusSlpCommands;
import com.privizo.model.Device;
import com.privizo.utils.ByteReader;
import com.privizo.utils.ToastUtils;
import com.umeng.BleDeviceListener;
import com.umeng.StringUtil;
import com.umeng.TimeUtils;
import com.umeng.BleFallbackHandler;
import com.umeng.FirmwareUpdateCallback;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The instance passes itself to connectGatt as the callback, so the Bluetooth stack calls its
 * on... methods, and each listener notification is reposted to the main looper through handler.
 */
public class PlusSlpBleDevice extends BluetoothGattCallback implements BleDevice {

    /**
     * Returned by getOtaName as this device's type code.
     */
    public static final String TYPE_CODE = "SLP";

    static final String LOG_TAG = "PlusSlpBleDevice";
    /**
     * Client Characteristic Configuration descriptor; enableNotification writes to it so the
     * device starts sending notifications on the notify characteristic.
     */
    static final String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    static final String SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    /**
     * Commands from writeData, sendCommand and writeCommand are written to this characteristic.
     */
    static final String WRITE_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    /**
     * Every frame decoded by parseResponse arrives through notifications on this characteristic.
     */
    static final String NOTIFY_CHARACTERISTIC_UUID = "0000fff2-0000-1000-8000-00805f9b34fb";
    /**
     * onCharacteristicChanged matches notifications from this characteristic but does nothing with
     * them.
     */
    private static final String OTHER_CHARACTERISTIC_UUID = "5f78df94-798c-46f5-990a-b3eb6a065c88";


    BluetoothDevice bluetoothDevice;

    BluetoothGatt gatt;

    String name;
    String address;

    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;

    private Device device;

    /**
     * 0:none
     * 1:connecting
     * 2:connected
     */
    int connectionState = 0;

    /**
     * realTime is only a flag read back by isRealTimeEnabled. syncTime is refreshed each time real
     * time is switched on and keeps its old value when it is switched off.
     */
    private boolean realTime;
    private long syncTime;

    /**
     * Starts as true and is only stored and returned through setSaveData and isSaveData.
     */
    private boolean saveData = true;
    private int rssi;
    private int mode;
    private String serialNumber;
    private String fileTag;

    private FileOutputStream logStream;

    private boolean recording = false;
    /**
     * Holds the start time from the last offline-sync begin frame (command 10). Later data-packet
     * frames (command 11) carry no start time, so they report this one.
     */
    private int offlineStartTime = 0;
    private long lastConnectTime = 0;
    /**
     * Set to false by writeData before it writes, and set to true by onCharacteristicWrite on
     * success, which ends writeData's retry loop.
     */
    private boolean writeDone = false;

    /**
     * Bound to the main looper, so every listener callback and the delayed notification setup run
     * on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static, so every instance shares these listeners; each callback passes the device as its
     * first argument so listeners can tell devices apart.
     */
    static final List<BleDeviceListener> listeners = new ArrayList<>();
    /**
     * Stays "0.0" until a firmware-version reply (command 8) is parsed.
     */
    private String firmwareVersion = "0.0";


    /**
     * Leaves bluetoothDevice null; connect does nothing until setBluetoothDevice and setAddress
     * have both been called.
     */
    public PlusSlpBleDevice() {
    }

    public PlusSlpBleDevice(BluetoothDevice bluetoothDevice){
        this.bluetoothDevice=bluetoothDevice;
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public int getDeviceType() {
        // A new BleFallbackHandler is created on every call, and its value for this device is
        // returned.
        return new BleFallbackHandler().getValue(this);
    }

    @Override
    public void writeData(byte[] src, int count) {
        Log.i(LOG_TAG, "BLE Write: " + StringUtil.bytesToHex(src));
        // A count outside 0..10 is reset to 0, which still allows one write attempt.
        if (count < 0 || count > 10) {
            count = 0;
        }

        // Writes are dropped silently until initCharacteristics has found the write characteristic
        // and a GATT connection exists.
        if (writeCharacteristic == null || gatt == null) {
            return;
        }

        Log.d(LOG_TAG, "SRC Bytes: " + StringUtil.bytesToHex(src));
        writeCharacteristic.setValue(src);
        // Cleared before the first attempt so that a confirmation left from an earlier write
        // cannot end this loop at once.
        writeDone = false;
        // Retry the write until the write callback confirms it or the retries run out
        while(gatt!=null && writeCharacteristic != null && getConnectionState()==BluetoothProfile.STATE_CONNECTED){
            // Count is the number of retries, not attempts. With count 0, one write is made, the
            // thread sleeps 400 ms, and count becomes -1, so the next pass returns. With count 2,
            // there are up to three writes. The loop also ends once the connection leaves
            // STATE_CONNECTED.
            if(count<0 || writeDone){
                return;
            }
            gatt.writeCharacteristic(writeCharacteristic);
            // Blocks the calling thread for 400 ms per attempt, which gives onCharacteristicWrite
            // time to set writeDone.
            SystemClock.sleep(400);
            count--;
        }

    }

    /**
     * Looks up both characteristics in the vendor service. It returns true only when both exist.
     * If the service is missing, it disconnects. If the service exists but either characteristic
     * is missing, it returns false and keeps the link open.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    boolean initCharacteristics(BluetoothGatt gatt) {
        if (gatt == null)
            return false;

        BluetoothGattService service = gatt.getService(UUID.fromString(SERVICE_UUID));
        if (service != null) {
            writeCharacteristic = service.getCharacteristic(UUID.fromString(WRITE_CHARACTERISTIC_UUID));
            notifyCharacteristic = service.getCharacteristic(UUID.fromString(NOTIFY_CHARACTERISTIC_UUID));
            if (writeCharacteristic != null && notifyCharacteristic != null && (notifyCharacteristic.getProperties() | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                // Enables notifications 200 ms later on the main thread. connectionState is set to
                // connected only if the descriptor write was started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (enableNotification(notifyCharacteristic, true)) {
                            connectionState = BluetoothProfile.STATE_CONNECTED;
                        }
                    }
                }, 200);
                return true;
            }

        } else {
            Log.e(LOG_TAG, "Invalid Device Profile");
            // A GATT server without the vendor service is dropped at once, and connectionState
            // becomes STATE_DISCONNECTED.
            disconnect();
        }

        return false;

    }

    public boolean isRecording() {
        return recording;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Tears down the GATT link and nulls gatt. This stops a running writeData loop and makes later
     * writes return at once. The state becomes disconnected even when gatt was already null.
     */
    @Override
    public void disconnect() {

        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Sends three frames in order: SSID (0x01 0x12), password (0x01 0x13), then apply (0x01 0x14).
     * The device acknowledges them as commands 18, 19 and 20 in parseResponse. Each frame gets one
     * write attempt and, for the first two, a 1 s pause. The caller is blocked for about 3.2 s
     * when connected. It always returns 0.
     */
    @Override
    public int sendCommand(String wifiName, String pwd) {

        // Each frame is 2 header bytes, then the text, zero-padded to 20 bytes; longer text makes
        // a longer frame. The bytes use the platform default charset.
        byte[] bs = wifiName.getBytes();
        // For example, a 4-byte SSID "home" gives a 20-byte frame with the text at bytes 2 to 5
        // and zeros after it. A 25-byte SSID gives a 27-byte frame.
        byte[] ssid = new byte[Math.max(20, bs.length + 2)];
        ssid[0] = 0x01;
        ssid[1] = 0x12;
        System.arraycopy(bs, 0, ssid, 2, bs.length);
        writeData(ssid, 0);
        SystemClock.sleep(1000);

        bs = pwd.getBytes();
        byte[] pass = new byte[Math.max(20, bs.length + 2)];
        pass[0] = 0x01;
        pass[1] = 0x13;
        System.arraycopy(bs, 0, pass, 2, bs.length);
        writeData(pass, 0);
        SystemClock.sleep(1000);

        Log.i(LOG_TAG, "Has Set WIFI: " + wifiName + " / ******");
        // The apply frame carries only the two header bytes followed by 18 zero bytes.
        byte[] setResult = new byte[20];
        setResult[0] = 0x01;
        setResult[1] = 0x14;
        writeData(setResult, 0);
        return 0;
    }

    @Override
    public void connect() {

        // connectionState becomes STATE_CONNECTING only through onConnectionStateChange, so a
        // connect call during that phase is ignored rather than restarting it.
        if (connectionState == BluetoothProfile.STATE_CONNECTING) {
            return;
        }
        // Any earlier GATT link is closed first, so each connect starts from a fresh
        // BluetoothGatt.
        disconnect();
        if (bluetoothDevice != null && !TextUtils.isEmpty(address)) {
            Log.i(LOG_TAG, "Connect PlusSlp Device. " + name + " [ " + address + " ]");
            lastConnectTime = System.currentTimeMillis();
            // autoConnect is false, so this is a direct connection attempt. Results arrive in
            // onConnectionStateChange.
            gatt = bluetoothDevice.connectGatt(BaseApplication.instance(), false, this);
        }
    }

    @Override
    public void setSerialNumber(String sn) {
        this.serialNumber = sn;
    }

    @Override
    public long getConnectTime() {
        return lastConnectTime;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PlusSlpBleDevice)) {
            return false;
        }
        // Equality is by address only. If the other object has no address, equals is true only
        // for the device itself.
        String otherAddress = ((PlusSlpBleDevice) obj).address;
        if (otherAddress == null) {
            return obj == this;
        } else {
            return otherAddress.equals(address);
        }

    }

    @Override
    public int hashCode() {
        // Hashes the address only, which matches equals: devices with the same address get the
        // same hash, and a null address hashes to 0.
        return address == null ? 0 : address.hashCode();
    }

    @Override
    public Device getDeviceInfo() {
        return device;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void writeCommand(BleCommand bleCommand) {
        // The encoded command gets a single write attempt, the same as a writeData call with count
        // 0.
        writeData(bleCommand.encode(), 0);
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public BluetoothGatt getGatt() {
        return gatt;
    }

    @Override
    public void setRealTime(boolean isRealTime) {
        this.realTime = isRealTime;
        // Only a switch to real time records a new syncTime.
        if (isRealTime) {
            syncTime = TimeUtils.nowMillis();
        }
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // UUID.toString gives lowercase text, which matches the lowercase constants.
        if (NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid().toString())) {
            final byte[] value = characteristic.getValue();

            // Frames that parseResponse recognises, including truncated ones, are consumed. Only
            // frames it rejects reach listeners as raw bytes through onReadData.
            if (!parseResponse(new ByteReader(value))) {
                // Received Raw Data
                Log.d(LOG_TAG, "Read Bytes: " + StringUtil.bytesToHex(value));
                // A separate runnable is posted for each listener, and each catches its own
                // Throwable, so one failing listener does not stop the others.
                for (BleDeviceListener listener : listeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onReadData(PlusSlpBleDevice.this, value);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

        } else if (OTHER_CHARACTERISTIC_UUID.equals(characteristic.getUuid().toString())) {

        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        // A successful write sets writeDone, which lets writeData return before its next retry.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            writeDone = true;
            Log.d(LOG_TAG, "SRC Bytes: " + StringUtil.bytesToHex(characteristic.getValue()) + " [Sent]");

            for (BleDeviceListener listener : listeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onWriteSuccess(PlusSlpBleDevice.this, characteristic.getUuid().toString(), characteristic.getValue());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        } else if (BluetoothGatt.GATT_FAILURE == status) {

            // Only GATT_FAILURE is reported to listeners. Other non-success statuses produce no
            // callback, and writeData keeps retrying.
            for (BleDeviceListener listener : listeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onWriteFailed(PlusSlpBleDevice.this, status, characteristic.getUuid().toString(), characteristic.getValue());
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, final int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        // The previous state is kept so that listeners are notified only on a real transition, not
        // on repeated callbacks for the same state.
        int oldState = connectionState;
        connectionState = newState;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A null device name keeps the name set earlier, for example through setName.
            name = gatt.getDevice().getName() != null ? gatt.getDevice().getName() : name;
            address = gatt.getDevice().getAddress();
            Log.e(LOG_TAG, name + "(" + address + ")device connect successfully.");
            if (oldState != newState) {
                Log.i(LOG_TAG, "设备蓝牙连接成功." + name + " " + address);
                for (BleDeviceListener listener : listeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onConnect(PlusSlpBleDevice.this);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 3000);
            }
            // Discovery is started on every connected callback, even when the state did not
            // change. onServicesDiscovered continues the setup.
            gatt.discoverServices();
        }
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.e(LOG_TAG, name + "(" + address + ")device has lost the connection.");
            // gatt is neither closed nor nulled here. Only disconnect does that.
            if (oldState != newState) {
                Log.i(LOG_TAG, "设备蓝牙连接断开." + name + " " + address);
                for (BleDeviceListener listener : listeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onDisconnect(PlusSlpBleDevice.this);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        // Send Broadcast
        Intent intent = new Intent("bleDevice.connectedState");
        // Broadcast for every state callback, whether or not the state changed, with the value
        // just stored in connectionState.
        intent.putExtra("state", connectionState);
        BaseApplication.instance().sendBroadcast(intent);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.i(LOG_TAG, "onMtuChanged: mtu=" + mtu);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
        // On failure, the previous RSSI, or the value from setRssi, is kept.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.rssi = rssi;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        Log.e(LOG_TAG, name + "(" + address + ")device onServicesDiscovered");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothDevice gattDevice = gatt.getDevice();
            name = gattDevice.getName() != null ? gattDevice.getName() : name;
            address = gattDevice.getAddress();
            // Keeps the device that actually answered, so a later connect reuses it.
            bluetoothDevice = gattDevice;

            // Besides the 200 ms call posted inside initCharacteristics, this posts another
            // enableNotification call after 50 ms, so notifications are requested twice, and only
            // the 200 ms call updates connectionState.
            if (initCharacteristics(gatt)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enableNotification(notifyCharacteristic, true);
                    }
                }, 50);
            }

        } else {
            Log.e(LOG_TAG, "onServicesDiscovered received: " + status);
        }
    }

    /**
     * Frame layout: byte 0 is a prefix, byte 1 is a sequence or type byte, and byte 2 is the
     * command code. It returns true when the code is recognised, even if the body is too short to
     * decode. In that case nothing else happens. It returns false for frames under 3 bytes or for
     * unknown codes, which sends them to the raw-data path.
     */
    private boolean parseResponse(ByteReader byteReader) {

        if (byteReader.length() < 3) {
            return false;
        }

        final byte prefix = byteReader.readByte();
        final byte cmdType = byteReader.readByte();
        final byte command = byteReader.readByte();

        // Command 16, raw data. Byte 1 serves as the package id.
        if (command == 16) {
            if (remaining(byteReader) < 1) {
                return true;
            }
            final byte packageId = cmdType;
            // The payload runs from byte 3 to the second-to-last byte, so the final byte is left
            // out. For example, a 20-byte frame yields a 16-byte payload covering bytes 3 to 18.
            final byte[] payload = byteReader.readBytes(byteReader.getPosition(), byteReader.length() - byteReader.getPosition() - 1);

            ByteReader payloadReader = new ByteReader(payload);

            // Eight shorts are logged only when at least 16 payload bytes are present. The full
            // payload is passed to listeners either way.
            if (payload.length >= 16) {
                Log.i(LOG_TAG, String.format("Original Data (%d): %d %d %d %d %d %d %d %d ",
                        packageId,
                        payloadReader.readShort(),
                        payloadReader.readShort(),
                        payloadReader.readShort(),
                        payloadReader.readShort(),
                        payloadReader.readShort(),
                        payloadReader.readShort(),
                        payloadReader.readShort(),
                        payloadReader.readShort()
                ));
            }

            for (BleDeviceListener listener : listeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onReadOriginalData(PlusSlpBleDevice.this, packageId, payload);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return true;

        } else if (command == 9) {

            // Command 9 needs 15 body bytes: four single bytes, a 4-byte int, six skipped bytes
            // and a flag byte.
            if (remaining(byteReader) < 15) {
                return true;
            }

            List<Integer> values = new ArrayList<>();

            int hr = byteReader.readByte() & 0xFF; // Heart Rate;
            int br = byteReader.readByte() & 0xFF; // Breathing Rate;
            int status = byteReader.readByte() & 0xFF; // Device Status;
            // Unlike hr, br and status, this byte is not masked, so values above 127 read as
            // negative. It is only logged.
            int recording = byteReader.readByte(); // Is recording;
            int index = byteReader.readInt();
            byteReader.readByte();
            byteReader.readByte();
            byteReader.readByte();
            byteReader.readByte();
            byteReader.readByte();
            byteReader.readByte();
            byte b = byteReader.readByte();
            // The flag byte holds connected_ap in bit 7, cloud in bit 6 and idx in the low four
            // bits. For example, 0xC3 gives connected_ap 1, cloud 1 and idx 3.
            int connected_ap = (b & 0x80) >> 7;
            int cloud = (b & 0x40) >> 6;
            int idx = b & 0x0F;
            // isRecording reports this bit.
            this.recording = connected_ap == 1;
            Log.i(LOG_TAG, String.format("AI Data [%d]: hr = %d, br = %d, status =  %d, recording = %d, idx = %d, connected_ap = %d, cloud = %d",
                    cmdType, hr, br, status, recording, idx, connected_ap, cloud));

            // Listeners receive six values in this order: hr, br, status, index, connected_ap,
            // cloud. idx and the recording byte are only logged.
            values.add(hr);
            values.add(br);
            values.add(status);
            values.add(index);
            values.add(connected_ap);
            values.add(cloud);

            for (BleDeviceListener listener : listeners) {
                final List<Integer> dataList = values;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onReadAiData(PlusSlpBleDevice.this, cmdType, dataList);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            return true;

        } else if (command == 2) {

            // Command 2 is a time-set reply: a status byte and a 4-byte time, which are only
            // logged.
            if (remaining(byteReader) < 5) {
                return true;
            }
            int successStatus = byteReader.readByte();
            int sysTime = byteReader.readInt();
            Log.d(LOG_TAG, String.format("Success. Set Device Time: %d , %d", successStatus, sysTime));

            return true;

        } else if (command == 18) {

            if (remaining(byteReader) < 1) {
                return true;
            }
            // Commands 18, 19 and 20 acknowledge the three sendCommand frames. 0x01 means success.
            byte b = byteReader.readByte();
            if (b == 0x01) {
                Log.i(LOG_TAG, String.format("Success. Set WIFI SSID. %d", b));
            } else {
                Log.i(LOG_TAG, String.format("Error. Set WIFI SSID. %d", b));
            }

            return true;

        } else if (command == 19) {

            if (remaining(byteReader) < 1) {
                return true;
            }
            byte b = byteReader.readByte();
            if (b == 0x01) {
                Log.i(LOG_TAG, String.format("Success. Set WIFI PASSWORD. %d", b));
            } else {
                Log.i(LOG_TAG, String.format("Error. Set WIFI PASSWORD. %d", b));
            }

            return true;
        } else if (command == 20) {

            if (remaining(byteReader) < 1) {
                return true;
            }
            // 0x01 and 0x02 show a toast, 0x03 is only logged, and any other value is ignored.
            byte b = byteReader.readByte();
            if (b == 0x01) {
                Log.i(LOG_TAG, String.format("Success. Set WIFI for Device. %d", b));
                ToastUtils.show(BaseApplication.instance().getApplicationContext(), "设置WIFI成功!");
            } else if (b == 0x02) {
                Log.i(LOG_TAG, String.format("Error. Set WIFI for Device. %d", b));
                ToastUtils.show(BaseApplication.instance().getApplicationContext(), "设置WIFI失败!");
            } else if (b == 0x03) {
                Log.i(LOG_TAG, String.format("Error. Set WIFI Busy. %d", b));
            }
            return true;

        } else if (command == 3) {

            if (remaining(byteReader) < 1) {
                return true;
            }
            // The status byte of command 3 is consumed without being checked.
            byteReader.readByte();
            Log.d(LOG_TAG, "Success. Enable / Disable RealTime AI Data Over WIFI. ");
            return true;

        } else if (command == 14) {
            if (remaining(byteReader) < 1) {
                return true;
            }
            // Commands 14 and 15 each consume one status byte. Only 0x01 shows a toast.
            byte b = byteReader.readByte();
            if (b == 0x01) {
                ToastUtils.show(BaseApplication.instance(), "Enabled RealTime Raw Data successfully.");
            }
            Log.d(LOG_TAG, "Success. Open ORG Data. successStatus = " + b);
            return true;

        } else if (command == 15) {

            if (remaining(byteReader) < 1) {
                return true;
            }
            byte b = byteReader.readByte();
            if (b == 0x01) {
                ToastUtils.show(BaseApplication.instance(), "Enabled RealTime Raw Data successfully.");
            }
            Log.d(LOG_TAG, "Success. Close ORG Data. successStatus = " + b);
            return true;
        } else if (command == 10) {

            if (remaining(byteReader) < 8) {
                return true;
            }
            // Command 10 begins an offline sync: a 4-byte start time, kept in a field, and a
            // 4-byte length.
            offlineStartTime = byteReader.readInt();
            final int len = byteReader.readInt();
            Log.d(LOG_TAG, String.format("Sync Offline AI Data [Begin]：" +
                    " start_time = %d , len = %d ", offlineStartTime, len));
            // The runnables read the offlineStartTime field when they run, not when they are
            // posted.
            for (BleDeviceListener listener : listeners) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onSyncOfflineDataBegin(PlusSlpBleDevice.this, offlineStartTime, len);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            return true;
        } else if (command == 11) {
            if (remaining(byteReader) < 16) {
                return true;
            }
            // Command 11 carries one offline packet: byte 1 is its index, and the body holds 16
            // data bytes.
            final byte index = cmdType;
            final byte[] bytes = byteReader.readBytes(byteReader.getPosition(), 16);
            Log.d(LOG_TAG, String.format("Sync Offline AI Data [DataPacket]：" +
                    " start_time = %d , Data => %s ", offlineStartTime, StringUtil.bytesToHex(bytes)));

            // A first byte of -1 marks the last packet of the offline data
            if (prefix == -1) {
                // The 16 bytes of the final frame are only logged. Listeners get the end callback
                // without them.
                for (BleDeviceListener listener : listeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onSyncOfflineDataEnd(PlusSlpBleDevice.this, offlineStartTime);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

            } else {
                for (BleDeviceListener listener : listeners) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onSyncOfflineDataPack(PlusSlpBleDevice.this, offlineStartTime, index, bytes);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            return true;

        } else if (command == 8) {

            if (remaining(byteReader) < 5) {
                return true;
            }
            // Command 8 is the firmware version: a status byte, then four bytes read as
            // characters.
            byteReader.readByte(); // successStatus
            char v1 = (char) byteReader.readByte();
            char v2 = (char) byteReader.readByte();
            char v3 = (char) byteReader.readByte();
            char v4 = (char) byteReader.readByte();

            // Produces "AB.C.D". For example, the bytes '1' '0' '2' '3' give "10.2.3".
            firmwareVersion = String.valueOf(v1) + String.valueOf(v2) + "." + String.valueOf(v3) + "." + String.valueOf(v4);
            return true;

        } else if (command == 4) {

            // Command 4 is accepted and ignored, so it does not reach listeners as raw data.
            return true;
        }

        return false;
    }

    /**
     * Counts the bytes not yet read. parseResponse uses it before each read so that short frames
     * are stopped early.
     */
    private static int remaining(ByteReader reader) {
        return reader.length() - reader.getPosition();
    }

    @Override
    public void release() {

    }

    /**
     * Turns on local notification delivery, then writes the CCCD on the device. It returns false
     * when gatt is null or the descriptor is missing. Otherwise it returns whether the descriptor
     * write was started.
     */
    private boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (gatt == null) {
            return false;
        }

        gatt.setCharacteristicNotification(characteristic, enable);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(DESCRIPTOR_UUID));
        if (descriptor == null) {
            Log.e(LOG_TAG, "BluetoothGattDescriptor is null. " + DESCRIPTOR_UUID);
            return false;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);

    }

    @Override
    public void setSaveData(boolean saveData) {
        this.saveData = saveData;
    }

    @Override
    public boolean isSaveData() {
        return saveData;
    }

    @Override
    public boolean isRealTimeEnabled() {
        return realTime;
    }

    @Override
    public boolean startRealTimeData() {
        // Sends the switch command only while connected, with one write attempt. true means the
        // command was sent, not confirmed, and realTime is left unchanged.
        if (this.getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            Log.i(LOG_TAG, "开启实时数据");
            writeData(PlusSlpCommands.switchRealTimeData(true), 0);
            return true;
        }
        return false;
    }

    @Override
    public String getModelName() {
        return "PlusSlp";
    }

    @Override
    public String getOtaName() {
        return TYPE_CODE;
    }

    @Override
    public void updateFirmware(byte[] data, FirmwareUpdateCallback callback) {

    }

    @Override
    public void setBluetoothDevice(BluetoothDevice device) {
        // Must be called, along with setAddress, before connect when the no-argument constructor
        // was used.
        bluetoothDevice = device;
    }

    @Override
    public void setRssi(int rssi) {
        this.rssi =rssi;
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getFileTag() {
        return fileTag;
    }

    @Override
    public void setFileTag(String tag) {
        this.fileTag = tag;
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
