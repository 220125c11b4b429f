package com.caldato.billing.googlebilling;

/**
 * 支付结果
 */
public enum PayResult {
    /**
     * 支付成功
     */
    Success,
    /**
     * 支付失败
     */
    Failure,
    /**
     * 取消支付
     */
    Cancel,
}
