/*
 * Holds the two sign-in fields: an account identifier and a password.
 */
package com.privizo.model;

public class LoginModel {
    public String nameOrEmailOrPhone;
    public String password;
}
