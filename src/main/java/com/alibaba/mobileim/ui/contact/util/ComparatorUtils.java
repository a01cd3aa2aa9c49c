package com.alibaba.mobileim.ui.contact.util;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.text.Collator;
import java.util.Comparator;

/**
 * The orders of the contacts screen's lists.
 */
public class ComparatorUtils {

    private static final Collator collator = Collator.getInstance();

    /**
     * Search hits: those whose name starts with an English letter first, then by first char (a
     * missing one counts as "").
     */
    public static final Comparator<ISearchable> searchComparator = new Comparator<ISearchable>() {
        @Override
        public int compare(ISearchable lhs, ISearchable rhs) {
            boolean f1 = lhs.isFirstCharEnglish();
            boolean f2 = rhs.isFirstCharEnglish();
            if (f1 != f2) {
                return f1 ? -1 : 1;
            }
            String s1 = lhs.getFirstChar() == null ? "" : lhs.getFirstChar();
            String s2 = rhs.getFirstChar() == null ? "" : rhs.getFirstChar();
            return collator.compare(s1, s2);
        }
    };
}
