package com.umeng;

import android.util.Log;

import androidx.annotation.NonNull;

public class FileResponseHandler implements com.yanzhenjie.andserver.framework.c {

    @Override
    public boolean a(@NonNull HttpRequestContext request, @NonNull HttpResponse response,
                           @NonNull com.yanzhenjie.andserver.framework.handler.d handler) {
        com.yanzhenjie.andserver.http.b method = request.getMethod();
        if (method != com.yanzhenjie.andserver.http.b.GET && method != com.yanzhenjie.andserver.http.b.HEAD) {
            return false;
        }

        String path;
        try {
            path = handler.e(request);
        } catch (Throwable e) {
            Log.w("AndServer", e);
            path = null;
        }

        long date;
        try {
            date = handler.f(request);
        } catch (Throwable e) {
            Log.w("AndServer", e);
            date = -1L;
        }
        return new com.yanzhenjie.andserver.http.c(request, response).N(path, date);
    }
}
