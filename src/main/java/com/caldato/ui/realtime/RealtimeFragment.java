/*
 * Hosts the light measurement fragment under a top button whose role depends on how many
 * HeartRateEntity rows LitePal holds. With two or more rows the button is labelled share and sends
 * a plain-text link through ACTION_SEND; with fewer it is labelled help and opens a help page in
 * WebViewActivity. The click handler also starts device scanning for the device view when no
 * device is stored. closeMeasuring forwards to the child fragment's stopMeasuring.
 */
package com.caldato.ui.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldato.model.HeartRateEntity;
import com.caldato.ui.MyApplication;
import com.caldato.ui.activity.MainActivity;
import com.privizo.R;
import com.privizo.ui.activity.ScanDeviceActivity;
import com.privizo.ui.activity.WebViewActivity;
import com.privizo.ui.fragment.BaseFragment;
import com.privizo.utils.AppPrefs;
import com.umeng.SystemInfo;

import org.litepal.LitePal;

public class RealtimeFragment extends BaseFragment implements View.OnClickListener {

    public final static String TAG = "RealtimeFragment";
    public MainActivity activity;
    TextView shareButton;
    private View rootView;
    private RealTimeLightFragment lightFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(com.raldabex.afibcheck.R.layout.fragment_realtime, container, false);

        // The child is declared in the layout and looked up by id; it may be null, which
        // closeMeasuring checks.
        lightFragment = (RealTimeLightFragment) getChildFragmentManager().findFragmentById(com.raldabex.afibcheck.R.id.realTimeLightFragment);

        shareButton = (TextView) rootView.findViewById(com.raldabex.afibcheck.R.id.tv_scan_QR);
        shareButton.setOnClickListener(this);
        shareButton.setVisibility(View.INVISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        // The label is chosen once per view creation while onClick counts again, so a record saved
        // meanwhile changes the action but not the label.
        if (LitePal.count(HeartRateEntity.class) >= 2) {
            shareButton.setText(getString(R.string.report_list_right_btn_share));
        } else {
            shareButton.setText(getString(R.string.app_help));
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        // The device branch starts scanning only when the stored device map is empty, passing the
        // configured name prefix.
        if (view.getId() == R.id.ll_device) {
            if (AppPrefs.getDeviceMap().size() == 0) {
                Intent intent = new Intent(getLifecycleActivity(), ScanDeviceActivity.class);
                intent.putExtra("ble_prefix", MyApplication.instance().getAppConfig().getSlpName());
                startActivity(intent);
            }
        } else if (view.getId() == com.raldabex.afibcheck.R.id.tv_scan_QR) {
            if (LitePal.count(HeartRateEntity.class) >= 2) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                SystemInfo.isChineseLocale();
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://articles.example/help");
                startActivity(sendIntent);
            } else {
                Intent helpIntent = new Intent(getLifecycleActivity(), WebViewActivity.class);
                helpIntent.putExtra("title",getString(R.string.app_help));

                // The help page URL depends on SystemInfo.isChineseLocale().
                if (SystemInfo.isChineseLocale()){
                    helpIntent.putExtra("URL", "https://articles.example/help");
                }else {
                    helpIntent.putExtra("URL", "http://app.example/help.html");
                }
                startActivity(helpIntent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void closeMeasuring() {
        // Does nothing when the child fragment was not found.
        if (null != lightFragment) {
            lightFragment.stopMeasuring();
        }
    }
}
