package com.raldabex.afibcheck.andserver.processor.generator;

import android.content.Context;

import com.umeng.b4;
import com.umeng.ej;
import com.umeng.ko;
import com.umeng.o8;
import com.umeng.tf;
import com.yanzhenjie.andserver.framework.website.Website;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies one starter per module and falls back to the "default" entry when the module has none.
 */
public final class ConfigRegister implements tf {
    
    private Map<String, ko> mMap = new HashMap<>();
    
    public ConfigRegister() {
        mMap.put("default", new o8());
    }
    
    @Override
    public void onRegister(Context context, String module, ej registry) {
        ko starter = mMap.get(module);
        // The constructor always puts a "default" entry and nothing removes it, so starter is
        // non-null past this point.
        if (starter == null) starter = mMap.get("default");
        if (starter != null) {
            b4 builder = b4.e();
            starter.a(context, builder);
            List<Website> websites = builder.d();
            // A null or empty website list registers no websites, but registry.a below still runs.
            if (websites != null && !websites.isEmpty()) {
                for (Website website : websites) {
                    registry.c(website);
                }
            }
            registry.a(builder.c());
        }
    }
}
