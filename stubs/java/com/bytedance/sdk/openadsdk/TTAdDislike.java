// Stand-in for the Pangle (CSJ) dislike menu (com.bytedance.sdk.openadsdk.TTAdDislike); the placeholder has no menu.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
