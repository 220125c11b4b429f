/*
 * Runs the account tab. onCreateView inflates fragment_mine, stores each row, button and text view
 * in fields, makes the fragment the click listener for them and calls WXPayActivity.fetchExpiry.
 * Every onResume then calls refreshUserInfo, which rereads the login user and the stored expiry
 * date from AppPrefs to fill the phone, the subscription text and the avatar. A single onClick
 * sends taps by view id to start other activities. refreshUserInfo and onClick use the view
 * fields, so they rely on onCreateView having run first.
 */
package com.caldato.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldato.billing.wxbilling.WXPayActivity;
import com.caldato.ui.activity.AboutUsActivity;
import com.caldato.ui.activity.HelpWebViewActivity;
import com.caldato.ui.MyApplication;
import com.privizo.model.UserInfo;
import com.privizo.ui.activity.ScanDeviceActivity;
import com.privizo.ui.activity.SetWifiActivity;
import com.privizo.ui.fragment.BaseFragment;
import com.privizo.utils.AppPrefs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.raldabex.afibcheck.R;
import com.umeng.DateFormatUtil;
import com.umeng.SystemInfo;

import java.util.Date;

public class MineFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "MineFragment";

    private View rootView;

    private LinearLayout deviceBindLayout;
    private LinearLayout wifiSettingLayout;
    private LinearLayout setWarningLayout;
    private LinearLayout goShopLayout;
    private LinearLayout tutorialLayout;
    private LinearLayout productIntroLayout;
    private LinearLayout aboutUsLayout;
    private LinearLayout userMsgLayout;
    private LinearLayout doctorLayout;
    private Button logoutButton;

    private ImageView headImage;
    private TextView usernameText;
    private TextView deviceNameText;
    private TextView expirationText;
    /**
     * Login user read from AppPrefs on each refresh. Only the avatar check uses it, while the
     * phone text reads AppPrefs again.
     */
    private UserInfo userInfo;

    private void setClickListeners() {
        deviceBindLayout.setOnClickListener(this);
        wifiSettingLayout.setOnClickListener(this);
        setWarningLayout.setOnClickListener(this);
        goShopLayout.setOnClickListener(this);
        doctorLayout.setOnClickListener(this);
        tutorialLayout.setOnClickListener(this);
        productIntroLayout.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        userMsgLayout.setOnClickListener(this);
    }

    private void refreshUserInfo() {
        userInfo = AppPrefs.getLoginUser();
        if (!TextUtils.isEmpty(AppPrefs.getLoginUser().phone)) {
            usernameText.setText(AppPrefs.getLoginUser().phone);
        } else {
            usernameText.setText("");
        }
        Date vipExprDate = AppPrefs.getDate("afibcheck");
        // Three outcomes, checked in order. A date already past shows expired. A date more than
        // 50 years ahead shows the permanent text. Anything in between, including a date equal
        // to now, shows the date formatted by DateFormatUtil.formatDotDate.
        if (vipExprDate.getTime() < System.currentTimeMillis()) {
            expirationText.setText("高级版订阅已过期");
        } else if (vipExprDate.getTime() - System.currentTimeMillis() > 50L * 365 * 24 * 3600 * 1000) {
            // The cutoff on the line above is long arithmetic because 50L makes the whole product
            // long: 50 × 365 × 24 × 3600 × 1000 = 1,576,800,000,000 ms, far past the int range.
            // Leap days are not counted.
            expirationText.setText("高级版永久免费");
        } else {
            expirationText.setText("高级版有效期到: " + DateFormatUtil.formatDotDate(vipExprDate.getTime()));
        }
        // The avatar is loaded only for a login user with a non-empty imagepath. Otherwise
        // headImage keeps whatever it showed before.
        if(userInfo != null){
            if(!TextUtils.isEmpty(userInfo.imagepath)){
                DisplayImageOptions options;
                options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.mipmap.default_head_img)            //在图片网络缓存加载显示过程中显示的图片
                        .showImageForEmptyUri(R.mipmap.default_head_img)            //当 uri为空的时候显示的图片
                        .showImageOnFail(R.mipmap.default_head_img)                //图片加载或解码时，发生错误显示的图片
                        .cacheInMemory(false)                        //设置加载后的图片是否加入到内存中
                        .cacheOnDisk(false)                            //是否缓存网络加载到本地的图片数据
                        .displayer(new RoundedBitmapDisplayer(120))        //显示圆角
                        .build();
                // This runs on every resume, and with both caches off the image at imagepath is
                // loaded again each time.
                ImageLoader.getInstance().displayImage(userInfo.imagepath, headImage,options);
            }
        }

    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the ids below act. The other views registered in setClickListeners reach
        // default and do nothing.
        switch (v.getId()) {
            // The button held as logoutButton starts WXPayActivity with no extras and leaves the
            // stored login user untouched.
            case R.id.logout_btn:
                intent = new Intent(getLifecycleActivity(), WXPayActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_about_us:
                startActivity(new Intent(getLifecycleActivity(), AboutUsActivity.class));
                break;
            case R.id.ll_wifi_setting:
                startActivity(new Intent(getLifecycleActivity(), SetWifiActivity.class));
                break;
            case R.id.ll_tutorial:
                intent = new Intent(getLifecycleActivity(), HelpWebViewActivity.class);
                // The help screen receives a "title" extra from the com.privizo.R app_help string
                // and a fixed "URL" extra.
                intent.putExtra("title", getString(com.privizo.R.string.app_help));
                SystemInfo.isChineseLocale();
                intent.putExtra("URL", "https://zhuanlan.zhihu.com/p/390496167");
                startActivity(intent);
                break;
            case R.id.user_msg_layout:
            case R.id.iv_head:
                // The avatar and the user row open the same screen. userFlag "1" is the same value
                // UserContactActivity tests before saving through UserService.
                intent = new Intent(getLifecycleActivity(), UserInfoActivity.class);
                intent.putExtra("userFlag", "1");
                startActivity(intent);
                break;
            case R.id.ll_device_bind:
                intent = new Intent(getLifecycleActivity(), ScanDeviceActivity.class);
                // The scanner gets the BLE name prefix from the app config under
                // ScanDeviceActivity.KEY_BLE_PREFIX.
                intent.putExtra(ScanDeviceActivity.KEY_BLE_PREFIX, MyApplication.instance().getAppConfig().getSlpName());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        // Attaching it here as well would make that later add fail.
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        deviceBindLayout = (LinearLayout) rootView.findViewById(R.id.ll_device_bind);
        wifiSettingLayout = (LinearLayout) rootView.findViewById(R.id.ll_wifi_setting);
        setWarningLayout = (LinearLayout) rootView.findViewById(R.id.ll_set_warning);
        goShopLayout = (LinearLayout) rootView.findViewById(R.id.ll_go_shop);
        doctorLayout  = (LinearLayout) rootView.findViewById(R.id.doctor_layout);
        tutorialLayout = (LinearLayout) rootView.findViewById(R.id.ll_tutorial);
        productIntroLayout = (LinearLayout) rootView.findViewById(R.id.ll_product_intro);
        aboutUsLayout = (LinearLayout) rootView.findViewById(R.id.ll_about_us);
        logoutButton = (Button)rootView.findViewById(R.id.logout_btn);
        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        usernameText = (TextView) rootView.findViewById(R.id.username_msg);
        userMsgLayout = (LinearLayout) rootView.findViewById(R.id.user_msg_layout);
        deviceNameText = (TextView) rootView.findViewById(R.id.tv_device_name);
        expirationText = (TextView) rootView.findViewById(R.id.tv_expiration);
        // This must follow all the findViewById calls. It calls setOnClickListener on each field,
        // and any field still null would throw.
        setClickListeners();
        // Called on each view creation, which comes before the onResume that reads the stored
        // expiry date.
        WXPayActivity.fetchExpiry();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here, rather than once in onCreateView, means values written to AppPrefs
        // while another screen was in front show when the tab comes back.
        refreshUserInfo();
    }

}
