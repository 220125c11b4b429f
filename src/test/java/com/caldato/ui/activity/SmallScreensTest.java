/*
 * Small checks of several screens and helpers, each launched on its own through Robolectric. The
 * feedback and shop web pages enable JavaScript and close from their back buttons. The tip dialog
 * shows its text and runs its confirm callback. The privacy page loads the English policy URL, and
 * the serial-number input rejects empty input and returns to the QR step. The QR encoder and
 * DynamicTimer are tested with the main looper's virtual clock.
 */
package com.caldato.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldato.ui.dialog.TipInfoDialog;
import com.caldato.utils.DynamicTimer;
import com.caldato.utils.QrCodeEncoder;
import com.privizo.ui.activity.PrivacyPolicyActivity;
import com.privizo.ui.activity.QrManualInputActivity;
import com.privizo.ui.activity.ScanQRStepActivity;
import com.raldabex.afibcheck.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    @Test
    public void feedbackAndShopPagesOpenAndCloseWithTheirBackButtons() {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertTrue(((WebView) feedback.findViewById(com.privizo.R.id.webView)).getSettings().getJavaScriptEnabled());
        feedback.findViewById(R.id.feedback_cancel_btn).performClick();
        assertTrue(feedback.isFinishing());

        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        assertTrue(((WebView) shop.findViewById(R.id.wv)).getSettings().getJavaScriptEnabled());
        shop.findViewById(R.id.back).performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void tipDialogShowsItsTextsAndConfirms() {
        ShopActivity host = Robolectric.buildActivity(ShopActivity.class).setup().get();
        // The arguments are the title, the content and the button text; the content is checked
        // below.
        TipInfoDialog dialog = new TipInfoDialog(host, "Tip", "Keep still", "OK");
        // A one-element array lets the lambda record the callback.
        boolean[] confirmed = {false};
        dialog.setClickListener(() -> confirmed[0] = true);
        dialog.show();
        assertEquals("Keep still", ((TextView) dialog.findViewById(R.id.remind_content_msg)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
        assertTrue(confirmed[0]);
    }

    @Test
    public void privacyPageLoadsThePolicyForTheDeviceLanguage() {
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        FrameLayout container = page.findViewById(com.privizo.R.id.web_view_container);
        // The page puts its WebView as the first child of the container, and under Robolectric's
        // default English locale it loads APP_PRIVACY_EN.
        assertEquals(PrivacyPolicyActivity.APP_PRIVACY_EN, shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void serialNumberPageAsksForInputAndGoesBackToItsStep() {
        QrManualInputActivity input = Robolectric.buildActivity(QrManualInputActivity.class).setup().get();
        ((EditText) input.findViewById(com.privizo.R.id.et_wifi_password)).setText("");
        input.findViewById(com.privizo.R.id.bt_ok).performClick();
        // Confirming with empty input shows a toast and keeps the page open.
        assertEquals(input.getString(com.privizo.R.string.btn_activate_service), ShadowToast.getTextOfLatestToast());
        input.findViewById(com.privizo.R.id.iv_left).performClick();
        // The back arrow both starts the QR step screen and finishes this one.
        assertEquals(ScanQRStepActivity.class.getName(), shadowOf(input).getNextStartedActivity().getComponent().getClassName());
        assertTrue(input.isFinishing());
    }

    @Test
    public void qrCodeAndTimerHelpersWork() throws Exception {
        Bitmap qr = QrCodeEncoder.encode("AFib-0001", 200, 200);
        // The bitmap must be non-empty but narrower than the 200 pixels asked for.
        assertTrue(qr.getWidth() > 0 && qr.getWidth() < 200);

        int[] ticks = {0};
        DynamicTimer timer = new DynamicTimer();
        timer.start(() -> ticks[0]++, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Three ticks in 250 ms with a 100 ms period means one tick fires at the start and the
        // others at 100 and 200 ms.
        assertEquals(3, ticks[0]);
        timer.stop();
        // The first idle drains any tick already queued before stop took effect, so the count
        // taken afterwards is final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int afterStop = ticks[0];
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(afterStop, ticks[0]);
        // The same timer can be started again after stop, and it ticks at the same rate.
        timer.start(() -> ticks[0]++, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(afterStop + 3, ticks[0]);
    }
}
