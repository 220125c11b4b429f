/*
 * Converts between dp and pixels and reads the default display's size in pixels for the login page
 * layout code.
 */
package com.caldato.ui.onelogin.uitls;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class AppUtils {

    public static int dp2px(Context context,float dpValue){
        float scale;
        try{
            scale = context.getResources().getDisplayMetrics().density;
        }catch (Exception e){
            return (int)dpValue;
        }
        // Adding 0.5 before truncation rounds to the nearest value: 50 dp at density 2.75 is 137.5
        // + 0.5, giving 138 px. If the density can't be read, the value is returned as if the
        // density were 1.
        return (int)(dpValue * scale +0.5f);
    }

    public static int px2dp(Context context,float pxValue){
        float scale;
        try{
            scale = context.getResources().getDisplayMetrics().density;
        }catch (Exception e){
            return (int)pxValue;
        }
        // The same rounding works in reverse: 1080 px at density 2.75 is about 392.7, giving 393
        // dp.
        return (int)(pxValue / scale +0.5f);
    }

    public static int getPhoneHeightPixels(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Without a WindowManager the metrics stay at their zero defaults, so the result is 0.
        if(wm != null){
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }
        return displayMetrics.heightPixels;
    }

    public static int getPhoneWidthPixels(Context context){
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The width follows the same path, including the zero result when no WindowManager is
        // available.
        if(wm != null){
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displayMetrics);
        }
        return displayMetrics.widthPixels;
    }
}
