/*
 * Request contract joining the HTTP request context with multipart access: uploaded files by form
 * name as a map, a multi-value map or a per-name list, plus parameter lookup. The maps and name
 * iterator are declared non-null; single lookups may return null.
 */
package com.umeng;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yanzhenjie.andserver.http.multipart.MultipartRequest;
import com.yanzhenjie.andserver.util.MultiValueMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public interface HttpMultipartRequest extends HttpRequestContext, MultipartRequest {
    @NonNull
    Map<String, com.yanzhenjie.andserver.http.multipart.MultipartFile> getFileMap();

    @Nullable
    String getParameter2(String name);

    @Nullable
    List<com.yanzhenjie.andserver.http.multipart.MultipartFile> getFileList(String name);

    @Nullable
    com.yanzhenjie.andserver.http.multipart.MultipartFile getFile(String name);

    @NonNull
    MultiValueMap<String, com.yanzhenjie.andserver.http.multipart.MultipartFile> getFileMultiMap();

    @NonNull
    Iterator<String> getParameterNames2();
}
