/*
 * Application base that, in onCreate, publishes itself as a static singleton and builds the
 * app-wide web client, BLE manager and ViewModelStore that the getters hand out, with subclasses
 * supplying the config.
 */
package com.privizo;

import android.app.Application;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.privizo.ble.BleManager;
import com.privizo.webapi.WebApiClient;
import com.umeng.ApiClient;
import com.umeng.AppConfig;

public abstract class BaseApplication extends Application implements ViewModelStoreOwner {

    private static BaseApplication app;
    private BleManager bleManagement;
    private ViewModelStore viewModelStore;
    private Handler mainHandler;
    private ApiClient webClient;

    public static BaseApplication instance() {
        // Null until onCreate has run.
        return app;
    }

    public BleManager getBleManagement() {
        return bleManagement;
    }

    @NonNull
    @Override
    public ViewModelStore getViewModelStore() {
        return this.viewModelStore;
    }

    public ApiClient getWebClient() {
        return webClient;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Calls the subclass's getAppConfig during onCreate, so it must already return a config
        // with the API base URL at this point.
        webClient = new WebApiClient(instance().getAppConfig().getApiBaseUrl());
        bleManagement = BleManager.getInstance();
        viewModelStore = new ViewModelStore();
    }

    public abstract AppConfig getAppConfig();

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Always queues the action on the main looper, even when called from the main thread, so it
     * never runs inline.
     */
    public final void runOnUiThread(Runnable action){
        if(mainHandler == null){
            mainHandler = new Handler(getMainLooper());
        }
        mainHandler.post(action);
    }

}
