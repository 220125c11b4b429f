package com.raldabex.afibcheck.andserver.processor.generator;

import android.content.Context;

import com.caldato.http.HeartRateRouteHandler;
import com.umeng.e8;
import com.umeng.ej;
import com.umeng.tf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers handler objects with the registry for a module. Handlers under "default" are added for
 * every module.
 */
public final class AdapterRegister implements tf {
    
    private Map<String, List<e8>> mMap = new HashMap<>();

    // Registers the built-in handler under the "default" group.
    public AdapterRegister() {
        // HeartRateRouteHandler is the only handler, and it sits under "default".
        List<e8> handlers = new ArrayList<>();
        handlers.add(new HeartRateRouteHandler());
        mMap.put("default", handlers);
    }
    
    @Override
    public void onRegister(Context context, String module, ej registry) {
        List<e8> list = mMap.get(module);
        // A module with no entry of its own still gets the default handlers.
        if (list == null) list = new ArrayList<>();
        List<e8> defLost = mMap.get("default");
        if (defLost != null && !defLost.isEmpty()) {
            list.addAll(defLost);
        }
        if (!list.isEmpty()) {
            for (e8 adapter : list) {
                registry.c(adapter);
            }
        }
    }
}
