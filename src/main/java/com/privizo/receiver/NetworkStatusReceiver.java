/*
 * Reacts to a broadcast by reading NetworkState.getType(), storing a coarse status in a static
 * field that any code can read, then logging and showing a toast. The static status is 0 for no
 * network, 1 for type 1 and 2 for types 2 to 4.
 */
package com.privizo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privizo.utils.ToastUtils;
import com.umeng.NetworkState;

/**
 * 当网络连接时间发生变化时该receiver会执行
 */

public class NetworkStatusReceiver extends BroadcastReceiver {

    public static int networkStatus;
    private static final String TAG = "NetworkStatusReceiver";

    @Override
    public void onReceive(Context ctx, Intent intent) {
        int type = NetworkState.getType();
        switch(type) {
            case 0:
                networkStatus = 0;
                System.out.println("---没有网络");
                break;
            case 1:
                networkStatus = 1;
                System.out.println("---WIFI");
                break;
            case 2:
            case 3:
            case 4:
                networkStatus = 2;
                System.out.println("---2 3 4G");
                break;
            // Any other type leaves networkStatus unchanged, so the toast below repeats the
            // previous status; before any known type has been seen, that status is 0.
            default:
                break;
        }
        /**
         * 网络判断,当没有网络的时候给予提示
         */
        if( networkStatus==0 ){
            Log.i(TAG,"网络未连接");
            ToastUtils.show(ctx,"网络连接丢失.");
        }else{
            Log.i(TAG,"网络已连接");
            ToastUtils.show(ctx,"网络已连接.");
        }
    }
}
