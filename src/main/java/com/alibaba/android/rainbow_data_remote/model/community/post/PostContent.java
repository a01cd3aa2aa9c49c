/*
 * Groups the media parts of a post (pictures, mixed items, a star match, a video, face rankings
 * and POIs) in one serializable bean. equals compares only the video, the picture list and the
 * star part. Each is compared by its toString text through a null-aware helper that treats two
 * nulls as equal and a single null as unequal. hashCode mixes only the picture list and video
 * strings, a subset of what equals checks, so equal objects still hash alike. The mix, face-rank
 * and POI lists play no part in either method.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import java.io.Serializable;
import java.util.List;

public class PostContent implements Serializable {
    /**
     * A fixed id keeps Java serialization from rejecting stored or sent instances when the class
     * is rebuilt, as long as field changes stay compatible.
     */
    private static final long serialVersionUID = 5096433329856660368L;
    /**
     * 照片
     */
    private List<PictureContent> pictureContentLists;
    /**
     * 混合模型
     */
    private List<SubMixContent> mixContentList;
    /**
     * 明星
     */
    private StarContent starContent;
    /**
     * 视频
     */
    private VideoContent videoContent;
    /**
     * 集体颜值
     */
    private List<SubStarFaceRankContent> starFaceContentList;
    /*
    poi
     */
    private List<PoiContent> poiContentList;

    /**
     * The first three checks cover every null combination, so toString is only called when both
     * parts are non-null. The result then depends entirely on what StarContent.toString prints.
     */
    private boolean starContentEquals(StarContent content1, StarContent content2) {
        if (content1 == null && content2 != null) {
            return false;
        }
        if (content1 != null && content2 == null) {
            return false;
        }
        if (content1 == null && content2 == null) {
            return true;
        }

        return content1.toString().equals(content2.toString());
    }


    private boolean videoContentEquals(VideoContent content1, VideoContent content2) {
        if (content1 == null && content2 != null) {
            return false;
        }
        if (content1 != null && content2 == null) {
            return false;
        }
        if (content1 == null && content2 == null) {
            return true;
        }

        return content1.toString().equals(content2.toString());
    }

    /**
     * A list's toString joins its elements' toString in order. The same pictures in a different
     * order therefore compare unequal.
     */
    private boolean pictureContentListsEquals(List<PictureContent> list1, List<PictureContent> list2) {
        if (list1 == null && list2 != null) {
            return false;
        }
        if (list1 != null && list2 == null) {
            return false;
        }
        if (list1 == null && list2 == null) {
            return true;
        }

        return list1.toString().equals(list2.toString());
    }

    /**
     * The getClass check, unlike instanceof, means a subclass instance never equals a plain
     * PostContent. The parts are checked as video, then pictures, then star, and the first
     * mismatch returns false at once.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (PostContent.class != obj.getClass()) return false;

        boolean isEqual = true;
        if (videoContentEquals(this.videoContent, ((PostContent) obj).getVideoContent()) == false) {
            return false;
        }

        if (pictureContentListsEquals(this.pictureContentLists, ((PostContent) obj).getPictureContentLists()) == false) {
            return false;
        }

        if (starContentEquals(this.starContent, ((PostContent) obj).getStarContent()) == false) {
            return false;
        }

        return isEqual;
    }

    public List<SubMixContent> getMixContentList() {
        return mixContentList;
    }

    public List<PictureContent> getPictureContentLists() {
        return pictureContentLists;
    }

    public List<PoiContent> getPoiContentList() {
        return poiContentList;
    }

    public StarContent getStarContent() {
        return starContent;
    }

    public List<SubStarFaceRankContent> getStarFaceContentList() {
        return starFaceContentList;
    }

    public VideoContent getVideoContent() {
        return videoContent;
    }

    /**
     * A null part adds 0, and the sum of the two string hashes wraps on int overflow without
     * error. For example, with no video the result is just the picture list string's hash.
     */
    @Override
    public int hashCode() {
        return (pictureContentLists != null ? pictureContentLists.toString().hashCode() : 0) + (videoContent != null ? videoContent.toString().hashCode() : 0);
    }

    public void setMixContentList(List<SubMixContent> mixContentList) {
        this.mixContentList = mixContentList;
    }

    public void setPictureContentLists(List<PictureContent> pictureContentLists) {
        this.pictureContentLists = pictureContentLists;
    }

    public void setPoiContentList(List<PoiContent> poiContentList) {
        this.poiContentList = poiContentList;
    }

    public void setStarContent(StarContent starContent) {
        this.starContent = starContent;
    }

    public void setStarFaceContentList(List<SubStarFaceRankContent> starFaceContentList) {
        this.starFaceContentList = starFaceContentList;
    }

    public void setVideoContent(VideoContent videoContent) {
        this.videoContent = videoContent;
    }
}
