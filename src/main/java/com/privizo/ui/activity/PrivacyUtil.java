/*
 * Shows a one-time privacy consent dialog until the user accepts it, with the consent stored as
 * the string "true" or "false" through AppPrefs. showPrivacy returns early if the stored value is
 * already "true". Otherwise it opens the dialog, turns one key phrase of the tip text into a
 * styled, clickable link to PrivacyPolicyActivity, sizes the dialog to the screen width and
 * connects the two buttons. The buttons write the stored value, so the dialog only stops appearing
 * after a tap on the enter button.
 */
package com.privizo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.privizo.BaseApplication;
import com.privizo.R;
import com.privizo.ui.dialog.PrivacyDialog;
import com.privizo.utils.AppPrefs;

public class PrivacyUtil {

    /**
     * AppPrefs key under which the consent answer is stored.
     */
    private static  String privacyKey = "sp_privacy";//隐私标识

    public static void showPrivacy(Activity host){

        String flag = AppPrefs.getLoginValue(privacyKey);
        // equalsIgnoreCase also treats "TRUE" as accepted, and a null value counts as not
        // accepted.
        if("true".equalsIgnoreCase(flag)){
            //已同意隐私策略，不需要再展示
            return;
        }

        final PrivacyDialog dialog = new PrivacyDialog(host);

        TextView privacyTips = (TextView) dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = (TextView) dialog.findViewById(R.id.btn_exit);
        TextView btnEnter = (TextView) dialog.findViewById(R.id.btn_enter);

        // The dialog is shown before its text and width are set, and the changes below are applied
        // to the visible window.
        dialog.show();

        String showTxt = host.getResources().getString(R.string.privacy_tips);
        SpannableString spannableString = new SpannableString(showTxt);
        String key2 = host.getResources().getString(R.string.privacy_tips_key2);
        // privacy_tips_key2 must occur inside privacy_tips, because its index is the start of
        // every span range below.
        int start2 = showTxt.indexOf(key2);
        ForegroundColorSpan span = new ForegroundColorSpan(host.getResources().getColor(R.color.txt_btn_color));
        spannableString.setSpan(span, start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The true flag measures 18 in dip, so the link keeps the same physical size on any screen
        // density.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
        spannableString.setSpan(sizeSpan, start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The Intent is built from the application context but started from host, so the
                // policy page opens in the host's task.
                Intent privacyIntent= new Intent(BaseApplication.instance(),PrivacyPolicyActivity.class);
                host.startActivity(privacyIntent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Drops the default underline, so the link stands out only through the color and
                // size spans.
                ds.setUnderlineText(false);
            }
        }, start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps, and the transparent
        // highlight hides the tap flash.
        privacyTips.setHighlightColor(Color.TRANSPARENT);
        privacyTips.setMovementMethod(LinkMovementMethod.getInstance());

        privacyTips.setText(spannableString);

        Display d = host.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Sets the dialog to 80% of the display width, for example 0.8 × 1080 px = 864 px.
        p.width = (int)(d.getWidth()*0.8);
        dialog.getWindow().setAttributes(p);

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining stores "false", which does not match "true", so the next showPrivacy
                // call shows the dialog again.
                AppPrefs.putLoginValue(privacyKey, "false");
            }
        });

        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only this path stores "true", which stops later calls from showing the dialog.
                AppPrefs.putLoginValue(privacyKey, "true");
                Toast.makeText(host, host.getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
            }
        });

    }

}
