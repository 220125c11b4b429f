/*
 * Request for finishing a multipart upload, carrying bucket, object key, upload id and the list of
 * part ETags, plus optional headers, query parameters and object metadata. The constructor routes
 * every argument through its setter, and each setter simply assigns, so the part list held is the
 * caller's own list object.
 */
package com.umeng;

import com.alibaba.sdk.android.oss.model.PartETag;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 完成分片上传的请求。
 */
public class CompleteMultipartRequest extends com.alibaba.sdk.android.oss.model.OSSRequest {

    private String bucketName;
    private String objectKey;
    private String uploadId;
    /**
     * Headers, parameters and metadata stay null until their setters are called; no constructor
     * argument fills them.
     */
    private Map<String, String> headers;
    private Map<String, String> parameters;
    private com.alibaba.sdk.android.oss.model.ObjectMetadata metadata;

    /**
     * Starts as an empty list, but the constructor replaces it with whatever is passed, including
     * null.
     */
    private List<PartETag> partETags = new ArrayList<PartETag>();

    public CompleteMultipartRequest(String bucketName, String objectKey, String uploadId, List<PartETag> partETags) {
        setBucketName(bucketName);
        setObjectKey(objectKey);
        setUploadId(uploadId);
        setPartETags(partETags);
    }

    public String getBucketName() {
        return bucketName;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public com.alibaba.sdk.android.oss.model.ObjectMetadata getMetadata() {
        return metadata;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public List<PartETag> getPartETags() {
        return partETags;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setMetadata(com.alibaba.sdk.android.oss.model.ObjectMetadata metadata) {
        this.metadata = metadata;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public void setPartETags(List<PartETag> partETags) {
        this.partETags = partETags;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }
}
