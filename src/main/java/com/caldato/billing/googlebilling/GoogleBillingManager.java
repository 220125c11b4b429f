package com.caldato.billing.googlebilling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.b;
import com.android.billingclient.api.c;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.i;
import com.umeng.a0;
import com.umeng.c9;
import com.umeng.h;
import com.umeng.lh;
import com.umeng.ok;
import com.umeng.p2;
import com.umeng.yg;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class GoogleBillingManager
{
    private static final String TAG = "GoogleBilling:" + GoogleBillingManager.class.getSimpleName();

    private static GoogleBillingManager instance;

    private c billingClient;

    private Handler mainHandler = new Handler();

    private Handler retryHandler = new Handler();

    private c9 payCallback;

    private String appId;

    private String userId;

    private String orderId = "";

    private String extraInfo;

    private String payload;

    private GoogleBillingManager()
    {

    }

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

    public void init(Context cxt)
    {
        billingClient = c.i(cxt)
                .b()
                .c((billingResult, list) ->
                {
                    onPurchasesUpdated(billingResult, list);
                })
                .a();

        if (billingClient.f())
        {
            initBillingClient();
        } else
        {
            Log.e(TAG, "billingClient is NOT ready.");
        }
    }

    private void initBillingClient()
    {
        billingClient.n(new a0()
                {
                    @Override
                    public void b(f billingResult)
                    {
                        Log.i(TAG, "billingResult Code=" + billingResult.b());

                        if (billingResult.b() == 0)
                        {
                            Log.i(TAG, "Init success,The BillingClient is ready");
                            queryPurchaseHistory();
                        } else
                        {
                            Log.i(TAG, "Init failed,The BillingClient is not ready,code=" + billingResult.b() + "\nMsg=" + billingResult.a());
                        }
                    }

                    @Override
                    public void c()
                    {
                        Log.i(TAG, "Init failed,Billing Service Disconnected,The BillingClient is not ready");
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
            billingClient.j("subs", new lh()
            {
                @Override
                public void g(f billingResult, List<PurchaseHistoryRecord> purchasesList)
                {
                    if (billingResult.b() == 0)
                    {
                        if (purchasesList != null)
                        {
                            for (final PurchaseHistoryRecord purchasesRecord : purchasesList)
                            {
                                final Purchase p;
                                try
                                {
                                    p = new Purchase(purchasesRecord.b(), purchasesRecord.f());
                                    if (p.f() == 1)
                                    {
                                        consumePurchase(p);
                                        if (!p.l())
                                        {
                                            acknowledgePurchase(p);
                                        }
                                    }else {
                                        Log.e("Error-" + p.h(), "PurchaseState= " + p.f() +
                                                " PurchaseToken=" + p.h() +
                                                " isAcknowledged=" + p.l() + " Json=" + p.d());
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
        i.a skuDetailsParamsBuilder = i.c();
        skuDetailsParamsBuilder.b(skuList).c("subs");
        billingClient.m(skuDetailsParamsBuilder.a(), new ok()
        {
            @Override
            public void d(f billingResult, List<SkuDetails> skuDetailsList)
            {
                Log.i(TAG, "querySkuDetailsAsync=getResponseCode=="+billingResult.b());

                if (billingResult.b() == 0)
                {
                    if (skuDetailsList.size() > 0)
                    {
                        for (SkuDetails skuDetailsItem : skuDetailsList)
                        {
                            String skuName = skuDetailsItem.n();
                            String price = skuDetailsItem.i();
                            Log.i(TAG, "Sku=" + skuName + ",price=" + price);

                            e purchaseParams = e
                                    .b()
                                    .d(skuDetailsItem)
                                    .b(accountId)
                                    .a();

                            f result = billingClient.g((Activity) cxt, purchaseParams);
                            int responseCode = result.b();
                            if (responseCode == 0)
                            {
                                Log.i(TAG, "成功启动google支付");

                            } else if (responseCode == 7)
                            {
                                queryPurchaseHistory();
                                Log.e("Error-" + responseCode + "-" + billingResult.hashCode(), "ResponseCode= " + responseCode +
                                        " DebugMessage=" + billingResult.a());

                            } else
                            {
                                Log.i(TAG, "LaunchBillingFlow Fail,code=" + responseCode);
                                notifyPayResult(PayResult.Failure, null, null, null, null, null);
                                Log.e("Error-" + responseCode + "-" + billingResult.hashCode(), "ResponseCode= " + responseCode +
                                        " DebugMessage=" + billingResult.a());

                            }
                        }
                    }else{
                        Log.i(TAG, "skuDetailsList is empty.");
                    }

                } else
                {
                    Log.i(TAG, "Get SkuDetails Failed,Msg=" + billingResult.a());
                    Log.e("Error-" + billingResult.hashCode(), "ResponseCode= " + billingResult.b() +
                            " DebugMessage=" + billingResult.a());
                }
            }
        });
    }


    private void acknowledgePurchase(final Purchase p)
    {
        b acknowledgePurchaseParams = b
                .b()
                .b(p.h())
                .a();

        h listener = new h()
        {
            @Override
            public void f(f billingResult)
            {
                if (billingResult.b() == 0)
                {
                    Log.i(TAG, "Acknowledge purchase success");

                } else {
                    Log.i(TAG, "Acknowledge purchase failed,code=" + billingResult.b() + ",\nerrorMsg=" + billingResult.a());

                    Log.e("Error-Acknowledge-" + p.h(), "PurchaseState= " + p.f() +
                            " PurchaseToken=" + p.h() +
                            " isAcknowledged=" + p.l() + " Json=" + p.d()  +
                            " ResponseCode=" + billingResult.b() +
                            " DebugMessage=" + billingResult.a());
                }
            }
        };

        billingClient.a(acknowledgePurchaseParams, listener);

    }

    private void consumePurchase(final Purchase p)
    {
        String payload = p.b();
        Log.i(TAG, "consumePurchased,purchase=" + p.d());
        Log.i(TAG, "consumePurchased,payload=" +payload + "sku="+p.k());
        for(String s:p.k()) {
            Date add = new Date();
            //one year
            if (s != null && s.contains("year")) {
                add = new Date(p.g() + 365 * 24 * 60 * 60 * 1000L);
            }else if (s != null && s.contains("weeks")) {
                add = new Date(p.g() + 4 * 7 * 24 * 60 * 60 * 1000L);
            }else if (s != null && s.contains("week")) {
                add = new Date(p.g() + 7 * 24 * 60 * 60 * 1000L);
            }
            yg.b(add);
        }
            g.a consumeParams =
                    g.b()
                            .b(p.h());

            billingClient.b(consumeParams.a(), new p2()
            {
                @Override
                public void i(@org.jetbrains.annotations.c f billingResult, @org.jetbrains.annotations.c String str)
                {
                    Log.i(TAG, "onConsumeResponse, code=" + billingResult.b());
                    if (billingResult.b() == 0)
                    {
                        Log.i(TAG, "onConsumeResponse,code=BillingResponseCode.OK");
                        nativePayCallback(p);
                    } else {
                        Log.i(TAG, "onConsumeResponse=getDebugMessage==" + billingResult.a());

                        Log.e("Error-Consume-" + p.h(), "PurchaseState= " + p.f() +
                                " PurchaseToken=" + p.h() +
                                " isAcknowledged=" + p.l() + " Json=" + p.d()  +
                                " ResponseCode=" + billingResult.b() +
                                " DebugMessage=" + billingResult.a());

                        if (payCallback != null) {
                            payCallback.a(billingResult.a());
                        }

                        if (billingResult.b() == -1 || billingResult.b() == 2) {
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

    private void onPurchasesUpdated(f billingResult, List purchases)
    {
        if (billingResult.b() == 0 && null != purchases)
        {
            for (final Purchase purchase : (List<Purchase>) purchases)
            {
                if (purchase.f() == 1)
                {
                    Log.i(TAG, "Purchase success");

                    if (!purchase.l()) {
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
                } else if (purchase.f() == 2)
                {
                    Log.i(TAG, "Purchase pending,need to check");

                } else {
                    Log.e("Error-" + purchase.h(), "PurchaseState= " + purchase.f() +
                            " PurchaseToken=" + purchase.h() +
                            " isAcknowledged=" + purchase.l() + " Json=" + purchase.d());
                }
            }
        } else if (billingResult.b() == 1)
        {
            Log.i(TAG, "Purchase cancel");
            notifyPayResult(PayResult.Cancel, null, null, null, null, null);
        } else if (billingResult.b() == 7)
        {
            queryPurchaseHistory();
        } else if (billingResult.b() == -1)
        {
            initBillingClient();
        }else
        {
            Log.i(TAG, "Pay result error,code=" + billingResult.b() + "\nerrorMsg=" + billingResult.a());
            Log.e("Error-" + billingResult.hashCode(), "Pay result error,code=" + billingResult.b() + "\nerrorMsg=" + billingResult.a());
            notifyPayResult(PayResult.Failure, null, null, null, null, null);
        }
    }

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
