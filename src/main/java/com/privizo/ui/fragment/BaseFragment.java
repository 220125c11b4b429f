package com.privizo.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class BaseFragment extends Fragment {

    /** The activity that hosts this fragment, or null while it is detached. */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
