/*
 * Builds an alphabetically grouped view of a blocked-user list, with a letter index for display.
 * The constructor copies the incoming entries, sorts them by the upper-cased first letter of their
 * pinyin name, and then records where each letter's run starts. A caller can use getList for the
 * rows and getIndexMap to jump to a letter. Both collections are filled once in the constructor
 * and never rebuilt, and with null input they stay empty.
 */
package com.alibaba.android.luffy.biz.setting.model;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.setting.BlackUserBean;
import com.alibaba.android.rainbow_data_remote.model.setting.SettingGetBlackListVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListContent {
    /**
     * Sorted copy of the incoming entries; it is never null after construction.
     */
    private List<BlackUserBean> mList;
    /**
     * Each key is an upper-cased initial, and its value is the index in mList of the first entry
     * with that initial.
     */
    private Map<Character, Integer> mIndexMap;

    public BlackListContent(SettingGetBlackListVO data) {
        mList = new ArrayList<>();
        mIndexMap = new HashMap<>();
        // A null data object skips sorting and indexing, so both collections stay empty.
        if (data != null) {
            if (data.getList() != null) {
                mList.addAll(data.getList());
            }
            // Only the first letter is compared, upper-cased. Entries with empty pinyin sort after
            // all others. Collections.sort is stable, so entries with the same initial
            // keep their incoming order.
            Collections.sort(mList, new Comparator<BlackUserBean>() {
                @Override
                public int compare(BlackUserBean o1, BlackUserBean o2) {
                    boolean e1 = TextUtils.isEmpty(o1.getNamePinyin());
                    boolean e2 = TextUtils.isEmpty(o2.getNamePinyin());
                    if (e1 || e2) {
                        // Returns 1 when only o1 is empty, so it moves after o2, and -1 for the
                        // reverse; it returns 0 when both are empty.
                        return e1 == e2 ? 0 : (e1 ? 1 : -1);
                    } else {
                        char c1 = o1.getNamePinyin().toUpperCase().charAt(0);
                        char c2 = o2.getNamePinyin().toUpperCase().charAt(0);
                        // This is a plain char comparison, so 'G' (from "gao...") sorts before
                        // 'L', and digits or other non-letter initials are ordered by their char
                        // value too.
                        return Character.valueOf(c1).compareTo(Character.valueOf(c2));
                    }
                }
            });
            // Must run after the sort, because it relies on each initial forming one contiguous
            // run.
            initIndexMap();
        }
    }

    public List<BlackUserBean> getList() {
        // Returns the live list rather than a copy, so reordering or editing it would leave
        // mIndexMap out of step, since the map is not recomputed.
        return mList;
    }

    public Map<Character, Integer> getIndexMap() {
        return mIndexMap;
    }

    // Maps each initial letter to the position of its first entry in the sorted list.
    private void initIndexMap() {
        // Starts at char zero so that the first non-empty entry differs from it and gets recorded.
        Character pre = 0;
        for (int i = 0; i < mList.size(); i++) {
            BlackUserBean bean = mList.get(i);
            // Empty-pinyin entries get no key, and after sorting they sit at the end, so skipping
            // them cannot split a run.
            if (TextUtils.isEmpty(bean.getNamePinyin())) {
                continue;
            }
            Character c = bean.getNamePinyin().toUpperCase().charAt(0);
            // Only a change of letter stores an index, so initials G, G, L, Z at positions 0 to 3
            // give {G=0, L=2, Z=3}.
            if (!pre.equals(c)) {
                pre = c;
                mIndexMap.put(pre, i);
            }
        }
    }

    // Fills the list with sample entries.
    private List<BlackUserBean> initList(List<BlackUserBean> mList) {
        // The parameter hides the field, so this method works on whatever list is passed, creates
        // one when it is null, and never touches mList.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // Each pass appends twelve entries, so ten passes add 120, all with the same avatar.
        for (int i = 0; i < 10; i++) {
            BlackUserBean bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("张学友");
            bean.setNamePinyin("zhangxueyou");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("刘德华");
            bean.setNamePinyin("liudehua");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("郭富城");
            bean.setNamePinyin("guofucheng");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("黎明");
            bean.setNamePinyin("liming");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("高圆圆");
            bean.setNamePinyin("gaoyy");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("贾静雯");
            bean.setNamePinyin("jiajingwen");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("杨子姗");
            bean.setNamePinyin("yangzishan");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("郭碧婷");
            bean.setNamePinyin("guobiting");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("郭采洁");
            bean.setNamePinyin("guocaijie");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("郝邵文");
            bean.setNamePinyin("haoshaowen");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("吴京");
            bean.setNamePinyin("wujing");
            mList.add(bean);
            bean = new BlackUserBean();
            bean.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            bean.setName("周润发");
            bean.setNamePinyin("zhourunfa");
            mList.add(bean);
        }
        // Returns the same list it filled, whether newly created or passed in.
        return mList;
    }
}
