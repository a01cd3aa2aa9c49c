/*
 * Wraps a post id with a raw content string and its type. It parses that string lazily into a
 * PostContentDetail via PostModel.transformPostDetail. getPostType and getPreviewUrl both read
 * through getPostDetail, so whichever runs first triggers the parse.
 */
package com.alibaba.android.rainbow_data_remote.model.bean;

import android.text.TextUtils;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;

import java.io.Serializable;
import java.util.List;

public class FeedAoiPostsBean implements Serializable {
    private String otherContentDetail;
    private String otherContentType;
    private String postId;
    private PostContentDetail postDetail;

    private void setPostDetail(PostContentDetail postDetail) {
        this.postDetail = postDetail;
    }

    public String getOtherContentDetail() {
        return otherContentDetail;
    }

    public String getOtherContentType() {
        return otherContentType;
    }

    public PostContentDetail getPostDetail() {
        // A non-null result is cached. While it stays null, each call tries again, so an empty
        // otherContentDetail yields null every time.
        if (postDetail == null) {
            try {
                if (!TextUtils.isEmpty(getOtherContentDetail()))
                    setPostDetail(PostModel.transformPostDetail(getOtherContentDetail()));
            } catch (Exception e) {
                // On a parse failure an empty detail is cached, so later calls do not parse again.
                e.printStackTrace();
                postDetail = new PostContentDetail();
            }
        }
        return postDetail;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostType() {
        PostContentDetail postDetail = getPostDetail();
        if(postDetail == null) return null;
        List<SubMixContent> subMixContentList = postDetail.getSubMixContentList();
        // A non-empty sub-mix list takes priority and gives "m", even when cover URLs are also
        // set.
        if(subMixContentList != null && !subMixContentList.isEmpty()) {
            return "m";
        }
        String url = postDetail.getVideoCoverURL();
        // A video cover is preferred over a GIF cover. Either one gives "v", and if neither is set
        // the result is "p".
        url = TextUtils.isEmpty(url) ? postDetail.getGifCoverURL() : url;
        if(!TextUtils.isEmpty(url)) {
            return "v";
        }
        return  "p";
    }

    public String getPreviewUrl() {
        PostContentDetail postDetail = getPostDetail();
        if(postDetail == null) return null;
        List<SubMixContent> subMixContentList = postDetail.getSubMixContentList();
        if(subMixContentList != null && !subMixContentList.isEmpty()) {
            // Only the first item counts: its url when its type is "p", otherwise its cover url.
            SubMixContent item = subMixContentList.get(0);
            if("p".equals(item.getType())) {
                return item.getUrl();
            }else{
                return item.getCoverUrl();
            }
        }
        String url = postDetail.getVideoCoverURL();
        url = TextUtils.isEmpty(url) ? postDetail.getGifCoverURL() : url;
        if(!TextUtils.isEmpty(url)) {
            return url;
        }
        url = postDetail.getStarPostPicURL();
        if(!TextUtils.isEmpty(url)) {
            return url;
        }
       // Fallback order is the first sub-mix item, then the video cover, the GIF cover and the
       // star post picture, then finally the picture URL, which may itself be empty.
       return postDetail.getPictureURL();
    }

    public void setOtherContentDetail(String otherContentDetail) {
        this.otherContentDetail = otherContentDetail;
    }

    public void setOtherContentType(String otherContentType) {
        this.otherContentType = otherContentType;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
