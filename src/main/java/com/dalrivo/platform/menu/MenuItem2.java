/*
 * Base for menu entries. It holds the context, the icon and label resource ids and a boolean flag,
 * and leaves click handling to subclasses through AdapterView.OnItemClickListener.
 */
package com.dalrivo.platform.menu;

import android.content.Context;
import android.widget.AdapterView;

public abstract class MenuItem2 implements AdapterView.OnItemClickListener {

	private final int		iconRes;
	private final int		labelRes;
	private final boolean	flag;
	private final Context	context;

	/**
	 * The three-argument form sets the flag to false.
	 */
	public MenuItem2(Context context, int iconRes, int labelRes) {
		this(context, iconRes, labelRes, false);
	}
	public MenuItem2(Context context, int iconRes, int labelRes, boolean flag) {

		this.iconRes = iconRes;
		this.labelRes = labelRes;
		this.flag = flag;
		this.context = context;
	}

	/**
	 * The label text is resolved from the stored context on each call.
	 */
	public String getLabel() {
		return getContext().getString(labelRes);
	}

	public int getIconRes() {
		return iconRes;
	}

	public int getLabelRes() {
		return labelRes;
	}

	public boolean isFlag() {
		return flag;
	}

	public Context getContext() {
		return context;
	}

}
