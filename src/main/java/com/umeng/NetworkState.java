package com.umeng;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.privizo.BaseApplication;

/**
 * 网络状态
 */
public class NetworkState {

    /**
     * 网络是否可用
     */
    public static boolean isAvailable() {
        return getType() != 0;
    }

    /**
     * 0 no network, 1 WIFI, 2, 3 or 4 for a 2G, 3G or 4G mobile network.
     */
    public static int getType() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.instance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 3;
        }
    }
}
