package com.belmelia.plugin.search.utils;

import android.content.Context;

/**
 * 中文文本工具：规整名称、取拼音首字母、判断是否含有汉字
 */
public class ChineseText {

    /**
     * Trims the text; null gives "".
     */
    public static String normalizeText(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * The first letters of the text's pinyin, zh, ch and sh kept whole: 张三 gives "zhs". Letters
     * are lowercased and digits kept; other characters give nothing.
     */
    public static String convertPinyin(Context context, String text) {
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String syllable = PinyinConverter.toPinyin(context, text.substring(i, i + 1)).trim();
            if (syllable.length() > 0) {
                boolean twoLetters = syllable.startsWith("zh") || syllable.startsWith("ch") || syllable.startsWith("sh");
                initials.append(syllable, 0, twoLetters ? 2 : 1);
            }
        }
        return initials.toString();
    }

    /**
     * Whether the text holds a Chinese character.
     */
    public static boolean isChinese(String text) {
        return text != null && text.matches(".*[\\u4e00-\\u9fa5].*");
    }
}
