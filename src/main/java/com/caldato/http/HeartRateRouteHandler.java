package com.caldato.http;

import com.umeng.gd;
import com.umeng.i;
import com.umeng.mg;
import com.umeng.pd;
import com.umeng.sd;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HeartRateRouteHandler extends com.yanzhenjie.andserver.framework.handler.a {
    private StressDataProvider stressProvider;
    private Map<gd, com.yanzhenjie.andserver.framework.handler.d> routes = new LinkedHashMap<>();

    public HeartRateRouteHandler() {
        this.stressProvider = new StressDataProvider();

        {
            gd requestKey = new gd();

            mg pathMatcher = new mg();
            pathMatcher.a("/record/");
            pathMatcher.a("/record");
            requestKey.k(pathMatcher);

            pd method = new pd();
            method.a("GET");
            requestKey.i(method);

            sd mimes = new sd();
            mimes.a("application/json;charset=UTF-8");
            requestKey.l(mimes);

            i ar = new i();
            routes.put(requestKey, new KeyFileHandler(stressProvider, requestKey, ar, null));
        }

        {
            gd requestKey = new gd();

            mg pathMatcher = new mg();
            pathMatcher.a("/stress/");
            pathMatcher.a("/stress");
            requestKey.k(pathMatcher);

            pd method = new pd();
            method.a("GET");
            requestKey.i(method);

            sd mimes = new sd();
            mimes.a("application/json;charset=UTF-8");
            requestKey.l(mimes);

            i ar = new i();
            routes.put(requestKey, new StressJsonHandler(stressProvider, requestKey, ar, null));
        }
    }

    @Override
    protected Map<gd, com.yanzhenjie.andserver.framework.handler.d> h() {
        return this.routes;
    }

    @Override
    protected StressDataProvider g() {
        return this.stressProvider;
    }
}
