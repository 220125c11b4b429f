/*
 * Receives the outcome of a Play Billing purchase-history query: a result that is never null and a
 * list of records that may be null.
 */
package com.umeng;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

public interface PurchaseHistoryListener {
    /**
     * 处理购买历史查询结果
     *
     * @param billingResult 结果
     * @param list 购买历史记录
     */
    void onPurchaseHistoryResponse(@NonNull BillingResult billingResult,
            @Nullable List<PurchaseHistoryRecord> list);
}
