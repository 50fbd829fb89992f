/*
 * Defines a gesture-bound action: a Runnable that also receives session callbacks and exposes its
 * name and setting object. The nested descriptor carries static metadata (labels, icons,
 * dependencies, configuration fragment class, sort order) and defaults to thread mode 0.
 */
package com.dalrivo.framework.action;

import android.graphics.drawable.Drawable;

import com.dalrivo.framework.input.SessionListener;

/**
 * 与手势绑定的动作的接口定义类
 * <p>实现本接口可以定义一个特定的响应动作。</p>
 * @param <T> 动作配置类
 * @see ActionDescriptor
 */
public interface Action<T extends ActionSetting> extends SessionListener, Runnable{
	/**
	 * 获取本动作的依赖项和详细描述
	 */
	public interface ActionDescriptor<A extends Action<?>, S extends ActionSetting> {
		/**
		 * 获取动作激活状态图标的资源ID
		 */
		int getActiveIconRes();
		
		/**
		 * 获取动作的依赖列表
		 */
		ActionDependency[] getDependencies();
		
		/**
		 * 获取动作记录的可附带的详尽描述信息的资源ID
		 */
		int getDescriptionRes();
		
		/**
		 * 获取动作记录的显示名称
		 */
		String getDisplayName(S setting);
		
		/**
		 * 获取动作图标
		 */
		Drawable getIcon(S setting);
		
		/**
		 * 获取动作非激活状态图标的资源ID
		 */
		int getInactiveIconRes();
		
		/**
		 * 获取动作配置的表现界面的碎片类
		 */
		Class<? extends ActionFragment<?>> getFragmentClass();
		
		/**
		 * 获取本动作的标签名称的资源ID
		 */
		int getLabelRes();
		
		/**
		 * 获取本动作的排序顺序
		 */
		int getSortOrder();

		/**
		 * 获取动作运行的线程，0代表主线程，1代表分线程
		 */
		default int getThreadMode() {
			// Implementations override this only to request the other thread mode.
			return 0;
		}
	};
	
	/**
	 * 获取本动作的衍生名称，这一名称通常由动作的类名组成。
	 */
	public String getName();
	
	/**
	 * 获取本动作的配置对象，配置对象即保存了动作在被使用时的各种状态信息。
	 */
	public T getSetting();
}
