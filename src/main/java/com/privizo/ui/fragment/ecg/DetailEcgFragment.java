/*
 * Shows a page built from the fragment_ecg_realtime layout; no view in it is looked up or filled,
 * so it displays the layout as inflated.
 */
package com.privizo.ui.fragment.ecg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privizo.R;
import com.privizo.ui.fragment.BaseFragment;

/**
 * 心电详细报告页面
 *
 */
public class DetailEcgFragment extends BaseFragment {

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecg_realtime, container, false);

        return rootView;
    }
}
