/*
 * Follows the subscription flow on the default, non-Chinese locale. WXPayActivity forwards to
 * MakeGooglePurchaseActivity and finishes itself. Buying the one-week plan there ends with a
 * Failure PayResult toast, because Robolectric provides no Play Store, and the VIP check stays
 * false.
 */
package com.caldato.billing.googlebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.caldato.billing.wxbilling.WXPayActivity;
import com.raldabex.afibcheck.R;
import com.umeng.AppConfigV1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Google Play from the subscription screen on a device outside China; this host has no Play Store. */
@RunWith(RobolectricTestRunner.class)
public class MakeGooglePurchaseActivityTest {

    @Test
    public void outsideChinaThePlanGoesToGooglePlayAndEndsUnpaidWithoutAStore() {
        WXPayActivity subscribe = Robolectric.buildActivity(WXPayActivity.class).setup().get();
        // The forward happens during setup, so it is the first activity the subscription screen
        // starts.
        Intent google = shadowOf(subscribe).getNextStartedActivity();
        assertEquals(MakeGooglePurchaseActivity.class.getName(), google.getComponent().getClassName());
        assertTrue(subscribe.isFinishing());

        MakeGooglePurchaseActivity purchase = Robolectric.buildActivity(MakeGooglePurchaseActivity.class, google).setup().get();
        purchase.findViewById(R.id.btn_sub_1week).performClick();
        // Runs the posted billing callbacks so the failure toast is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Google Play: " + PayResult.Failure, ShadowToast.getTextOfLatestToast());
        assertFalse(AppConfigV1.isAfibCheckRecent());
    }
}
