package com.caldato.ui.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.privizo.ui.activity.PrivacyUtil;
import com.privizo.ui.control.BaseActivity;
import com.raldabex.afibcheck.R;

/**
 * The launcher: the Measure, Records and Me tabs, with the player in the sliding panel below.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup tabBar = findViewById(R.id.tab_bar);
        tabBar.setOnCheckedChangeListener(this);
        tabBar.check(R.id.tab_measure);
        PrivacyUtil.showPrivacy(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Fragment tab = null;
        if (tab != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, tab).commit();
        }
    }
}
