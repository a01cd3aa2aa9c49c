/*
 * Serializable snapshot of a user's home page as the server sends it, filled by fastjson inside
 * UserHomePageVO.parseResponse. fastjson matches JSON keys to setter names, so renaming a setter
 * changes which key fills that field. A field whose key never arrives stays at its Java default:
 * counts at 0, flags at false, and lists, strings and the date at null. Nothing here checks or
 * derives values.
 */
package com.alibaba.android.rainbow_data_remote.model.community.userhome;

import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_data_remote.model.bean.UserPeepBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class UserHomePageBean implements Serializable {
    /**
     * Numeric user id, held as a long so it can exceed the int range.
     */
    private long uid;
    private String userName;
    private String userAvatar;
    private String userBrief;
    /**
     * Free text as sent; GENDER_MALE gives the one code this class names, "M".
     */
    private String userGender;
    /**
     * Public constant for the male code; no other gender code is defined here.
     */
    public static final String GENDER_MALE = "M";
    /**
     * fastjson converts the JSON value into a Date while parsing; a missing key leaves it null.
     */
    private Date userDob;
    /**
     * Counters copied straight from the reply; UserHomePageVO re-exposes these three through its
     * own getters.
     */
    private int userSeenTimes;
    private int userScanTimes;
    private int userPostCount;
    /**
     * Typed as ArrayList rather than List, matching the ArrayList parameter of
     * UserHomePageVO.setLabelResultList; fastjson fills it with LabelResultListBean elements from
     * the JSON array.
     */
    private ArrayList<LabelResultListBean> labelResultList;
    /**
     * Elements are UserPeepBean; UserHomePageVO does not re-expose this list.
     */
    private ArrayList<UserPeepBean> userSeenList;
    /**
     * Of these flags, only follow and friend can be changed through UserHomePageVO; the others are
     * read here directly.
     */
    private boolean follow;
    private boolean friend;
    private int userLightTimes;
    private boolean followMe;
    private boolean care;                   // 本人是否被TA添加到用户的特别关注列表中
    private String impaasId;
    private int lightFaceCount;
    private int labelCount;
    private boolean shielded;
    private int newSeenCount;
    private int scoredTotal;
    /**
     * blocked, shieldTa and shieldMe, like shielded above, are set independently from the reply,
     * and none is derived from another. toString prints none of the three.
     */
    private boolean blocked;
    private boolean shieldTa;
    private boolean shieldMe;

    /**
     * Further counters, each 0 when the reply omits its key; toString prints none of them.
     */
    private int ownAoiCount;
    private int myAoiCount;
    private int subscribedAoiCount;
    private int wishAoiPoiCount;
    private int realogDays;

    /**
     * Follow counts. newFollowUserCount is a separate value from followedUserCount and is not
     * derived from it here.
     */
    private int followUserCount;
    private int followedUserCount;
    private int newFollowUserCount;

    /**
     * Friend-request flags, default false, which toString also leaves out.
     */
    private boolean receiveFriend;
    private boolean requestFriend;

    public int getFollowUserCount() {
        return followUserCount;
    }

    public int getFollowedUserCount() {
        return followedUserCount;
    }

    public String getImpaasId() {
        return impaasId;
    }

    public int getLabelCount() {
        return labelCount;
    }

    /**
     * Returns the stored list itself, so any change a caller makes to it is seen by every holder
     * of this bean, including UserHomePageVO.
     */
    public ArrayList<LabelResultListBean> getLabelResultList() {
        return labelResultList;
    }

    public int getLightFaceCount() {
        return lightFaceCount;
    }

    public int getMyAoiCount() {
        return myAoiCount;
    }

    public int getNewFollowUserCount() {
        return newFollowUserCount;
    }

    public int getNewSeenCount() {
        return newSeenCount;
    }

    public int getOwnAoiCount() {
        return ownAoiCount;
    }

    public int getRealogDays() {
        return realogDays;
    }

    public int getScoredTotal() {
        return scoredTotal;
    }

    public int getSubscribedAoiCount() {
        return subscribedAoiCount;
    }

    public long getUid() {
        return uid;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserBrief() {
        return userBrief;
    }

    /**
     * Returns the stored Date object, which is mutable, so a caller changing it alters this bean
     * too.
     */
    public Date getUserDob() {
        return userDob;
    }

    public String getUserGender() {
        return userGender;
    }

    public int getUserLightTimes() {
        return userLightTimes;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserPostCount() {
        return userPostCount;
    }

    public int getUserScanTimes() {
        return userScanTimes;
    }

    public ArrayList<UserPeepBean> getUserSeenList() {
        return userSeenList;
    }

    public int getUserSeenTimes() {
        return userSeenTimes;
    }

    public int getWishAoiPoiCount() {
        return wishAoiPoiCount;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isCare() {
        return care;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isFollowMe() {
        return followMe;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isReceiveFriend() {
        return receiveFriend;
    }

    public boolean isRequestFriend() {
        return requestFriend;
    }

    public boolean isShieldMe() {
        return shieldMe;
    }

    public boolean isShieldTa() {
        return shieldTa;
    }

    public boolean isShielded() {
        return shielded;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setCare(boolean care) {
        this.care = care;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFollowMe(boolean followMe) {
        this.followMe = followMe;
    }

    public void setFollowUserCount(int followUserCount) {
        this.followUserCount = followUserCount;
    }

    public void setFollowedUserCount(int followedUserCount) {
        this.followedUserCount = followedUserCount;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setImpaasId(String impaasId) {
        this.impaasId = impaasId;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    /**
     * Stores the given list as is, with no copy and no null check.
     */
    public void setLabelResultList(ArrayList<LabelResultListBean> labelResultList) {
        this.labelResultList = labelResultList;
    }

    public void setLightFaceCount(int lightFaceCount) {
        this.lightFaceCount = lightFaceCount;
    }

    public void setMyAoiCount(int myAoiCount) {
        this.myAoiCount = myAoiCount;
    }

    public void setNewFollowUserCount(int newFollowUserCount) {
        this.newFollowUserCount = newFollowUserCount;
    }

    public void setNewSeenCount(int newSeenCount) {
        this.newSeenCount = newSeenCount;
    }

    public void setOwnAoiCount(int ownAoiCount) {
        this.ownAoiCount = ownAoiCount;
    }

    public void setRealogDays(int realogDays) {
        this.realogDays = realogDays;
    }

    public void setReceiveFriend(boolean receiveFriend) {
        this.receiveFriend = receiveFriend;
    }

    public void setRequestFriend(boolean requestFriend) {
        this.requestFriend = requestFriend;
    }

    public void setScoredTotal(int scoredTotal) {
        this.scoredTotal = scoredTotal;
    }

    public void setShieldMe(boolean shieldMe) {
        this.shieldMe = shieldMe;
    }

    public void setShieldTa(boolean shieldTa) {
        this.shieldTa = shieldTa;
    }

    public void setShielded(boolean shielded) {
        this.shielded = shielded;
    }

    public void setSubscribedAoiCount(int subscribedAoiCount) {
        this.subscribedAoiCount = subscribedAoiCount;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserBrief(String userBrief) {
        this.userBrief = userBrief;
    }

    public void setUserDob(Date userDob) {
        this.userDob = userDob;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public void setUserLightTimes(int userLightTimes) {
        this.userLightTimes = userLightTimes;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPostCount(int userPostCount) {
        this.userPostCount = userPostCount;
    }

    public void setUserScanTimes(int userScanTimes) {
        this.userScanTimes = userScanTimes;
    }

    public void setUserSeenList(ArrayList<UserPeepBean> userSeenList) {
        this.userSeenList = userSeenList;
    }

    public void setUserSeenTimes(int userSeenTimes) {
        this.userSeenTimes = userSeenTimes;
    }

    public void setWishAoiPoiCount(int wishAoiPoiCount) {
        this.wishAoiPoiCount = wishAoiPoiCount;
    }

    /**
     * Prints uid through scoredTotal in declaration order, labelling followMe and care as
     * isFollowMe and isCare; log searches must use those labels.
     */
    @Override
    public String toString() {
        return "UserHomePageBean{" +
                "uid=" + uid +
                ", userName='" + userName + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                ", userBrief='" + userBrief + '\'' +
                ", userGender='" + userGender + '\'' +
                ", userDob=" + userDob +
                ", userSeenTimes=" + userSeenTimes +
                ", userScanTimes=" + userScanTimes +
                ", userPostCount=" + userPostCount +
                ", labelResultList=" + labelResultList +
                ", userSeenList=" + userSeenList +
                ", follow=" + follow +
                ", friend=" + friend +
                ", userLightTimes=" + userLightTimes +
                ", isFollowMe=" + followMe +
                ", isCare=" + care +
                ", impaasId='" + impaasId + '\'' +
                ", lightFaceCount=" + lightFaceCount +
                ", labelCount=" + labelCount +
                ", shielded=" + shielded +
                ", newSeenCount=" + newSeenCount +
                ", scoredTotal=" + scoredTotal +
                '}';
    }
}
