/*
 * Hosts a RadioGroup tab bar whose selection swaps the matching fragment into main_container, plus
 * an exit dialog that back opens. Picking Measure creates a new RealtimeFragment each time and
 * keeps a reference to it, so leaving that tab can stop its measurement before another fragment
 * replaces it.
 */
package com.caldato.ui.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.caldato.ExitAppAdDialog;
import com.caldato.ui.fragment.light.ListLightFragment;
import com.caldato.ui.mine.MineFragment;
import com.caldato.ui.realtime.RealtimeFragment;
import com.privizo.ui.activity.PrivacyUtil;
import com.privizo.ui.control.BaseActivity;
import com.raldabex.afibcheck.R;

/**
 * The launcher: the Measure, Records and Me tabs, with the player in the sliding panel below. Back asks before
 * leaving, in a dialog with a banner.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RealtimeFragment realtimeFragment;
    private ExitAppAdDialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup tabBar = findViewById(R.id.tab_bar);
        tabBar.setOnCheckedChangeListener(this);
        // The listener is set before check, so this check runs onCheckedChanged and shows the
        // Measure tab at start.
        tabBar.check(R.id.tab_measure);
        exitDialog = new ExitAppAdDialog(this, getString(R.string.exit_prompt), getString(com.privizo.R.string.app_exit_cancel), getString(com.privizo.R.string.app_exit_ok));
        // The banner starts loading at creation, before back can first open the dialog.
        exitDialog.loadRandomBanner();
        PrivacyUtil.showPrivacy(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment tab;
        if (checkedId == R.id.tab_measure) {
            realtimeFragment = new RealtimeFragment();
            realtimeFragment.activity = this;
            tab = realtimeFragment;
        } else {
            // Leaving the Measure tab stops a measurement that is running.
            if (realtimeFragment != null) {
                realtimeFragment.closeMeasuring();
                realtimeFragment = null;
            }
            // Any tab other than Measure and Records gets a new MineFragment.
            tab = checkedId == R.id.tab_records ? new ListLightFragment() : MineFragment.newInstance();
        }
        // replace removes whichever tab fragment was shown before.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, tab).commit();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity by itself; leaving is up to the
        // dialog.
        exitDialog.show();
    }
}
