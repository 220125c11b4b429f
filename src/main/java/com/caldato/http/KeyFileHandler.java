/*
 * Serves /record. It reads the "ukey" query parameter and rejects it when missing, empty or not a
 * plain relative name. It then returns the provider's "<ukey>.json" file contents in an
 * ObjectView. Request details such as the context, converter and multipart form are gathered first
 * in the same way as in StressJsonHandler.
 */
package com.caldato.http;

import android.content.Context;
import android.text.TextUtils;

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
import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;

import java.io.File;

public final class KeyFileHandler extends MappingHandler {
    /**
     * Kept as Object and cast when a request is handled, so it must be a StressDataProvider or
     * each request fails with a ClassCastException.
     */
    private Object provider;
    public KeyFileHandler(Object provider, Mapping routeKey, Addition onDealing, CrossOrigin onError) {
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

        String fileName = context.getParameter("ukey");

        // A missing or empty ukey becomes ParamMissingException.
        if(TextUtils.isEmpty(fileName))
            throw new ParamMissingException("ukey");
        try {
            fileName = String.valueOf(fileName);
        } catch (Throwable th) {
            throw new ParamValidateException(th);
        }
        // Names that could leave the relative location are rejected as ParamValidateException.
        if (!isRelativeName(fileName))
            throw new ParamValidateException(new IllegalArgumentException("ukey"));

        StressDataProvider stressProvider = (StressDataProvider) provider;
        String stressJson = stressProvider.readJsonFile(fileName);
        // The file text is returned as-is in the view.
        return new ObjectView(true,stressJson);
    }

    /**
     * "a/b.x" passes. "/etc", "\\x" and any absolute path fail, as does any name with a NUL.
     * "../x" and "a\\..\\b" also fail, because the split on both slash kinds finds a ".." part.
     */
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
