/*
 * Mutable name and value pair on the OSS SDK request base class. The constructor routes both
 * values through the setters, so any change to the setters also affects construction.
 */
package com.umeng;

public class NameValuePair extends com.alibaba.sdk.android.oss.model.OSSRequest {

    private String name;

    private String value;

    public NameValuePair(String name, String value) {
        setName(name);
        setValue(value);
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
