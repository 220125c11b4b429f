package com.umeng;

import com.alibaba.sdk.android.oss.model.OSSResult;

/**
 * Base of the OSS result models here: the SDK's OSSResult plus the error code, error message and
 * bucket name that OptionsCopy copies.
 */
public class BaseModel extends OSSResult {

    private String errorCode;
    private String errorMessage;
    private String bucketName;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
