/*
 * An OSS SDK request holding one object key, set at construction and changeable later.
 */
package com.umeng;

public class OssKeyRequest extends com.alibaba.sdk.android.oss.model.OSSRequest {

    public OssKeyRequest(String ObjectKey) {
        this.objectKey = ObjectKey;
    }

    private String objectKey;

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }
}
