/*
 * Registers AndServer routes for a path. It picks the WebConfig stored under that path, or the
 * "default" one, and lets it fill a Delegate. It then adds each website the Delegate collected as
 * an adapter and copies its multipart setting.
 */
package com.caldato.http;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.register.Register;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.umeng.ReportWebConfig;
import com.yanzhenjie.andserver.register.OnRegister;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : 路由注册器
 * </pre>
 */
public final class ConfigRegister implements OnRegister {

    /**
     * Only "default" is ever put here, so every path falls back to ReportWebConfig.
     */
    private Map<String, WebConfig> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new ReportWebConfig());
    }

    @Override
    public void onRegister(Context context, String path, Register registry) {
        WebConfig starter = mMap.get(path);
        if (starter == null) {
            starter = mMap.get("default");
        }

        if (starter != null) {
            Delegate builder = Delegate.newInstance();
            starter.onConfig(context, builder);

            List<com.yanzhenjie.andserver.framework.website.Website> websites = builder.getWebsites();
            if (websites != null && !websites.isEmpty()) {
                for (com.yanzhenjie.andserver.framework.website.Website website : websites) {
                    registry.addAdapter(website);
                }
            }
            // The multipart setting is applied even when no website was added.
            registry.setMultipart(builder.getMultipart());
        }
    }
}
