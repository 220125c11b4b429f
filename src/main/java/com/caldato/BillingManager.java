/*
 * Wraps a single Google Play BillingClient that is built with pending purchases enabled and shared
 * by every method. Purchase updates from the client pass through purchasesListener to
 * onPurchasesUpdated, which asynchronously consumes each returned purchase. connect starts the
 * service connection, and the library expects that connection to be set up before
 * launchPurchaseFlow or querySkuDetails is called. A completed purchase flow reports back only
 * through the listener, not through launchPurchaseFlow's return value.
 */
package com.caldato;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public final class BillingManager {

    private static String TAG = "GoogleBilling";
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * builder reads it, and it forwards to the private method without exposing that method.
     */
    private PurchasesUpdatedListener purchasesListener =  (billingResult, purchases) -> {
        onPurchasesUpdated(billingResult, purchases);
    };
    private BillingClient billingClient;

    public BillingManager(Context context) {
        // Built once per instance; every later call uses this same client.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesListener)
                .enablePendingPurchases()
                .build();

    }

    private void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        // 0 is the OK response code
        if (responseCode == 0 && purchases != null) {
            // Each purchase in the batch is consumed, which lets the same in-app item be bought
            // again.
            for (Purchase purchase : purchases) {
                consumePurchase(purchase);
            }
        }
    }

    void consumePurchase(Purchase purchase) {

        // Consumption is keyed only by the purchase token.
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
            }
        };

        // Asynchronous: this returns before consumption finishes, and the outcome is delivered to
        // consumeListener.
        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    public void connect() {
        // Returns at once; setup finishes later on this listener, whose callbacks record nothing.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        // This local is the same object as the field.
        BillingClient billingClient = this.billingClient;
        // Opens the purchase UI over the given activity; the purchases themselves arrive later
        // through purchasesListener, and the code result read below is not kept.
        BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
        responseCode.getResponseCode();
    }

    public void querySkuDetails() {

        List<String> skuList = new ArrayList<>();
        // Asks for exactly one SKU, queried with the "inapp" type.
        skuList.add("pulse.pate.pro.m");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@Nullable BillingResult billingResult,
                                         List<SkuDetails> skuDetailsList) {

                // The response is only logged; the returned list is not kept anywhere.
                int responseCode = billingResult.getResponseCode();
                if (responseCode == 0) {
                    Log.d(TAG, "onSkuDetailsResponse: size = " + skuDetailsList.size());
                } else {
                    Log.e(TAG, "Error: onSkuDetailsResponse: " + billingResult.getDebugMessage());
                }
            }
        });
    }
}
