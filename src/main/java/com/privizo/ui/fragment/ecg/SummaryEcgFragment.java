/*
 * Shows a screen built from the fragment_ecg_realtime layout and extends Fragment directly rather
 * than BaseFragment; nothing in the layout is looked up or filled.
 */
package com.privizo.ui.fragment.ecg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privizo.R;

/**
 * 心电报告综述界面
 *
 */
public class SummaryEcgFragment extends Fragment {


    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ecg_realtime, container, false);

        return rootView;
    }
}
