/*
 * Orders app entries for a keyword, with higher weight first and ties broken by how early the
 * keyword appears in the title. Keyword and titles are compared in lower case.
 */
package com.belmelia.plugin.search.lookup.sort;

import com.belmelia.plugin.search.model.AppEntry;

import java.util.Comparator;

public class TitleKeywordComparator implements Comparator {

    String keyword;

    public TitleKeywordComparator(String keyword) {
        super();
        // Lowering the keyword once here lets each comparison match titles without regard to case.
        this.keyword = keyword.toLowerCase();
    }

    public int compareItems(AppEntry item1, AppEntry item2) {
        if (item1.weight != item2.weight) {
            return item2.weight - item1.weight;
        } else {
            String title1 = item1.title.toLowerCase();
            String title2 = item2.title.toLowerCase();

            // An absent keyword gives -1, which sorts before a match at position 0.
            return (title1.indexOf(keyword) - title2.indexOf(keyword));
        }
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareItems((AppEntry) arg0, (AppEntry) arg1);
    }
}
