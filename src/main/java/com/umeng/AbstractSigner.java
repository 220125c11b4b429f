/*
 * Credential provider that supplies no federation token and leaves string signing to subclasses.
 */
package com.umeng;

public abstract class AbstractSigner implements com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider {
    @Override
    public com.alibaba.sdk.android.oss.common.auth.OSSFederationToken getFederationToken() {
        return null;
    }

    public abstract String signString(String access);
}
