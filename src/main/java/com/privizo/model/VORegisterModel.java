/*
 * Holds the registration fields: phone, verification code, password and code, as strings.
 */
package com.privizo.model;

public class VORegisterModel {
    public String phone;
    public String verifyCode;
    public String password;
    public String code;
}
