/*
 * Base fragment where the user configures a chosen action for a gesture. It reads the gesture
 * signature and action entity from its arguments, loads or creates the matching setting through a
 * repository, and saves it together with a gesture-to-action binding. The setting class comes from
 * the subclass's generic type argument. Settings are keyed by gesture signature, ":" and action
 * id.
 */
package com.dalrivo.framework.action;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.framework.SmartKey;
import com.dalrivo.framework.contract.Repository;
import com.dalrivo.framework.entity.ActionEntity;
import com.dalrivo.framework.entity.GestureActionEntity;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 动作配置界面对象，在用户选择了动作以后提供一个设置动作内容的地方。
 * @param <T> 动作配置对象类
 * @see ActionSetting
 */
public abstract class ActionFragment<T extends ActionSetting> extends Fragment {
	
	/** 本碎片对象绑定的配置对象类 */
	private final Class<T> settingClass;
	private View rootView;
	
	@SuppressWarnings("unchecked")
	public ActionFragment() {
		// Requires the subclass to extend ActionFragment<SomeSetting> directly; otherwise the
		// casts below throw ClassCastException during construction.
		Type sgs = getClass().getGenericSuperclass();
		// 此处进行转换时可能会抛出 ClassCastException
		ParameterizedType pt = (ParameterizedType) sgs;
		// 此处同样有可能发生 ClassCastException
		Type type = pt.getActualTypeArguments()[0];
		if(type instanceof ParameterizedType)
			type = ((ParameterizedType)type).getRawType();
		this.settingClass = (Class<T>) type;
	}

	/**
	 * 获取本碎片的正文部分的资源ID号
	 */
	public abstract int getLayoutRes();
	
	/**
	 * 获取某一仓储对象
	 * @param clazz 类
	 */
	protected final <E> Repository<E> getRepository(Class<E> clazz){
		return SmartKey.getInstance().getRepository(clazz);
	}
	
	/**
	 * 获取本碎片的标题资源ID号
	 */
	public abstract int getTitleRes();
	
	/**
	 * 保存配置信息的方法，子类可能会覆盖本方法以使其执行更为复杂的逻辑。
	 */
	public void saveAction() throws InvalidActionSettingException {
		T setting = getSetting();
		String actionId = getActionEntity().getId();
		String gestureSignature = getGestureSignature();
		GestureActionEntity binding = new GestureActionEntity(gestureSignature, actionId);
		// With no stored setting, a fresh one is built with the setting class's no-argument
		// constructor and given the id getSetting looks up, e.g. gesture "g1" and action "7" give
		// "g1:7". If creation fails, nothing is saved, not even the binding.
		if(setting == null){
			try{
				setting = (T) getSettingClass().newInstance();
				setting.setGesture(gestureSignature);
				setting.setId(gestureSignature + ":" + actionId);
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
		}
		// The setting is stored before the gesture binding.
		getSettingRepository().createOrUpdate(setting);
		getRepository(GestureActionEntity.class).createOrUpdate(binding);
	}
	
	/**
	 * 获取本碎片绑定的手势标记
	 */
	public String getGestureSignature() {
		// This and getActionEntity expect the fragment's arguments bundle to carry these keys.
		return getArguments().getString("gesture_signature");
	}
	
	/**
	 * 获取本碎片绑定的动作实体
	 */
	public ActionEntity getActionEntity() {
		return (ActionEntity) getArguments().getSerializable("action_entity");
	}
	
	/**
	 * 获取本碎片绑定的动作配置对象
	 */
	public T getSetting() {
		final String gesture = getGestureSignature();
		final ActionEntity entity = getActionEntity();
		// Without either key no setting id can be built, so null is returned.
		if(gesture == null || entity == null)
			return null;
		
		return getSettingRepository().getById(gesture + ":" + entity.getId());
	}
	
	/**
	 * 获取本碎片的动作配置类
	 */
	public Class<T> getSettingClass() {
		return settingClass;
	}
	
	/**
	 * 获取与当前碎片绑定的仓储对象
	 */
	protected final Repository<T> getSettingRepository(){
		return getRepository(settingClass);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int title = getTitleRes();
		// A title of 0 leaves the activity title unchanged.
		if(title != 0){
			getActivity().setTitle(title);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutRes(), container, false);
		return rootView;
	}
	
}
