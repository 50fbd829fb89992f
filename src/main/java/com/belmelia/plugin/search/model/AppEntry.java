package com.belmelia.plugin.search.model;

import android.graphics.drawable.Drawable;

/**
 * 一个可启动的应用：名称、图标、拼音和版本，供本地搜索使用
 */
public class AppEntry {

    public String packageName;

    public Drawable icon;

    //显示标题
    public String title;

    public String name;

    public String lowerName;

    //名称的全拼
    public String pinyin;

    //名称汉字拼音的首字母
    public String pinyinInitials;

    public int versionCode;

    public String versionName;

    //权重，权重越高搜索的优先级越高
    public int weight = 0;
}
