package com.alibaba.android.luffy.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceRectBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.VideoContent;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.PhotoWallMediaBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WallPhotoBean;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class MediaData implements Serializable {

    /**
     * Prefix that turns a local path into a URL; shouldShowPreview treats URLs starting with it as
     * local.
     */
    public static final String SCHEME_FILE = "file://";
    /**
     * One-letter media type codes kept in type; the local factories set TYPE_PIC or TYPE_VIDEO,
     * while the wall-bean factories copy the bean's picType.
     */
    public static final String TYPE_ANI = "j";
    public static final String TYPE_PIC = "p";
    public static final String TYPE_VIDEO = "v";
    public static final String TYPE_GRA = "g";
    public static final String TYPE_AVA = "a";
    public static final String TYPE_STAR_FACE = "t";

    /**
     * Placeholder used for both uId and userPicId on items created from local content.
     */
    public static String LOCAL_ID = "local_id";

    private String  uId;
    private String  userPicId;
    private String  type;
    private String  mediaUrl;
    private int     width;
    private int     height;
    private String  coverUrl;
    private long    duration;
    private String  previewUrl;
    private long    fileSize;
    private int     faceCount;
    private List<MNFaceRectBean> faceRects;

    /**
     * transient keeps it out of Java serialization and serialize = false out of fastjson. Without
     * transient, writing this object would fail, since neither View nor Bitmap is Serializable.
     */
    @JSONField(serialize = false)
    transient private View                itemDecoration;
    @JSONField(serialize = false)
    transient private Bitmap              bitmap;
    @JSONField(serialize = false)
    transient private View                itemSimilar;
    /**
     * Upload flag and video trim bounds; set by callers and left at defaults by every factory
     * here.
     */
    private           boolean             uploading;
    private           int                 videoCutStart;
    private           int                 videoCutEnd;

    /**
     * Written only through setOriginMediaUrl and read only through its getter.
     */
    private String originMediaUrl;
    //视频是否编辑过
    private boolean hasEditVideo;

    public MediaData() {

    }

    /**
     * Returns null for a null bean; otherwise copies the bean's fields, leaving faceRects null and
     * all UI state at defaults.
     */
    public static MediaData newInstance(PhotoWallMediaBean mediaBean) {
        if (mediaBean == null) return null;
        MediaData mediaData = new MediaData();
        mediaData.setType(mediaBean.getPicType());
        mediaData.setuId(mediaBean.getuId());
        mediaData.setUserPicId(mediaBean.getUserPicId());
        mediaData.setMediaUrl(mediaBean.getPicAddr());
        mediaData.setWidth(mediaBean.getWidth());
        mediaData.setHeight(mediaBean.getHeight());
        mediaData.setCoverUrl(mediaBean.getCoverAddr());
        mediaData.setDuration(mediaBean.getDuration());
        mediaData.setPreviewUrl(mediaBean.getPreviewAddr());
        mediaData.setFileSize(mediaBean.getFileSize());
        mediaData.setFaceCount(mediaBean.getFaceCount());

        return mediaData;
    }

    /**
     * Same as above for the older wall photo bean, which carries no duration, preview or face data.
     */
    public static MediaData newInstance(WallPhotoBean photoBean) {
        if (photoBean == null) return null;
        MediaData mediaData = new MediaData();
        mediaData.setType(photoBean.getPicType());
        mediaData.setuId(photoBean.getuId());
        mediaData.setUserPicId(photoBean.getUserPicId());
        mediaData.setMediaUrl(photoBean.getPicAddr());
        mediaData.setWidth(photoBean.getWidth());
        mediaData.setHeight(photoBean.getHeight());
        mediaData.setCoverUrl(photoBean.getCoverAddr());

        return mediaData;
    }

    public String getuId() {
        return uId;
    }

    public String getUserPicId() {
        return userPicId;
    }

    public View getItemDecoration() {
        return itemDecoration;
    }

    public void setItemDecoration(View itemDecoration) {
        this.itemDecoration = itemDecoration;
    }

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setUserPicId(String userPicId) {
        this.userPicId = userPicId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public List<MNFaceRectBean> getFaceRects() {
        return faceRects;
    }

    public void setFaceRects(List<MNFaceRectBean> faceRects) {
        this.faceRects = faceRects;
    }

    public View getItemSimilar() {
        return itemSimilar;
    }

    public void setItemSimilar(View itemSimilar) {
        this.itemSimilar = itemSimilar;
    }

    public static MediaData getPhotoBeanFrom(PictureContent content) {
        MediaData data = new MediaData();
        data.userPicId = data.uId = MediaData.LOCAL_ID;
        data.mediaUrl = SCHEME_FILE + content.getPictureURL();
        data.coverUrl = SCHEME_FILE + content.getPictureURL();
        data.type = TYPE_PIC;
        data.width = (int) content.getPictureWidth();
        data.height = (int) content.getPictureHeight();
        data.faceCount = content.getPictureFaceCount();
        return data;
    }

    public static MediaData getPhotoBeanFrom(VideoContent content) {
        MediaData data = new MediaData();
        data.userPicId = data.uId = MediaData.LOCAL_ID;
        data.mediaUrl = content.getVideoURL();
        data.coverUrl = SCHEME_FILE + content.getVideoCoverImgURL();
        data.type = TYPE_VIDEO;
        data.width = content.getVideoWidth();
        data.height = content.getVideoHeight();
        data.faceCount = content.getGifFaceCount();
        return data;
    }

    @Override
    public boolean equals(Object obj) {
        // Only mediaUrl is compared, and a null URL on the other object always gives false.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MediaData)) {
            return false;
        }
        String anotherUrl = ((MediaData) obj).mediaUrl;
        if (anotherUrl != null && anotherUrl.equals(mediaUrl)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals for non-null URLs; with a null URL the identity hash is used.
        return mediaUrl != null ? mediaUrl.hashCode() : super.hashCode();
    }

    public boolean needVideoCover() {
        return true;
    }

    public boolean shouldShowPreview() {
        if (mediaUrl == null) return false;
        return !mediaUrl.startsWith("file://") && !TextUtils.isEmpty(previewUrl) && !FrescoUtils.hasFileCache(mediaUrl);
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public int getVideoCutStart() {
        return videoCutStart;
    }

    public void setVideoCutStart(int videoCutStart) {
        this.videoCutStart = videoCutStart;
    }

    public int getVideoCutEnd() {
        return videoCutEnd;
    }

    public void setVideoCutEnd(int videoCutEnd) {
        this.videoCutEnd = videoCutEnd;
    }

    public String getOriginMediaUrl() {
        return originMediaUrl;
    }

    public void setOriginMediaUrl(String originMediaUrl) {
        this.originMediaUrl = originMediaUrl;
    }

    public boolean isHasEditVideo() {
        return hasEditVideo;
    }

    public void setHasEditVideo(boolean hasEditVideo) {
        this.hasEditVideo = hasEditVideo;
    }
}
