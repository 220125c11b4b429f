/*
 * Holds the UUID strings of the device's data service and OAD service, fixes which serve as write,
 * notify, data, read, control and descriptor, and maps some of them to readable names.
 */
package com.privizo.ble;

import java.util.HashMap;

public final class GattUuids {
    /**
     * The five OAD UUIDs differ only in the last digit of their first group: ffc0 for the service,
     * ffc1 to ffc4 for its characteristics.
     */
    static String oadServiceUuid = "f000ffc0-0451-4000-b000-000000000000";
    static String oadIdentifyUuid = "f000ffc1-0451-4000-b000-000000000000";
    static String oadBlockUuid = "f000ffc2-0451-4000-b000-000000000000";
    static String oadCountUuid = "f000ffc3-0451-4000-b000-000000000000";
    static String oadStatusUuid = "f000ffc4-0451-4000-b000-000000000000";

    /**
     * 数据服务UUID
     */
    static String fitPatchServiceUuid = "0000ecf0-0000-1000-8000-00805f9b34fb";
    /**
     * 发送ble命令
     */
    static String fitPatchEcf2Uuid = "0000ecf2-0000-1000-8000-00805f9b34fb";
    /**
     * 接收实时数据
     */
    static String fitPatchEcf1Uuid = "0000ecf1-0000-1000-8000-00805f9b34fb";
    /**
     * 用到获取设备添加通知事件
     */
    static String clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * The characteristics FitBleDevice needs: commands go to ECF2, real-time data arrives on
     * ECF1; the read and control characteristics are the OAD status and identify ones.
     */
    static final String WRITE_CHAR_UUID = fitPatchEcf2Uuid;
    static final String NOTIFY_CHAR_UUID = fitPatchEcf1Uuid;
    /**
     * Data and notify are the same ECF1 characteristic; these finals copy the non-final strings at
     * class initialisation, so later changes to those fields do not reach them.
     */
    static final String DATA_CHAR_UUID = fitPatchEcf1Uuid;
    static final String READ_CHAR_UUID = oadStatusUuid;
    static final String CONTROL_CHAR_UUID = oadIdentifyUuid;
    /**
     * 0x2902 on the Bluetooth base UUID is the standard Client Characteristic Configuration
     * descriptor, written to switch notifications on.
     */
    static final String DESCRIPTOR_UUID = clientConfigUuid;

    private static HashMap<String, String> uuidNames = new HashMap<>();

    static {
        // Only the data service and the five OAD UUIDs are named; ECF1, ECF2 and the descriptor
        // fall through to defValue in getDescription.
        uuidNames.put(fitPatchServiceUuid, "FitPatch Service");
        uuidNames.put(oadServiceUuid, "OAD Service");
        uuidNames.put(oadIdentifyUuid, "OAD Img Indentify");
        uuidNames.put(oadBlockUuid, "OAD Img Block CHARACTERISTIC");
        uuidNames.put(oadCountUuid, "OAD Img Count CHARACTERISTIC");
        uuidNames.put(oadStatusUuid, "OAD Img Status CHARACTERISTIC");
    }

    static String getDescription(String key, String defValue) {
        String value = uuidNames.get(key);

        if (value != null) {
            return value;
        }

        return defValue;

    }
}
