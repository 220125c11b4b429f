/*
 * Serves /stress. It gathers request details the same way KeyFileHandler does, takes no
 * parameters, and returns the script text built by StressDataProvider from the database in an
 * ObjectView.
 */
package com.caldato.http;

import android.content.Context;

import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.cross.CrossOrigin;
import com.yanzhenjie.andserver.framework.handler.MappingHandler;
import com.yanzhenjie.andserver.framework.mapping.Addition;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.view.ObjectView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

/** 处理压力数据请求 */
public final class StressJsonHandler extends MappingHandler {
    /**
     * Held as Object and cast when a request is handled, so it must be a StressDataProvider.
     */
    private Object provider;
    public StressJsonHandler(Object provider, Mapping routeKey, Addition onDealing, CrossOrigin onError) {
        super(provider, routeKey, onDealing, onError);
        this.provider = provider;
    }

    /** 处理request */
    @Override
    protected View onHandle(HttpRequest context,
                                       HttpResponse response) throws Throwable {
        // 获取必要信息，详情如下：
        Context applicationContext = (Context) context.getAttribute("android.context");
        final String path = context.getPath();
        final HttpMethod method = context.getMethod();
        final Object messageConverter = context.getAttribute("http.message.converter");
        MessageConverter httpMessageConverter = null;
        if (messageConverter != null && messageConverter instanceof MessageConverter) {
            httpMessageConverter = (MessageConverter) messageConverter;
        }
        MultipartRequest multipartRequest = null;
        if (context instanceof MultipartRequest) {
            multipartRequest = (MultipartRequest) context;
        }

        if (method.allowBody()) {
            context.getBody();
        }

        getPathVariable(path);

        StressDataProvider stressProvider = (StressDataProvider) provider;
        // Each request queries the database again, so the result reflects the current newest 200
        // records.
        String stressJson = stressProvider.buildStressJson();
        return new ObjectView(true,stressJson);
    }
}
