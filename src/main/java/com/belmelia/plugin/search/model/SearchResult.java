/*
 * Plain data holder for one search hit, carrying the display text, the digit, pinyin and initials
 * forms that SearchKeyComparator matches, and a ranking weight.
 */
package com.belmelia.plugin.search.model;

public class SearchResult {

    //显示标题
    public String title = "";

    public String subtitle = "";

    /**
     * Matched by SearchKeyComparator when the keyword is all digits.
     */
    public String digits = "";

    public Long lastUsed ;

    public int type = 0;

    public byte[] icon;

    //标题的首个汉字的拼音
    public String pinyin = "";

    //标题汉字拼音的首字母
    public String pinyinInitials = "";

    //权重，权重越高搜索的优先级越高
    public int weight = 0;

    public int id;
}
