package com.branelor;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class BaseFragment extends Fragment {

    /**
     * Shows the title in the host activity's action bar.
     */
    public void setTitle(String title) {
        getActivity().setTitle(title);
    }
}
