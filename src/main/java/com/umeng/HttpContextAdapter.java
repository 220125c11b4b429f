/*
 * Wraps an org.apache.httpcore HttpContext so it can be used where AndServer's HttpContext
 * interface is expected; each attribute call is forwarded unchanged to the wrapped context.
 */
package com.umeng;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.httpcore.protocol.HttpContext;

public class HttpContextAdapter implements com.yanzhenjie.andserver.http.HttpContext{
    /**
     * Stored as given; if it is null, every method throws NullPointerException.
     */
    private HttpContext httpContext;

    public HttpContextAdapter(HttpContext httpContext) {
        this.httpContext = httpContext;
    }

    @Nullable
    @Override
    public Object getAttribute(@NonNull String key) {
        return httpContext.getAttribute(key);
    }

    @Nullable
    @Override
    public Object removeAttribute(@NonNull String key) {
        return httpContext.removeAttribute(key);
    }

    @Override
    public void setAttribute(@NonNull String key, @NonNull Object value) {
        httpContext.setAttribute(key, value);
    }
}
