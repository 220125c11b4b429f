/*
 * Declares two GET routes, /record and /stress, each matched with or without a trailing slash and
 * producing UTF-8 JSON. /record goes to KeyFileHandler, which returns a stored JSON file named by
 * a query parameter. /stress goes to StressJsonHandler, which builds stress data from the
 * database. Both handlers share one StressDataProvider, which getHost also returns.
 */
package com.caldato.http;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Method;
import com.yanzhenjie.andserver.framework.mapping.Mime;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HeartRateRouteHandler extends MappingAdapter {
    private StressDataProvider stressProvider;
    /**
     * Insertion-ordered, so the routes are listed in the order they are declared below.
     */
    private Map<Mapping, RequestHandler> routes = new LinkedHashMap<>();

    public HeartRateRouteHandler() {
        this.stressProvider = new StressDataProvider();

        {
            Mapping requestKey = new Mapping();

            Path pathMatcher = new Path();
            pathMatcher.addRule("/record/");
            pathMatcher.addRule("/record");
            requestKey.setPath(pathMatcher);

            Method method = new Method();
            method.addRule("GET");
            requestKey.setMethod(method);

            Mime mimes = new Mime();
            mimes.addRule("application/json;charset=UTF-8");
            requestKey.setProduce(mimes);

            Addition addition = new Addition();
            // The null argument leaves this route without a CrossOrigin setting, as for /stress.
            routes.put(requestKey, new KeyFileHandler(stressProvider, requestKey, addition, null));
        }

        {
            Mapping requestKey = new Mapping();

            Path pathMatcher = new Path();
            pathMatcher.addRule("/stress/");
            pathMatcher.addRule("/stress");
            requestKey.setPath(pathMatcher);

            Method method = new Method();
            method.addRule("GET");
            requestKey.setMethod(method);

            Mime mimes = new Mime();
            mimes.addRule("application/json;charset=UTF-8");
            requestKey.setProduce(mimes);

            Addition addition = new Addition();
            routes.put(requestKey, new StressJsonHandler(stressProvider, requestKey, addition, null));
        }
    }

    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return this.routes;
    }

    /**
     * The same instance given to both handlers, so the host and handlers read from one provider.
     */
    @Override
    protected StressDataProvider getHost() {
        return this.stressProvider;
    }
}
