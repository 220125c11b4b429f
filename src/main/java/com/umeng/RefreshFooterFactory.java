package com.umeng;

import android.content.Context;

import androidx.annotation.NonNull;

public interface RefreshFooterFactory {
    @NonNull
    RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout);
}
