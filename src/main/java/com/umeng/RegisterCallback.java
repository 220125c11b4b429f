package com.umeng;

import android.content.Context;

import com.yanzhenjie.andserver.register.Register;

/**
 * Callback invoked on registration.
 */
public interface RegisterCallback {

    /**
     * Called on registration.
     *
     * @param context context.
     * @param token   token in string.
     * @param helper  get some info.
     */
    void onRegister(Context context, String token, Register helper);
}
