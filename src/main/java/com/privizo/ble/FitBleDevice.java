/*
 * Runs one BLE patch over a GATT connection and passes its traffic to the shared static listeners,
 * posting each listener call on MAIN_HANDLER. connect() opens GATT with this object as the
 * callback. onConnectionStateChange then starts service discovery, and onServicesDiscovered picks
 * out the write, read, control and data characteristics before enabling notifications 50 ms later.
 * Outgoing bytes go through writeData, which encrypts them and rewrites until
 * onCharacteristicWrite sets writeAcked or the retries run out. Incoming notifications are
 * decrypted and routed by type and index in onCharacteristicChanged to battery, device id,
 * firmware version, firmware-update replies, ECG samples or a generic onReadData.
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
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.privizo.BaseApplication;
import com.privizo.NextEncrypt;
import com.privizo.ble.command.BleCommand;
import com.privizo.ble.fit.FitPacket;
import com.privizo.model.Device;
import com.privizo.service.WebApi;
import com.privizo.stream.CommandStreamBuffer;
import com.privizo.stream.StreamBuffer;
import com.privizo.stream.SharedStreamClient;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.ByteReader;
import com.privizo.utils.IntelHexParser;
import com.privizo.utils.JsonUtils;
import com.umeng.BleDeviceListener;
import com.umeng.BleFallbackHandler;
import com.umeng.CommandBuilder;
import com.umeng.CommandFactory;
import com.umeng.FirmwareUpdateCallback;
import com.umeng.ResultCallback;
import com.umeng.StringUtil;
import com.umeng.TimeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The object is its own BluetoothGattCallback, because connect() passes this to connectGatt, so
 * every GATT event for the device arrives on the overridden methods below.
 */
public class FitBleDevice extends BluetoothGattCallback implements BleDevice {
    public static final String TYPE_FIT = "Fit";
    /**
     * Filler payload written to the live stream and handed to listeners in place of one missing
     * ECG packet when handleEcgPacket finds a gap in the sequence byte.
     */
    private static final byte[] ZERO_PACKET = {
            (byte) 0x80, 0x00, (byte) 0x80, 0x00, (byte) 0x80, 0x00, (byte) 0x80,
            0x00, (byte) 0x80, 0x00, (byte) 0x80, 0x00, (byte) 0x80, 0x00
    };
    private static final byte[] PLACEHOLDER_PACKET = {
            (byte) 0xff, 0x0e, 0x01, 0x00, 0x01, (byte) 0x80, 0x00,
            (byte) 0x80, 0x00, (byte) 0x80, 0x00, (byte) 0x80, 0x00,
            (byte) 0x80, 0x00, (byte) 0x80, 0x00, (byte) 0x80, 0x00, (byte) 0x8f
    };
    static final String LOG_TAG = "FitBleDevice";
    /**
     * Static, so it is shared by every instance: a listener added once hears all devices, and each
     * callback gets the device as its first argument to tell them apart.
     */
    static final List<BleDeviceListener> listeners = new ArrayList<>();
    BluetoothDevice bluetoothDevice;
    String address;
    int battery;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic notifyChar;
    BluetoothGattCharacteristic readChar;
    BluetoothGattCharacteristic writeChar;
    String name;
    BluetoothGattCharacteristic controlChar;
    BluetoothGattCharacteristic dataChar;
    /**
     * Set on each fresh connection so that the first ECG packet afterwards is not counted as lost,
     * because lastIndex still holds the value from before the reconnect.
     */
    boolean resyncPending;
    int rssi;
    /**
     * Holds the last newState from onConnectionStateChange, and connect() and disconnect() also
     * write it. The retry loop in writeData stops as soon as it leaves STATE_CONNECTED.
     */
    int state = BluetoothProfile.STATE_DISCONNECTED;
    short protocolVersion = 3;
    private boolean saveData = true;
    private long ecgStartTime;
    private boolean recording;
    private String firmwareVersion;
    private StreamBuffer dataStream = new CommandStreamBuffer(SharedStreamClient.getInstance(), 250);
    /**
     * 记录数据采集ID
     */
    private String recordId;
    /**
     * 连接时间 = System.currentTimeMillis()
     */
    private long connectTime = 0;
    /**
     * Cleared by writeData before its first attempt and set by onCharacteristicWrite on
     * GATT_SUCCESS. The retry loop reads it between its 400 ms sleeps from another thread.
     */
    private boolean writeAcked = false;
    private Device device;
    private int mode;
    private String fileTag;

    public FitBleDevice() {
    }

    /**
     * Scans the characteristics of services that GattUuids.getDescription knows and keeps the four
     * role characteristics by UUID. If a UUID repeats, the last match wins. A characteristic whose
     * properties equal exactly PROPERTY_NOTIFY becomes notifyChar whatever its UUID. Returns true
     * only when write, read, control and data were all found, and notifyChar is not part of that
     * test. Null services gives false.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean discoverCharacteristics(List<BluetoothGattService> services) {
        if (services == null) return false;

        for (BluetoothGattService gattService : services) {
            List<BluetoothGattCharacteristic> characteristicList = gattService.getCharacteristics();
            for (BluetoothGattCharacteristic gattChar : characteristicList) {
                // The service filter is checked for each characteristic, so a service with no
                // description contributes nothing.
                if (GattUuids.getDescription(gattService.getUuid().toString(), null) == null) continue;
                if (GattUuids.WRITE_CHAR_UUID.equals(gattChar.getUuid().toString())) {
                    writeChar = gattChar;
                } else if (GattUuids.READ_CHAR_UUID.equals(gattChar.getUuid().toString())) {
                    readChar = gattChar;
                } else if (GattUuids.CONTROL_CHAR_UUID.equals(gattChar.getUuid().toString())) {
                    controlChar = gattChar;
                } else if (GattUuids.DATA_CHAR_UUID.equals(gattChar.getUuid().toString())) {
                    dataChar = gattChar;
                }
                if (gattChar.getProperties() == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
                    notifyChar = gattChar;
                }
            }
        }

        boolean valid = writeChar != null && readChar != null && controlChar != null && dataChar != null;
        if (!valid) {
            Log.e(LOG_TAG, "Invalid Device Profile");
        }

        return valid;
    }

    /**
     * Sequence byte of the previous ECG packet. Byte arithmetic wraps, so after 127 the expected
     * next status is (byte) 128, which is -128.
     */
    private byte lastIndex = 0;

    /**
     * Checks the sequence byte for a gap, appends the raw payload to a per-record .dat file, feeds
     * the live stream while recording, and posts the packet to listeners. A gap is flagged only
     * when the status is not lastIndex + 1 and no resync is pending. For example, lastIndex 5 and
     * status 7 counts as a loss, while the first packet after a reconnect never does. Only one
     * filler is inserted per gap, however many packets were skipped.
     */
    private void handleEcgPacket(final BleDevice device, FitPacket packet) {
        boolean lostPack = packet.getStatus() != (byte) (lastIndex + 1) && !resyncPending;
        resyncPending = false;
        // Captured before lastIndex is overwritten so that listeners get the index the missing
        // packet should have had. It is an int, so after 127 it is 128, not -128.
        final int nextIndex = lastIndex + 1;
        if (lostPack) {
            Log.e(LOG_TAG, "Lost BLE Data Pack. Current Index: " + packet.getStatus() + ", Last Index: " + lastIndex);
        }
        lastIndex = packet.getStatus();

        if (isSaveData()) {
            // The file is opened on the first packet to save and reused until a disconnect closes
            // it. Its path joins external storage, the configured doc directory, the formatted
            // current time and recordId.
            if (ecgOutput == null) {
                try {
                    String path = Environment.getExternalStorageDirectory() + File.separator + BaseApplication.instance().getAppConfig().getDocDataName() + File.separator + TimeUtils.formatTime(System.currentTimeMillis()) + "_ecg_" + recordId + ".dat";
                    ecgOutput = new FileOutputStream(path);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // The stream stays null when the file could not be opened
            if (ecgOutput != null) {
                try {
                    ecgOutput.write(packet.getPayload());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Live streaming needs both setRealTime(true) and a connected shared stream client, and
        // connect(recordId) is called again for every packet.
        if (recording && SharedStreamClient.getInstance().connected) {
            dataStream.connect(recordId);
            if (lostPack) {
                // ecgStartTime advances 56 for the inserted filler and another 56 for the real
                // packet, one step per payload written to the stream.
                ecgStartTime += 56;
                dataStream.write(ZERO_PACKET);
            }
            ecgStartTime += 56;

            dataStream.write(packet.getPayload());
        }


        // Each listener first hears the filler under nextIndex, then the real packet under its own
        // status.
        for (final BleDeviceListener listener : listeners) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (lostPack) {
                            listener.onReadOriginalData(device, nextIndex, ZERO_PACKET);
                        }
                        listener.onReadOriginalData(device, packet.getStatus(), packet.getPayload());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public int getConnectionState() {
        return state;
    }

    @Override
    public int getDeviceType() {
        return new BleFallbackHandler().getValue(this);
    }

    /**
     * Encrypts data with NextEncrypt.encryptAes and writes it to writeChar, repeating until
     * onCharacteristicWrite reports success, the link leaves STATE_CONNECTED or tryTimes is used
     * up. It makes at most tryTimes + 1 attempts, so 0 means one try and 1 means two. Values
     * outside 0..10 are reset to 0. The calling thread sleeps 400 ms after each attempt.
     */
    @Override
    public void writeData(byte[] data, int tryTimes) {
        if (tryTimes < 0 || tryTimes > 10) {
            tryTimes = 0;
        }

        Log.i(LOG_TAG, name + "[" + address + "] >> Write BLE: " + StringUtil.bytesToHex(data));

        byte[] enData = NextEncrypt.encryptAes(data);

        // The log line comes before this check, so a logged write is never sent while writeChar or
        // gatt is still null.
        if (writeChar == null || gatt == null) {
            return;
        }
        writeChar.setValue(enData);
        // Cleared after setValue so that an acknowledgement left over from an earlier write cannot
        // end this loop before its first attempt.
        writeAcked = false;

        while (gatt != null && writeChar != null && getConnectionState() == BluetoothProfile.STATE_CONNECTED) {
            if (tryTimes < 0) {
                break;
            }
            if (writeAcked) {
                break;
            }
            gatt.writeCharacteristic(writeChar);
            // The sleep gives onCharacteristicWrite time to set writeAcked before the next check.
            SystemClock.sleep(400);
            --tryTimes;
        }
    }

    public short getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(short version) {
        this.protocolVersion = version;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Sets state directly instead of waiting for a callback, because close() releases the GATT
     * client right after the disconnect request.
     */
    @Override
    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        state = BluetoothProfile.STATE_DISCONNECTED;
    }

    @Override
    public int sendCommand(String command, String args) throws Exception {
        throw new Exception("unimplemented.");
    }

    /**
     * Returns early while connecting or connected. Otherwise it drops any old GATT handle first,
     * then connects with autoConnect false and this as the callback. Nothing happens without both
     * a BluetoothDevice and a non-empty address, and connectTime is stamped only when a connection
     * is actually started.
     */
    @Override
    public void connect() {
        if (state == BluetoothProfile.STATE_CONNECTING || state == BluetoothProfile.STATE_CONNECTED) {
            return;
        }

        disconnect();

        if (bluetoothDevice != null && !TextUtils.isEmpty(address)) {
            connectTime = System.currentTimeMillis();
            Log.i(LOG_TAG, "Connecting Device. " + name + " [ " + address + " ] instance = " + this.toString());
            gatt = bluetoothDevice.connectGatt(BaseApplication.instance(), false, this);
        }
    }

    @Override
    public void setSerialNumber(String recordId) {
        this.recordId = recordId;
    }

    /**
     * 记录数据采集ID
     */
    @Override
    public String getSerialNumber() {
        return recordId;
    }

    /**
     * 连接时间
     */
    @Override
    public long getConnectTime() {
        return connectTime;
    }


    /**
     * Two devices are equal when the other's address equals this one's. If the other has no
     * address, only the same instance matches. hashCode uses the same address, so equal devices
     * hash alike.
     */
    @Override
    public boolean equals(Object obj) {
        if ((obj instanceof FitBleDevice)) {
            FitBleDevice other = (FitBleDevice) obj;
            String otherAddress = other.address;
            if (otherAddress == null) return other == this;

            return otherAddress.equals(address);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }

    @Override
    public Device getDeviceInfo() {
        return device;
    }

    /**
     * The value is not returned here. battery only changes when the type 0x21, index 0x09 branch
     * of onCharacteristicChanged runs.
     */
    @Override
    public void requestBattery() {
        writeData(new CommandFactory.Builder().build(), 0);
        Log.d(LOG_TAG, "发送读取电量指令");
    }

    @Override
    public int getBattery() {
        return battery;
    }

    @Override
    public void writeCommand(BleCommand bleCommand) {
        writeData(bleCommand.encode(), 0);
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public String getName() {
        return name;
    }


    @Override
    public String getModelName() {
        return "FitPatch-H1";
    }

    @Override
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public String getOtaName() {
        return "Fit";
    }

    @Override
    public BluetoothGatt getGatt() {
        return gatt;
    }

    public boolean isSecure() {
        return false;
    }

    /**
     * Turning recording on restarts ecgStartTime from the current time, and handleEcgPacket then
     * advances it per packet. Turning it off leaves ecgStartTime as it was.
     */
    @Override
    public void setRealTime(boolean recording) {
        this.recording = recording;
        if (recording) {
            ecgStartTime = TimeUtils.nowMillis();
        }
    }

    @Override
    public boolean isRealTimeEnabled() {
        return recording;
    }

    @Override
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public int getRssi() {
        return rssi;
    }

    @Override
    public void setBluetoothDevice(BluetoothDevice device) {
        this.bluetoothDevice = device;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Handles only values from NOTIFY_CHAR_UUID. Each value is decrypted, wrapped in a FitPacket
     * and dispatched in this order: 0x21/0x09 battery, 0x21/0x01 device id, 0x21/0x03 firmware
     * version, type 0x31 firmware-update replies, any other index 0x01 as ECG data, and everything
     * else raw to onReadData.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (GattUuids.NOTIFY_CHAR_UUID.equals(characteristic.getUuid().toString())) {
            byte[] bytes = characteristic.getValue();
            byte[] decryData = NextEncrypt.decryptAes(bytes);
            FitPacket packet = new FitPacket(decryData);
            if(packet.getType() == (byte)0x21 && packet.getIndex() == 0x09) {
                byte[] batteryPayload = packet.getPayload();
                if (batteryPayload == null || batteryPayload.length < 1) {
                    return;
                }
                // The field is stored before posting, and each Runnable reads the field when it
                // runs, so listeners and getBattery agree.
                this.battery = batteryPayload[0];

                for (final BleDeviceListener listener : listeners) {
                    final FitBleDevice self = this;
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onBatteryValue(self, battery);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                }
            } else if(packet.getType() == (byte)0x21 && packet.getIndex() == 0x01) {
                ByteReader value = new ByteReader(packet.getPayload());
                // The whole payload is read as a trimmed string and replaces recordId, which names
                // the ECG file and the live stream.
                String deviceId = StringUtil.bytesToString(value.readBytes(0, value.length())).trim();
                recordId = deviceId;
                // 获取设备详情
                if (deviceId.length() >= 8) {
                    // Ids shorter than 8 characters skip the lookup. On success, device is
                    // replaced from the JSON reply. On failure, the previous device info stays.
                    WebApi.getDeviceInfo(deviceId, new ResultCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            FitBleDevice.this.device = JsonUtils.fromJson(result, Device.class);
                        }

                        @Override
                        public void onFailure(int statusCode, String message, Throwable throwable) {
                            Log.e(LOG_TAG, "Failed to get Device Info." + message);
                        }
                    });
                }
            } else if(packet.getType() == (byte)0x21 && packet.getIndex() == 0x03) {
                // Copies payload bytes as characters up to the first zero or negative byte. For
                // example, the bytes '1', '.', '2', 0 give "1.2".
                ByteReader value = new ByteReader(packet.getPayload());

                byte[] buff = value.readBytes(0, value.length());
                StringBuilder sb = new StringBuilder(buff.length);
                for(byte b : buff) {
                    if(b <= 0) {
                        break;
                    }
                    sb.append(String.format("%c", b));
                }
                firmwareVersion = sb.toString();
            } else if(packet.getType() == 0x31) {
                byte[] payload = packet.getPayload();
                int code = 0;
                if(packet.getIndex() == 0x00) {
                    code = 0;
                } else {
                    if (payload == null || payload.length < 2) {
                        return;
                    }
                    code = (payload[0] & 0xff) << 8;
                    code += payload[1] & 0xff;
                }
                switch (code) {
                    case 0xfffd: {
                        if (updateCallback != null) {
                            updateCallback.onFail(0xfffd);
                        }
                        break;
                    }
                    case 0xfffe: {
                        if (updateCallback != null) {
                            updateCallback.onFail(0xfffe);
                        }
                        break;
                    }
                    case 0xffff: {
                        firmwareImage = null;
                        blockFrame = null;
                        if (updateCallback != null) {
                            updateCallback.onSuccess();
                        }
                        break;
                    }
                    default: {
                        // Codes are ignored when no update is running or the block would read past
                        // the image. For example, code 10 needs bytes 120..131, so the image must
                        // hold at least 132 bytes.
                        if (firmwareImage == null || blockFrame == null || hexParser == null
                                || code * 12 + 12 > firmwareImage.length) {
                            break;
                        }
                        // Frame layout: the block number in two bytes, high byte first, then 12
                        // image bytes starting at code * 12.
                        blockFrame[0] = (byte)(code >> 8);
                        blockFrame[1] = (byte)code;
                        System.arraycopy(firmwareImage, (code)*12, blockFrame, 2, 12);
                        writeData(CommandBuilder.buildFrame(blockFrame), 0);
                        // Percent is (code + 1) * 100 divided by wordCount / 3. For example,
                        // wordCount 300 gives a divisor of 100, so code 49 reports 50.
                        int percent = (code+1)*100/(hexParser.header.wordCount/3);
                        updateCallback.onUpdating(percent);
                    }
                }
            }else if(packet.getIndex() == 0x01) {
                handleEcgPacket(this, packet);
            } else {
                for (final BleDeviceListener listener : listeners) {
                    final FitBleDevice self = this;
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onReadData(self, decryData);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                }
            }
        }


    }

    /**
     * Any successful write sets writeAcked, which ends the writeData retry loop. Listeners then
     * get the characteristic's UUID and its value as read when the Runnable runs. Statuses other
     * than GATT_SUCCESS and GATT_FAILURE reach no listener and leave writeAcked false, so
     * writeData keeps retrying.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            writeAcked = true;
            for (final BleDeviceListener listener : listeners) {
                final FitBleDevice self = this;

                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onWriteSuccess(self, characteristic.getUuid().toString(), characteristic.getValue());
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }
        } else if (BluetoothGatt.GATT_FAILURE == status) {
            for (final BleDeviceListener listener : listeners) {
                final FitBleDevice self = this;

                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onWriteFailed(self, status, characteristic.getUuid().toString(), characteristic.getValue());
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Open file of saved ECG payloads. handleEcgPacket creates it, and it is closed and cleared
     * only on a transition to disconnected.
     */
    private FileOutputStream ecgOutput;

    /**
     * Records newState and fires onConnect or onDisconnect only when the state actually changes. A
     * repeated connected callback still reruns service discovery, and every call broadcasts the
     * current state.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);

        int oldState = state;
        state = newState;

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            name = gatt.getDevice().getName() != null ? gatt.getDevice().getName() : name;
            Log.e(LOG_TAG, name + "(" + address + ")" + "device connect successfully.");

            try {
                // Presets recordId from the saved device map by address. A missing entry throws
                // inside the try and leaves recordId unchanged.
                recordId = AppPrefs.getDeviceMap().get(getAddress()).model;
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (oldState != newState) {
                Log.i(LOG_TAG, "设备蓝牙连接成功." + name + " " + address);

                // Makes the next ECG packet set the sequence baseline instead of counting as a
                // loss.
                resyncPending = true;
                for (final BleDeviceListener listener : listeners) {
                    final FitBleDevice self = this;
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onConnect(self);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                }

                // Each write waits at least 400 ms, so the writes run on a thread of their own.
                final Thread startup = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Log.i(LOG_TAG, "开启实时数据");
                        writeData(CommandBuilder.buildStart(), 1);
                        writeData(CommandBuilder.buildStop(), 0);
                        writeData(CommandBuilder.buildMode((byte) 0), 1);
                        writeData(CommandBuilder.buildRate((byte) 1), 1);
                        writeData(CommandBuilder.buildRequest(-1L, (byte) 1), 1);
                        writeData(CommandBuilder.buildEnd(), 1);
                    }
                });
                // Starts 3 s after the connect event and does not wait for service discovery. It
                // sends start, stop, mode 0, rate 1, a request with -1 and end, in that order,
                // each with one retry except stop.
                MAIN_HANDLER.postDelayed(startup::start, 3000);
            }


            gatt.discoverServices();
        }

        if (newState == BluetoothProfile.STATE_DISCONNECTED) { // 设备蓝牙断开
            Log.e(LOG_TAG, name + " (" + address + ") " + "device has lost the connection. status = " + status + " , newState = " + newState);

            if (oldState != newState) {
                Log.i(LOG_TAG, "设备蓝牙连接断开." + name + " " + address);

                // Closing the file here means the first saved packet after a reconnect opens a new
                // file with a new timestamp.
                try {
                    if (ecgOutput != null) {
                        ecgOutput.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                ecgOutput = null;

                for (final BleDeviceListener listener : listeners) {
                    final FitBleDevice self = this;
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onDisconnect(self);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        // Sent on every callback, including connecting states and repeats, and carries the current
        // state.
        Intent intent = new Intent("bleDevice.connectedState");
        intent.putExtra("state", this.state);
        BaseApplication.instance().sendBroadcast(intent);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.i(LOG_TAG, "onMtuChanged: mtu=" + mtu);
    }

    /**
     * Only successful reads update rssi. The value is broadcast under the action
     * bleDevice.battery.
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            setRssi(rssi);
            Log.i(LOG_TAG, name + "(" + address + ") RSSI = " + getRssi() + ", Battery = " + getBattery());

            Intent intent = new Intent("bleDevice.battery");
            intent.putExtra("rssi", rssi);
            BaseApplication.instance().sendBroadcast(intent);
        }
    }

    /**
     * On success, refreshes name, address and bluetoothDevice from the GATT device. The
     * characteristic scan runs even when the status reports failure. Notifications are enabled 50
     * ms later on MAIN_HANDLER, and only when all four role characteristics were found.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        Log.e(LOG_TAG, name + "(" + address + ")" + "device onServicesDiscovered");

        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothDevice gattDevice = gatt.getDevice();
            name = gattDevice.getName() != null ? gattDevice.getName() : name;
            address = gattDevice.getAddress();
            bluetoothDevice = gattDevice;
        } else {
            Log.e(LOG_TAG, "onServicesDiscovered received: " + status);
        }

        boolean discovered = discoverCharacteristics(gatt.getServices());
        if (discovered) {
            MAIN_HANDLER.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setNotification(notifyChar, true);
                }
            }, 50);
        }
    }

    @Override
    public void setSaveData(boolean value) {
        saveData = value;
    }

    @Override
    public boolean isSaveData() {
        return saveData;
    }

    /**
     * Turns on local delivery and then writes the client configuration descriptor so that the
     * peripheral starts or stops sending. Both steps are needed before onCharacteristicChanged
     * fires.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {

        if (gatt == null) {
            Log.e(LOG_TAG, "BluetoothAdapter has not be initialized");
            return;
        }
        //打开对应特征的通知
        gatt.setCharacteristicNotification(characteristic, enable);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattUuids.DESCRIPTOR_UUID));
        if (enable) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        gatt.writeDescriptor(descriptor);
        Log.d(LOG_TAG, "打开读数据通道");
    }

    private byte[] firmwareImage;
    private byte[] blockFrame;
    private IntelHexParser hexParser;
    private FirmwareUpdateCallback updateCallback;

    /**
     * Parses the Intel HEX image, then sends an 8-byte header frame. It holds checksum, word count
     * and base address as low-byte-first 16-bit values, then the low bytes of version and marker.
     * For example, checksum 0x1234 gives 0x34, 0x12. Blocks are sent only in reply to type 0x31
     * notifications, which read firmwareImage, blockFrame and hexParser as set here.
     */
    @Override
    public void updateFirmware(byte[] data, FirmwareUpdateCallback callback) {
        // Reused for every block: a 2-byte block number followed by 12 image bytes.
        blockFrame = new byte[14];
        updateCallback = callback;

        hexParser = new IntelHexParser();
        firmwareImage = hexParser.parse(data);

        byte[] buff = new byte[8];
        buff[0] = (byte) hexParser.header.checksum;
        buff[1] = (byte) (hexParser.header.checksum >> 8);

        buff[2] = (byte) hexParser.header.wordCount;
        buff[3] = (byte) (hexParser.header.wordCount >> 8);

        buff[4] = (byte) hexParser.header.baseAddress;
        buff[5] = (byte) (hexParser.header.baseAddress >> 8);

        buff[6] = (byte) hexParser.header.version;
        buff[7] = (byte) hexParser.header.marker;

        writeData(CommandBuilder.buildFrame(buff), 0);
    }

    public FitBleDevice(BluetoothDevice device) {
        this();
        this.bluetoothDevice = device;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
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
    public boolean startRealTimeData() {
        // Real-time data is switched on by the commands sent 3 s after connecting.
        return false;
    }

    @Override
    public void release() {
    }

}
