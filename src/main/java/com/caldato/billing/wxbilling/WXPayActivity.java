/*
 * Sells a subscription through the WeChat Pay SDK to Chinese-locale users and sends everyone else
 * to the Google Play purchase screen. onCreate registers the WeChat API, builds three plan buttons
 * and opens a phone login dialog when the stored user has no phone; each button repeats that check
 * before calling createOrder. createOrder posts the price and duration to the billing backend,
 * copies the returned fields into a PayReq and sends it to WeChat. WeChat responses carried by the
 * launching intent reach onResp, which only shows a toast. Each time the activity stops,
 * fetchExpiry reloads the subscription end time from the server into preferences.
 */
package com.caldato.billing.wxbilling;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldato.billing.googlebilling.MakeGooglePurchaseActivity;
import com.caldato.ui.MyApplication;
import com.caldato.ui.activity.OneKeyLogin;
import com.privizo.http.AsyncHttpClient;
import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.AppPrefs;
import com.privizo.utils.JsonUtils;
import com.privizo.utils.ToastUtils;
import com.raldabex.afibcheck.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;
import com.umeng.SystemInfo;
import com.umeng.ResultCallback;
import com.umeng.ApiService;
import com.umeng.UserService;

import java.util.Map;
import java.util.Objects;

public class WXPayActivity extends BaseActivity implements IWXAPIEventHandler {
    private static final String TAG3 = "WXPayment";
    private IWXAPI api;
    /**
     * Created in onCreate only when the stored user has no phone; the click handlers use it only
     * under that same phone check.
     */
    private OneKeyLogin oneKeyLogin;
    private Button weekButton;
    private Button monthButton;
    private Button yearButton;
    private void initViews() {
        setContentView(R.layout.activity_weixin_purchase);
        ((ImageView) findViewById(R.id.btn_cancel)).setOnClickListener(this::onCancelClick);
        weekButton = findViewById(R.id.btn_sub_1week);
        monthButton = findViewById(R.id.btn_sub_1month);
        yearButton = findViewById(R.id.btn_sub_1year);
        weekButton.setOnClickListener(this::onWeekClick);
        monthButton.setOnClickListener(this::onMonthClick);
        yearButton.setOnClickListener(this::onYearClick);
    }
    private void onCancelClick(View view) {
        finish();
    }

    private void onWeekClick(View view) {
        // The order URL ends with the user's phone, so without one the login dialog is opened and
        // no order is placed.
        if(SystemInfo.isChineseLocale() && AppPrefs.getLoginUser().phone==null){
            oneKeyLogin.openLoginDialog(5000);
            return;
        }
        // Sent to the backend as money 2000 and times 7; the month plan sends 5000 and 31.
        createOrder("订阅1周",2000,7);
    }

    private void onMonthClick(View view) {
        if(SystemInfo.isChineseLocale() && AppPrefs.getLoginUser().phone==null){
            oneKeyLogin.openLoginDialog(5000);
            return;
        }
        createOrder("订阅4周",5000,31);
    }

    private void onYearClick(View view) {
        if(SystemInfo.isChineseLocale() && AppPrefs.getLoginUser().phone==null){
            oneKeyLogin.openLoginDialog(5000);
            return;
        }
        // The permanent plan passes 366*100 = 36600 as times, far beyond the 7 and 31 of the other
        // plans.
        createOrder( "订阅永久",12900,366*100);
    }

    /**
     * Asks the server for the expiry and stores it as a long under "afibcheck". A missing
     * "expired" key throws inside the callback and nothing is stored. An empty value stores 0.
     * Otherwise the value must be a JSON number.
     */
    public static void fetchExpiry() {
        UserService apis = new UserService();
        apis.getVipExpiry(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Map<String, Object> obj = JsonUtils.fromJson(result, Map.class);
                Objects.requireNonNull(obj.get("expired"));
                long endTime = obj.get("expired").toString().length() > 0 ? ((Number) obj.get("expired")).longValue() : 0L;
                AppPrefs.putDate("afibcheck", endTime);
            }

            @Override
            public void onFailure(int code, String message, Throwable e) {
                e.printStackTrace();
            }
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside China the subscription is sold through Google Play.
        if (!SystemInfo.isChineseLocale()) {
            startActivity(new Intent(this, MakeGooglePurchaseActivity.class));
            finish();
            return;
        }

        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // Hands any WeChat request or response in the launching intent to onReq or onResp.
        api.handleIntent(getIntent(), this);

        initViews();
        if(AppPrefs.getLoginUser().phone==null) {
            oneKeyLogin = new OneKeyLogin(this);
            oneKeyLogin.openLoginDialog(5000);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG3,req.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG3,"onPayFinish,errCode=" + resp.errCode);

        // Responses of any other type are only logged.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d(TAG3,"onPayFinish,errCode=" + resp.errCode);
            switch (resp.errCode){
                case 0://成功
                    Toast.makeText(this, "支付成功",Toast.LENGTH_SHORT).show();
                    break;
                case -1://错误
                    Toast.makeText(this, "支付失败",Toast.LENGTH_SHORT).show();
                    break;
                case -2://用户取消
                    Toast.makeText(this, "取消支付",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(this, "支付错误",Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    protected void onStop(){
        // Runs whenever the activity leaves the screen, so the stored expiry is refreshed after a
        // payment attempt as well as on exit.
        super.onStop();
        // 刷新到期时间
        fetchExpiry();
    }

    public void createOrder(String desc, int amount, int times) {
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(this, "手机上没有安装微信");
            return;
        }

        // This local shadows the WeChat field, so the callback reaches the WeChat API as
        // WXPayActivity.this.api.
        ApiService api = AsyncHttpClient.getInstance();
        // For createOrder("订阅1周",2000,7) the body is money 2000, times 7, featureId "afibcheck"
        // and body "订阅1周".
        String info = String.format(" {\n" +
                "                \"money\": %d,\n" +
                "                \"times\": %d,\n" +
                "                \"featureId\": \"%s\",\n" +
                "                \"body\": \"%s\"\n" +
                "        }",amount,times,"afibcheck",desc);
        String url=MyApplication.instance().getAppConfig().getApiBaseUrl() + "//api/apppay/wx/payOrder/YOUR_WX_APP_ID/"+ AppPrefs.getLoginUser().phone;
        api.postJson(url, info, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG3,"onSuccess WeiXin pay()");
                // The response must hold all seven PayReq fields as strings, because each one is
                // cast directly.
                Map<String, Object> obj = JsonUtils.fromJson(result, Map.class);
                PayReq request = new PayReq();
                request.appId = (String) obj.get("appId");
                request.partnerId = (String) obj.get("partnerId");
                request.prepayId = (String) obj.get("prepayId");
                request.packageValue = (String) obj.get("packageValue");
                request.nonceStr = (String) obj.get("nonceStr");
                request.timeStamp = (String) obj.get("timeStamp");
                request.sign = (String) obj.get("sign");
                WXPayActivity.this.api.sendReq(request);
            }
            @Override
            public void onFailure(int code, String message, Throwable e) {
                Log.e(TAG3,"Error: WeiXin pay()");
                e.printStackTrace();
            }
        });
    }

}
