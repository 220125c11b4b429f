package com.privizo.model;

/** A published app or firmware version. */
public class AppSoft {
    public String appCode;
    public int appVersion;
    public String versionDisplay;
    public boolean forceUpdate;
}
