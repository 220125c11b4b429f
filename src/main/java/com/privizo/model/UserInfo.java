/*
 * Plain holder of the signed-in user's profile fields; wrapper types such as Long, Integer and
 * Boolean let a field stay null when the answer omits it, and Serializable lets it go into a
 * Bundle.
 */
package com.privizo.model;

import java.io.Serializable;

/** The signed-in user as the server's "me" answer gives it. */
public class UserInfo implements Serializable {
    public Long id;
    public String phone;
    public String fullName;
    public Integer gender;
    public String dateOfBirth;
    public Integer height;
    public Integer weight;
    public String contacts;
    public String contactsPhone;
    public String province;
    public String city;
    public String allergy;
    public Boolean BPace;
    public String expirationTime;
    public String imagepath;
    public String uKey;
}
