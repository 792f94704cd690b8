package com.library.fable.legend.fablemessenger;

import android.support.v4.app.Fragment;

/**
 * A tab of MainActivity with its own request code.
 */
public abstract class BaseFragment extends Fragment {
    public abstract int getRequestCode();
}
