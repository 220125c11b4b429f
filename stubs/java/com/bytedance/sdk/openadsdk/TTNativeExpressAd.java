// Stand-in for the Pangle (CSJ) express ad (com.bytedance.sdk.openadsdk.TTNativeExpressAd): render() makes a
// placeholder view showing "Ad"; the interstitial form opens the full-screen placeholder. No network.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdActivity;

public final class TTNativeExpressAd {

    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private View adView;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setSlideIntervalTime(int intervalMs) {
    }

    /**
     * Rendering here always succeeds and reports the slot's accepted size, whereas the SDK can
     * call onRenderFail.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            TextView text = new TextView(context);
            text.setText("Ad");
            text.setGravity(Gravity.CENTER);
            adView = text;
            if (listener != null) {
                listener.onRenderSuccess(adView, slot.width, slot.height);
            }
        });
    }

    /**
     * adView stays null here until the task that render posted has run.
     */
    public void showInteractionExpressAd(Activity activity) {
        AdActivity.show(activity, null);
        if (listener != null) {
            listener.onAdShow(adView, 0);
        }
    }
}
