package com.alibaba.mobileim.ui.comparator;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

import java.text.Collator;
import java.util.Comparator;

/**
 * The orders of the select screen's lists.
 */
public class ComparatorUtils {

    private static final Collator collator = Collator.getInstance();

    /** Tribes by name (a missing name counts as ""), then by tribe id. */
    public static final Comparator<YWTribe> tribeComparator = new Comparator<YWTribe>() {
        @Override
        public int compare(YWTribe lhs, YWTribe rhs) {
            String n1 = lhs.getTribeName() == null ? "" : lhs.getTribeName();
            String n2 = rhs.getTribeName() == null ? "" : rhs.getTribeName();
            int ret = collator.compare(n1, n2);
            if (ret == 0) {
                ret = lhs.getTribeId() < rhs.getTribeId() ? -1 : (lhs.getTribeId() == rhs.getTribeId() ? 0 : 1);
            }
            return ret;
        }
    };
}
