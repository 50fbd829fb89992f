package com.dalrivo.framework.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an action: its name, resources and the thread it runs on (0 main, 1 dispatcher).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ActionInfo {
	String name();

	int labelId() default 0;

	int descriptionId() default 0;

	int activeIconId() default 0;

	int inactiveIconId() default 0;

	int threadMode() default 0;
}
