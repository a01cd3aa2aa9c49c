/*
 * Groups send targets into care, recent, tribe and full lists, copying each given list into a list
 * this object owns. The tribe and full lists are then sorted with the pinyin comparator. After
 * that, buildIndex records where each initial first appears in the sorted full list, which gives a
 * character-to-position map. A null input list leaves the matching group empty.
 */
package com.alibaba.android.luffy.biz.sendedit.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactGroups {

    private List<SendContactBean> careList = new ArrayList<>();
    private List<SendContactBean> recentList = new ArrayList<>();
    private List<SendContactBean> tribeList = new ArrayList<>();
    private List<SendContactBean> allList = new ArrayList<>();
    /**
     * Maps an uppercased first pinyin character to the index in allList where entries with that
     * initial begin; only buildIndex fills it.
     */
    private Map<Character, Integer> indexMap = new HashMap<>();

    private PinyinComparator pinyinComparator = new PinyinComparator();

    public ContactGroups(List<SendContactBean> careList, List<SendContactBean> recentList, List<SendContactBean> tribeList, List<SendContactBean> allList) {
        if(careList != null) {
            this.careList.addAll(careList);
        }
        if(recentList != null) {
            this.recentList.addAll(recentList);
        }
        if(tribeList != null) {
            this.tribeList.addAll(tribeList);
            Collections.sort(this.tribeList, pinyinComparator);
        }
        if(allList != null) {
            this.allList.addAll(allList);
            Collections.sort(this.allList, pinyinComparator);
        }
        // Must run after allList is sorted, because the index assumes that entries sharing an
        // initial sit in one contiguous run.
        buildIndex();
    }

    /**
     * Null beans go last, then beans with empty pinyin, and pinyin starting with A-Z comes before
     * any other initial. Within the letter group and within the non-letter group, the uppercased
     * pinyin strings are compared. For example "bo", "An" and "1x" sort as "An", "bo", "1x".
     */
    private class PinyinComparator implements Comparator<SendContactBean> {

        @Override
        public int compare(SendContactBean o1, SendContactBean o2) {
            if(o1 == null && o2 == null) {
                return 0;
            } else if(o1 != null && o2 == null){
                return -1;
            } else if(o1 == null && o2 != null) {
                return 1;
            }

            if(TextUtils.isEmpty(o1.getNamePinyin()) && TextUtils.isEmpty(o2.getNamePinyin())) {
                return 0;
            }else if (!TextUtils.isEmpty(o1.getNamePinyin()) && TextUtils.isEmpty(o2.getNamePinyin())){
                return -1;
            }else if(TextUtils.isEmpty(o1.getNamePinyin()) && !TextUtils.isEmpty(o2.getNamePinyin())) {
                return 1;
            }

            char c1 = o1.getNamePinyin().toUpperCase().charAt(0);
            char c2 = o2.getNamePinyin().toUpperCase().charAt(0);

            boolean flag1 = c1 >= 'A' && c1 <= 'Z';
            boolean flag2 = c2 >= 'A' && c2 <= 'Z';

            if(!flag1 && !flag2) {
                return o1.getNamePinyin().toUpperCase().compareTo(o2.getNamePinyin().toUpperCase());
            } else if(!flag1) {
                return 1;
            } else if(!flag2) {
                return -1;
            }
            else {
                return o1.getNamePinyin().toUpperCase().compareTo(o2.getNamePinyin().toUpperCase());
            }

        }
    }

    /**
     * Walks the sorted full list and stores the uppercased first pinyin character with its
     * position whenever it differs from the last one seen. For pinyin "an", "bo", "bu", "zhang"
     * the map becomes A→0, B→1, Z→3. Entries with empty pinyin are skipped and do not reset the
     * last character.
     */
    private void buildIndex() {
        char lastChar = 0;
        for(int position = 0; position < allList.size(); position++) {
            SendContactBean bean = allList.get(position);
            if(!TextUtils.isEmpty(bean.getNamePinyin())) {
                char currentChar = bean.getNamePinyin().toUpperCase().charAt(0);
                if(lastChar != currentChar) {
                    indexMap.put(currentChar, position);
                    lastChar = currentChar;
                }
            }
        }
    }

    /**
     * Returns the internal list itself, so a caller that modifies it also changes what this object
     * holds.
     */
    public List<SendContactBean> getAllList() {
        return allList;
    }

    public List<SendContactBean> getCareList() {
        return careList;
    }

    public Map<Character, Integer> getIndexMap() {
        return indexMap;
    }

    public List<SendContactBean> getRecentList() {
        return recentList;
    }

    public List<SendContactBean> getTribeList() {
        return tribeList;
    }
}
