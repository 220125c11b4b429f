/*
 * Supplies the server's web configuration for a module, with a ReportWebConfig stored under
 * "default". On registration it picks the module's config, or the default one, and lets it fill a
 * fresh Delegate. It then adds each resulting website to the registry as an adapter and passes on
 * the multipart setting.
 */
package com.raldabex.afibcheck.andserver.processor.generator;

import android.content.Context;

import com.yanzhenjie.andserver.framework.config.Delegate;
import com.yanzhenjie.andserver.register.Register;
import com.yanzhenjie.andserver.framework.config.WebConfig;
import com.umeng.ReportWebConfig;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.framework.website.Website;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigRegister implements OnRegister {
    
    private Map<String, WebConfig> mMap = new HashMap<>();
    
    public ConfigRegister() {
        mMap.put("default", new ReportWebConfig());
    }
    
    @Override
    public void onRegister(Context context, String module, Register registry) {
        WebConfig starter = mMap.get(module);
        // Unknown modules fall back to the default config, so in practice a config is found
        // whenever the "default" entry is present.
        if (starter == null) starter = mMap.get("default");
        if (starter != null) {
            // A fresh Delegate is made on each call, so websites from an earlier registration are
            // not carried into this one.
            Delegate builder = Delegate.newInstance();
            starter.onConfig(context, builder);
            List<Website> websites = builder.getWebsites();
            // A null or empty website list registers no websites, but registry.setMultipart below still runs.
            if (websites != null && !websites.isEmpty()) {
                for (Website website : websites) {
                    registry.addAdapter(website);
                }
            }
            // Whatever multipart value onConfig left in the builder is passed on, including null
            // if it set none.
            registry.setMultipart(builder.getMultipart());
        }
    }
}
