/*
 * Receives a Play Billing result and the purchases it updated, both never null.
 */
package com.umeng;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

@CallbackMarker
public interface PurchasesUpdateListener {

    @CallbackMarker
    void onPurchasesUpdated(@NonNull BillingResult billingResult,
            @NonNull List<Purchase> list);
}
