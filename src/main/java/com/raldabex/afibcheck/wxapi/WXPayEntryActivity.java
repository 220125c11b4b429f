package com.raldabex.afibcheck.wxapi;

import com.caldato.billing.wxbilling.WXPayActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat returns pay results only to <app package>.wxapi.WXPayEntryActivity. The subscription
 * screen handles the result (its onCreate hands the intent to the WeChat API); this page then closes.
 */
public class WXPayEntryActivity extends WXPayActivity {

    @Override
    public void onResp(BaseResp resp) {
        super.onResp(resp);
        finish();
    }
}
