package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.text.TextUtils;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter sections of a sorted contact list: each run of contacts with the same first char
 * (an upper-case letter, "#" for others) is one section. updateIndexer must run after the list
 * changes.
 */
public class FriendsModelIndexer {

    private final List<?> mList;
    private final List<String> mSections = new ArrayList<String>();
    private final List<Integer> mPositions = new ArrayList<Integer>();

    public FriendsModelIndexer(List<?> list) {
        mList = list;
        updateIndexer();
    }

    public void updateIndexer() {
        mSections.clear();
        mPositions.clear();
        if (mList == null) {
            return;
        }
        String last = null;
        for (int i = 0; i < mList.size(); i++) {
            String section = getSection(mList.get(i));
            if (!section.equals(last)) {
                mSections.add(section);
                mPositions.add(i);
                last = section;
            }
        }
    }

    private static String getSection(Object item) {
        if (item instanceof ISearchable) {
            String firstChar = ((ISearchable) item).getFirstChar();
            if (!TextUtils.isEmpty(firstChar)) {
                return firstChar.toUpperCase();
            }
        }
        return "#";
    }

    public Object[] getSections() {
        return mSections.toArray(new String[mSections.size()]);
    }

    /** The first position of the section, or -1 for no such section. */
    public int getPositionForSection(int section) {
        if (section < 0 || section >= mPositions.size()) {
            return -1;
        }
        return mPositions.get(section);
    }

    /** The section that the position lies in, or -1 when the list is empty. */
    public int getSectionForPosition(int position) {
        for (int i = mPositions.size() - 1; i >= 0; i--) {
            if (position >= mPositions.get(i)) {
                return i;
            }
        }
        return -1;
    }

    /** The first section of the letter, or -1 when no contact starts with it. */
    public int getSectionForItem(String alpha) {
        return alpha == null ? -1 : mSections.indexOf(alpha.toUpperCase());
    }
}
