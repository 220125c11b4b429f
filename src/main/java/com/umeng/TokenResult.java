/*
 * Result model holding a single token string with a getter and setter.
 */
package com.umeng;

public class TokenResult extends BaseModel {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
