/*
 * Expands a string into the set of its possible pinyin spellings and joins such a set into one
 * comma-separated string. toPinyinSet maps each character to a row of candidate readings,
 * firstCombination with the recursive combine forms every concatenation taking one reading per
 * row, and the set drops duplicates.
 */
package com.dalrivo.framework.util;

import java.util.HashSet;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 拼音工具类
 */
public class PinyinUtil {

    public static String join(Set<String> setPinyin) {
        StringBuilder sb = new StringBuilder();
        // Counts positions so the last element gets no trailing comma; an empty set yields an
        // empty string, and order follows the set's iteration order.
        int i = 0;
        for (String str : setPinyin) {
            if (i == (setPinyin.size() - 1)) {
                sb.append(str);
            } else {
                sb.append(str + ",");
            }
            i++;
        }


        // Lowercasing here also folds the English letters that toPinyinSet keeps in their original
        // case.
        String inputLowerCase = sb.toString().toLowerCase();
        return inputLowerCase;
    }

    /**
     * 转为拼音集合
     *
     * @param inputStr 汉字字符串
     * @return set<String>
     */
    public static Set<String> toPinyinSet(String inputStr) {
        Set<String> setPinyin = null;
        // Null or all-whitespace input returns null, not an empty set.
        if (null != inputStr && !inputStr.trim().equalsIgnoreCase("")) {
            char[] chars = inputStr.toCharArray();
            HanyuPinyinOutputFormat hf = new HanyuPinyinOutputFormat();
            hf.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            hf.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            hf.setVCharType(HanyuPinyinVCharType.WITH_V);

            String[][] pinyin = new String[inputStr.length()][];
            for (int i = 0; i < chars.length; i++) {
                char word = chars[i];
                // 是否为中文
                boolean isCN = String.valueOf(word).matches("[\\u4E00-\\u9FA5]+");
                // Only chars from U+4E00 to U+9FA5 are looked up; a polyphonic character gives
                // several toneless lowercase readings, and a null result becomes one empty
                // reading.
                if (isCN) {
                    try {
                        pinyin[i] = PinyinHelper.toHanyuPinyinStringArray(chars[i], hf);
                        if (pinyin[i] == null) pinyin[i] = new String[]{""};
                    } catch (BadHanyuPinyinOutputFormatCombination e) {
                        e.printStackTrace();
                    }
                } else {
                    // ASCII letters stand for themselves with case kept; every other character
                    // becomes one empty reading, so digits, spaces and punctuation vanish from the
                    // result.
                    boolean isEN = (word >= 'A' && word <= 'Z') || (word >= 'a' && word <= 'z');
                    if (isEN) {
                        pinyin[i] = new String[]{String.valueOf(chars[i])};
                    } else {// 非中/英文字符
                        pinyin[i] = new String[]{""};
                    }
                }
            }

            // Example: rows [x], [p, q], [r, s] give xpr, xps, xqr, xqs.
            String[] words = firstCombination(pinyin);
            setPinyin = new HashSet<String>();
            for (int i = 0; i < words.length; i++) {
                setPinyin.add(words[i]);
            }
        }

        return setPinyin;
    }

    /**
     * 返回多维数组第一个组合
     *
     * @param input 二维数组
     * @return 一维数组
     */
    public static String[] firstCombination(String[][] input) {
        // combine reduces the rows to one, so index 0 holds every combination; with a single row
        // it is that row unchanged.
        String[][] allCombinations = combine(input);
        return allCombinations[0];
    }

    /**
     * 多维数组组合
     * 算出input[][]中的所有可能情况，每个二维数组的一个元素可能出现在任何一个组合中
     *
     * @param input : input是一个二维数组
     * @return 一个二维数组，里面包括了所有情况
     */
    private static String[][] combine(String[][] input) {
        if (input.length < 2) {
            return input;
        }
        int firstLength = input[0].length;
        int secondLength = input[1].length;
        // The merged row's size is the product of the two lengths, so results grow
        // multiplicatively with each polyphonic character.
        String[] firstTwoLevelsCombined = new String[firstLength * secondLength];
        int count = 0;
        for (int i = 0; i < firstLength; i++) {
            for (int j = 0; j < secondLength; j++) {
                firstTwoLevelsCombined[count] = input[0][i] + input[1][j];
                count++;
            }
        }
        // Rows from index 2 shift down one place and slot 0 takes the merged row, so each
        // recursion removes one row until fewer than two remain.
        String[][] newInput = new String[input.length - 1][];
        for (int i = 2; i < input.length; i++) {
            newInput[i - 1] = input[i];
        }
        newInput[0] = firstTwoLevelsCombined;
        return combine(newInput);
    }
}
