/*
 * Gives a view bottom padding equal to the navigation bar height less 40 pixels, and recomputes it
 * when the display height changes. attach registers a global-layout listener on the view. On each
 * layout pass the listener compares the current display height with the last one seen and resets
 * the padding only when it differs, so repeated layouts at one size do no work.
 */
package com.privizo.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * 使虚拟功能键遮住的元素布局向上滚动
 * 此工具类慎用，只针对全屏幕工具
 */

public class LayoutPaddingAdjuster {
    /**
     * Starts at 0, so the first pass with a nonzero display height applies padding.
     */
    private int lastHeight;
    private View targetView;  // 目标布局
    private ViewGroup.LayoutParams originalLayoutParams;  // 原始布局参数

    private LayoutPaddingAdjuster(View view, Activity activity) {
        this.targetView = view;
        ViewTreeObserver viewTreeObserver = targetView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updatePadding(activity);
            }
        });
        originalLayoutParams = targetView.getLayoutParams();
    }

    /**
     * The new object is kept alive only by the listener registered on the view.
     */
    public static void attach(View view, Activity activity) {
        new LayoutPaddingAdjuster(view, activity);
    }

    static int getNavigationBarHeight(Activity activity) {
        Display localDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        int realHeight = 0;
        try {
            // Calls getRealMetrics by reflection to get the full screen height, system bars
            // included. If the call fails, realHeight stays 0 and the result is negative.
            Class.forName("android.view.Display").getMethod("getRealMetrics", new Class[]{DisplayMetrics.class}).invoke(localDisplay, new Object[]{localDisplayMetrics});
            realHeight = localDisplayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A real height of 2340 and a usable height of 2210 give 130.
        return realHeight - activity.getWindowManager().getDefaultDisplay().getHeight();
    }

    private void updatePadding(Activity activity) {
        int currentHeight = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        if (currentHeight != lastHeight) {
            // Left, top and right padding become 0. A 130-pixel bar gives a bottom of 90, and a
            // bar under 40 pixels gives a negative value.
            targetView.setPadding(0, 0, 0, getNavigationBarHeight(activity) - 40);
            targetView.requestLayout();
            lastHeight = currentHeight;
        }
    }
}
