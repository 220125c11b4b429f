/*
 * Request for reading an object's metadata, holding bucket name, object key, an upload id and a
 * metadata object. There is no constructor with arguments, so each field stays null until its
 * setter is called.
 */
package com.umeng;

/**
 * 获取Object的Metadata请求
 */
public class ObjectMetaRequest extends com.alibaba.sdk.android.oss.model.OSSRequest {

    private String bucketName;
    private String objectKey;

    /**
     * Metadata is kept by reference exactly as passed to the setter.
     */
    private com.alibaba.sdk.android.oss.model.ObjectMetadata metadata;
    private String uploadId;

    public String getBucketName() {
        return bucketName;
    }

    public com.alibaba.sdk.android.oss.model.ObjectMetadata getMetadata() {
        return metadata;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setMetadata(com.alibaba.sdk.android.oss.model.ObjectMetadata metadata) {
        this.metadata = metadata;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
