/*
 * Carries the outcome of an aoi activity check: four integer values and a toast style flag.
 * parseResponse fills them from the result object, and each one can also be set on its own.
 */
package com.alibaba.android.rainbow_data_remote.model.community.aoi;

import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.fastjson.JSONObject;

public class AoiActivityCheckVO extends BaseVO {
    private int aoiUserCount;
    private int checkScore;
    private int userRank;
    private int userScore;
    /**
     * Read from the newStyleToast key; nothing in this class acts on the value.
     */
    private boolean newStyleToast;


    public int getAoiUserCount() {
        return aoiUserCount;
    }

    public void setAoiUserCount(int aoiUserCount) {
        this.aoiUserCount = aoiUserCount;
    }

    public int getCheckScore() {
        return checkScore;
    }

    public void setCheckScore(int checkScore) {
        this.checkScore = checkScore;
    }

    public int getUserRank() {
        return userRank;
    }

    public void setUserRank(int userRank) {
        this.userRank = userRank;
    }

    public int getUserScore() {
        return userScore;
    }

    public void setUserScore(int userScore) {
        this.userScore = userScore;
    }

    public boolean isNewStyleToast() {
        return newStyleToast;
    }

    public void setNewStyleToast(boolean newStyleToast) {
        this.newStyleToast = newStyleToast;
    }

    /**
     * Each value is read with getIntValue or getBooleanValue, which return 0 or false when a key
     * is absent. A partial result therefore leaves the missing fields at those defaults instead of
     * failing.
     */
    @Override
    public void parseResponse(JSONObject o) {
        if (o == null) {
            return;
        }
        JSONObject json = o.getJSONObject("result");
        this.checkScore = json.getIntValue("checkScore");
        this.aoiUserCount = json.getIntValue("aoiUserCount");
        this.userRank = json.getIntValue("userRank");
        this.userScore = json.getIntValue("userScore");
        this.newStyleToast = json.getBooleanValue("newStyleToast");
    }
}
