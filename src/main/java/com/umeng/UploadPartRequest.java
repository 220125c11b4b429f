/*
 * Request bean for uploading one part of a multipart object upload. It names the bucket, object
 * key, upload id and part number, carries the part's bytes and ETag, and holds a progress callback
 * typed to this request.
 */
package com.umeng;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

public class UploadPartRequest extends com.alibaba.sdk.android.oss.model.OSSRequest {

    /* bucket名称 */
    private String bucketName;

    /* uploadid */
    private String uploadId;

    /* object的名称 */
    private String objectKey;

    /* 分块的 ETag */
    private String eTag;

    /* 分块号 */
    private int partNumber;

    /* 上传的内容 */
    private byte[] data;

    /* 回调 */
    private OSSProgressCallback<UploadPartRequest> callback;

    /**
     * Leaves every field unset: references are null and partNumber is 0, so each must be filled
     * through the setters.
     */
    public UploadPartRequest(){}

    /**
     * Data, ETag and callback are not set here and stay null until their setters run.
     */
    public UploadPartRequest(String bucketName, String objectKey, String uploadId, int partNumber) {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.uploadId = uploadId;
        this.partNumber = partNumber;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getETag() {
        return eTag;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public byte[] getData() {
        return data;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public OSSProgressCallback<UploadPartRequest> getCallback() {
        return callback;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public void setData(byte[] data) {
        // Stores the caller's array itself, so later writes to it change the part being described.
        this.data = data;
    }

    public void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public void setCallback(OSSProgressCallback<UploadPartRequest> callback) {
        this.callback = callback;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
