/*
 * Shows the FreeAppAdapter entries in a three-column grid.
 */
package com.library.fable.legend.fablemessenger;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class FreeAppFragment extends BaseFragment {
    public FreeAppFragment() {}

    public static FreeAppFragment newInstance() {
        return new FreeAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_app, null);
        GridView webAppGrid = view.findViewById(R.id.web_app_grid);
        webAppGrid.setNumColumns(3);
        webAppGrid.setAdapter(new FreeAppAdapter());
        return view;
    }

    @Override
    public int getRequestCode() {
        // 1004 keeps this fragment apart from StatisticFragment, which returns 1005.
        return 1004;
    }
}
