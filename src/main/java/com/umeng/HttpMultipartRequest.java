package com.umeng;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface HttpMultipartRequest extends HttpRequestContext {
    @NonNull
    Map<String, com.yanzhenjie.andserver.http.multipart.b> getFileMap();

    @Nullable
    String getParameter2(String name);

    @Nullable
    List<com.yanzhenjie.andserver.http.multipart.b> getFileList(String name);

    @Nullable
    com.yanzhenjie.andserver.http.multipart.b getFile(String name);

    @NonNull
    MultiValueMap<String, com.yanzhenjie.andserver.http.multipart.b> getFileMultiMap();

    @NonNull
    Iterator<String> getParameterNames2();
}
