package com.caldato;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.i;
import com.umeng.a0;
import com.umeng.nh;
import com.umeng.ok;
import com.umeng.p2;

import java.util.ArrayList;
import java.util.List;

/**
 * Every purchase reported with response code 0 is passed to consumePurchase.
 */
public final class BillingManager {

    private static String TAG = "GoogleBilling";
    /**
     * Purchase updates from the client reach onPurchasesUpdated through this listener.
     */
    private nh purchasesListener =  (billingResult, purchases) -> {
        onPurchasesUpdated(billingResult, purchases);
    };
    private com.android.billingclient.api.c billingClient;

    public BillingManager(Context context) {
        billingClient = com.android.billingclient.api.c.i(context)
                .c(purchasesListener)
                .b()
                .a();

    }

    private void onPurchasesUpdated(com.android.billingclient.api.f billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.b();
        // 0 is the OK response code
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                consumePurchase(purchase);
            }
        }
    }

    void consumePurchase(Purchase purchase) {

        // Builds consume params from the purchase and hands them to the client. The result goes to
        // a listener that does nothing with it.
        com.android.billingclient.api.g consumeParams = com.android.billingclient.api.g.b().b(purchase.h()).a();

        p2 consumeListener = new p2() {
            @Override
            public void i(com.android.billingclient.api.f billingResult, String outToken) {
            }
        };

        billingClient.b(consumeParams, consumeListener);
    }

    public void connect() {
        // Both connection callbacks are empty, so nothing here records whether the client is
        // connected.
        billingClient.n(new a0() {
            @Override
            public void b(@NonNull com.android.billingclient.api.f billingResult) {
            }

            @Override
            public void c() {

            }
        });
    }

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        com.android.billingclient.api.e billingFlowParams = com.android.billingclient.api.e.b()
                .d(skuDetails)
                .a();
        com.android.billingclient.api.c billingClient = this.billingClient;
        com.android.billingclient.api.f responseCode = billingClient.g(activity, billingFlowParams);
        responseCode.b();
    }

    public void querySkuDetails() {

        // Only one product id is queried, and the result is logged rather than kept.
        List<String> skuList = new ArrayList<>();
        skuList.add("pulse.pate.pro.m");
        i.a params = i.c();

        params.b(skuList).c("inapp");

        billingClient.m(params.a(), new ok() {
            @Override
            public void d(@Nullable com.android.billingclient.api.f billingResult,
                                         List<SkuDetails> skuDetailsList) {

                int responseCode = billingResult.b();
                if (responseCode == 0) {
                    Log.d(TAG, "onSkuDetailsResponse: size = " + skuDetailsList.size());
                } else {
                    Log.e(TAG, "Error: onSkuDetailsResponse: " + billingResult.a());
                }
            }
        });
    }
}
