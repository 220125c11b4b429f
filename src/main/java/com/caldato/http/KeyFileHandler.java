package com.caldato.http;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.ae;
import com.umeng.bo;
import com.umeng.g3;
import com.umeng.gd;
import com.umeng.hg;
import com.umeng.i;
import com.umeng.ig;
import com.umeng.of;
import com.umeng.u8;
import com.umeng.v8;

import java.io.File;

public final class KeyFileHandler extends com.yanzhenjie.andserver.framework.handler.b {
    private Object provider;
    public KeyFileHandler(Object provider, gd routeKey, i onDealing, g3 onError) {
        super(provider, routeKey, onDealing, onError);
        this.provider = provider;
    }

    /** 处理request */
    @Override
    protected bo j(u8 context,
                                       v8 response) throws Throwable {
        // 获取必要信息，详情如下：
        Context applicationContext = (Context) context.getAttribute("android.context");
        final String path = context.getPath();
        final com.yanzhenjie.andserver.http.b method = context.getMethod();
        final Object messageConverter = context.getAttribute("http.message.converter");
        com.yanzhenjie.andserver.framework.e httpMessageConverter = null;
        if (messageConverter != null && messageConverter instanceof com.yanzhenjie.andserver.framework.e) {
            httpMessageConverter = (com.yanzhenjie.andserver.framework.e) messageConverter;
        }
        ae multipartRequest = null;
        if (context instanceof ae) {
            multipartRequest = (ae) context;
        }

        if (method.a()) {
            context.z();
        }

        d(path);

        String fileName = context.q("ukey");

        if(TextUtils.isEmpty(fileName))
            throw new hg("ukey");
        try {
            fileName = String.valueOf(fileName);
        } catch (Throwable th) {
            throw new ig(th);
        }
        if (!isRelativeName(fileName))
            throw new ig(new IllegalArgumentException("ukey"));

        StressDataProvider p = (StressDataProvider) provider;
        String stressJson = p.readJsonAsset(fileName);
        return new of(true,stressJson);
    }

    private static boolean isRelativeName(String name) {
        if (name.indexOf('\0') >= 0 || name.startsWith("/") || name.startsWith("\\")
                || new File(name).isAbsolute()) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return false;
            }
        }
        return true;
    }
}
