/*
 * Holds everything one publish needs as a mutable serializable bean: media list, post text and
 * mention data, location, mood and weather, forwarded items and pending contacts. The nested
 * builder writes through the bean's own setters onto a single instance, and build() hands back
 * that same instance. copy() rebuilds a new instance field by field, giving it fresh ArrayLists
 * for three of the lists while sharing every other reference. The content-detail methods turn one
 * MediaBean plus the request's mood, weather and image fields into a PostContentDetail; the
 * star-face and impression variants add face-link data on top of the picture variant.
 */
package com.alibaba.android.luffy.biz.send;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.chat.AoiShareMessageBean;
import com.alibaba.android.luffy.biz.chat.PoiShareMessageBean;
import com.alibaba.android.luffy.biz.chat.TopicShareMessageBean;
import com.alibaba.android.luffy.biz.effectcamera.bean.MediaBean;
import com.alibaba.android.luffy.biz.facelink.model.FaceLinkPublishBean;
import com.alibaba.android.luffy.biz.livefeed.LiveFeedShareBean;
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
import com.alibaba.android.rainbow_data_remote.model.lbs.PoiBean;
import com.alibaba.android.rainbow_infrastructure.im.bean.RBMessage;
import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.rainbow.commonui.view.AtSpanEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Serializable, so every non-transient field, including the nested beans and lists,
 * takes part in Java serialization, and any non-null object they refer to must itself be
 * serializable for writing to succeed.
 */
public class PublishRequest implements Serializable {

    private boolean userHasPost;
    private boolean aoiFirst;
    /**
     * Media to publish; copy() gives the copy its own ArrayList holding the same MediaBean
     * objects, so reordering one list leaves the other alone but edits to an item show in both.
     */
    private List<MediaBean> mediaList;
    /**
     * Post type and visibility are free strings; this class never checks their values and copy()
     * passes them on as they are.
     */
    private String postType;
    private boolean needRefreshLocation;
    /**
     * The selected POI and AOI beans sit beside flat id, name and image strings further down;
     * nothing here keeps the two in step, so each must be set on its own.
     */
    private PoiBean selectedPoi;
    private AoiBean selectedAoi;
    private String aoiCity;
    /**
     * Plain int codes stored and copied as given; this class defines no range for them and each
     * defaults to 0.
     */
    private int resourceType;
    private int sendType;
    private int gotoPage;
    /**
     * Exposed through getSendToDingTalk rather than an is accessor like the other flags.
     */
    private boolean sendToDingTalk;
    /**
     * Excluded twice over: transient keeps it out of Java serialization and the fastjson
     * annotation keeps it out of JSON output, so a request restored from either form has this list
     * null; copy() still carries it because copying happens in memory.
     */
    @JSONField(serialize = false)
    private transient List<RBMessage> forwardChattingMessages;
    /**
     * Forwarded items; copy() passes these references through unchanged, so a copy and its
     * original point at the same bean objects.
     */
    private FeedPostBean forwardPostBean;
    private UserHomePageBean forwardUserInfo;
    private AoiShareMessageBean forwardAoiBean;
    private PoiShareMessageBean forwardPoiBean;
    private TopicShareMessageBean forwardTopicBean;
    private LiveFeedShareBean liveShareMessageBean;
    /**
     * Source of the extra fields added by getStarFaceContentDetail and
     * getUserImpressionContentDetail; when null, both return only the picture detail.
     */
    private FaceLinkPublishBean faceLinkPublishBean;

    /**
     * Like mediaList, copied into a new ArrayList by copy(), with the contact objects themselves
     * shared.
     */
    private List<SendContactBean> pendingSendContacts;

    private String postVisibility;
    /**
     * Mention data lives in three places, the atUsers string, the isAtUser flag and the atItems
     * span list; nothing here derives one from another, so callers keep them consistent.
     */
    private String atUsers;
    private String content;
    private String defaultText;
    private boolean isAtUser;
    /**
     * Unlike mediaList, forwardChattingMessages and pendingSendContacts, this list is handed to a
     * copy by reference, so both requests see the same list object.
     */
    private List<AtSpanEditText.SpanItem> atItems;
    private String bannerNumber;
    private int cutOffTime;
    /**
     * Mood content, mood icon and weather are written into every PostContentDetail by
     * createCommonDetail, even when null.
     */
    private String postMoodContent;
    private String postMoodIcon;
    private String weather;
    /**
     * Stored with no range check; an unset coordinate reads as 0.0, which cannot be told apart
     * from a real zero.
     */
    private double longitude;
    private double latitude;
    private String aoiId;
    private String aoiName;
    /**
     * Copied into content details only when non-empty; a null or empty value leaves the
     * PostContentDetail's own value untouched.
     */
    private String aoiImage;
    private String typeImage;
    /**
     * Address parts stored as given; none of these is read by the content-detail methods below.
     */
    private String country;
    private String province;
    private String district;
    private String state;
    private String township;
    private String poiId;
    private String poiName;
    /**
     * Boolean fields with an is prefix; their setters are setLive and setFollowAoi, and the
     * builder reaches them through setIsLive and setFollowAoi.
     */
    private boolean isLive;
    private boolean isFollowAoi;
    /**
     * Copied by reference in copy(), like the other nested beans.
     */
    private FeedStoryDetailModel storyModel;
    /**
     * Topic name and id are stored independently of forwardTopicBean; setting one does not fill
     * the other.
     */
    private String topicName;
    private String topicId;

    /**
     * Fluent wrapper that forwards each call to the matching PublishRequest setter and returns
     * itself; it validates nothing and keeps no state beyond the target request.
     */
    public static final class PublishRequestBuilder {
        /**
         * The instance every setter writes to; package-private, so code in this package can also
         * reach it directly.
         */
        PublishRequest request;

        /**
         * Starts from a fresh request whose fields hold Java defaults: null references, false
         * flags and zero numbers.
         */
        public PublishRequestBuilder() {
            request = new PublishRequest();
        }

        /**
         * Wraps the given request rather than copying it, so each setter call changes the caller's
         * object in place; to edit a separate instance, wrap the result of copy().
         */
        public PublishRequestBuilder(PublishRequest publishRequest) {
            request = publishRequest;
        }

        /**
         * Returns the same instance on every call, so a setter called after build() still changes
         * the request already returned.
         */
        public PublishRequest build() {
            return request;
        }

        public PublishRequestBuilder setUserHasPost(boolean userHasPost) {
            request.setUserHasPost(userHasPost);
            return this;
        }

        public PublishRequestBuilder setAoiFirst(boolean aoiFirst) {
            request.setAoiFirst(aoiFirst);
            return this;
        }

        /**
         * Stores the caller's list reference itself; later changes to that list show up in the
         * request.
         */
        public PublishRequestBuilder setMediaList(List<MediaBean> mediaList) {
            request.setMediaList(mediaList);
            return this;
        }


        public PublishRequestBuilder setNeedRefreshLocation(boolean needRefreshLocation) {
            request.setNeedRefreshLocation(needRefreshLocation);
            return this;
        }

        public PublishRequestBuilder setSelectedPoi(PoiBean selectedPoi) {
            request.setSelectedPoi(selectedPoi);
            return this;
        }

        public PublishRequestBuilder setSelectedAoi(AoiBean selectedAoi) {
            request.setSelectedAoi(selectedAoi);
            return this;
        }

        public PublishRequestBuilder setAoiCity(String aoiCity) {
            request.setAoiCity(aoiCity);
            return this;
        }

        public PublishRequestBuilder setResourceType(int resourceType) {
            request.setResourceType(resourceType);
            return this;
        }

        public PublishRequestBuilder setSendType(int sendType) {
            request.setSendType(sendType);
            return this;
        }

        public PublishRequestBuilder setGotoPage(int gotoPage) {
            request.setGotoPage(gotoPage);
            return this;
        }

        public PublishRequestBuilder setPostType(String postType) {
            request.setPostType(postType);
            return this;
        }

        public PublishRequestBuilder setPostVisibility(String postVisibility) {
            request.setPostVisibility(postVisibility);
            return this;
        }

        public PublishRequestBuilder setAtUsers(String atUsers) {
            request.setAtUsers(atUsers);
            return this;
        }

        public PublishRequestBuilder setDefaultText(String defaultText) {
            request.setDefaultText(defaultText);
            return this;
        }

        /**
         * Maps to setAtUser, because the isAtUser field's setter drops the is prefix.
         */
        public PublishRequestBuilder setIsAtUser(boolean isAtUser) {
            request.setAtUser(isAtUser);
            return this;
        }

        /**
         * Stores the span list reference; copy() later passes it on unchanged.
         */
        public PublishRequestBuilder setAtItems(List<AtSpanEditText.SpanItem> spans) {
            request.setAtItems(spans);
            return this;
        }

        public PublishRequestBuilder setBannerNumber(String bannerNumber) {
            request.setBannerNumber(bannerNumber);
            return this;
        }

        public PublishRequestBuilder setContent(String content) {
            request.setContent(content);
            return this;
        }

        public PublishRequestBuilder setCutOffTime(int cutOffTime) {
            request.setCutOffTime(cutOffTime);
            return this;
        }

        public PublishRequestBuilder setPostMoodContent(String postMoodContent) {
            request.setPostMoodContent(postMoodContent);
            return this;
        }

        public PublishRequestBuilder setPostMoodIcon(String postMoodIcon) {
            request.setPostMoodIcon(postMoodIcon);
            return this;
        }

        public PublishRequestBuilder setWeather(String weather) {
            request.setWeather(weather);
            return this;
        }

        public PublishRequestBuilder setLongitude(double longitude) {
            request.setLongitude(longitude);
            return this;
        }

        public PublishRequestBuilder setLatitude(double latitude) {
            request.setLatitude(latitude);
            return this;
        }

        /**
         * Maps to setLive, which writes the isLive field.
         */
        public PublishRequestBuilder setIsLive(boolean isLive) {
            request.setLive(isLive);
            return this;
        }

        public PublishRequestBuilder setAoiId(String aoiId) {
            request.setAoiId(aoiId);
            return this;
        }

        public PublishRequestBuilder setAoiName(String aoiName) {
            request.setAoiName(aoiName);
            return this;
        }

        public PublishRequestBuilder setAoiImage(String aoiImage) {
            request.setAoiImage(aoiImage);
            return this;
        }

        public PublishRequestBuilder setTypeImage(String typeImage) {
            request.setTypeImage(typeImage);
            return this;
        }

        public PublishRequestBuilder setCountry(String country) {
            request.setCountry(country);
            return this;
        }

        public PublishRequestBuilder setProvince(String province) {
            request.setProvince(province);
            return this;
        }

        public PublishRequestBuilder setDistrict(String district) {
            request.setDistrict(district);
            return this;
        }

        public PublishRequestBuilder setTownship(String township) {
            request.setTownship(township);
            return this;
        }

        public PublishRequestBuilder setState(String state) {
            request.setState(state);
            return this;
        }

        public PublishRequestBuilder setPoiId(String poiId) {
            request.setPoiId(poiId);
            return this;
        }

        public PublishRequestBuilder setPoiName(String poiName) {
            request.setPoiName(poiName);
            return this;
        }

        /**
         * Each forward setter stores one reference; nothing stops several forward beans being set
         * on the same request.
         */
        public PublishRequestBuilder setForwardPostBean(FeedPostBean forwardPostBean) {
            request.setForwardPostBean(forwardPostBean);
            return this;
        }

        public PublishRequestBuilder setForwardUserInfo(UserHomePageBean forwardUserInfo) {
            request.setForwardUserInfo(forwardUserInfo);
            return this;
        }

        public PublishRequestBuilder setForwardAoiBean(AoiShareMessageBean forwardAoiBean) {
            request.setForwardAoiBean(forwardAoiBean);
            return this;
        }

        public PublishRequestBuilder setForwardPoiBean(PoiShareMessageBean forwardPoiBean) {
            request.setForwardPoiBean(forwardPoiBean);
            return this;
        }

        public PublishRequestBuilder setForwardTopicBean(TopicShareMessageBean forwardTopicBean) {
            request.setForwardTopicBean(forwardTopicBean);
            return this;
        }

        /**
         * Named for forwarding, but writes liveShareMessageBean through setLiveShareMessageBean.
         */
        public PublishRequestBuilder setForwardLiveBean(LiveFeedShareBean forwardLiveBean) {
            request.setLiveShareMessageBean(forwardLiveBean);
            return this;
        }

        public PublishRequestBuilder setFaceLinkPublishBean(FaceLinkPublishBean bean) {
            request.setFaceLinkPublishBean(bean);
            return this;
        }

        /**
         * Writes the isFollowAoi field through setFollowAoi.
         */
        public PublishRequestBuilder setFollowAoi(boolean followAoi) {
            request.setFollowAoi(followAoi);
            return this;
        }

        /**
         * Keeps the reference; this is the transient list, so it exists only in memory and is lost
         * when the request is serialized.
         */
        public PublishRequestBuilder setForwardChattingMessages(List<RBMessage> messageList) {
            request.setForwardChattingMessages(messageList);
            return this;
        }

        /**
         * Stores the reference; copy() is what gives a request its own contact list.
         */
        public PublishRequestBuilder setPendingSendContacts(List<SendContactBean> contacts) {
            request.setPendingSendContacts(contacts);
            return this;
        }

        public PublishRequestBuilder setSendToDingTalk(boolean sendToDingTalk) {
            request.setSendToDingTalk(sendToDingTalk);
            return this;
        }

        public PublishRequestBuilder setStoryModel(FeedStoryDetailModel storyModel) {
            request.setStoryModel(storyModel);
            return this;
        }

        public PublishRequestBuilder setTopicName(String topicName) {
            request.setTopicName(topicName);
            return this;
        }

        public PublishRequestBuilder setTopicId(String topicId) {
            request.setTopicId(topicId);
            return this;
        }
    }

    /**
     * Builds a new request field by field through a fresh builder: the three lists get new
     * ArrayList wrappers, and every other field, atItems and all nested beans included, is
     * assigned as is. A field added to this class must also be added here, or copies will hold its
     * default instead.
     */
    public PublishRequest copy() {
        PublishRequestBuilder builder = new PublishRequestBuilder();

        // A null list stays null in the copy because the fresh builder's request already holds
        // null; a two-item mediaList yields a new two-item list with the same two MediaBean
        // objects.
        if (mediaList != null) {
            builder.setMediaList(new ArrayList<>(mediaList));
        }

        // Copied even though the field is transient, since this is an in-memory copy; a request
        // restored from serialized form reaches here with this list null.
        if (forwardChattingMessages != null) {
            builder.setForwardChattingMessages(new ArrayList<>(forwardChattingMessages));
        }

        if (pendingSendContacts != null) {
            builder.setPendingSendContacts(new ArrayList<>(pendingSendContacts));
        }

        // Each remaining field is passed straight through; order has no effect because each setter
        // writes a separate field.
        builder
                .setDefaultText(defaultText)
                .setAtItems(atItems)
                .setIsAtUser(isAtUser)
                .setGotoPage(gotoPage)
                .setAoiCity(aoiCity)
                .setNeedRefreshLocation(needRefreshLocation)
                .setSelectedAoi(selectedAoi)
                .setSelectedPoi(selectedPoi)
                .setResourceType(resourceType)
                .setSendType(sendType)
                .setForwardLiveBean(liveShareMessageBean)
                .setUserHasPost(userHasPost)
                .setPostType(postType)
                .setPostVisibility(postVisibility)
                .setLongitude(longitude)
                .setLatitude(latitude)
                .setAoiId(aoiId)
                .setAoiName(aoiName)
                .setAoiImage(aoiImage)
                .setTypeImage(typeImage)
                .setCountry(country)
                .setProvince(province)
                .setDistrict(district)
                .setTownship(township)
                .setState(state)
                .setPoiId(poiId)
                .setPoiName(poiName)
                .setAtUsers(atUsers)
                .setContent(content)
                .setCutOffTime(cutOffTime)
                .setPostMoodContent(postMoodContent)
                .setPostMoodIcon(postMoodIcon)
                .setWeather(weather)
                .setIsLive(isLive)
                .setAoiFirst(aoiFirst)
                .setForwardPostBean(forwardPostBean)
                .setForwardUserInfo(forwardUserInfo)
                .setForwardAoiBean(forwardAoiBean)
                .setForwardPoiBean(forwardPoiBean)
                .setForwardTopicBean(forwardTopicBean)
                .setFaceLinkPublishBean(faceLinkPublishBean)
                .setFollowAoi(isFollowAoi)
                .setSendToDingTalk(sendToDingTalk)
                .setBannerNumber(bannerNumber)
                .setTopicId(topicId)
                .setTopicName(topicName)
                .setStoryModel(storyModel);

        // The builder's own fresh request is the copy, linked to this one only through the shared
        // element and bean references.
        return builder.build();
    }

    public boolean isUserHasPost() {
        return userHasPost;
    }

    public void setUserHasPost(boolean userHasPost) {
        this.userHasPost = userHasPost;
    }

    public boolean isAoiFirst() {
        return aoiFirst;
    }

    public void setAoiFirst(boolean aoiFirst) {
        this.aoiFirst = aoiFirst;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that modifies it changes this
     * request.
     */
    public List<MediaBean> getMediaList() {
        return mediaList;
    }

    public void setMediaList(List<MediaBean> mediaList) {
        this.mediaList = mediaList;
    }


    public boolean isNeedRefreshLocation() {
        return needRefreshLocation;
    }

    public void setNeedRefreshLocation(boolean needRefreshLocation) {
        this.needRefreshLocation = needRefreshLocation;
    }

    public PoiBean getSelectedPoi() {
        return selectedPoi;
    }

    public void setSelectedPoi(PoiBean selectedPoi) {
        this.selectedPoi = selectedPoi;
    }

    public AoiBean getSelectedAoi() {
        return selectedAoi;
    }

    public void setSelectedAoi(AoiBean selectedAoi) {
        this.selectedAoi = selectedAoi;
    }

    public String getAoiCity() {
        return aoiCity;
    }

    public void setAoiCity(String aoiCity) {
        this.aoiCity = aoiCity;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public int getGotoPage() {
        return gotoPage;
    }

    public void setGotoPage(int gotoPage) {
        this.gotoPage = gotoPage;
    }


    public FeedPostBean getForwardPostBean() {
        return forwardPostBean;
    }

    public void setForwardPostBean(FeedPostBean forwardPostBean) {
        this.forwardPostBean = forwardPostBean;
    }

    public UserHomePageBean getForwardUserInfo() {
        return forwardUserInfo;
    }

    public void setForwardUserInfo(UserHomePageBean forwardUserInfo) {
        this.forwardUserInfo = forwardUserInfo;
    }

    public AoiShareMessageBean getForwardAoiBean() {
        return forwardAoiBean;
    }

    public void setForwardAoiBean(AoiShareMessageBean forwardAoiBean) {
        this.forwardAoiBean = forwardAoiBean;
    }

    public PoiShareMessageBean getForwardPoiBean() {
        return forwardPoiBean;
    }

    public void setForwardPoiBean(PoiShareMessageBean forwardPoiBean) {
        this.forwardPoiBean = forwardPoiBean;
    }

    public TopicShareMessageBean getForwardTopicBean() {
        return forwardTopicBean;
    }

    public void setForwardTopicBean(TopicShareMessageBean forwardTopicBean) {
        this.forwardTopicBean = forwardTopicBean;
    }

    public LiveFeedShareBean getLiveShareMessageBean() {
        return liveShareMessageBean;
    }

    public void setLiveShareMessageBean(LiveFeedShareBean liveShareMessageBean) {
        this.liveShareMessageBean = liveShareMessageBean;
    }

    /**
     * May be null after deserialization even when it was set before, because the field is
     * transient and skipped by fastjson.
     */
    public List<RBMessage> getForwardChattingMessages() {
        return forwardChattingMessages;
    }

    /**
     * Stores the reference; serializing this request will not carry it.
     */
    public void setForwardChattingMessages(List<RBMessage> forwardChattingMessages) {
        this.forwardChattingMessages = forwardChattingMessages;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public String getPostVisibility() {
        return postVisibility;
    }

    public void setPostVisibility(String postVisibility) {
        this.postVisibility = postVisibility;
    }

    public String getAtUsers() {
        return atUsers;
    }

    public void setAtUsers(String atUsers) {
        this.atUsers = atUsers;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDefaultText() {
        return defaultText;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    /**
     * Reads the isAtUser field; its matching setter is setAtUser.
     */
    public boolean isAtUser() {
        return isAtUser;
    }

    /**
     * Parameter name differs from the field, so the assignment needs no this prefix.
     */
    public void setAtUser(boolean atUser) {
        isAtUser = atUser;
    }

    /**
     * Returns the stored list, which copy() shares with every copy made from this request.
     */
    public List<AtSpanEditText.SpanItem> getAtItems() {
        return atItems;
    }

    public void setAtItems(List<AtSpanEditText.SpanItem> atItems) {
        this.atItems = atItems;
    }

    public String getBannerNumber() {
        return bannerNumber;
    }

    public void setBannerNumber(String bannerNumber) {
        this.bannerNumber = bannerNumber;
    }

    public int getCutOffTime() {
        return cutOffTime;
    }

    public void setCutOffTime(int cutOffTime) {
        this.cutOffTime = cutOffTime;
    }

    public String getPostMoodContent() {
        return postMoodContent;
    }

    public void setPostMoodContent(String postMoodContent) {
        this.postMoodContent = postMoodContent;
    }

    public String getPostMoodIcon() {
        return postMoodIcon;
    }

    public void setPostMoodIcon(String postMoodIcon) {
        this.postMoodIcon = postMoodIcon;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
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

    /**
     * Reads the isLive field; its matching setter is setLive.
     */
    public boolean isLive() {
        return isLive;
    }

    public void setLive(boolean live) {
        isLive = live;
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

    public String getAoiImage() {
        return aoiImage;
    }

    public void setAoiImage(String aoiImage) {
        this.aoiImage = aoiImage;
    }

    public String getTypeImage() {
        return typeImage;
    }

    public void setTypeImage(String typeImage) {
        this.typeImage = typeImage;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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

    /**
     * Reads the isFollowAoi field; its matching setter is setFollowAoi.
     */
    public boolean isFollowAoi() {
        return isFollowAoi;
    }

    public void setFollowAoi(boolean followAoi) {
        isFollowAoi = followAoi;
    }

    public FaceLinkPublishBean getFaceLinkPublishBean() {
        return faceLinkPublishBean;
    }

    public void setFaceLinkPublishBean(FaceLinkPublishBean faceLinkPublishBean) {
        this.faceLinkPublishBean = faceLinkPublishBean;
    }

    /**
     * Returns the live list; copy() is the way to get an independent list.
     */
    public List<SendContactBean> getPendingSendContacts() {
        return pendingSendContacts;
    }

    public void setPendingSendContacts(List<SendContactBean> pendingSendContacts) {
        this.pendingSendContacts = pendingSendContacts;
    }

    /**
     * Uses a get prefix on a boolean, unlike the is accessors on the other flags.
     */
    public boolean getSendToDingTalk() {
        return sendToDingTalk;
    }

    public void setSendToDingTalk(boolean sendToDingTalk) {
        this.sendToDingTalk = sendToDingTalk;
    }

    public FeedStoryDetailModel getStoryModel() {
        return storyModel;
    }

    public void setStoryModel(FeedStoryDetailModel storyModel) {
        this.storyModel = storyModel;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    /**
     * Package-private starting point for every content detail: creates a new PostContentDetail on
     * each call and fills the parts that do not depend on the media item. Mood icon, mood content
     * and weather are always set, null included.
     */
    PostContentDetail createCommonDetail() {
        PostContentDetail data = new PostContentDetail();
        data.setMoodIcon(postMoodIcon);
        data.setMoodContent(postMoodContent);
        data.setWeather(weather);

        // TextUtils.isEmpty is true for both null and "", so an aoiImage of "" leaves the detail's
        // aoi image at whatever PostContentDetail starts with; typeImage below follows the same
        // rule.
        if (!TextUtils.isEmpty(aoiImage)) {
            data.setAoiImage(aoiImage);
        }

        if (!TextUtils.isEmpty(typeImage)) {
            data.setTypeImage(typeImage);
        }
        return data;
    }

    /**
     * Picture variant: common fields plus the media URL, height, width and unregistered-face flag.
     * media is read without a null check, so it must not be null; this result is also the base for
     * the star-face and impression variants.
     */
    public PostContentDetail getPicContentDetail(MediaBean media) {
        PostContentDetail data = createCommonDetail();
        data.setPictureURL(media.getUrl());
        data.setPictureHeight(media.getHeight());
        data.setPictureWidth(media.getWidth());
        data.setHasUnregFace(media.isHasUnregFace());
        return data;
    }

    /**
     * GIF variant: the media URL becomes the GIF URL and the preview URL the GIF cover, size comes
     * from the media, the media duration goes into the video duration field, and the
     * unregistered-face flag is copied.
     */
    public PostContentDetail getGraphContentDetail(MediaBean media) {
        PostContentDetail data = createCommonDetail();
        data.setGifURL(media.getUrl());
        data.setGifCoverURL(media.getPreviewUrl());
        data.setGifWidth(media.getWidth());
        data.setGifHeight(media.getHeight());
        data.setVideoDuration(media.getDuration());
        data.setHasUnregFace(media.isHasUnregFace());
        return data;
    }

    /**
     * Video variant: URL, preview as cover, size and duration from the media; unlike the picture
     * and GIF variants it does not copy the unregistered-face flag.
     */
    public PostContentDetail getVideoContentDetail(MediaBean media) {
        PostContentDetail data = createCommonDetail();
        data.setVideoURL(media.getUrl());
        data.setVideoCoverURL(media.getPreviewUrl());
        data.setVideoHeight(media.getHeight());
        data.setVideoWidth(media.getWidth());
        data.setVideoDuration(media.getDuration());
        return data;
    }

    /**
     * Starts from the picture detail for the media; if face-link data is present, it adds the star
     * post picture and its size, the user and star pictures and names, similarity, age and score.
     */
    public PostContentDetail getStarFaceContentDetail(MediaBean media) {
        PostContentDetail data = getPicContentDetail(media);
        // Without face-link data the result is exactly what getPicContentDetail gives.
        if (faceLinkPublishBean == null) {
            return data;
        }
        data.setStarPostPicURL(faceLinkPublishBean.getStarPostPicUrl());
        data.setStarPostPicHeight(faceLinkPublishBean.getStarPostPicHeight());
        data.setStarPostPicWidth(faceLinkPublishBean.getStarPostPicWidth());
        data.setStarPostUserURL(faceLinkPublishBean.getStarPostUserPicUrl());
        data.setStarPostUserName(faceLinkPublishBean.getStarPostUserName());
        data.setStarPostStarURL(faceLinkPublishBean.getStarPostStarPicUrl());
        data.setStarPostStarName(faceLinkPublishBean.getStarPostStarName());
        data.setStarPostSimiler(faceLinkPublishBean.getStarPostSimilar());
        // The age passes through String.valueOf before storage, so a number such as 25 is stored
        // as the text "25".
        data.setStarPostFaceAge(String.valueOf(faceLinkPublishBean.getStarPostFaceAge()));
        data.setStarPostFaceScore(faceLinkPublishBean.getStarPostFaceScore());
        return data;
    }

    /**
     * Picture detail plus the impression refer id from the face-link data; the id is set only when
     * that data exists, otherwise the picture detail is returned as is.
     */
    public PostContentDetail getUserImpressionContentDetail(MediaBean media) {
        PostContentDetail data = getPicContentDetail(media);
        if (faceLinkPublishBean != null) {
            data.setImpReferId(faceLinkPublishBean.getImpressionReferId());
        }
        return data;
    }
}
