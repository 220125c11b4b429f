/*
 * Collects server setup delivered through the ServerStarter callback: each reported website is
 * appended to a list, and the multipart config is kept, a later call replacing an earlier one.
 * Instances come only from create(), and both getters hand back the collected state directly.
 */
package com.umeng;

import java.util.ArrayList;
import java.util.List;

public class ServerBuilder implements ServerStarter.ServerCallback {

    private List<com.yanzhenjie.andserver.framework.website.Website> websites;

    private com.yanzhenjie.andserver.framework.config.Multipart config;

    private ServerBuilder() {
        websites = new ArrayList<>();
    }

    public static ServerBuilder create() {
        return new ServerBuilder();
    }

    @Override
    public void onConfigReady(com.yanzhenjie.andserver.framework.config.Multipart config) {
        this.config = config;
    }

    @Override
    public void onWebsiteReady(com.yanzhenjie.andserver.framework.website.Website website) {
        websites.add(website);
    }


    public com.yanzhenjie.andserver.framework.config.Multipart getConfig() {
        return config;
    }

    public List<com.yanzhenjie.andserver.framework.website.Website> getWebsites() {
        return websites;
    }
}
