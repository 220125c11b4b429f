package com.umeng;

import com.alibaba.sdk.android.oss.model.OSSRequest;

/**
 * Mutable holder of a bucket, key and upload id on top of OSSRequest.
 */
public class MultipartUploadInfo extends OSSRequest{
    /**
     * All three fields stay null until their setters run. No setter validates its value.
     */
    private String bucketName;
    private String objectKey;
    private String uploadId;

    /**
     * Get bucket name
     * @return bucket name type of String
     */
    public String getBucketName() {
        return bucketName;
    }

    /**
     * Get object key
     * @return object key type of String
     */
    public String getObjectKey() {
        return objectKey;
    }

    /**
     * Get upload id
     * @return upload id type of String
     */
    public String getUploadId() {
        return uploadId;
    }

    /**
     * Set bucket name
     * @param bucketName bucket name
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Set object key
     * @param objectKey object key
     */
    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    /**
     * Set upload id
     * @param uploadId upload id
     */
    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
