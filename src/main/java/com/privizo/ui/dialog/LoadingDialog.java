/*
 * Shows a full-screen, non-cancelable loading spinner with a text label, tracked in one static
 * field so only the latest dialog is referenced. Each create call inflates dialog_loading_layout
 * and starts the loading animation on its image. It then dismisses any dialog still showing, and
 * builds and shows a new plain Dialog in the Dialog_Fullscreen style. hideLoadingDialog closes
 * that dialog and forgets it; the static helpers never construct LoadingDialog itself.
 */
package com.privizo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privizo.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Shared by all callers; each create replaces it, so hideLoadingDialog closes whichever dialog
     * was created last.
     */
    public static Dialog loadingDialog;
    public static String msg;

    /**
     * Returns null without showing anything when context is null; otherwise it returns the dialog
     * already shown.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        if(context == null){
            return null;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading_layout, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView image = (ImageView) v.findViewById(R.id.loading_img);
        TextView text = (TextView) v.findViewById(R.id.tipTextView);
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.loading_animation);
        // 使用ImageView显示动画
        image.startAnimation(animation);

        text.setText(msg);

        // Closes the previous spinner first, so two loading dialogs never stack on screen.
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog = new Dialog(context, R.style.Dialog_Fullscreen);
        // Neither the back key nor outside taps can close it; callers must use hideLoadingDialog.
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        loadingDialog.show();

        return loadingDialog;
    }

    public static Dialog getDialog(){
        return loadingDialog;
    }

    public static void hideLoadingDialog(){
        // Only a showing dialog is dismissed and cleared; a reference to one that is not showing
        // is kept.
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
            loadingDialog=null;
        }
    }

    /**
     * Same steps as the two-argument version, except that nothing is returned.
     */
    public static void createLoadingDialog(Context context, String msg, int i) {
        if(context == null){
            return ;
        }
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_loading_layout, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        ImageView image = (ImageView) v.findViewById(R.id.loading_img);
        TextView text = (TextView) v.findViewById(R.id.tipTextView);
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.loading_animation);
        // 使用ImageView显示动画
        image.startAnimation(animation);
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog = new Dialog(context, R.style.Dialog_Fullscreen);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        text.setText(msg);
        loadingDialog.show();
    }
}
