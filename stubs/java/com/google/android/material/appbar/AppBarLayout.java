/*
 * Stand-in for Material Components' AppBarLayout (not served here): the SmartRefreshLayout kernel links to
 * it (its support-library name, jetified) to follow a collapsing app bar. Only the members it calls; no
 * layout of the app has an app bar.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppBarLayout extends LinearLayout {
    private final List<OnOffsetChangedListener> listeners = new ArrayList<>();

    public AppBarLayout(Context context) {
        super(context);
    }

    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        listeners.add(listener);
    }

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }
}
