/*
 * Interceptor for the HTTP server library. For GET and HEAD requests it asks the target handler
 * for an ETag and a last-modified time, then lets Modified.process decide the response and returns
 * its result.
 */
package com.umeng;

import android.util.Log;

import androidx.annotation.NonNull;

public class FileResponseHandler implements com.yanzhenjie.andserver.framework.HandlerInterceptor {

    @Override
    public boolean onIntercept(@NonNull com.yanzhenjie.andserver.http.HttpRequest request, @NonNull com.yanzhenjie.andserver.http.HttpResponse response,
                           @NonNull com.yanzhenjie.andserver.framework.handler.RequestHandler handler) {
        com.yanzhenjie.andserver.http.HttpMethod method = request.getMethod();
        // Any other method returns false, so the request is not intercepted.
        if (method != com.yanzhenjie.andserver.http.HttpMethod.GET && method != com.yanzhenjie.andserver.http.HttpMethod.HEAD) {
            return false;
        }

        String path;
        try {
            // A failure here is logged and treated as no ETag, so the check can still run on the
            // date alone.
            path = handler.getETag(request);
        } catch (Throwable e) {
            Log.w("AndServer", e);
            path = null;
        }

        long date;
        try {
            date = handler.getLastModified(request);
        } catch (Throwable e) {
            Log.w("AndServer", e);
            date = -1L;
        }
        return new com.yanzhenjie.andserver.http.Modified(request, response).process(path, date);
    }
}
