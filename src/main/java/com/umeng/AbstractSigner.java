package com.umeng;

public abstract class AbstractSigner implements com.alibaba.sdk.android.oss.common.auth.c {
    /**
     * Always returns null here; subclasses only supply signString.
     */
    @Override
    public Credentials a() {
        return null;
    }

    public abstract String signString(String access);
}
