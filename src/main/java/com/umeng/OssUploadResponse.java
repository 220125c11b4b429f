package com.umeng;

public class OssUploadResponse extends BaseModel {

    /**
     * transferState is created here, so the key and URL accessors never hit a null holder.
     */
    public OssUploadResponse() {
        transferState = new MetaInfo();
    }

    /**
     * Null until setOssObjectName has been called.
     */
    public String getOssObjectName() {
        return ossObject != null ? ossObject.toString() : null;
    }

    public void setOssObjectName(String ossObjectName) {
        this.ossObject = com.alibaba.sdk.android.oss.model.a.a(ossObjectName);
    }

    private com.alibaba.sdk.android.oss.model.a ossObject;

    public String getFileKey() {
        return transferState.getKey();
    }

    public String getFileUrl() {
        return transferState.getUrl();
    }

    private MetaInfo transferState;

    public MetaInfo getTransferState() {
        return transferState;
    }

    public void setFileKey(String key) {
        transferState.setKey(key);
    }

    public void setFileUrl(String fileUrl) {
        transferState.setUrl(fileUrl);
    }
}
