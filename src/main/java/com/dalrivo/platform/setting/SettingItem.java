/*
 * Base for setting entries. It holds the context, the icon, title and description resource IDs,
 * and two display flags. Subclasses supply isChecked and the onCheckedChanged callback of
 * SwitchView.OnClickSwitchListener.
 */
package com.dalrivo.platform.setting;

import android.content.Context;

import com.dalrivo.platform.widget.SwitchView;

/**
 * 说明：
 *		基础设置对象，所有的设置对象都需要继承它
 */
public abstract class SettingItem implements SwitchView.OnClickSwitchListener {

	private final Context context;
	
	/** 资源ID信息 */
	private final int iconRes;
	private final int titleRes;
	/**
	 * TouchSetting passes 0 here.
	 */
	private final int descRes;

	/** 是否有更下级菜单 */
	private final boolean hasSecondaryToggle;
	/** 是否有开关 */
	private final boolean hasSwitch;

	/**
	 * Defaults hasSecondaryToggle to false.
	 */
	public SettingItem(Context context, int iconRes, int titleRes, int descRes, boolean hasSwitch) {
		this(context, iconRes, titleRes, descRes, hasSwitch, false);
	}

	public SettingItem(Context context, int iconRes, int titleRes, int descRes, boolean hasSwitch,
			boolean hasSecondaryToggle) {
		this.iconRes = iconRes;
		this.titleRes = titleRes;
		this.context = context;
		this.descRes = descRes;
		this.hasSwitch = hasSwitch;
		this.hasSecondaryToggle = hasSecondaryToggle;
	}
	
	/**
	 * 
	 *	设置项是否开启
	 */
	public abstract boolean isChecked();

	// ====================== 获取信息 ======================
	public int getIconRes() {
		return iconRes;
	}
	
	public Context getContext() {
		return context;
	}

	public int getTitleRes() {
		return titleRes;
	}
	
	public int getDescRes() {
		return descRes;
	}
	
	public boolean hasSwitch() {
		return hasSwitch;
	}
	
	public boolean hasSecondaryToggle() {
		return hasSecondaryToggle;
	}

	/**
	 * 是否显示"新"标记
	 */
	public boolean isNew() {
		// Subclasses may override this to show the new badge; by default no item is marked.
		return false;
	}


}
