/*
 * Holds one community feed post as a plain serializable bean, filled by setters or by fastjson,
 * and turns its JSON detail text into a PostContentDetail on demand. otherContentType carries a
 * short code that isPic, isStarFace and isVideo match against the TYPE_* constants.
 * otherContentDetail carries raw JSON text. getPostDetail parses that text once through
 * transformPostDetail, which also builds the weather string with getWeatherString, and caches the
 * result in postDetail. equals and hashCode both key on otherContentDetail, so instances with
 * equal detail text hash alike.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.bean.WeatherInfo;
import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class PostModel implements Serializable {
    /**
     * Type codes are compared with equals against otherContentType, so a null type matches none of
     * them. Some letters are reused across groups: "f", "a" and "m" appear both as type codes and
     * as the CONTENT_VISIBLE_TYPE_* codes below, so a value's meaning depends on which field it
     * was read from.
     */
    public static final String TYPE_UNKNOWN = "unknown";
    public static final String TYPE_REFRESH_DIVIDER = "refresh_divider";//刷新分割栏
    public static final String TYPE_PICTURE = "p";
    public static final String TYPE_VIDEO = "v";
    public static final String TYPE_FACE_IMPRESSION = "f";
    public static final String TYPE_USER_IMPRESSION = "u";
    public static final String TYPE_POIS = "h";
    public static final String TYPE_HOT_AOI = "a";
    public static final String TYPE_FENCE_HISTORY = "c";
    public static final String TYPE_AOI_LIGHTABLE = "b";
    public static final String TYPE_AOI_FOLLOW = "o";
    public static final String TYPE_MIX_CONTENT = "m";
    public static final String TYPE_STAR_FACE = "t";
    public static final String TYPE_BOPS_TIPS = "n";
    public static final String TYPE_DIVIDER = "i";          // 分割栏
    public static final String TYPE_LIGHTABLE_ITEM = "lightable";//可点亮地点
    public static final String TYPE_CLAIMABLE_USERS = "claimable";//可认领的用户
    public static final String TYPE_STAR_WALL = "s";
    public static final String TYPE_STAR_WALL_RANKS = "starwall";
    public static final String TYPE_GLOBAL_AOI = "e";
    public static final String TYPE_GRAPH = "g";
    public static final String TYPE_FACE_LIGHT = "l";
    // 内容可见性
    public static final String CONTENT_VISIBLE_TYPE_FRIENDS = "f";
    public static final String CONTENT_VISIBLE_TYPE_AOI_ALL = "a";
    public static final String CONTENT_VISIBLE_TYPE_SELF = "m";

    public static final String POST_STATE_DELETED = "d";

    private long postId;
    private long senderId;
    private String senderName;
    private String senderAvatar;

    private String content;
    /**
     * Code matched against the TYPE_* constants; equals treats a null code on either side as not
     * equal.
     */
    private String otherContentType;
    /**
     * Raw JSON text that getPostDetail parses into the postDetail cache; it is also the key used
     * by hashCode and equals.
     */
    private String otherContentDetail;

    private double longitude;
    private double latitude;
    private String aoiId;
    private String aoiName;
    private String poiId;
    private String poiName;
    private String country;
    private String province;
    private String city;
    private String district;
    private String township;
    private String formattedAddress;
    private long gmtCreate;
    private long cutOffTime;
    private String isFirst;

    private String aoiIdExt;
    private String aoiNameExt;
    private long showtime;
    private long rank;
    /**
     * Lazy cache filled by getPostDetail. copy() does not carry it over, so a copy parses its own
     * instance from otherContentDetail on first access.
     */
    private PostContentDetail postDetail;
    private String visible;
    private boolean live;
    private long liveId;

    /**
     * Builds a display string from weather JSON: the weather text, then "·" only when weather text
     * came first, then the temperature followed by "℃". For example, weather "Sunny" with
     * temperature "25" gives "Sunny·25℃", and temperature "25" alone gives "25℃". Empty fields, a
     * null parse result or a parse exception all give "".
     */
    public static String getWeatherString(String weatherJson) {
        StringBuilder weatherString = new StringBuilder();
        // Exceptions are printed and swallowed, and the method returns whatever was appended
        // before the failure.
        try {
            WeatherInfo weatherInfo = JSON.parseObject(weatherJson, WeatherInfo.class);
            if (weatherInfo != null) {
                boolean isWeatherNotNull = false;
                if (!TextUtils.isEmpty(weatherInfo.getWeather())) {
                    weatherString.append(weatherInfo.getWeather());
                    isWeatherNotNull = true;
                }
                if (!TextUtils.isEmpty(weatherInfo.getTemperature())) {
                    if (isWeatherNotNull) {
                        weatherString.append("·");
                    }
                    weatherString.append(weatherInfo.getTemperature());
                    weatherString.append("℃");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return weatherString.toString();
    }

    /**
     * Parses the JSON into a PostContentDetail and fills its weather string from that object's own
     * weather field. Nothing is caught here: malformed JSON throws, and so does a null parse
     * result, because setWeatherString is then called on null. getPostDetail catches both cases.
     */
    public static PostContentDetail transformPostDetail(String json) {
        PostContentDetail postDetail = null;
        postDetail = JSON.parseObject(json, PostContentDetail.class);
        postDetail.setWeatherString(getWeatherString(postDetail.getWeather()));
        return postDetail;
    }

    /**
     * Returns a new instance with every field set from this one except postDetail, which stays
     * null so the copy derives it again from otherContentDetail. String fields are assigned by
     * reference, which is harmless because strings are immutable.
     */
    public PostModel copy() {
        PostModel postModel = new PostModel();

        postModel.setPostId(postId);
        postModel.setSenderId(senderId);
        postModel.setSenderName(senderName);
        postModel.setSenderAvatar(senderAvatar);

        postModel.setContent(content);
        postModel.setOtherContentType(otherContentType);
        postModel.setOtherContentDetail(otherContentDetail);

        postModel.setLongitude(longitude);
        postModel.setLatitude(latitude);
        postModel.setAoiId(aoiId);
        postModel.setAoiName(aoiName);
        postModel.setPoiId(poiId);
        postModel.setPoiName(poiName);
        postModel.setCountry(country);
        postModel.setProvince(province);
        postModel.setCity(city);
        postModel.setDistrict(district);
        postModel.setTownship(township);
        postModel.setFormattedAddress(formattedAddress);
        postModel.setGmtCreate(gmtCreate);
        postModel.setCutOffTime(cutOffTime);
        postModel.setIsFirst(isFirst);
        postModel.setAoiIdExt(aoiIdExt);
        postModel.setAoiNameExt(getAoiNameExt());
        postModel.setShowtime(showtime);
        postModel.setRank(rank);
        postModel.setVisible(visible);
        postModel.setLive(live);
        postModel.setLiveId(liveId);
        return postModel;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getSenderId() {
        return senderId;
    }

    public void setSenderId(long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderAvatar() {
        return senderAvatar;
    }

    public void setSenderAvatar(String senderAvatar) {
        this.senderAvatar = senderAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOtherContentType() {
        return otherContentType;
    }

    public void setOtherContentType(String otherContentType) {
        this.otherContentType = otherContentType;
    }

    public String getOtherContentDetail() {
        return otherContentDetail;
    }

    public void setOtherContentDetail(String otherContentDetail) {
        this.otherContentDetail = otherContentDetail;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getAoiId() {
        return aoiId;
    }

    public void setAoiId(String aoiId) {
        this.aoiId = aoiId;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getPoiId() {
        return poiId;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiName() {
        return poiName;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTownship() {
        return township;
    }

    public void setTownship(String township) {
        this.township = township;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getCutOffTime() {
        return cutOffTime;
    }

    public void setCutOffTime(long cutOffTime) {
        this.cutOffTime = cutOffTime;
    }

    public String getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(String isFirst) {
        this.isFirst = isFirst;
    }

    public String getAoiIdExt() {
        return aoiIdExt;
    }

    public void setAoiIdExt(String aoiIdExt) {
        this.aoiIdExt = aoiIdExt;
    }

    public String getAoiNameExt() {
        return aoiNameExt;
    }

    public void setAoiNameExt(String aoiNameExt) {
        this.aoiNameExt = aoiNameExt;
    }

    public long getShowtime() {
        return showtime;
    }

    public void setShowtime(long showtime) {
        this.showtime = showtime;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    /**
     * Parses otherContentDetail on the first call and caches the result. If the text is null or
     * empty, nothing is cached and null is returned, so a later call retries once the text is set.
     * If parsing throws, an empty PostContentDetail is cached, so later calls return it without
     * parsing again. Changing otherContentDetail after a successful parse does not refresh the
     * cache unless setPostDetail(null) is called first.
     */
    public PostContentDetail getPostDetail() {
        if (postDetail == null) {
            try {
                if (!TextUtils.isEmpty(getOtherContentDetail())) {
                    PostContentDetail postDetail = transformPostDetail(getOtherContentDetail());
                    setPostDetail(postDetail);
                }
            } catch (Exception e) {
                e.printStackTrace();
                postDetail = new PostContentDetail();
            }
        }
        return postDetail;
    }

    public void setPostDetail(PostContentDetail postDetail) {
        this.postDetail = postDetail;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public long getLiveId() {
        return liveId;
    }

    public void setLiveId(long liveId) {
        this.liveId = liveId;
    }

    /**
     * Hashes by the detail text when it is present and falls back to the identity hash otherwise,
     * so equal detail text always gives equal hashes, in line with the detail-based check in
     * equals.
     */
    @Override
    public int hashCode() {
        if (otherContentDetail != null) {
            return otherContentDetail.hashCode();
        } else {
            return super.hashCode();
        }
    }

    /**
     * Two distinct instances are equal only when both are exactly PostModel, both type codes are
     * non-null and equal, and the detail texts match. If this object's detail is null, the call on
     * it throws NullPointerException, which is caught and returns false. If the details differ,
     * control reaches Object.equals, which is false here because the same-reference case already
     * returned at the top. So two distinct posts with null detail never compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (PostModel.class != obj.getClass()) {
            return false;
        }
        PostModel other = (PostModel) obj;
        if (otherContentType != null && other.otherContentType != null) {
            if (!otherContentType.equals(other.getOtherContentType())) {
                return false;
            }
            try {
                boolean res = otherContentDetail.equals(other.getOtherContentDetail());
                if (res) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
        return super.equals(obj);
    }

    /**
     * A post counts as user-sent whenever senderId is non-zero; an unset long reads 0, which
     * counts as not sent by a user.
     */
    public boolean isUserPost() {
        if (this.senderId != 0) {
            return true;
        }
        return false;
    }

    /**
     * True for three codes: picture, face impression and user impression. Calling equals on the
     * constants makes a null type return false instead of throwing.
     */
    public boolean isPic() {
        final String type = this.getOtherContentType();
        return TYPE_PICTURE.equals(type) || TYPE_FACE_IMPRESSION.equals(type) || TYPE_USER_IMPRESSION.equals(type);
    }

    public boolean isStarFace() {
        final String type = this.getOtherContentType();
        return TYPE_STAR_FACE.equals(type);
    }

    /**
     * True for the video code and also for TYPE_GRAPH.
     */
    public boolean isVideo() {
        final String type = this.getOtherContentType();
        return TYPE_VIDEO.equals(type) || TYPE_GRAPH.equals(type);
    }
}
