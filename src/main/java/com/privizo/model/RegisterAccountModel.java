package com.privizo.model;

/** Sign-in of a device account (AsyncHttpClient.registerAccount). */
public class RegisterAccountModel {
}
