/*
 * A purchase screen with a cancel image and three buttons that start week, four-week and year
 * subscriptions through the shared billing manager. onCreate wires the controls and installs a
 * manager callback that turns billing results into toasts.
 */
package com.caldato.billing.googlebilling;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.privizo.ui.control.BaseActivity;
import com.privizo.utils.ToastUtils;
import com.raldabex.afibcheck.R;
import com.umeng.c9;

public class MakeGooglePurchaseActivity extends BaseActivity {

    private static String TAG2 = "MakeGooglePurchaseActivity";

    private void onCancelClick(View view) {
        finish();
    }

    private void onWeekClick(View view) {
        // The SKU picks the product, and its "week" suffix also gives the 7-day date in
        // consumePurchase; "tackNo" is sent as the account id.
        GoogleBillingManager.getInstance().launchPurchaseFlow(this, "sku.afibcheck.report.week", "tackNo", "", "", "sub_1week", "Subscript Premium Features For 1 Week");
    }

    private void onMonthClick(View view) {
        // "4weeks" matches the "weeks" test first, which gives 28 days.
        GoogleBillingManager.getInstance().launchPurchaseFlow(this, "sku.afibcheck.report.4weeks", "tackNo", "", "", "sub_1week", "Subscript Premium Features For 4 Weeks");
    }

    private void onYearClick(View view) {
        // The "year" suffix gives the 365-day date.
        GoogleBillingManager.getInstance().launchPurchaseFlow(this, "sku.afibcheck.report.year", "tackNo", "", "", "sub_1week", "Subscript Premium Features For 1 Year");
    }

    private Button sub1WeekButton;

    private Button sub1MonthButton;

    private Button sub1YearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_make_purchase);

        // This image is bound to btn_cancel and finishes the activity.
        ImageView sub1WeekImage = (ImageView) findViewById(R.id.btn_cancel);
        sub1WeekImage.setOnClickListener(view -> onCancelClick(view));

        sub1WeekButton = (Button) findViewById(R.id.btn_sub_1week);
        sub1MonthButton = (Button) findViewById(R.id.btn_sub_1month);
        sub1YearButton = (Button) findViewById(R.id.btn_sub_1year);

        sub1WeekButton.setOnClickListener(view -> onWeekClick(view));

        sub1MonthButton.setOnClickListener(view -> onMonthClick(view));

        sub1YearButton.setOnClickListener(view -> onYearClick(view));

        // The purchase outcome is told on this screen.
        GoogleBillingManager.getInstance().setPayCallback(new c9() {
            // The manager sets a single callback field, so this replaces any callback an earlier
            // screen registered.
            @Override
            public void a(String errMsg) {
                // Receives the debug message when consumption fails.
                ToastUtils.show(MakeGooglePurchaseActivity.this, errMsg);
            }

            @Override
            public void b(PayResult payResult, String signId, String payment, String order, String userId, String extra) {
                // The manager only sends Failure or Cancel here, shown by enum name, for example
                // "Google Play: Cancel".
                ToastUtils.show(MakeGooglePurchaseActivity.this, "Google Play: " + payResult);
            }
        });
    }
}
