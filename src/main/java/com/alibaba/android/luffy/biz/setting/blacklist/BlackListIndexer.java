/*
 * Builds a sorted, letter-indexed copy of the users in a black-list response for the list screens.
 * The constructor copies the users and adjusts each bean according to the list type. It then sorts
 * them by the upper-cased first letter of their pinyin, and buildIndex records where each letter
 * starts. getList and getIndexMap expose those two results, which match only because the index is
 * built after the sort, over the same list.
 */
package com.alibaba.android.luffy.biz.setting.blacklist;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.setting.BlackUserBean;
import com.alibaba.android.rainbow_data_remote.model.setting.SettingGetBlackListVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生成黑名单的列表
 */

public class BlackListIndexer {
    /**
     * Users in display order. The positions stored in indexMap point into this list, and getList
     * returns this same list rather than a copy.
     */
    private List<BlackUserBean> users = new ArrayList<>();
    /**
     * Maps each upper-cased first letter to the position of the first user with that letter; for
     * example, initials A, A, B give {A=0, B=2}.
     */
    private Map<Character, Integer> indexMap = new HashMap<>();

    /**
     * @param vo 黑名单数据
     * @param maskOffType 分类，1：屏蔽列表；其他：蒙版待开启列表
     */
    public BlackListIndexer(SettingGetBlackListVO vo, int maskOffType) {
        // With no VO the indexer stays empty: an empty list, an empty map and no sort.
        if (vo == null) return;

        if (vo.getList() != null) {
            List<BlackUserBean> sourceList = vo.getList();
            // The beans taken from the VO are changed in place, so the caller's VO sees the new
            // pinyin or disclose flag as well.
            if (maskOffType == 1) {
                //屏蔽列表，为非公开的人加特殊字符，使其排在末尾
                for (BlackUserBean b : sourceList) {
                    if (!b.isDisclose()) {
                        // '{' comes after 'A' to 'Z' in char order, so these users sort after
                        // every letter. Because the value is not empty, they still get an index
                        // entry of their own.
                        b.setNamePinyin("{");
                    }
                    users.add(b);
                }
            } else {
                //蒙版待开启列表中，所有人都设为公开
                for (BlackUserBean b : sourceList) {
                    b.setDisclose(true);
                    users.add(b);
                }
            }

        }

        //按拼音首字母排序，拼音为空的排在末尾
        Collections.sort(users, (o1, o2) -> {
            boolean empty1 = TextUtils.isEmpty(o1.getNamePinyin());
            boolean empty2 = TextUtils.isEmpty(o2.getNamePinyin());
            if(empty1 || empty2) {
                // Reached when at least one pinyin is empty. Boolean.compare puts false before
                // true, so an empty name sorts after a non-empty one, and two empty names compare
                // equal.
                return Boolean.compare(empty1, empty2);
            }

            // Only the first letter is compared. Collections.sort is stable, so users who share an
            // initial keep their order from the VO list.
            return Character.valueOf(o1.getNamePinyin().toUpperCase().charAt(0))
                    .compareTo(Character.valueOf(o2.getNamePinyin().toUpperCase().charAt(0)));
        });

        // Must run after the sort, since the index stores positions in the sorted list.
        buildIndex();
    }

    /**
     * Walks the sorted list once and stores a position only when the initial differs from the
     * previous non-empty one, so each letter maps to the start of its run. Users with empty pinyin
     * are skipped; because they sort last, skipping them shifts no stored position.
     */
    private void buildIndex() {
        // Starts as '\0', so the first user whose pinyin begins with any other character gets an
        // entry.
        Character lastChar = '\0';
        for (int i = 0; i < users.size(); i++) {
            BlackUserBean user = users.get(i);
            if(TextUtils.isEmpty(user.getNamePinyin())) {
                continue;
            }

            Character firstChar = user.getNamePinyin().toUpperCase().charAt(0);
            if (lastChar != firstChar) {
                indexMap.put(firstChar, i);
                lastChar = firstChar;
            }
        }
    }

    private List<BlackUserBean> addSampleUsers(List<BlackUserBean> users) {
        if (users == null) {
            users = new ArrayList<>();
        }
        for (int i = 0; i < 10; i++) {
            BlackUserBean user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("张学友");
            user.setNamePinyin("zhangxueyou");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("刘德华");
            user.setNamePinyin("liudehua");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("郭富城");
            user.setNamePinyin("guofucheng");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("黎明");
            user.setNamePinyin("liming");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("高圆圆");
            user.setNamePinyin("gaoyy");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("贾静雯");
            user.setNamePinyin("jiajingwen");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("杨子姗");
            user.setNamePinyin("yangzishan");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("郭碧婷");
            user.setNamePinyin("guobiting");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("郭采洁");
            user.setNamePinyin("guocaijie");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("郝邵文");
            user.setNamePinyin("haoshaowen");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("吴京");
            user.setNamePinyin("wujing");
            users.add(user);

            user = new BlackUserBean();
            user.setAvatar("https://b-ssl.duitang.com/uploads/item/201309/14/20130914163209_YnMRL.jpeg");
            user.setName("周润发");
            user.setNamePinyin("zhourunfa");
            users.add(user);
        }
        return users;
    }

    /**
     * Returns the live map, so changes a caller makes to it affect this indexer.
     */
    public Map<Character, Integer> getIndexMap() {
        return indexMap;
    }

    public List<BlackUserBean> getList() {
        return users;
    }
}
