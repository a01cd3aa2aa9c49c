/*
 * Carries the full detail of one post as a serializable bean. This covers mood and weather,
 * picture, video and gif media with their sizes, a star look-alike result, face data, tag and
 * sub-content lists, and AOI and place info. The static getPreviewUrl picks one image address for
 * a preview by walking these fields in a fixed priority order. Several int fields are read and
 * written through Integer accessors, so values are boxed on read and unboxed on write. toString
 * stops at city and follow, so fields declared after city, apart from follow, never appear in it.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceRectBean;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.SubHotAoiContent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostContentDetail implements Serializable {
    // 心情icon
    private String moodIcon;
    // 心情文字
    private String moodContent;
    // 天气
    private String weather;

    /**
     * 照片
     */
    private String pictureURL;
    private int pictureHeight, pictureWidth;

    /**
     * 出现人脸数量
     */
    private int faceCount;

    /**
     * 视频
     */
    private String videoURL;
    /**
     * These ints are exposed through Integer getters and setters, like the gif sizes and
     * faceCount.
     */
    private int videoWidth, videoHeight;
    // 视频首帧画面
    private String videoCoverURL;
    // 视频时长
    private long videoDuration;

    /**
     * gif图
     */
    private String coverGifUrl;
    private String gifURL;
    private int gifWidth, gifHeight;
    /**
     * getPreviewUrl falls back to gifCoverURL, not to the similarly named coverGifUrl above. A
     * cover stored only in coverGifUrl is never used for the preview.
     */
    private String gifCoverURL;


    /**
     * 明星集兴趣标识
     */
    private String impReferId;

    /**
     * 明星对应的图片地址
     */
    private String starPostPicURL;
    /**
     * starPostPicURL is the third fallback in getPreviewUrl, after the video and gif covers.
     */
    private int starPostPicHeight, starPostPicWidth;

    /**
     * 用户头像
     */
    private String starPostUserURL;
    /**
     * 明星头像
     */
    private String starPostStarUrl;
    /**
     * 用户名称
     */
    private String starPostUserName;
    /**
     * 对应明星名称
     */
    private String starPostStarName;
    /**
     * 相似度
     */
    private double starPostSimiler;
    /**
     * 年龄
     */
    private String starPostFaceAge;
    /**
     * 总成绩
     */
    private double starPostFaceScore;


    /**
     * 标签
     */
    private java.util.ArrayList<String> labelList;
    private List<SubStarFaceRankContent> subStarFaceRankContentList;

    /**
     * 混合
     */
    private List<SubMixContent> subMixContentList;
    /**
     * poi
     */
    private List<SubHotPoiContent> subHotPoiContentList;


    // AOI id
    private String aoiId;
    // AOI名称
    private String aoiName;

    private String city;
    //是否有人脸未注册
    private boolean hasUnregFace;

    private String jumpToUrl;
    private String aoiMap;

    private String tipText;
    private String pullTime;
    private String typeImage;
    private String seqNumber; // 序列号
    private String aoiImage;
    private List<MNFaceRectBean> faceRects;

    private int postCount;
    private int senderCount;

    private String formattedAddress;
    private boolean follow;
    /**
     * weatherString is a separate field from weather. Setting one does not change the other.
     */
    private String weatherString; // 天气weatherString

    private List<SubHotAoiContent> subHotAoiContentList; // AOI列表

    /**
     * Returns null for a null detail. Otherwise it returns the first usable address in priority
     * order: the first mix item, then the video cover, then the gif cover, then the star picture,
     * and finally pictureURL.
     */
    public static String getPreviewUrl(PostContentDetail detail) {
        if (detail == null) {
            return null;
        } else {
            List<SubMixContent> mixList = detail.getSubMixContentList();
            // When the mix list has any item, only the first one decides, and the later fields are
            // never looked at, even if the value returned is empty.
            if (mixList != null && !mixList.isEmpty()) {
                SubMixContent subMixContent = mixList.get(0);
                // Putting the literal first means a null type does not throw. Any type other than
                // "p", null included, returns the cover url instead of the url.
                if ("p".equals(subMixContent.getType())) {
                    return subMixContent.getUrl();
                } else {
                    return subMixContent.getCoverUrl();
                }
            }
            String coverUrl = detail.getVideoCoverURL();
            // TextUtils.isEmpty treats null and "" alike. Example: videoCoverURL "" and
            // gifCoverURL "g" gives "g".
            if (TextUtils.isEmpty(coverUrl)) {
                coverUrl = detail.getGifCoverURL();
            }
            if (!TextUtils.isEmpty(coverUrl)) {
                return coverUrl;
            }

            coverUrl = detail.getStarPostPicURL();
            if (!TextUtils.isEmpty(coverUrl)) {
                return coverUrl;
            }

            // This last fallback is returned unchecked, so the result can be null or empty when
            // every earlier source was empty.
            return detail.getPictureURL();
        }
    }

    public String getAoiId() {
        return aoiId;
    }

    public String getAoiImage() {
        return aoiImage;
    }

    public String getAoiMap() {
        return aoiMap;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getCity() {
        return city;
    }

    public String getCoverGifUrl() {
        return coverGifUrl;
    }

    /**
     * Boxes the int field on each call, so the result is never null and defaults to 0 when unset.
     */
    public Integer getFaceCount() {
        return faceCount;
    }

    public List<MNFaceRectBean> getFaceRects() {
        return faceRects;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getGifCoverURL() {
        return gifCoverURL;
    }

    public Integer getGifHeight() {
        return gifHeight;
    }

    public String getGifURL() {
        return gifURL;
    }

    public Integer getGifWidth() {
        return gifWidth;
    }

    public String getImpReferId() {
        return impReferId;
    }

    public String getJumpToUrl() {
        return jumpToUrl;
    }

    /**
     * Typed as ArrayList rather than List, so setLabelList only accepts ArrayList instances.
     */
    public java.util.ArrayList<String> getLabelList() {
        return labelList;
    }

    public String getMoodContent() {
        return moodContent;
    }

    public String getMoodIcon() {
        return moodIcon;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public String getPictureURL() {
        return pictureURL;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getPostCount() {
        return postCount;
    }

    public String getPullTime() {
        return pullTime;
    }

    public int getSenderCount() {
        return senderCount;
    }

    public String getSeqNumber() {
        return seqNumber;
    }

    public String getStarPostFaceAge() {
        return starPostFaceAge;
    }

    public double getStarPostFaceScore() {
        return starPostFaceScore;
    }

    public int getStarPostPicHeight() {
        return starPostPicHeight;
    }

    public String getStarPostPicURL() {
        return starPostPicURL;
    }

    public int getStarPostPicWidth() {
        return starPostPicWidth;
    }

    public double getStarPostSimiler() {
        return starPostSimiler;
    }

    public String getStarPostStarName() {
        return starPostStarName;
    }

    /**
     * This accessor and its setter use "StarURL" while the field is starPostStarUrl. toString
     * prints it under the starPostStarURL label.
     */
    public String getStarPostStarURL() {
        return starPostStarUrl;
    }

    public String getStarPostUserName() {
        return starPostUserName;
    }

    public String getStarPostUserURL() {
        return starPostUserURL;
    }

    public List<SubHotAoiContent> getSubHotAoiContentList() {
        return subHotAoiContentList;
    }

    public List<SubHotPoiContent> getSubHotPoiContentList() {
        return subHotPoiContentList;
    }

    public List<SubMixContent> getSubMixContentList() {
        return subMixContentList;
    }

    public List<SubStarFaceRankContent> getSubStarFaceRankContentList() {
        return subStarFaceRankContentList;
    }

    public String getTipText() {
        return tipText;
    }

    public String getTypeImage() {
        return typeImage;
    }

    public String getVideoCoverURL() {
        return videoCoverURL;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public Integer getVideoHeight() {
        return videoHeight;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public Integer getVideoWidth() {
        return videoWidth;
    }

    public String getWeather() {
        return weather;
    }

    public String getWeatherString() {
        return weatherString;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isHasUnregFace() {
        return hasUnregFace;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public void setAoiImage(String aoiImage) {
        this.aoiImage = aoiImage;
    }

    public void setAoiMap(String aoiMap) {
        this.aoiMap = aoiMap;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCoverGifUrl(String coverGifUrl) {
        this.coverGifUrl = coverGifUrl;
    }

    /**
     * The Integer argument is unboxed into an int field, so passing null throws
     * NullPointerException. The same holds for the gif and video size setters.
     */
    public void setFaceCount(Integer faceCount) {
        this.faceCount = faceCount;
    }

    public void setFaceRects(List<MNFaceRectBean> faceRects) {
        this.faceRects = faceRects;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public void setGifCoverURL(String gifCoverURL) {
        this.gifCoverURL = gifCoverURL;
    }

    /**
     * Unboxed into an int field, so null throws NullPointerException.
     */
    public void setGifHeight(Integer gifHeight) {
        this.gifHeight = gifHeight;
    }

    public void setGifURL(String gifURL) {
        this.gifURL = gifURL;
    }

    public void setGifWidth(Integer gifWidth) {
        this.gifWidth = gifWidth;
    }

    public void setHasUnregFace(boolean hasUnregFace) {
        this.hasUnregFace = hasUnregFace;
    }

    public void setImpReferId(String impReferId) {
        this.impReferId = impReferId;
    }

    public void setJumpToUrl(String jumpToUrl) {
        this.jumpToUrl = jumpToUrl;
    }

    public void setLabelList(java.util.ArrayList<String> labelList) {
        this.labelList = labelList;
    }

    public void setMoodContent(String moodContent) {
        this.moodContent = moodContent;
    }

    public void setMoodIcon(String moodIcon) {
        this.moodIcon = moodIcon;
    }

    public void setPictureHeight(int pictureHeight) {
        this.pictureHeight = pictureHeight;
    }

    public void setPictureURL(String pictureURL) {
        this.pictureURL = pictureURL;
    }

    public void setPictureWidth(int pictureWidth) {
        this.pictureWidth = pictureWidth;
    }

    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    public void setPullTime(String pullTime) {
        this.pullTime = pullTime;
    }

    public void setSenderCount(int senderCount) {
        this.senderCount = senderCount;
    }

    public void setSeqNumber(String seqNumber) {
        this.seqNumber = seqNumber;
    }

    public void setStarPostFaceAge(String starPostFaceAge) {
        this.starPostFaceAge = starPostFaceAge;
    }

    public void setStarPostFaceScore(double starPostFaceScore) {
        this.starPostFaceScore = starPostFaceScore;
    }

    public void setStarPostPicHeight(int starPostPicHeight) {
        this.starPostPicHeight = starPostPicHeight;
    }

    public void setStarPostPicURL(String starPostPicURL) {
        this.starPostPicURL = starPostPicURL;
    }

    public void setStarPostPicWidth(int starPostPicWidth) {
        this.starPostPicWidth = starPostPicWidth;
    }

    public void setStarPostSimiler(double starPostSimiler) {
        this.starPostSimiler = starPostSimiler;
    }

    public void setStarPostStarName(String starPostStarName) {
        this.starPostStarName = starPostStarName;
    }

    public void setStarPostStarURL(String starPostStarUrl) {
        this.starPostStarUrl = starPostStarUrl;
    }

    public void setStarPostUserName(String starPostUserName) {
        this.starPostUserName = starPostUserName;
    }

    public void setStarPostUserURL(String starPostUserURL) {
        this.starPostUserURL = starPostUserURL;
    }

    public void setSubHotAoiContentList(List<SubHotAoiContent> subHotAoiContentList) {
        this.subHotAoiContentList = subHotAoiContentList;
    }

    public void setSubHotPoiContentList(List<SubHotPoiContent> subHotPoiContentList) {
        this.subHotPoiContentList = subHotPoiContentList;
    }

    public void setSubMixContentList(List<SubMixContent> subMixContentList) {
        this.subMixContentList = subMixContentList;
    }

    public void setSubStarFaceRankContentList(List<SubStarFaceRankContent> subStarFaceRankContentList) {
        this.subStarFaceRankContentList = subStarFaceRankContentList;
    }

    public void setTipText(String tipText) {
        this.tipText = tipText;
    }

    public void setTypeImage(String typeImage) {
        this.typeImage = typeImage;
    }

    public void setVideoCoverURL(String videoCoverURL) {
        this.videoCoverURL = videoCoverURL;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * Unboxed into an int field, so null throws NullPointerException.
     */
    public void setVideoHeight(Integer videoHeight) {
        this.videoHeight = videoHeight;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public void setVideoWidth(Integer videoWidth) {
        this.videoWidth = videoWidth;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public void setWeatherString(String weatherString) {
        this.weatherString = weatherString;
    }

    /**
     * Lists print through their elements' own toString, and follow appears under the label
     * isFollow. Fields declared after city, apart from follow, are left out.
     */
    @Override
    public String toString() {
        return "PostContentDetail{" +
                "moodIcon='" + moodIcon + '\'' +
                ", moodContent='" + moodContent + '\'' +
                ", weather='" + weather + '\'' +
                ", pictureURL='" + pictureURL + '\'' +
                ", pictureHeight=" + pictureHeight +
                ", pictureWidth=" + pictureWidth +
                ", faceCount=" + faceCount +
                ", videoURL='" + videoURL + '\'' +
                ", videoWidth=" + videoWidth +
                ", videoHeight=" + videoHeight +
                ", videoCoverURL='" + videoCoverURL + '\'' +
                ", videoDuration=" + videoDuration +
                ", coverGifUrl='" + coverGifUrl + '\'' +
                ", gifURL='" + gifURL + '\'' +
                ", gifWidth=" + gifWidth +
                ", gifHeight=" + gifHeight +
                ", gifCoverURL='" + gifCoverURL + '\'' +
                ", impReferId='" + impReferId + '\'' +
                ", starPostPicURL='" + starPostPicURL + '\'' +
                ", starPostPicHeight=" + starPostPicHeight +
                ", starPostPicWidth=" + starPostPicWidth +
                ", starPostUserURL='" + starPostUserURL + '\'' +
                ", starPostStarURL='" + starPostStarUrl + '\'' +
                ", starPostUserName='" + starPostUserName + '\'' +
                ", starPostStarName='" + starPostStarName + '\'' +
                ", starPostSimiler=" + starPostSimiler +
                ", starPostFaceAge='" + starPostFaceAge + '\'' +
                ", starPostFaceScore=" + starPostFaceScore +
                ", labelList=" + labelList +
                ", subStarFaceRankContentList=" + subStarFaceRankContentList +
                ", subMixContentList=" + subMixContentList +
                ", subHotPoiContentList=" + subHotPoiContentList +
                ", aoiId='" + aoiId + '\'' +
                ", aoiName='" + aoiName + '\'' +
                ", city='" + city + '\'' +
                ", isFollow=" + follow +
                '}';
    }
}
