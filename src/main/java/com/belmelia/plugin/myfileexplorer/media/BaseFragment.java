package com.belmelia.plugin.myfileexplorer.media;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A page of the file explorer, with the view of its tab.
 */
public abstract class BaseFragment extends Fragment {

	public abstract View createTabView(LayoutInflater inflater);
}
