/*
 * Scans for BLE devices whose names match a prefix given by the caller and lists them so the user
 * can bind or unbind one. onCreate wires the views and calls checkBluetoothAndPermissions, which
 * can ask the user to turn on Bluetooth (the answer comes back in onActivityResult) or request
 * permissions before startScan runs. Scan callbacks merge the results, together with the devices
 * the BLE manager already holds, into the shared devices list that ListAdapter displays. A tap on
 * a row flips its label, binds or unbinds the device locally in AppPrefs, over BLE and on the
 * server, and then closes the screen.
 */
package com.privizo.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.ble.BleDevice;
import com.privizo.ble.BleManager;
import com.privizo.service.WebApi;
import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.AppPrefs.DeviceInfo;
import com.privizo.utils.ToastUtils;
import com.umeng.BleScanCallback;
import com.umeng.ResultCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描BLE设备
 */
public class ScanDeviceActivity extends BaseActivity {
    // 打开蓝牙请求码
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;

    // 取消按钮
    private ImageView cancelButton;

    /**
     * Holds the results of every scan while the screen is open, because new results are merged in
     * and nothing is removed. ListAdapter reads this list directly.
     */
    private List<BleDevice> devices = new ArrayList<BleDevice>();
    private ListAdapter adapter = new ListAdapter();

    private ListView deviceListView;

    // 没有发现设备布局
    private LinearLayout emptyLayout;
    // 查找device按钮
    private Button findDeviceButton;

    /**
     * Intent extra key for the device name prefix that is passed to the BLE scan.
     */
    public static final String KEY_BLE_PREFIX = "ble_prefix";

    private String blePrefix;

    // 扫描中，暂时不发出新扫描请求
    private boolean scanning=false;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays null if the caller did not supply the extra, and it is passed to startScan as it
        // is.
        blePrefix = getIntent().getStringExtra(KEY_BLE_PREFIX);
        Log.i("ScanDeviceActivity",String.format("Scan BLE Device Prefix: %s",blePrefix));
        setContentView(R.layout.activity_scan_device_list);

        cancelButton = (ImageView) findViewById(R.id.bind_device_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyLayout = (LinearLayout) findViewById(R.id.not_find_device_layout);
        findDeviceButton = (Button) findViewById(R.id.find_device_btn);
        findDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });

        deviceListView = (ListView) findViewById(R.id.device_list);
        deviceListView.setAdapter(adapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's current label decides the action: a device that has no saved binding
                // shows txt_bind_device, so a tap binds it and the label changes to
                // txt_unbind_device, and the reverse happens for a bound device.
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                String stateText = viewHolder.bindStateText.getText().toString();
                if (!TextUtils.isEmpty(stateText)) {
                    if (getString(R.string.txt_bind_device).equals(stateText)) {
                        viewHolder.bindStateText.setText(getString(R.string.txt_unbind_device));
                        bindDevice(devices.get(position));
                    } else if (getString(R.string.txt_unbind_device).equals(stateText)) {
                        viewHolder.bindStateText.setText(getString(R.string.txt_bind_device));
                        unbindDevice(devices.get(position));
                    }
                }

                // 延迟1秒
                try {
                    // Blocks the calling thread for one second, and the screen then finishes
                    // whether or not a bind or unbind took place.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        checkBluetoothAndPermissions();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Bluetooth enable prompt returns here. Accepting goes straight to startScan, refusing
        // closes the screen, and any other result code does nothing.
        switch (requestCode) {
            case REQUEST_ENABLE_BLUETOOTH:
                switch (resultCode){
                    case Activity.RESULT_OK:
                        startScan();
                        break;
                    case Activity.RESULT_CANCELED:
                        /**
                         * 用户不允许使用蓝牙，目前
                         * finish
*/
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * 检查蓝牙是否有效，并检测权限
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void checkBluetoothAndPermissions(){

        // 检测蓝牙状态是否打开
        if (!BaseApplication.instance().getBleManagement().isBluetoothEnabled()) {
            // Asks the system to turn Bluetooth on and stops here, because the next step happens
            // in onActivityResult.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
            return;
        }

        // 判断是否需要申请权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.BLUETOOTH)!= PackageManager.PERMISSION_GRANTED
        || checkSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED)){
            Log.i("ScanDeviceActivity","Scan BLE Device to request permission");
            requestPermissions(new String[]{Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            },REQUEST_ENABLE_BLUETOOTH);
            return;
        }

        //执行扫描
        startScan();
    }

    /**
     * 开始扫描设备蓝牙
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void startScan(){

        // Ignores calls while a scan is running, so tapping the find button repeatedly does not
        // start overlapping scans.
        if(scanning){
            return;
        }

        scanning = true;
        // 5 * 1000 = 5000 is passed with the scan. The scanning flag stays true until onScanEnd
        // clears it.
        BaseApplication.instance().getBleManagement().startScan(blePrefix, new BleScanCallback() {

            @Override
            public void onScanResult(List<BleDevice> bleDevices) {
                for (BleDevice device : bleDevices) {
                    // Skips duplicates using contains, which relies on BleDevice equality, so a
                    // device reported in several scan batches is listed once.
                    if (!devices.contains(device))
                        devices.add(device);
                }

                // 添加从连接管理器中获取到的设备
                Collection<BleDevice> bleDeviceSet = BaseApplication.instance().getBleManagement().getDevices().values();
                for(BleDevice d : bleDeviceSet){
                    // Null entries from the manager's map are skipped, and unnamed ones are
                    // skipped below.
                    if(null == d){
                        continue;
                    }
                    // 添加扫描结果中不包含，且有名字的蓝牙设备
                    if(!devices.contains(d) && !TextUtils.isEmpty(d.getName())){
                        devices.add(d);
                    }
                }

                // With no devices, the list is hidden and the empty-state layout with the find
                // button is shown instead.
                if (devices.size() == 0) {
                    deviceListView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    deviceListView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFailed(int errorCode) {
                Log.e("BLE","onScanFailed: "+errorCode);
                // The failure path does not clear scanning; only onScanEnd does that.
                ToastUtils.show(ScanDeviceActivity.this,"请关闭/开启蓝牙再试！");
            }

            @Override
            public void onScanEnd() {
                Log.e("BLE","onScanEnd");
                // Clearing the flag lets the next startScan call run.
                scanning = false;
            }
        },5 *1000);
    }


    /**
     * Caches a row's two text views in the view tag, so a recycled row does not need findViewById
     * again. The item click handler also reads it to get the current label.
     */
    private static class ViewHolder {
        TextView nameText;
        TextView bindStateText;
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 both when the list is empty and when it is null.
            if(null == devices || devices.size() == 0){
                return 0;
            }
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, because rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Inflates a new row only when there is no recycled view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                // A null parent means the layout's root layout parameters are not applied against
                // the ListView.
                view = LayoutInflater.from(ScanDeviceActivity.this).inflate(R.layout.bind_device_item_layout, null);

                holder.nameText = (TextView) view.findViewById(R.id.device_name_msg);
                holder.bindStateText = (TextView) view.findViewById(R.id.device_bind_state_msg);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            BleDevice bleDevice = devices.get(position);
            // Row text joins the name and serial number, for example "Fit01" and "123" give "Fit01
            // SN: 123".
            String deviceInfo=bleDevice.getName()+"   SN: "+bleDevice.getSerialNumber();
            holder.nameText.setText(deviceInfo);

            // A device counts as bound when its address is a key in the saved device map, so
            // labels reflect the stored bindings rather than the current connection state.
            if (AppPrefs.getDeviceMap().containsKey(bleDevice.getAddress())) {
                holder.bindStateText.setText(ScanDeviceActivity.this.getString(R.string.txt_unbind_device));
                holder.bindStateText.setTextColor(ScanDeviceActivity.this.getResources().getColor(R.color.device_unbind_color));
            } else {
                holder.bindStateText.setText(ScanDeviceActivity.this.getString(R.string.txt_bind_device));
                holder.bindStateText.setTextColor(ScanDeviceActivity.this.getResources().getColor(R.color.device_bind_color));
            }

            return view;
        }
    }

    /**
     * 绑定设备
     *
     * @param item BLE设备类实例
     */
    private void bindDevice(BleDevice item) {
        // A device without an address is ignored completely: nothing is saved, connected or sent.
        if (TextUtils.isEmpty(item.getAddress())) {
            return;
        }
        Map<String, DeviceInfo> deviceMap = AppPrefs.getDeviceMap();
        if (deviceMap != null) {
            DeviceInfo deviceInfo = deviceMap.get(item.getAddress());
            // Creates an entry the first time an address is bound, and later binds overwrite the
            // same entry's fields.
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo();
                deviceMap.put(item.getAddress(), deviceInfo);
            }
            deviceInfo.name = item.getName();
            deviceInfo.mac = item.getAddress();
            deviceInfo.model = item.getSerialNumber();
            // Name prefixes LZ-OTA, SLP and Fit each record this address as the current device of
            // that family and disconnect every managed device whose name starts with the same
            // prefix. The values are copied into a new list first so the loop does not iterate the
            // manager's live collection while disconnecting.
            if (deviceInfo.name.startsWith("LZ-OTA")) {
                AppPrefs.putCurrentDevice("LZ-OTA", item.getAddress());
                Collection<BleDevice> bleDeviceSet = new ArrayList<>(BleManager.getInstance().getDevices().values());
                for (BleDevice d : bleDeviceSet) {
                    if (d.getName().startsWith("LZ-OTA")) {
                        BleManager.getInstance().disconnect(d.getAddress());
                    }
                }
            }else if(deviceInfo.name.startsWith("SLP")){
                AppPrefs.putCurrentDevice("SLP", item.getAddress());
                Collection<BleDevice> bleDeviceSet = new ArrayList<>(BleManager.getInstance().getDevices().values());
                for (BleDevice d : bleDeviceSet) {
                    if (d.getName().startsWith("SLP")) {
                        BleManager.getInstance().disconnect(d.getAddress());
                    }
                }
            }else if(deviceInfo.name.startsWith("Fit")){
                AppPrefs.putCurrentDevice("Fit", item.getAddress());
                Collection<BleDevice> bleDeviceSet = new ArrayList<>(BleManager.getInstance().getDevices().values());
                for (BleDevice d : bleDeviceSet) {
                    if (d.getName().startsWith("Fit")) {
                        BleManager.getInstance().disconnect(d.getAddress());
                    }
                }
            }
            // Saves the updated map back, which is how getView later shows this device as bound.
            AppPrefs.putDeviceMap(deviceMap);
        }

        // 连接该设备
        BaseApplication.instance().getBleManagement().connectDevice(item.getAddress());

        //将设备绑定到用户
        if (!TextUtils.isEmpty(item.getSerialNumber())) {
            final WebApi webApi = new WebApi();
            final Map<String, String> data = new HashMap<>();

            data.put("model", item.getModelName());
            data.put("sn", item.getSerialNumber());
            data.put("mac",item.getAddress());

            // 绑定SN到用户
            webApi.bindDevice(item.getSerialNumber(), data, new ResultCallback<String>() {
                @Override
                public void onFailure(int errorType, String errorMessage, Throwable throwable) {
                    // A failed server bind is only logged, and the local binding and connection
                    // remain in place.
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(String s) {
                    Log.i("ScanDeviceActivity", "Bind the device to me." + item.getSerialNumber());
                }
            });
        }
    }

    /**
     * 解除设备连接
     *
     * @param item BLE设备类实例
     */
    private void unbindDevice(BleDevice item) {
        // Removes the address from the saved map and writes the map back only if an entry was
        // actually removed.
        Map<String, DeviceInfo> deviceMap = AppPrefs.getDeviceMap();
        if (deviceMap != null) {
            DeviceInfo removed = deviceMap.remove(item.getAddress());

            if (removed != null) {
                AppPrefs.putDeviceMap(deviceMap);
            }
        }

        // 断开该设备
        BaseApplication.instance().getBleManagement().disconnect(item.getAddress());
        // The server unbind is sent only with a serial number, and its result is not acted on.
        if (!TextUtils.isEmpty(item.getSerialNumber())) {
            final WebApi webApi = new WebApi();
            webApi.unbindDevice(item.getSerialNumber(), new ResultCallback<String>() {
                @Override
                public void onFailure(int errorType, String errorMessage, Throwable throwable) {
                    throwable.printStackTrace();
                }

                @Override
                public void onSuccess(String s) {

                }
            });
        }
    }
}
