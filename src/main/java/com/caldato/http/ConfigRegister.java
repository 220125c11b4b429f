package com.caldato.http;

import android.content.Context;

import com.umeng.b4;
import com.umeng.ej;
import com.umeng.ko;
import com.umeng.o8;
import com.umeng.tf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 *     desc   : 路由注册器
 * </pre>
 */
public final class ConfigRegister implements tf {

    private Map<String, ko> mMap = new HashMap<>();

    public ConfigRegister() {
        mMap.put("default", new o8());
    }

    @Override
    public void onRegister(Context context, String path, ej registry) {
        ko starter = mMap.get(path);
        if (starter == null) {
            starter = mMap.get("default");
        }

        if (starter != null) {
            b4 builder = b4.e();
            starter.a(context, builder);

            List<com.yanzhenjie.andserver.framework.website.e> websites = builder.d();
            if (websites != null && !websites.isEmpty()) {
                for (com.yanzhenjie.andserver.framework.website.e website : websites) {
                    registry.c(website);
                }
            }
            registry.a(builder.c());
        }
    }
}
