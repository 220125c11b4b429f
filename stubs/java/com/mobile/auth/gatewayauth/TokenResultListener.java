/*
 * Stand-in for the Aliyun number-auth SDK's token callback (see PhoneNumberAuthHelper).
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
