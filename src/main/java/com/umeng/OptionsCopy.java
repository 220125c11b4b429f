/*
 * Builds a CredentialResult subtype by copying ten fields from a source through its getters and
 * the matching setters. Any field not listed here keeps its default value.
 */
package com.umeng;

/**
 * 复制父类的属性给子类
 */
public class OptionsCopy extends CredentialResult {
    /**
     * A null source throws NullPointerException at the first getter.
     */
    public OptionsCopy(CredentialResult source) {
        super();
        this.setErrorCode(source.getErrorCode());
        this.setErrorMessage(source.getErrorMessage());
        this.setBucketName(source.getBucketName());
        this.setStatusCode(source.getStatusCode());
        this.setRequestId(source.getRequestId());

        this.setAccessKeyId(source.getAccessKeyId());
        this.setAccessKeySecret(source.getAccessKeySecret());
        this.setExpiration(source.getExpiration());
        this.setSecurityToken(source.getSecurityToken());
        this.setRegion(source.getRegion());
    }
}
