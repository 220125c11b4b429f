/*
 * Wraps the Play Billing client for subscriptions as one shared instance. init builds the client
 * and connects, retrying 2 seconds after each disconnect; once connected, it reads the
 * subscription purchase history. launchPurchaseFlow looks up the SKU details and then opens the
 * purchase screen, and the client's listener routes each result into onPurchasesUpdated. Purchased
 * items are acknowledged if needed and passed to consumePurchase, which computes a date from the
 * SKU name and consumes the token. Outcomes reach the UI through one callback field, and each
 * caller overwrites it.
 */
package com.caldato.billing.googlebilling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.umeng.c9;
import com.umeng.yg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class GoogleBillingManager
{
    private static final String TAG = "GoogleBilling:" + GoogleBillingManager.class.getSimpleName();

    /**
     * Created lazily by getInstance; every caller shares its client, handlers and callback.
     */
    private static GoogleBillingManager instance;

    private BillingClient billingClient;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * instance, and it throws if that thread has none.
     */
    private Handler mainHandler = new Handler();

    private Handler retryHandler = new Handler();

    /**
     * Only one callback is held, so setting a new one replaces the previous screen's.
     */
    private c9 payCallback;

    private String appId;

    private String userId;

    private String orderId = "";

    private String extraInfo;

    private String payload;

    private GoogleBillingManager()
    {

    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static GoogleBillingManager getInstance()
    {
        if (instance == null)
        {
            instance = new GoogleBillingManager();
        }

        return instance;
    }

    public void setPayCallback(c9 callback)
    {
        this.payCallback = callback;
    }

    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
        if(TextUtils.isEmpty(this.orderId))
        {

        }
    }

    public void setExtraInfo(String extraInfo)
    {
        this.extraInfo = extraInfo;
        if(TextUtils.isEmpty(this.extraInfo))
        {

        }
    }

    public void setPayload(String payload)
    {
        this.payload = payload;
    }

    /**
     * Must run before launchPurchaseFlow, which calls billingClient directly. Each call builds a
     * fresh client and replaces the previous one.
     */
    public void init(Context cxt)
    {
        billingClient = BillingClient.newBuilder(cxt)
                .enablePendingPurchases()
                .setListener((billingResult, list) ->
                {
                    onPurchasesUpdated(billingResult, list);
                })
                .build();

        // A freshly built client normally reports not ready, so this branch starts the connection.
        if (!billingClient.isReady())
        {
            initBillingClient();
        } else
        {
            Log.e(TAG, "billingClient is already ready.");
        }
    }

    private void initBillingClient()
    {
        // The connection is asynchronous, and its results arrive only through this listener after
        // the call returns.
        billingClient.startConnection(new BillingClientStateListener()
                {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult)
                    {
                        Log.i(TAG, "billingResult Code=" + billingResult.getResponseCode());

                        // Code 0 is the OK response; only then is the subscription history read
                        // and settled.
                        if (billingResult.getResponseCode() == 0)
                        {
                            Log.i(TAG, "Init success,The BillingClient is ready");
                            queryPurchaseHistory();
                        } else
                        {
                            Log.i(TAG, "Init failed,The BillingClient is not ready,code=" + billingResult.getResponseCode() + "\nMsg=" + billingResult.getDebugMessage());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected()
                    {
                        Log.i(TAG, "Init failed,Billing Service Disconnected,The BillingClient is not ready");
                        // Each disconnect schedules another attempt 2000 ms later on retryHandler,
                        // with no cap on the number of attempts.
                        retryHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                initBillingClient();
                            }
                        }, 2000);
                    }
                }
        );
    }

    private void queryPurchaseHistory()
    {
        if (null != billingClient)
        {
            // Each history record is rebuilt as a Purchase from its JSON and signature; a
            // JSONException skips only that record.
            billingClient.queryPurchaseHistoryAsync("subs", new PurchaseHistoryResponseListener()
            {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList)
                {
                    if (billingResult.getResponseCode() == 0)
                    {
                        if (purchasesList != null)
                        {
                            for (final PurchaseHistoryRecord purchasesRecord : purchasesList)
                            {
                                final Purchase p;
                                try
                                {
                                    p = new Purchase(purchasesRecord.getOriginalJson(), purchasesRecord.getSignature());
                                    // State 1 is the state onPurchasesUpdated logs as a success.
                                    // Only such records are consumed, and they are also
                                    // acknowledged if not yet acknowledged.
                                    if (p.getPurchaseState() == 1)
                                    {
                                        consumePurchase(p);
                                        if (!p.isAcknowledged())
                                        {
                                            acknowledgePurchase(p);
                                        }
                                    }else {
                                        Log.e("Error-" + p.getPurchaseToken(), "PurchaseState= " + p.getPurchaseState() +
                                                " PurchaseToken=" + p.getPurchaseToken() +
                                                " isAcknowledged=" + p.isAcknowledged() + " Json=" + p.getOriginalJson());
                                    }
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * This runs in two asynchronous steps: first the details for the single SKU are fetched as a
     * subscription, then the callback opens the purchase screen. The purchase result itself
     * arrives later in onPurchasesUpdated, not here.
     */
    public void launchPurchaseFlow(final Activity cxt,
                                   String sku,
                                   String accountId,
                                   String profileId,
                                   String oldSku,
                                   String oldPurchaseToken,
                                   String extraData)
    {
        Log.i(TAG, String.format("Purchase: sku = %s ", sku));

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType("subs");
        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                Log.i(TAG, "querySkuDetailsAsync=getResponseCode=="+billingResult.getResponseCode());

                if (billingResult.getResponseCode() == 0)
                {
                    // An empty list is only logged, and the screen gets no callback.
                    if (skuDetailsList.size() > 0)
                    {
                        for (SkuDetails skuDetailsItem : skuDetailsList)
                        {
                            String skuName = skuDetailsItem.getSku();
                            String price = skuDetailsItem.getOriginalPrice();
                            Log.i(TAG, "Sku=" + skuName + ",price=" + price);

                            BillingFlowParams purchaseParams = BillingFlowParams
                                    .newBuilder()
                                    .setSkuDetails(skuDetailsItem)
                                    .setObfuscatedAccountId(accountId)
                                    .build();

                            BillingResult result = billingClient.launchBillingFlow((Activity) cxt, purchaseParams);
                            int responseCode = result.getResponseCode();
                            // On 0 the purchase screen opened; code 7 re-reads the history instead
                            // of reporting a failure; any other code reports Failure to the
                            // callback.
                            if (responseCode == 0)
                            {
                                Log.i(TAG, "成功启动google支付");

                            } else if (responseCode == 7)
                            {
                                queryPurchaseHistory();
                                Log.e("Error-" + responseCode + "-" + billingResult.hashCode(), "ResponseCode= " + responseCode +
                                        " DebugMessage=" + billingResult.getDebugMessage());

                            } else
                            {
                                Log.i(TAG, "LaunchBillingFlow Fail,code=" + responseCode);
                                notifyPayResult(PayResult.Failure, null, null, null, null, null);
                                Log.e("Error-" + responseCode + "-" + billingResult.hashCode(), "ResponseCode= " + responseCode +
                                        " DebugMessage=" + billingResult.getDebugMessage());

                            }
                        }
                    }else{
                        Log.i(TAG, "skuDetailsList is empty.");
                    }

                } else
                {
                    Log.i(TAG, "Get SkuDetails Failed,Msg=" + billingResult.getDebugMessage());
                    // A failed details lookup reports Failure, so the screen hears about it even
                    // though no purchase screen opened.
                    notifyPayResult(PayResult.Failure, null, null, null, null, null);
                    Log.e("Error-" + billingResult.hashCode(), "ResponseCode= " + billingResult.getResponseCode() +
                            " DebugMessage=" + billingResult.getDebugMessage());
                }
            }
        });
    }


    /**
     * The purchase token is sent for acknowledgement; the outcome is only logged and never reaches
     * the callback.
     */
    private void acknowledgePurchase(final Purchase p)
    {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                .newBuilder()
                .setPurchaseToken(p.getPurchaseToken())
                .build();

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener()
        {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == 0)
                {
                    Log.i(TAG, "Acknowledge purchase success");

                } else {
                    Log.i(TAG, "Acknowledge purchase failed,code=" + billingResult.getResponseCode() + ",\nerrorMsg=" + billingResult.getDebugMessage());

                    Log.e("Error-Acknowledge-" + p.getPurchaseToken(), "PurchaseState= " + p.getPurchaseState() +
                            " PurchaseToken=" + p.getPurchaseToken() +
                            " isAcknowledged=" + p.isAcknowledged() + " Json=" + p.getOriginalJson()  +
                            " ResponseCode=" + billingResult.getResponseCode() +
                            " DebugMessage=" + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);

    }

    /**
     * Called from history reads and, 2 seconds after a successful purchase, from
     * onPurchasesUpdated. It computes a date for each SKU first and then consumes the token
     * asynchronously.
     */
    private void consumePurchase(final Purchase p)
    {
        String payload = p.getDeveloperPayload();
        Log.i(TAG, "consumePurchased,purchase=" + p.getOriginalJson());
        Log.i(TAG, "consumePurchased,payload=" +payload + "sku="+p.getSkus());
        // Order matters: "weeks" is tested before "week", because a name such as
        // sku.afibcheck.report.4weeks contains both. A name that matches neither keeps the current
        // time.
        for(String s:p.getSkus()) {
            Date add = new Date();
            //one year
            if (s != null && s.contains("year")) {
                // Offsets from the purchase time: year adds 365 days (31,536,000,000 ms), weeks
                // adds 28 days (2,419,200,000 ms) and week adds 7 days (604,800,000 ms). The L
                // suffix moves the final multiply into long arithmetic.
                add = new Date(p.getPurchaseTime() + 365 * 24 * 60 * 60 * 1000L);
            }else if (s != null && s.contains("weeks")) {
                add = new Date(p.getPurchaseTime() + 4 * 7 * 24 * 60 * 60 * 1000L);
            }else if (s != null && s.contains("week")) {
                add = new Date(p.getPurchaseTime() + 7 * 24 * 60 * 60 * 1000L);
            }
            yg.b(add);
        }
            ConsumeParams.Builder consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(p.getPurchaseToken());

            billingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener()
            {
                @Override
                public void onConsumeResponse(@org.jetbrains.annotations.NotNull BillingResult billingResult, @org.jetbrains.annotations.NotNull String str)
                {
                    Log.i(TAG, "onConsumeResponse, code=" + billingResult.getResponseCode());
                    // Only an OK result leads to nativePayCallback, which just logs.
                    if (billingResult.getResponseCode() == 0)
                    {
                        Log.i(TAG, "onConsumeResponse,code=BillingResponseCode.OK");
                        nativePayCallback(p);
                    } else {
                        Log.i(TAG, "onConsumeResponse=getDebugMessage==" + billingResult.getDebugMessage());

                        Log.e("Error-Consume-" + p.getPurchaseToken(), "PurchaseState= " + p.getPurchaseState() +
                                " PurchaseToken=" + p.getPurchaseToken() +
                                " isAcknowledged=" + p.isAcknowledged() + " Json=" + p.getOriginalJson()  +
                                " ResponseCode=" + billingResult.getResponseCode() +
                                " DebugMessage=" + billingResult.getDebugMessage());

                        if (payCallback != null) {
                            // The failure's debug message goes to the callback's a method, which
                            // the purchase screen shows as a toast.
                            payCallback.a(billingResult.getDebugMessage());
                        }

                        // For codes -1 and 2, history is read again after 5000 ms, which retries
                        // consumption of records still in state 1; other failure codes get no
                        // retry.
                        if (billingResult.getResponseCode() == -1 || billingResult.getResponseCode() == 2) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    queryPurchaseHistory();
                                }
                            }, 5000);
                        }
                    }
                }
            });
    }

    /**
     * The raw list from the client listener is cast to Purchase elements.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List purchases)
    {
        if (billingResult.getResponseCode() == 0 && null != purchases)
        {
            for (final Purchase purchase : (List<Purchase>) purchases)
            {
                if (purchase.getPurchaseState() == 1)
                {
                    Log.i(TAG, "Purchase success");

                    // Acknowledgement starts at once, while consumption waits 2000 ms on
                    // mainHandler; each purchase in the list gets its own delayed task.
                    if (!purchase.isAcknowledged()) {
                        acknowledgePurchase(purchase);
                    }

                    mainHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            consumePurchase(purchase);
                        }
                    }, 2000);
                } else if (purchase.getPurchaseState() == 2)
                {
                    Log.i(TAG, "Purchase pending,need to check");

                } else {
                    Log.e("Error-" + purchase.getPurchaseToken(), "PurchaseState= " + purchase.getPurchaseState() +
                            " PurchaseToken=" + purchase.getPurchaseToken() +
                            " isAcknowledged=" + purchase.isAcknowledged() + " Json=" + purchase.getOriginalJson());
                }
            }
        } else if (billingResult.getResponseCode() == 1)
        {
            Log.i(TAG, "Purchase cancel");
            notifyPayResult(PayResult.Cancel, null, null, null, null, null);
        } else if (billingResult.getResponseCode() == 7)
        {
            queryPurchaseHistory();
        } else if (billingResult.getResponseCode() == -1)
        {
            initBillingClient();
        }else
        {
            Log.i(TAG, "Pay result error,code=" + billingResult.getResponseCode() + "\nerrorMsg=" + billingResult.getDebugMessage());
            Log.e("Error-" + billingResult.hashCode(), "Pay result error,code=" + billingResult.getResponseCode() + "\nerrorMsg=" + billingResult.getDebugMessage());
            notifyPayResult(PayResult.Failure, null, null, null, null, null);
        }
    }

    /**
     * Package-private. With no callback set, the result is dropped, and every caller passes nulls
     * for the five extra fields.
     */
    void notifyPayResult(PayResult payResult, String signId, String payment, String order, String userId, String extra)
    {
        if (null != payCallback)
        {
            payCallback.b(payResult, signId, payment, order, userId, extra);
        }
    }

    private void nativePayCallback(Purchase p)
    {
        Log.i(TAG, "GooglePayActivity nativePayCallback ");
        Log.i(TAG, "GooglePayActivity http stop");
    }

    public c9 getPayCallback() {
        return payCallback;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getPayload() {
        return payload;
    }

}
