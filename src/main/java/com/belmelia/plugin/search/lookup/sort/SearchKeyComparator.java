/*
 * Orders search results for a keyword, with higher weight first and ties broken by where the
 * keyword appears in one of the result's text fields. Which field is used depends on the keyword's
 * characters. The raw Comparator lets it sort untyped lists, but every element must be a
 * SearchResult or the cast fails.
 */
package com.belmelia.plugin.search.lookup.sort;

import com.belmelia.plugin.search.model.SearchResult;
import com.belmelia.plugin.search.utils.ChineseText;

import java.util.Comparator;

public class SearchKeyComparator implements Comparator {

    private String keyword;

    public SearchKeyComparator(String keyword) {
        super();
        this.keyword = keyword;
    }

    public int compareItems(SearchResult item1, SearchResult item2) {
        if (item1.weight != item2.weight) {
            // Weights 5 and 3 give 3 - 5 = -2, so the heavier item sorts first.
            return item2.weight - item1.weight;
        } else {
            // matches tests the whole string, so "123" is numeric while "12a" is not; an empty
            // keyword passes both tests and takes the digits branch.
            boolean isText = keyword.matches("^[0-9]*");
            boolean isPinyin = keyword.matches("^[0-9a-zA-Z]*");

            if (isText) {
                // indexOf is -1 when absent, so an item without the keyword sorts before one that
                // has it at position 0.
                return (item1.digits.indexOf(keyword) - item2.digits
                        .indexOf(keyword));
            } else if (isPinyin) {
                // 按标题首字的拼音排
                if (ChineseText.isChinese(keyword)) {
                    return item1.pinyinInitials.indexOf(keyword)
                            - item2.pinyinInitials.indexOf(keyword);
                } else {
                    return (item1.pinyin.indexOf(keyword) - item2.pinyin
                            .indexOf(keyword));
                }
            } else {
                // Keywords with characters outside letters and digits are compared by their
                // position in subtitle.
                return item1.subtitle.indexOf(keyword) - item2.subtitle.indexOf(keyword);
            }
        }
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareItems((SearchResult) arg0, (SearchResult) arg1);
    }
}
