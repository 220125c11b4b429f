package com.caldato.ui.activity;

import android.os.Bundle;
import android.os.Handler;

import com.caldato.ReportRewardDialog;
import com.privizo.ui.activity.WebViewActivity;
import com.umeng.AppConfigV1;

/**
 * The trend page (extras "URL", "title"): a WebViewActivity that offers a user who is not VIP the
 * reward video of ReportRewardDialog a few seconds after opening, once its ads have had time to load.
 */
public class WebViewRewardActivity extends WebViewActivity {

    private ReportRewardDialog rewardDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppConfigV1.isAfibCheckRecent()) {
            rewardDialog = new ReportRewardDialog(this, getString(com.privizo.R.string.app_reward_report_tips),
                    getString(com.privizo.R.string.app_exit_cancel), getString(com.privizo.R.string.app_exit_ok));
            rewardDialog.loadAds();
            new Handler().postDelayed(() -> {
                if (!isFinishing() && rewardDialog.hasPendingAd()) {
                    rewardDialog.show();
                }
            }, 3000);
        }
    }
}
