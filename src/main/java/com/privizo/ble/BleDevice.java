package com.privizo.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.privizo.ble.command.BleCommand;
import com.privizo.model.Device;
import com.umeng.FirmwareUpdateCallback;

/**
 * Fields in an interface are static final, so MAIN_HANDLER is one main-looper Handler shared by
 * every implementation.
 */
public interface BleDevice {
    Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    String getAddress();

    /**
     * BleScanner treats -1 as a device to drop.
     */
    int getDeviceType();

    String getModelName();

    int getMode();

    /**
     * Compared against BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED.
     */
    int getConnectionState();

    String getName();

    String getFileTag();

    int getRssi();

    String getFirmwareVersion();

    boolean isRealTimeEnabled();

    boolean isSaveData();

    Device getDeviceInfo();

    /**
     * 开始接收实时数据
     *
     * @return 执行结果
     */
    boolean startRealTimeData();

    BluetoothGatt getGatt();

    /**
     * 设置设备地址
     *
     * @param address 蓝牙地址
     */
    void setAddress(String address);

    void setBluetoothDevice(BluetoothDevice device);

    void setRssi(int rssi);

    void setName(String name);


    /**
     * 发送写命令
     *
     * @param data
     * @param retryCount
     */
    void writeData(byte[] data, int retryCount);

    /**
     * 设置录制文件标签
     *
     * @param tag
     */
    void setFileTag(String tag);

    /**
     * 设置设是否保存设备数据
     *
     * @param save
     */
    void setSaveData(boolean save);

    /**
     * 设置是否启用实时数据传输
     *
     * @param enabled
     */
    void setRealTime(boolean enabled);

    /**
     * 固件升级
     *
     * @param data     固件数据
     * @param listener 进度回调
     */
    void updateFirmware(byte[] data, FirmwareUpdateCallback listener);

    /**
     * 获取设备蓝牙名称
     *
     * @return
     */
    String getOtaName();

    /**
     * 设置设备数据模式
     *
     * @param value
     */
    void setMode(int value);

    /**
     * 发送命令
     *
     * @param command
     * @param args
     */
    int sendCommand(final String command, final String args) throws Exception;

    /**
     * 发送命令
     *
     * @param command
     */
    void writeCommand(final BleCommand command);

    /**
     * 释放设备
     */
    void release();

    /**
     * 发起设备连接
     */
    void connect();

    /**
     * 断开连接
     */
    void disconnect();

    /**
     * Subtracted from System.currentTimeMillis(), so it must be wall-clock milliseconds.
     */
    long getConnectTime();

    /**
     * 设备序列号
     */
    String getSerialNumber();

    void setSerialNumber(String serialNumber);

    /**
     * 电量，设备未报告时为0
     */
    int getBattery();

    /**
     * 请求读取电量，结果经 onBatteryValue 回调
     */
    void requestBattery();
}
