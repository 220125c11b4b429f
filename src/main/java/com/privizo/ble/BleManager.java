/*
 * Lazily created singleton that wraps the system Bluetooth adapter, runs LE scans and keeps the
 * devices it connects. startScan hands each advertisement to a ScanResultHandler, which turns it
 * into a FitBleDevice, SlpBleDevice or PlusSlpBleDevice by name prefix, adds it to one shared list
 * and passes that list to the caller. A main-looper timer ends the scan. connectDevice builds a
 * device from the stored preferences, caches it by MAC in devices and connects it, and disconnect
 * removes it again. Listeners live in static lists on four device classes.
 */
package com.privizo.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.ToastUtils;
import com.umeng.BleDeviceListener;
import com.umeng.StringUtil;
import com.umeng.BleScanCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bluetooth management
 */
public final class BleManager implements BleApi {
    private static final String TAG = "BleManagement";
    /**
     * Created and given its adapter on the first getInstance call, and reused after that.
     */
    private static BleManager instance;
    /**
     * Filled by addTargetName without duplicates, and returned by reference from getTargetNames.
     */
    private final List<String> targetNames = new ArrayList<>();
    /**
     * One list object is reused for every scan and shared with the active handler, which appends
     * to it and passes it to the caller on every result.
     */
    private final List<BleDevice> scannedDevices = new ArrayList<>();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Holds the handler of the scan that is running, or null when none is. The timeout runnable
     * compares against it to tell whether its own scan is still the current one.
     */
    private ScanResultHandler scanCallback;
    /**
     * Maps a MAC address to its device. connectDevice fills it, disconnect removes entries, and
     * getDevices returns the map itself.
     */
    Map<String, BleDevice> devices = new HashMap<>();

    /**
     * The first call creates the instance and then fetches the adapter, so every later call gets
     * an instance whose adapter is already set.
     */
    public static BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
            instance.initAdapter();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initAdapter() {
        bluetoothManager =
                (BluetoothManager) BaseApplication.instance().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    public List<String> getTargetNames() {
        return targetNames;
    }

    @Override
    public boolean isBluetoothEnabled() {
        // A missing adapter counts as disabled.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    @Override
    public Map<String, BleDevice> getDevices() {
        return devices;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void stopScan() {
        // The scanner is asked to stop only while the adapter is enabled. The handler reference is
        // cleared in every case, so a pending timeout no longer sees its scan as current.
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanCallback = null;
    }

    @Override
    public void addTargetName(String targetName) {
        // Duplicates are found with equals and ignored.
        if (!targetNames.contains(targetName)) {
            targetNames.add(targetName);
        }
    }

    @Override
    public void removeListener(BleDeviceListener listener) {
        // Removes the listener from each of the four static lists, taking each list's own lock in
        // turn.
        synchronized (FitBleDevice.listeners) {
            FitBleDevice.listeners.remove(listener);
        }
        synchronized (SlpBleDevice.listeners) {
            SlpBleDevice.listeners.remove(listener);
        }

        synchronized (PlusSlpBleDevice.listeners) {
            PlusSlpBleDevice.listeners.remove(listener);
        }

        synchronized (Spo2BleDevice.listeners) {
            Spo2BleDevice.listeners.remove(listener);
        }
    }

    @Override
    public BleDevice getDevice(String mac) {
        // The argument is passed to AppPrefs.getCurrentDevice, and the map is searched with the
        // mac of the record that call returns, not with the argument itself.
        return devices.get(AppPrefs.getCurrentDevice(mac).mac);
    }

    @Override
    public boolean disableBluetooth() {
        return bluetoothAdapter.disable();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void startScan(String targetName,
                          final BleScanCallback callback, int timeoutInMilliSeconds) {
        if (!isBluetoothEnabled()) {
            // When Bluetooth is off, a toast is shown and neither scan callback is ever called,
            // not even onScanEnd.
            ToastUtils.show(BaseApplication.instance().getApplicationContext(), BaseApplication.instance().getString(R.string.common_ble_no_permission));
            return;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        // Clearing comes before the new handler is built, so results from the earlier scan are
        // dropped from the shared list.
        scannedDevices.clear();
        // A scan still running from an earlier call ends here, so only this one reports.
        if (scanCallback != null) {
            stopScan();
        }
        // Kept in a final local so the delayed runnable can compare it with scanCallback later.
        final ScanResultHandler thisScan = new ScanResultHandler(callback, scannedDevices, targetName);
        scanCallback = thisScan;
        final ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);
        // A report delay of 0 delivers each advertisement through onScanResult rather than in
        // batches. Passing null filters lets every device through, and the handler filters by
        // name.
        builder.setReportDelay(0);
        scanner.startScan(null, builder.build(), scanCallback);
        // After the timeout, the main looper stops the scan, unless a later call has replaced it,
        // and then signals onScanEnd, in that order.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (scanCallback == thisScan) {
                    stopScan();
                }
                // Runs even when the scan was stopped or replaced earlier, so a caller can get
                // onScanEnd for a scan that was superseded.
                callback.onScanEnd();
            }
        }, timeoutInMilliSeconds);
    }

    @Override
    public void addListener(BleDeviceListener listener) {
        // Adds the listener to each of the four lists only where it is missing, checking and
        // adding under that list's lock.
        synchronized (FitBleDevice.listeners) {
            if (!FitBleDevice.listeners.contains(listener)) {
                FitBleDevice.listeners.add(listener);
            }
        }
        synchronized (SlpBleDevice.listeners) {
            if (!SlpBleDevice.listeners.contains(listener)) {
                SlpBleDevice.listeners.add(listener);
            }
        }

        synchronized (PlusSlpBleDevice.listeners) {
            if (!PlusSlpBleDevice.listeners.contains(listener)) {
                PlusSlpBleDevice.listeners.add(listener);
            }
        }

        synchronized (Spo2BleDevice.listeners) {
            if (!Spo2BleDevice.listeners.contains(listener)) {
                Spo2BleDevice.listeners.add(listener);
            }
        }
    }

    @Override
    public BluetoothAdapter getBluetoothAdapter() {
        // May be null when the system has no adapter.
        return bluetoothAdapter;
    }


    /**
     * Connects the device with this MAC address, building it first if it isn't cached. With a
     * stored name "Fit…" it becomes a FitBleDevice, "LZ-OTA…" an SlpBleDevice and "SLP…" a
     * PlusSlpBleDevice. Any other name, or a MAC with no stored entry, caches nothing and connects
     * nothing.
     */
    public void connectDevice(String mac) {
        if (!isBluetoothEnabled()) {
            ToastUtils.show(BaseApplication.instance().getApplicationContext(), BaseApplication.instance().getString(R.string.common_ble_no_permission));
            return;
        }
        if (StringUtil.isEmpty(mac)) {
            Log.e(TAG, "connectBle(mac). The mac of the device is empty.");
            return;
        }
        if (!devices.containsKey(mac)) {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
            BleDevice bleDevice = null;
            AppPrefs.DeviceInfo deviceInfo = AppPrefs.getDeviceMap().get(mac);
            if (deviceInfo != null) {
                String name = deviceInfo.name;
                if (name != null && name.startsWith("Fit")) {
                    bleDevice = new FitBleDevice(device);
                } else if (name != null && name.startsWith("LZ-OTA")) {
                    bleDevice = new SlpBleDevice(device);
                } else if (name != null && name.startsWith("SLP")) {
                    bleDevice = new PlusSlpBleDevice(device);
                } else {
                    Log.e(TAG, "Not supported Device." + name);
                }
                if (bleDevice != null) {
                    bleDevice.setName(name);
                    // The stored model field is used as the serial number.
                    bleDevice.setSerialNumber(deviceInfo.model);
                    devices.put(mac, bleDevice);
                }
            }
        }
        BleDevice bleDevice = devices.get(mac);
        if (null != bleDevice) {
            // Both new and cached devices get a fresh BluetoothDevice and address before each
            // connect.
            bleDevice.setBluetoothDevice(bluetoothAdapter.getRemoteDevice(mac));
            bleDevice.setAddress(mac);
            bleDevice.connect();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void scanAndConnect(final String name) {

        startScan(name, new BleScanCallback() {
            @Override
            public void onScanEnd() {
                Log.d("BleScanner", "onScanEnd");
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e("BleScanner", "Error: onScanFailed " + errorCode);
            }

            @Override
            public void onScanResult(List<BleDevice> scanningDevices) {
                for (BleDevice bleDevice : scanningDevices) {
                    if (name.equals(bleDevice.getName())) {
                        connectDevice(bleDevice.getAddress());
                        break;
                    }
                }
            }
        }, 5000);
    }

    /**
     * An empty or uncached MAC gives false. Otherwise the result is true only when the state
     * equals STATE_CONNECTED.
     */
    public boolean isConnected(String mac) {
        BleDevice bleDevice = null;
        if (!StringUtil.isEmpty(mac)) {
            bleDevice = devices.get(mac);
        }
        return bleDevice != null && bleDevice.getConnectionState() == BluetoothGatt.STATE_CONNECTED;
    }


    public void disconnect(String mac) {
        BleDevice bleDevice = devices.get(mac);
        if (bleDevice != null) {
            // Removed before disconnecting, so a later connectDevice builds a new device from the
            // preferences.
            devices.remove(mac);
            bleDevice.disconnect();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class ScanResultHandler extends ScanCallback {
        private BleScanCallback callback;
        private List<BleDevice> targetList;
        private String nameFilter;

        ScanResultHandler(BleScanCallback scanCallback, List<BleDevice> devices, String nameFilter) {
            callback = scanCallback;
            targetList = devices;
            this.nameFilter = nameFilter;
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // With a report delay of 0 the results arrive one at a time, so batches are passed to
            // the superclass only.
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            callback.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            BluetoothDevice bluetoothDevice = result.getDevice();
            String mac = bluetoothDevice.getAddress();
            String name = bluetoothDevice.getName();
            ScanRecord record = result.getScanRecord();
            // A device with no name gets one from manufacturer data 0x5031 when it has at least 12
            // bytes: bytes 8 to 11, each cast to a char and appended to "SLP", then trimmed. For
            // example, bytes 'A','B','1','2' give "SLPAB12".
            if (name == null && record != null) {
                byte[] data = record.getManufacturerSpecificData(0x5031);
                if (data != null && data.length >= 12) {
                    name = ("SLP" + (char) data[8] + (char) data[9] + (char) data[10] + (char) data[11]).trim();
                }
            }
            Log.i("BleManagement", String.format("Scanned BLE Device: Mac: %s , bleName: %s [ %s ]", mac, name, bluetoothDevice.toString()));

            // A device that ends up with no name is not added, but the callback below still
            // receives the current list.
            if (!StringUtil.isEmpty(name)) {
                // An empty filter accepts every name; otherwise the name must start with the
                // filter.
                if (StringUtil.isEmpty(nameFilter) || name.startsWith(nameFilter)) {
                    BleDevice device = null;
                    if (name.startsWith("Fit")) {
                        FitBleDevice fitBleDevice = new FitBleDevice();
                        if (record != null) {
                            // Uses the first manufacturer entry whatever its id, if there is one. It
                            // needs at least 18 bytes, because the serial is bytes 6..17 (12 bytes).
                            byte[] infoArray = record.getManufacturerSpecificData().size() > 0 ? record.getManufacturerSpecificData().valueAt(0) : null;
                            if (infoArray != null && infoArray.length >= 18) {
                                byte[] snBuffer = new byte[12];
                                System.arraycopy(infoArray, 6, snBuffer, 0, 12);
                                String sn = StringUtil.bytesToString(snBuffer).trim();
                                fitBleDevice.setSerialNumber(sn);
                            }
                        }
                        device = fitBleDevice;
                    } else if (name.startsWith("LZ-OTA")) {
                        SlpBleDevice slpBleDevice = new SlpBleDevice();
                        // The serial is whatever follows the first space in the name. A name
                        // without a space gives no serial.
                        String sn = name.contains(" ") ? name.substring(name.indexOf(" ")).trim() : null;
                        slpBleDevice.setSerialNumber(sn);
                        device = slpBleDevice;
                    } else if (name.startsWith("SLP")) {
                        PlusSlpBleDevice slpBleDevice = new PlusSlpBleDevice();
                        String sn = null;
                        if (record != null) {
                            // Uses the same entry as the name derivation above. Its first 12
                            // bytes, each cast to a char and trimmed, form the serial, and a
                            // shorter or missing entry leaves it null.
                            byte[] data = record.getManufacturerSpecificData(0x5031);
                            if (data != null && data.length >= 12) {
                                sn = "" + (char) data[0] + (char) data[1] + (char) data[2] + (char) data[3] + (char) data[4] + (char) data[5] + (char) data[6] + (char) data[7] + (char) data[8] + (char) data[9] + (char) data[10] + (char) data[11];
                                sn = sn.trim();
                            }
                        }
                        slpBleDevice.setSerialNumber(sn);
                        device = slpBleDevice;
                    } else {
                        // A name with none of the three prefixes leaves without calling the
                        // callback at all.
                        return;
                    }
                    device.setBluetoothDevice(bluetoothDevice);
                    device.setName(name.trim());
                    device.setAddress(mac);
                    // A new object is built for every advertisement, so repeated advertisements
                    // are merged only if the device type's equals treats them as equal.
                    if (!targetList.contains(device)) {
                        targetList.add(device);
                    }
                }
            }
            // Sends the whole list so far, always the same list object, after every advertisement
            // that reaches this line.
            callback.onScanResult(targetList);
        }
    }
}
