/*
 * Unchecked exception for an action setting that cannot be accepted, declared by
 * ActionFragment.saveAction. Its four constructors mirror RuntimeException's.
 */
package com.dalrivo.framework.action;

/**
 * 无效的动作配置对象异常类
 */
public class InvalidActionSettingException extends RuntimeException {
	private static final long serialVersionUID = 5566520091510049513L;

	public InvalidActionSettingException() {
		super();
	}

	public InvalidActionSettingException(String detailMessage) {
		super(detailMessage);
	}

	public InvalidActionSettingException(String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
	}

	public InvalidActionSettingException(Throwable throwable) {
		super(throwable);
	}
}
