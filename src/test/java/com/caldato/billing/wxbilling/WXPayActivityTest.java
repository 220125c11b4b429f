/*
 * Runs WeChat Pay end to end under zh-CN against the StandIns backend, which starts once for the
 * class and stops after it. The main test logs in a phone and makes WeChat appear installed so the
 * SDK sends the pay request. It then feeds WeChat's "paid" answer back into WXPayEntryActivity.
 * Last, it checks that the VIP expiry comes only from the backend: the date written locally is
 * replaced by the server's 0, and then by the paid-until time after fetchExpiry. The suppliers
 * given to await return null until their condition holds.
 */
package com.caldato.billing.wxbilling;

import static com.privizo.StandIns.await;
import static com.privizo.StandIns.server;
import static com.privizo.StandIns.signUpAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.caldato.ui.activity.LoginActivity;
import com.privizo.StandIns;
import com.privizo.utils.AppPrefs;
import com.raldabex.afibcheck.R;
import com.raldabex.afibcheck.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.umeng.AppConfigV1;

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

import java.lang.reflect.Field;


/**
 * WeChat Pay from the subscription screen (a Chinese-language device) against the backend stand-in.
 * The WeChat SDK's classes carry no stack map frames; instrumenting them has Robolectric compute them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", instrumentedPackages = "com.tencent.mm.opensdk")
public class WXPayActivityTest {
    @BeforeClass
    public static void startBackend() {
        StandIns.start();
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
        // Seven days ahead (604,800,000 ms) would make isAfibCheckRecent true on its own, so the
        // later false result shows the backend's answer replaced it.
        AppPrefs.putDate("afibcheck", System.currentTimeMillis() + 7 * 24 * 3600 * 1000L); // a stale local date

        ActivityController<WXPayActivity> pay = Robolectric.buildActivity(WXPayActivity.class).setup();
        pay.get().findViewById(R.id.btn_sub_1week).performClick();
        // Ordering goes through the backend first, so this waits until the SDK's launch of WeChat
        // is recorded.
        Intent toWeChat = await(() -> shadowOf(pay.get()).getNextStartedActivity());
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        PayReq req = new PayReq();
        // Reads the PayReq back out of the extras the SDK wrote, to check the order the backend
        // returned.
        req.fromBundle(toWeChat.getExtras());
        assertEquals("YOUR_WX_APP_ID", req.appId);
        assertTrue(req.prepayId.startsWith("wx"));

        // WeChat answers "paid" to the app's WXPayEntryActivity.
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // The response carries the request's prepayId so it refers to the same order.
        resp.prepayId = req.prepayId;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = pay.get().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://pay/result";
        args.bundle = bundle;
        // send starts an intent aimed at WXPayEntryActivity; Robolectric only records it, so the
        // test builds the entry activity from that intent itself.
        assertTrue(MMessageActV2.send(pay.get(), args));
        Intent result = shadowOf(pay.get()).getNextStartedActivity();
        ActivityController<WXPayEntryActivity> entry = Robolectric.buildActivity(WXPayEntryActivity.class, result).setup();
        // errCode 0 makes the entry screen show the paid toast and then finish.
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.get().isFinishing());

        // Leaving the screen asks the backend for the expiry: it says unpaid, whatever was stored here.
        pay.pause().stop();
        // The server has no paid time for this phone, so the stored date becomes epoch 0.
        await(() -> AppPrefs.getDate("afibcheck").getTime() == 0 ? true : null);
        assertFalse(AppConfigV1.isAfibCheckRecent());

        long paidUntil = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
        // Changes the server's record, so the next expiry request returns this exact value.
        server.setPaidUntil(phone, paidUntil);
        WXPayActivity.fetchExpiry();
        await(() -> AppPrefs.getDate("afibcheck").getTime() == paidUntil ? true : null);
        assertTrue(AppConfigV1.isAfibCheckRecent());
    }

    @Test
    public void withoutAPhoneOneKeyLoginFallsBackToTheLoginPage() throws Exception {
        // No signUpAndLogIn runs here, so there is no logged-in phone and the screen ends by
        // starting LoginActivity.
        WXPayActivity pay = Robolectric.buildActivity(WXPayActivity.class).setup().get();
        Intent next = await(() -> shadowOf(pay).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** WeChat as installed on a phone: its package with WeChat's signing certificate and pay entry. */
    private static void installWeChat() throws Exception {
        // Reads the SDK's own signature constant by reflection, so the fake package passes the
        // SDK's signature check whatever that value is.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.applicationInfo.metaData = new Bundle();
        // Adds the pay entry meta-data that an installed WeChat carries.
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // Registers the package with the shadow package manager so the SDK's package queries find
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }
}
