package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utils.YWSearchUtil;

/**
 * A tribe member as the tribe service hands it out: found in searches by its spelled name. Its
 * uid is the long id (app key prefix and user id) that selections are keyed by.
 */
public class WXTribeMember implements YWTribeMember, ISearchable<String> {

    private static final String SPELL_SPLIT = "\r";

    private final String userId;
    private final String appKey;
    private final String showName;
    private final String avatarPath;
    private final YWSearchUtil.YWSearchMaterial material;

    public WXTribeMember(String userId, String appKey, String showName, String avatarPath) {
        this.userId = userId;
        this.appKey = appKey;
        this.showName = showName;
        this.avatarPath = avatarPath;
        this.material = YWSearchUtil.generateSpellAndFirstChar(
                YWSearchUtil.generateSearchString(showName, userId), SPELL_SPLIT, false);
    }

    /** The long id: the app key's account prefix followed by the user id. */
    public String getUid() {
        return AccountInfoTools.getPrefix(appKey) + userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getShowName() {
        return showName;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public String getId() {
        return getUid();
    }

    public String[] getShortPinyins() {
        return material.shortNames;
    }

    public String[] getPinyins() {
        return material.nameSpells;
    }

    public String getFirstChar() {
        return material.firstChar;
    }

    public boolean isFirstCharEnglish() {
        return material.isFirstCharEnglish;
    }

    public boolean isFirstCharChinese() {
        return material.isFirstCharChinese;
    }
}
