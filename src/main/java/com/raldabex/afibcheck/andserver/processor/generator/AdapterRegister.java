/*
 * Holds handler adapters grouped by module name, with a HeartRateRouteHandler placed under
 * "default". When the server registers a module, it passes that module's adapters, followed by the
 * default ones, to the registry.
 */
package com.raldabex.afibcheck.andserver.processor.generator;

import android.content.Context;

import com.caldato.http.HeartRateRouteHandler;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.Register;
import com.yanzhenjie.andserver.register.OnRegister;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdapterRegister implements OnRegister {
    
    private Map<String, List<HandlerAdapter>> mMap = new HashMap<>();

    // Registers the built-in handler under the "default" group.
    public AdapterRegister() {
        List<HandlerAdapter> handlers = new ArrayList<>();
        handlers.add(new HeartRateRouteHandler());
        mMap.put("default", handlers);
    }
    
    @Override
    public void onRegister(Context context, String module, Register registry) {
        List<HandlerAdapter> list = mMap.get(module);
        // A module with no entry starts from an empty list, so only the default adapters get
        // registered for it.
        if (list == null) list = new ArrayList<>();
        List<HandlerAdapter> defaultHandlers = mMap.get("default");
        // Default adapters are appended after the module's own, so they reach the registry last.
        if (defaultHandlers != null && !defaultHandlers.isEmpty()) {
            list.addAll(defaultHandlers);
        }
        if (!list.isEmpty()) {
            for (HandlerAdapter adapter : list) {
                registry.addAdapter(adapter);
            }
        }
    }
}
