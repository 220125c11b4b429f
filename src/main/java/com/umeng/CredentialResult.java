/*
 * Result model holding temporary access credentials: key id, key secret, security token, an expiry
 * and a region, each kept as a plain string with a getter and setter and no validation.
 */
package com.umeng;

public class CredentialResult extends BaseModel {

    private String accessKeyId;
    /**
     * Expiry is stored as raw text; nothing here parses it or compares it with the clock.
     */
    private String expiration;
    private String securityToken;
    private String accessKeySecret;
    private String region;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getRegion() {
        return region;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
