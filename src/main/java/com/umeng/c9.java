package com.umeng;

import com.caldato.billing.googlebilling.PayResult;

/**
 * The app's pay-result callback for Google Play purchases (GoogleBillingManager.setPayCallback).
 */
public interface c9 {

    /** A purchase step failed with the store's message. */
    void a(String errMsg);

    /** The purchase ended with this result. */
    void b(PayResult payResult, String signId, String payment, String order, String userId, String extra);
}
