package com.caldato.http;

import android.content.Context;

import com.umeng.ae;
import com.umeng.bo;
import com.umeng.g3;
import com.umeng.gd;
import com.umeng.i;
import com.umeng.of;
import com.umeng.u8;
import com.umeng.v8;

/** 处理压力数据请求 */
public final class StressJsonHandler extends com.yanzhenjie.andserver.framework.handler.b {
    private Object provider;
    public StressJsonHandler(Object provider, gd routeKey, i onDealing, g3 onError) {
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

        StressDataProvider p = (StressDataProvider) provider;
        String stressJson = p.buildStressJson();
        return new of(true,stressJson);
    }
}
