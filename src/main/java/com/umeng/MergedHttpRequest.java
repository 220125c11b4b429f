/*
 * Request wrapper that layers parsed multipart data over an existing request. Files come only from
 * the multipart map, while parameter and form lookups try the multipart form fields first and fall
 * back to the wrapped request. The original request is kept for those fallbacks, and every map
 * passed in is stored wrapped as read-only.
 */
package com.umeng;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.yanzhenjie.andserver.util.MultiValueMap;

public abstract class MergedHttpRequest extends com.yanzhenjie.andserver.http.RequestWrapper implements HttpMultipartRequest {

    private Map<String, String> extraParameters;

    private MultiValueMap<String, com.yanzhenjie.andserver.http.multipart.MultipartFile> multipartFiles;

    private MultiValueMap<String, String> formParams;

    private HttpRequestContext originalRequest;

    public MergedHttpRequest(@NonNull HttpRequestContext request,
                             @NonNull MultiValueMap<String, com.yanzhenjie.andserver.http.multipart.MultipartFile> fileMap,
                             @NonNull MultiValueMap<String, String> formMap,
                             @NonNull Map<String, String> parameterMap) {
        super(request);
        this.originalRequest = request;
        this.multipartFiles = new com.yanzhenjie.andserver.util.LinkedMultiValueMap<>(Collections.unmodifiableMap(fileMap));
        this.formParams = new com.yanzhenjie.andserver.util.LinkedMultiValueMap<>(Collections.unmodifiableMap(formMap));
        // extraParameters is consulted only by getMultipartContentType, as a fallback when no file
        // has the given name.
        this.extraParameters = Collections.unmodifiableMap(parameterMap);
    }

    @Override
    @NonNull
    public Map<String, com.yanzhenjie.andserver.http.multipart.MultipartFile> getFileMap() {
        Map<String, com.yanzhenjie.andserver.http.multipart.MultipartFile> fileMap = this.multipartFiles.toSingleValueMap();
        return fileMap;
    }

    @Override
    @Nullable
    public String getMultipartContentType(String name) {
        com.yanzhenjie.andserver.http.multipart.MultipartFile file = this.getFile(name);
        // A name that has a file yields that file's media type; otherwise the extra parameter with
        // the same name is returned, or null if there is none.
        return file == null ? this.extraParameters.get(name) : file.getContentType().getType();
    }

    @Override
    @Nullable
    public List<com.yanzhenjie.andserver.http.multipart.MultipartFile> getFileList(String name) {
        List<com.yanzhenjie.andserver.http.multipart.MultipartFile> files = this.multipartFiles.get(name);
        // Never null despite the annotation: an unknown name yields an empty list.
        return files != null ? files : Collections.emptyList();
    }

    @Override
    @Nullable
    public com.yanzhenjie.andserver.http.multipart.MultipartFile getFile(String name) {
        com.yanzhenjie.andserver.http.multipart.MultipartFile file = this.multipartFiles.getFirst(name);
        return file;
    }

    @Override
    @NonNull
    public MultiValueMap<String, com.yanzhenjie.andserver.http.multipart.MultipartFile> getFileMultiMap() {
        MultiValueMap<String, com.yanzhenjie.andserver.http.multipart.MultipartFile> files = this.multipartFiles;
        return files;
    }

    @Override
    @Nullable
    public String getParameter(@NonNull String name) {
        String value = this.formParams.getFirst(name);
        // TextUtils.isEmpty treats null and "" alike, so a form field sent with an empty value
        // still falls back to the wrapped request's parameter.
        return TextUtils.isEmpty(value) ? this.originalRequest.getParameter(name) : value;
    }

    @Override
    @NonNull
    public List<String> getAttributeNames() {
        // With no form fields, the wrapped request's names are returned directly. Otherwise a new
        // list holds the wrapped names first, then the form field names, and a name present in
        // both appears twice.
        if (this.formParams.isEmpty()) {
            return this.originalRequest.getAttributeNames();
        } else {
            List<String> names = new LinkedList<>();
            List<String> origins = this.originalRequest.getAttributeNames();
            if (!origins.isEmpty()) {
                names.addAll(origins);
            }

            names.addAll(this.formParams.keySet());
            return names;
        }
    }

    @Override
    @NonNull
    public Iterator<String> getFileNames() {
        return this.multipartFiles.keySet().iterator();
    }

    @Override
    @NonNull
    public MultiValueMap<String, String> getParameterMap() {
        // All or nothing: a non-empty form map replaces the wrapped request's parameters entirely
        // instead of merging with them.
        return this.formParams.isEmpty() ? this.originalRequest.getParameterMap() : this.formParams;
    }

    @Override
    @NonNull
    public List<String> getFormValues(@NonNull String name) {
        List<String> values = this.formParams.get(name);
        // Only a missing field falls back; an empty value list stored under the name is returned
        // as it is.
        return values != null ? values : this.originalRequest.getFormValues(name);
    }
}
