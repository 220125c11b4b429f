package com.caldato.billing.wxbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.caldato.ui.MyApplication;
import com.caldato.ui.activity.LoginActivity;
import com.privizo.model.LoginModel;
import com.privizo.model.UserInfo;
import com.privizo.utils.AppPrefs;
import com.raldabex.afibcheck.R;
import com.raldabex.afibcheck.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.AppConfigV1;
import com.umeng.ResultCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * WeChat Pay from the subscription screen (a Chinese-language device) against the backend stand-in.
 * The WeChat SDK's classes carry no stack map frames; instrumenting them has Robolectric compute them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", instrumentedPackages = "com.tencent.mm.opensdk")
public class WXPayActivityTest {
    private static final String API = System.getProperty("api.base.url");
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start(URI.create(API).getPort());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void weekPlanIsOrderedPaidInWeChatAndOnlyTheBackendMakesTheUserVip() throws Exception {
        String phone = "13900000001";
        signUpAndLogIn(phone);
        installWeChat();
        AppPrefs.putDate("afibcheck", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L); // a stale local date

        ActivityController<WXPayActivity> pay = Robolectric.buildActivity(WXPayActivity.class).setup();
        pay.get().findViewById(R.id.btn_sub_1week).performClick();
        Intent toWeChat = await(() -> shadowOf(pay.get()).getNextStartedActivity());
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        assertEquals("YOUR_WX_APP_ID", req.appId);
        assertTrue(req.prepayId.startsWith("wx"));

        // WeChat answers "paid" to the app's WXPayEntryActivity.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = req.prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = pay.get().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay/result";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(pay.get(), args));
        Intent result = shadowOf(pay.get()).getNextStartedActivity();
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.get().isFinishing());

        // Leaving the screen asks the backend for the expiry: it says unpaid, whatever was stored here.
        pay.pause().stop();
        await(() -> AppPrefs.getDate("afibcheck").getTime() == 0 ? true : null);
        assertFalse(AppConfigV1.isAfibCheckRecent());

        long paidUntil = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
        server.setPaidUntil(phone, paidUntil);
        WXPayActivity.fetchExpiry();
        await(() -> AppPrefs.getDate("afibcheck").getTime() == paidUntil ? true : null);
        assertTrue(AppConfigV1.isAfibCheckRecent());
    }

    @Test
    public void withoutAPhoneOneKeyLoginFallsBackToTheLoginPage() throws Exception {
        WXPayActivity pay = Robolectric.buildActivity(WXPayActivity.class).setup().get();
        Intent next = await(() -> shadowOf(pay).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** WeChat as installed on a phone: its package with WeChat's signing certificate and pay entry. */
    private static void installWeChat() throws Exception {
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** Registers the phone at the backend (SMS code from its log) and logs in through the app's client. */
    private static void signUpAndLogIn(String phone) throws Exception {
        post("/api/app/user/register/verification", "{\"phone\":\"" + phone + "\"}");
        post("/api/app/register", "{\"phone\":\"" + phone + "\",\"verifyCode\":\"" + server.lastSmsCode(phone)
                + "\",\"password\":\"pass1234\",\"code\":\"100002\"}");
        LoginModel login = new LoginModel();
        login.nameOrEmailOrPhone = phone;
        login.password = "pass1234";
        String[] token = new String[1];
        MyApplication.instance().getWebClient().login(login, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                token[0] = result;
            }

            @Override
            public void onFailure(int code, String message, Throwable e) {
                token[0] = "failed: " + message;
            }
        });
        assertTrue(await(() -> token[0]).contains("token"));
        UserInfo user = new UserInfo();
        user.phone = phone;
        AppPrefs.putLoginUser(user);
    }

    private static void post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Runs the main looper until the value is there (network answers arrive on it). */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
