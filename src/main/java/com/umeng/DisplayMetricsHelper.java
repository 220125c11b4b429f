package com.umeng;

import android.content.res.Resources;

/**
 * android单位转换类
 */
public class DisplayMetricsHelper {

    public float density;

    /**
     * 构造函数
     *
     */
    public DisplayMetricsHelper() {
        // Density is read once here; the instance methods keep that value even if the system
        // density changes later.
        this.density = Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * Change size unit from dp to pixel.
     * @param dp size in dp
     * @return converted size in pixel
     */
    public static int dpToPxFromSystem(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds positive input to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5, which is 28 px. Negative input is truncated toward zero instead.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Change size unit from px to dp.
     * @param px size in pixel
     * @return converted size in dp
     */
    public static float pxToDpFromSystem(int px) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // No rounding here: 28 px at density 2.75 gives about 10.18 dp.
        return px / scale;
    }

    /**
     * Change size unit from dp to pixel.
     * @param dp size in dp
     * @return converted size in pixel
     */
    public int dpToPx(float dp) {
        return (int) (dp * density + 0.5f);
    }

    /**
     * Change size unit from pixel to dp.
     * @param px size in pixel
     * @return converted size in dp
     */
    public float pxToDp(int px) {
        return px / density;
    }

}
