/*
 * Shows a progress screen with a spinning image and the device name while a Bluetooth device sends
 * offline data. The view starts invisible. A listener registered with the application's BLE
 * manager makes it visible when a sync begins or a data package arrives, and hides it again when
 * the device disconnects. The listener is attached only between onResume and onPause, so events
 * during a pause leave the visibility as it was.
 */
package com.privizo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.ble.BleDevice;
import com.umeng.BleDeviceListener;

import java.util.List;

/**
 * 离线数据同步提示界面
 *
 */
public class SyncDataFragment extends BaseFragment {

    private View rootView;
    /**
     * Filled from each sync callback with the device name, then " SN:", then its serial number.
     */
    private TextView deviceNameView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_sync_data, container, false);

        ImageView loadingImage = (ImageView) rootView.findViewById(R.id.loading_img);
        deviceNameView = rootView.findViewById(R.id.device_name);

        // The rotation starts at creation even though the root is hidden, so it is already running
        // when the first sync event shows the view.
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
        loadingImage.startAnimation(rotateAnimation);

        rootView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here, paired with adding it in onResume, keeps callbacks from
        // touching the views while the fragment is not in the foreground.
        BaseApplication.instance().getBleManagement().removeListener(bleListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseApplication.instance().getBleManagement().addListener(bleListener);
    }

    private BleDeviceListener bleListener = new BleDeviceListener() {
        @Override
        public void onConnect(BleDevice device) {
        }

        @Override
        public void onDisconnect(BleDevice device) {
            rootView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onWriteSuccess(BleDevice device, String tag, byte[] data) {

        }

        @Override
        public void onWriteFailed(BleDevice device, int type, String cause, byte[] src) {

        }

        @Override
        public void onReadData(BleDevice device, byte[] data) {

        }

        @Override
        public void onReadFailed(BleDevice device, int type, String description) {

        }

        @Override
        public void onBatteryValue(BleDevice device, int value) {
        }

        @Override
        public void onSyncOfflineDataBegin(BleDevice device, int type, int packageCount) {
            // Both the begin and the package callbacks set visibility and text, so the screen
            // appears even if the begin event came while the fragment was paused.
            rootView.setVisibility(View.VISIBLE);
            deviceNameView.setText(device.getName() + " SN:" + device.getSerialNumber());
            if (device.getName().startsWith("Fit")) {
            } else if (device.getName().startsWith("LZ-OTA")) {
            }
        }

        @Override
        public void onReadAiData(BleDevice device, int type, List aiData) {

        }

        @Override
        public void onReadOriginalData(BleDevice device, int type, byte[] data) {

        }

        @Override
        public void onSyncOfflineDataPack(BleDevice device, int packageCount, int sumPackageCount, byte[] data) {
            rootView.setVisibility(View.VISIBLE);
            deviceNameView.setText(device.getName() + " SN:" + device.getSerialNumber());
            if (device.getName().startsWith("Fit")) {
            } else if (device.getName().startsWith("LZ-OTA")) {
            }
        }

        // Nothing is hidden here; after a sync ends the screen stays visible until a disconnect.
        @Override
        public void onSyncOfflineDataEnd(BleDevice device, int packageCount) {
        }
    };
}
