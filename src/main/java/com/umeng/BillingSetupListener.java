package com.umeng;

import androidx.annotation.NonNull;

/**
 * Simple interface for listening to billing setup completion
 */
public interface BillingSetupListener {
    /**
     * Reports the setup outcome; a later disconnection arrives separately through
     * onBillingServiceDisconnected.
     */
    void onSetupFinished(@NonNull com.android.billingclient.api.BillingResult billingResult);

    void onBillingServiceDisconnected();
}
