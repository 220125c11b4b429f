/*
 * A response model keeping an uploaded file's key and URL in an OSS Owner's id and display name,
 * and its object name as a parsed access-control value.
 */
package com.umeng;

import com.alibaba.sdk.android.oss.model.Owner;

public class OssUploadResponse extends BaseModel {

    /**
     * The Owner is created here so the key and URL accessors never meet a null holder.
     */
    public OssUploadResponse() {
        transferState = new Owner();
    }

    /**
     * Returns null until a value has been set and parsed; otherwise the parsed value's string
     * form.
     */
    public String getOssObjectName() {
        return ossObject != null ? ossObject.toString() : null;
    }

    public void setOssObjectName(String ossObjectName) {
        this.ossObject = com.alibaba.sdk.android.oss.model.CannedAccessControlList.parseACL(ossObjectName);
    }

    private com.alibaba.sdk.android.oss.model.CannedAccessControlList ossObject;

    public String getFileKey() {
        return transferState.getId();
    }

    public String getFileUrl() {
        return transferState.getDisplayName();
    }

    private Owner transferState;

    public Owner getTransferState() {
        return transferState;
    }

    /**
     * Key and URL share the single Owner, so setting one leaves the other as it was.
     */
    public void setFileKey(String key) {
        transferState.setId(key);
    }

    public void setFileUrl(String fileUrl) {
        transferState.setDisplayName(fileUrl);
    }
}
