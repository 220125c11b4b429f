package com.umeng;

import java.util.ArrayList;
import java.util.List;

public class ServerBuilder implements ServerStarter.ServerCallback {

    private List<com.yanzhenjie.andserver.framework.website.e> websites;

    private com.yanzhenjie.andserver.framework.config.a config;

    /**
     * Instances come only from create(), and each starts with an empty website list.
     */
    private ServerBuilder() {
        websites = new ArrayList<>();
    }

    public static ServerBuilder create() {
        return new ServerBuilder();
    }

    @Override
    public void onConfigReady(com.yanzhenjie.andserver.framework.config.a config) {
        // Each call replaces the previous config, while websites accumulate.
        this.config = config;
    }

    @Override
    public void onWebsiteReady(com.yanzhenjie.andserver.framework.website.e website) {
        websites.add(website);
    }


    public com.yanzhenjie.andserver.framework.config.a getConfig() {
        return config;
    }

    public List<com.yanzhenjie.andserver.framework.website.e> getWebsites() {
        // Returns the live list, not a copy.
        return websites;
    }
}
