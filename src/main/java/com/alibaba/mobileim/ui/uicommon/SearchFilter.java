/*
 * Matches a typed keyword against every registered list. performFiltering builds the hits on the
 * Filter's worker thread from copies of the lists. publishResults then writes them into the shared
 * result list. The lists and comparators are kept in two parallel lists guarded by the instance
 * lock, so a list and its comparator share an index. addSearchList and clear may be called while a
 * search is running.
 */
package com.alibaba.mobileim.ui.uicommon;

import android.text.TextUtils;
import android.widget.Filter;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Finds, in the lists added to it, the entries whose full or initial spellings, name or id hold
 * the typed keyword, and puts them into the result list given at construction (an empty keyword
 * gives no hits). Each list's hits keep the list's order, or are sorted by the comparator it was
 * added with; an entry found in two lists (same id) is listed once.
 */
public class SearchFilter extends Filter {

    private final List<ISearchable> mResultList;
    private final List<List> mSearchLists = new ArrayList<List>();
    private final List<Comparator> mComparators = new ArrayList<Comparator>();

    public SearchFilter(List<ISearchable> resultList) {
        mResultList = resultList;
    }

    /**
     * Removes lists and comparators together, so their indexes stay aligned.
     */
    public synchronized void clear() {
        mSearchLists.clear();
        mComparators.clear();
    }

    public void addSearchList(List searchList) {
        addSearchList(searchList, null);
    }

    public synchronized void addSearchList(List searchList, Comparator comparator) {
        // A null list is ignored, and no comparator is stored for it.
        if (searchList != null) {
            mSearchLists.add(searchList);
            mComparators.add(comparator);
        }
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<ISearchable> hits = new ArrayList<ISearchable>();
        // The keyword is trimmed and lower-cased in the default locale: " ZhAng " becomes "zhang".
        String keyword = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        if (!TextUtils.isEmpty(keyword)) {
            List<List> lists;
            List<Comparator> comparators;
            // Snapshots are taken under the lock so the loop below never sees a list added or
            // cleared halfway through.
            synchronized (this) {
                lists = new ArrayList<List>(mSearchLists);
                comparators = new ArrayList<Comparator>(mComparators);
            }
            // Ids are shared across all lists, so an entry keeps its place in the first list that
            // matches it; entries with a null id are never dropped as duplicates.
            Set<Object> ids = new HashSet<Object>();
            for (int i = 0; i < lists.size(); i++) {
                List<ISearchable> listHits = new ArrayList<ISearchable>();
                // Each list is copied before it is walked, so changes made to it elsewhere during
                // the search do not disturb the loop.
                for (Object item : new ArrayList<Object>(lists.get(i))) {
                    if (item instanceof ISearchable && matches((ISearchable) item, keyword)) {
                        Object id = ((ISearchable) item).getId();
                        if (id == null || ids.add(id)) {
                            listHits.add((ISearchable) item);
                        }
                    }
                }
                // Each list's hits are sorted on their own after duplicates are dropped, so the
                // lists still appear in the order they were added.
                if (comparators.get(i) != null) {
                    Collections.sort(listHits, comparators.get(i));
                }
                hits.addAll(listHits);
            }
        }
        FilterResults results = new FilterResults();
        results.values = hits;
        results.count = hits.size();
        return results;
    }

    private static boolean matches(ISearchable item, String keyword) {
        // Spellings must start with the keyword, but names and ids need only contain it: "zhang"
        // matches the pinyin "zhangsan", the name "Li Zhang" and an id such as "cnzhang01".
        if (startsWith(item.getPinyins(), keyword) || startsWith(item.getShortPinyins(), keyword)) {
            return true;
        }
        String name = null;
        // Only IYWContact entries have a name to match; others are matched by spelling and id
        // alone.
        if (item instanceof IYWContact) {
            name = ((IYWContact) item).getShowName();
        }
        if (name != null && name.toLowerCase(Locale.getDefault()).contains(keyword)) {
            return true;
        }
        Object id = item.getId();
        return id != null && String.valueOf(id).toLowerCase(Locale.getDefault()).contains(keyword);
    }

    private static boolean startsWith(String[] spells, String keyword) {
        if (spells != null) {
            for (String spell : spells) {
                if (spell != null && spell.toLowerCase(Locale.getDefault()).startsWith(keyword)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The result list is emptied before the hits are added, so a null result leaves it empty.
        mResultList.clear();
        if (results != null && results.values != null) {
            mResultList.addAll((List<ISearchable>) results.values);
        }
    }
}
