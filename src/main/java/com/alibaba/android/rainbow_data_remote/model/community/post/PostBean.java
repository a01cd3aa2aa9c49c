/*
 * Holds one post as received: ids, text, a typed content detail, location, counts, sender,
 * relation flags, recent scores and comments, and mood and weather data. The type string drives
 * isPic, isVideo and isStarFace, which match it against fixed codes. equals is built on postId,
 * the content detail and toString, and hashCode on postId and the detail, so the list of fields in
 * toString is part of the equality rule. isSameBean is a looser check that looks only at the
 * content detail.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PostBean implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized posts readable across compatible changes;
     * getSerialVersionUID returns this constant.
     */
    private static final long serialVersionUID = 5096433362257660367L;

    private long postId;

    private String content;
    private String otherContentType;
    private PostContent otherContentDetail;
    private double longitude;
    private double latitude;
    private String geoFencing;
    private String geoFencingName;
    private String state;
    /**
     * gmtCreate and cutOffTime are mutable Date objects that the getters and setters pass through
     * as is, so a caller that changes one changes the bean.
     */
    private Date gmtCreate;
    private int commentCount;
    private int scoreCount;
    private long senderId;
    private String senderName;
    private String senderAvatar;
    private String impReferId;
    private boolean follow;
    private boolean isScored;
    private boolean friend;
    /**
     * The setters keep these lists as given and apply no limit on how many items they hold.
     */
    private List<PostScoreModel> lastThreeScore;
    private List<PostCommentModel> lastTwoComment;
    private boolean justAdded;
    private String isAoiFirst;
    private String city;
    private String poiName;
    private String moodIcon;
    private String moodContent;
    private String weather;
    private Date cutOffTime;
    /**
     * Content type codes: isPic uses p, f and u, isVideo uses v and g, and isStarFace uses t.
     */
    private static final String TYPE_D = "d";
    private static final String TYPE_P = "p";
    private static final String TYPE_U = "u";
    private static final String TYPE_F = "f";
    private static final String TYPE_V = "v";
    private static final String TYPE_G = "g";
    private static final String TYPE_S = "s";
    private static final String TYPE_CLAIMABLE = "claimable";
    private static final String TYPE_STARWALL = "starwall";
    private static final String TYPE_LIGHTABLE = "lightable";
    private static final String TYPE_T = "t";
    private static final String TYPE_POI = "poi";
    private static final String TYPE_M = "m";
    private static final String TYPE_UNKNOWN = "unknown";

    /**
     * Leaves every field at its default: zero ids, counts and coordinates, false flags and null
     * references.
     */
    public PostBean() {
    }

    /**
     * Concatenates each score's toString in list order with no separator; a null or empty list
     * gives null rather than an empty string. lastTwoCommentText below works the same way for
     * comments.
     */
    private String lastThreeScoreText() {
        if (lastThreeScore == null || lastThreeScore.isEmpty()) {
            return null;
        }

        String text = "";
        for (int i = 0; i < lastThreeScore.size(); i++) {
            text = text + lastThreeScore.get(i).toString();
        }
        return text;
    }

    private String lastTwoCommentText() {
        if (lastTwoComment == null || lastTwoComment.isEmpty()) {
            return null;
        }

        String text = "";
        for (int i = 0; i < lastTwoComment.size(); i++) {
            text = text + lastTwoComment.get(i).toString();
        }
        return text;
    }


    /**
     * Compares only the content details. The same reference or two null beans match, and exactly
     * one null bean does not; then two null details match, exactly one null detail does not, and
     * otherwise PostContent.equals decides. postId is not compared, so two different posts whose
     * details are equal, or both missing, count as the same.
     */
    public static boolean isSameBean(PostBean bean1, PostBean bean2) {
        if (bean1 == bean2) {
            return true;
        }
        if (bean2 == null && bean1 != null) {
            return false;
        }
        if (bean2 != null && bean1 == null) {
            return false;
        }
        if (bean2 == null && bean1 == null) {
            return true;
        }

        PostContent preContent = bean1.getOtherContentDetail();
        PostContent curContent = bean2.getOtherContentDetail();
        if (curContent == null && preContent != null) {
            return false;
        }
        if (curContent != null && preContent == null) {
            return false;
        }
        if (curContent == null && preContent == null) {
            return true;
        }
        return curContent.equals(preContent);
    }


    /**
     * Runs in order: reference, null, exact class, postId, content detail, then the full toString.
     * The exact class test means an instance of a subclass never equals a PostBean. Because
     * toString leaves out moodIcon, moodContent, weather and cutOffTime, two beans that differ
     * only in those fields are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null) {
            return false;
        }
        if (PostBean.class != obj.getClass()) {
            return false;
        }

        PostBean other = (PostBean) obj;
        // Checking postId first lets most unequal posts fail before the costly toString
        // comparison.
        if (getPostId() != other.getPostId()) {
            return false;
        }

        PostContent otherContent = other.getOtherContentDetail();
        if (otherContentDetail == null && otherContent != null) {
            return false;
        }
        if (otherContentDetail != null && otherContent == null) {
            return false;
        }

        if (otherContentDetail != null && otherContent != null) {
            if (!otherContentDetail.equals(otherContent)) {
                return false;
            }
        }


        // This compares nearly every field at once, so adding a field to toString makes it part of
        // equality and removing one drops it.
        if (!toString().equals(other.toString())) {
            return false;
        }

        return true;
    }

    public String getCity() {
        return city;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getContent() {
        return content;
    }

    public Date getCutOffTime() {
        return cutOffTime;
    }

    public String getGeoFencing() {
        return geoFencing;
    }

    public String getGeoFencingName() {
        return geoFencingName;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public String getImpReferId() {
        return impReferId;
    }

    public String getIsAoiFirst() {
        return isAoiFirst;
    }

    public List<PostScoreModel> getLastThreeScore() {
        return lastThreeScore;
    }

    public List<PostCommentModel> getLastTwoComment() {
        return lastTwoComment;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMoodContent() {
        return moodContent;
    }

    public String getMoodIcon() {
        return moodIcon;
    }

    public PostContent getOtherContentDetail() {
        return otherContentDetail;
    }

    public String getOtherContentType() {
        return otherContentType;
    }

    public String getPoiName() {
        return poiName;
    }

    public long getPostId() {
        return postId;
    }

    public int getScoreCount() {
        return scoreCount;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getState() {
        return state;
    }

    public String getWeather() {
        return weather;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isFriend() {
        return friend;
    }

    public boolean isJustAdded() {
        return justAdded;
    }

    /**
     * True for types p, f and u; a null type gives false because the constant is the receiver of
     * equals.
     */
    public boolean isPic() {

        return ((TYPE_P.equals(getOtherContentType())) || TYPE_F.equals(getOtherContentType()) || TYPE_U.equals(getOtherContentType()));
    }

    //对post 做了打分动作
    public boolean isScored() {
        return isScored;
    }

    //是不是星脸的帖子
    public boolean isStarFace() {
        return TYPE_T.equals(getOtherContentType());
    }

    /**
     * Types v and g count as video; like isPic, this check handles a null type, because the
     * constant calls equals.
     */
    public boolean isVideo() {
        return (TYPE_V.equals(getOtherContentType()) || TYPE_G.equals(getOtherContentType()));
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCutOffTime(Date cutOffTime) {
        this.cutOffTime = cutOffTime;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }

    public void setGeoFencing(String geoFencing) {
        this.geoFencing = geoFencing;
    }

    public void setGeoFencingName(String geoFencingName) {
        this.geoFencingName = geoFencingName;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setImpReferId(String impReferId) {
        this.impReferId = impReferId;
    }

    public void setIsAoiFirst(String isAoiFirst) {
        this.isAoiFirst = isAoiFirst;
    }

    public void setJustAdded(boolean justAdded) {
        this.justAdded = justAdded;
    }

    public void setLastThreeScore(List<PostScoreModel> lastThreeScore) {
        this.lastThreeScore = lastThreeScore;
    }

    public void setLastTwoComment(List<PostCommentModel> lastTwoComment) {
        this.lastTwoComment = lastTwoComment;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMoodContent(String moodContent) {
        this.moodContent = moodContent;
    }

    public void setMoodIcon(String moodIcon) {
        this.moodIcon = moodIcon;
    }

    public void setOtherContentDetail(PostContent otherContentDetail) {
        this.otherContentDetail = otherContentDetail;
    }

    public void setOtherContentType(String otherContentType) {
        this.otherContentType = otherContentType;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    /**
     * Negative counts are clamped, so setScoreCount(-3) stores 0 while 5 stays 5; setCommentCount
     * has no such floor.
     */
    public void setScoreCount(int scoreCount) {
        this.scoreCount = Math.max(0, scoreCount);
    }

    public void setScored(boolean isScored) {
        this.isScored = isScored;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public void setSenderId(long userid) {
        this.senderId = userid;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    /**
     * This stays consistent with equals as long as PostContent.hashCode agrees with its equals,
     * since equal beans share postId and detail. The cast keeps only the low 32 bits of postId, so
     * ids 1 and 4294967297 hash alike, and the sum wraps silently on overflow.
     */
    @Override
    public int hashCode() {
        PostContent detail = getOtherContentDetail();
        return (int) getPostId() + (detail == null ? 0 : detail.hashCode());
    }

    @Override
    public String toString() {
        // Nested values print through their own toString, so the lists and otherContentDetail
        // affect equality only as far as their text does.
        return "PostBean{" +
                "postId=" + postId +
                ", content='" + content + '\'' +
                ", otherContentType='" + otherContentType + '\'' +
                ", otherContentDetail=" + otherContentDetail +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", geoFencing='" + geoFencing + '\'' +
                ", geoFencingName='" + geoFencingName + '\'' +
                ", state='" + state + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", commentCount=" + commentCount +
                ", scoreCount=" + scoreCount +
                ", senderId=" + senderId +
                ", senderName='" + senderName + '\'' +
                ", senderAvatar='" + senderAvatar + '\'' +
                ", impReferId='" + impReferId + '\'' +
                ", follow=" + follow +
                ", isScored=" + isScored +
                ", friend=" + friend +
                ", lastThreeScore=" + lastThreeScore +
                ", lastTwoComment=" + lastTwoComment +
                ", justAdded=" + justAdded +
                ", isAoiFirst='" + isAoiFirst + '\'' +
                ", city='" + city + '\'' +
                ", poiName='" + poiName + '\'' +
                '}';
    }
}
