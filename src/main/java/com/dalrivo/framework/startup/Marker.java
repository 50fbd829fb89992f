package com.dalrivo.framework.startup;

/**
 * <br>
 * 特性角色声明
 * 
 * <br>
 */
public abstract interface Marker
{
}
