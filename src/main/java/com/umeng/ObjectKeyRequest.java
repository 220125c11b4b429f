/*
 * Minimal request carrying only an object key, null until set through its setter.
 */
package com.umeng;

/**
 * 封装以ObjectKey为参数的请求
 */
public class ObjectKeyRequest extends com.alibaba.sdk.android.oss.model.OSSRequest {

    private String objectKey;

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }
}
