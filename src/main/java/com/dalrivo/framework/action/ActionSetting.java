package com.dalrivo.framework.action;

import java.io.Serializable;

/**
 * 动作配置对象，按 "手势:动作ID" 保存。
 */
public interface ActionSetting extends Serializable {

	public String getId();

	public void setId(String id);

	public String getGesture();

	public void setGesture(String gesture);
}
