/*
 * Upload request naming a target bucket, an object key and the local file to send, all set by the
 * constructor through setters.
 */
package com.umeng;

/**
 * 上传请求
 */
public class ObjectUploadRequest extends com.alibaba.sdk.android.oss.model.OSSRequest {

    private String bucketName;
    private String objectKey;
    private String fileName;

    /**
     * The value stored as fileName is the path passed as filePath; no check is made that the file
     * exists.
     */
    public ObjectUploadRequest(String bucketName, String objectKey, String filePath) {
        setBucketName(bucketName);
        setObjectKey(objectKey);
        setFileName(filePath);
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public void setFileName(String filePath) {
        this.fileName = filePath;
    }
}
