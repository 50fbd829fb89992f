/*
 * Provides the base class for gesture-bound actions, plus static reflection helpers that look up
 * an action's metadata by class or by class name. The helpers read the ActionInfo annotation, a
 * static DESCRIPTOR field, or the setting type argument of the action's generic superclass. Most
 * lookup failures become 0, null or a fallback name instead of an exception. Each String overload
 * loads the class with Class.forName and delegates to its Class overload. An action instance holds
 * its setting and the session's context strongly, and the session only through a weak reference.
 */
package com.dalrivo.framework.action;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.annotation.ActionInfo;
import com.dalrivo.framework.input.Session;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 基本动作
 * @param <T> 动作配置类
 *
 * @see {@link ActionSetting}
 */
public abstract class AbstractAction<T extends ActionSetting> implements Action<T> {
	
	/**
	 * Descriptor base meant to be subclassed with concrete type arguments, e.g. an anonymous new
	 * DefaultActionDescriptor<MyAction, MySetting>(){}. Every getter returns an empty default (0,
	 * null or an empty array) until overridden.
	 */
	public static class DefaultActionDescriptor<A extends Action<?>, S extends ActionSetting> implements ActionDescriptor<A, S> {
		protected final Class<?> actionClass;
		protected final Context context;
		protected final Resources resources;
		
		public DefaultActionDescriptor() {
			// Takes the first type argument of the subclass's generic superclass, so A resolves to
			// the action class. Constructing this class directly leaves a non-parameterized
			// superclass, and the cast throws ClassCastException.
			Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			if(type instanceof ParameterizedType)
				type = ((ParameterizedType)type).getRawType();
			this.actionClass = (Class<?>) type;
			this.context = SmartKey.getInstance();
			this.resources = context.getResources();
		}
		@Override
		public int getLabelRes() {
			return 0;
		}
		@Override
		public int getDescriptionRes() {
			return 0;
		}
		@Override
		public int getActiveIconRes() {
			return 0;
		}
		@Override
		public int getInactiveIconRes() {
			return 0;
		}
		@Override
		public Drawable getIcon(S setting) {
			return null;
		}
		@Override
		public Class<? extends ActionFragment<?>> getFragmentClass() {
			return null;
		}
		@Override
		public String getDisplayName(S setting) {
			return null;
		}
		@Override
		public ActionDependency[] getDependencies() {
			return new ActionDependency[0];
		}
		@Override
		public int getSortOrder() {
			return 0;
		}
	};
	
	/**
	 * 获取动作绑定的配置类表示
	 * @param actionClass 动作类
	 * @return 动作配置类
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends ActionSetting> getActionSettingClass(
			Class<? extends Action<?>> actionClass) {
		// Works only when the action directly extends a generic class whose first type argument is
		// the setting, e.g. class MyAction extends AbstractAction<MySetting> yields MySetting. A
		// parameterized argument is reduced to its raw class.
		Type sgs = actionClass.getGenericSuperclass();
		// 此处进行转换时可能会抛出 ClassCastException
		ParameterizedType pt = (ParameterizedType) sgs;
		// 此处同样有可能发生 ClassCastException
		Type type = pt.getActualTypeArguments()[0];
		if(type instanceof ParameterizedType)
			type = ((ParameterizedType)type).getRawType();
		
		return (Class<? extends ActionSetting>) type;
	}
	/**
	 * 获取动作绑定的配置类表示
	 * @param actionClassName 动作类名
	 * @return 动作配置类
	 */
	@SuppressWarnings("unchecked")
	public static Class<? extends ActionSetting> getActionSettingClass(
			String actionClassName) {
		try {
			Class<?> clazz=Class.forName(actionClassName);
			// A class that is not an Action gives null, and a missing class gives null. A
			// ClassCastException raised by the Class overload is not caught here.
			if(Action.class.isAssignableFrom(clazz))
				return getActionSettingClass((Class<? extends Action<?>>) clazz);
			else 
				return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * 获取动作的激活状态图标的资源ID
	 */
	public static int getActiveIconId(Class<?> clazz) {
		try {
			// An absent annotation makes getAnnotation return null, so the NullPointerException on
			// the next line is caught and 0 is returned. The other annotation getters below follow
			// the same pattern.
			ActionInfo info = clazz.getAnnotation(ActionInfo.class);
			return info.activeIconId();
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * 获取动作的激活状态图标的资源ID
	 * @param actionClassName 动作类名
	 */
	public static int getActiveIconId(String actionClassName) {
		try {
			Class<?> clazz=Class.forName(actionClassName);
			return getActiveIconId(clazz);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 获取动作的描述性文章的资源ID
	 */
	public static int getDescription(Class<?> clazz) {
		try {
			ActionInfo info = clazz.getAnnotation(ActionInfo.class);
			return info.descriptionId();
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * 获取动作的描述性文章的资源ID
	 * @param actionClassName 动作类名
	 */
	public static int getDescription(String actionClassName) {
		try {
			Class<?> clazz=Class.forName(actionClassName);
			return getDescription(clazz);
		} catch (Exception e) {
			return 0;
		}
	}
	@SuppressWarnings("unchecked")
	public static Action.ActionDescriptor<Action<?>,ActionSetting> getDescriptor(Class<?> actionClass){
		try {
			// Reads a field named DESCRIPTOR declared on the class itself, and setAccessible
			// allows it to be private. field.get(null) fails for an instance field, which, like a
			// missing field, yields null.
			Field field=actionClass.getDeclaredField("DESCRIPTOR");
			field.setAccessible(true);
			return (Action.ActionDescriptor<Action<?>,ActionSetting>) field.get(null); 
		} catch (Exception e) {
			return null;
		}
	}
	public static Action.ActionDescriptor<Action<?>,ActionSetting> getDescriptor(String actionClassName){
		try {
			Class<?> clazz=Class.forName(actionClassName);
			return getDescriptor(clazz);
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * 获取动作的非激活状态图标的资源ID
	 */
	public static int getInactiveIconId(Class<?> clazz) {
		try {
			ActionInfo info = clazz.getAnnotation(ActionInfo.class);
			return info.inactiveIconId();
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * 获取动作的非激活状态图标的资源ID
	 * @param actionClassName 动作类名
	 */
	public static int getInactiveIconId(String actionClassName) {
		try {
			Class<?> clazz=Class.forName(actionClassName);
			return getInactiveIconId(clazz);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * 获取动作的标签名的资源ID
	 */
	public static int getLabelId(Class<?> clazz) {
		try {
			ActionInfo info = clazz.getAnnotation(ActionInfo.class);
			return info.labelId();
		} catch (Exception e) {
			return 0;
		}
	}
	/**
	 * 获取动作的标签名的资源ID
	 * @param actionClassName 动作类名
	 */
	public static int getLabelId(String actionClassName) {
		try {
			Class<?> clazz=Class.forName(actionClassName);
			return getLabelId(clazz);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 获取动作记录的名称
	 */
	public static String getName(Class<?> clazz) {
		try {
			ActionInfo info = clazz.getAnnotation(ActionInfo.class);
			return info.name();
		} catch (Exception e) {
			// Falls back to the simple class name, e.g. com.example.FooAction gives FooAction; the
			// instance getName below uses a different fallback.
			return clazz.getSimpleName();
		}
	}
	/**
	 * 获取动作记录的名称
	 * @param actionClassName 动作类名
	 */
	public static String getName(String actionClassName) {
		try {
			Class<?> clazz=Class.forName(actionClassName);
			return getName(clazz);
		} catch (Exception e) {
			return actionClassName;
		}
	}
	
	/** 动作配置对象 */
	private final T setting;
	/** 指向本动作绑定的输入会话的弱引用 */
	private final WeakReference<Session> hostRef;
	/** 环境对象 */
	private final Context context;
	
	protected AbstractAction(Session host, T setting) {
		this.setting = setting;
		// The host must not be null. Its context is kept strongly while the session itself is kept
		// only weakly.
		this.context = host.getContext();
		this.hostRef = new WeakReference<Session>(host);
	}
	
	protected Context getContext(){
		return context;
	}
	
	protected Session getHost(){
		// May return null once the session has been garbage-collected, so callers must check.
		return hostRef.get();
	}
	
	@Override
	public String getName() {
		try {
			ActionInfo anno = getClass().getAnnotation(ActionInfo.class);
			return anno.name();
		} catch (Exception e) {
			// Without the annotation, the fully qualified name with dots replaced by underscores
			// is used, e.g. com.example.FooAction becomes com_example_FooAction.
			return getClass().getName().replace('.', '_');
		}
	}
	
	@Override
	public T getSetting() {
		return setting;
	}
	
	@Override
	public void onDestroy(Session host) {}
	
	@Override
	public void onStart(Session host) {}
	
}
