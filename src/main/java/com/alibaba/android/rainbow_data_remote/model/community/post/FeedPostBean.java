/*
 * Wraps one feed entry around a PostModel and adds the viewer's relation to it (scored, follow,
 * friend, marked, checked in), where it came from, tip text, live and story details, mood and
 * display state. getPostId, getSenderId and getType read through to the wrapped post and fall back
 * to 0 or "unknown" when it is null. isSameBean decides sameness through the post alone, and copy
 * builds a new bean that carries over only part of the state. The fields marked transient and
 * serialize=false hold view state that is not written out with the rest.
 */
package com.alibaba.android.rainbow_data_remote.model.community.post;

import com.alibaba.android.rainbow_data_remote.model.bean.FeedLivePostDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class FeedPostBean implements Serializable {
    private PostModel post;
    private CommentAndScoreModel commentAndScore;
    private boolean scored;
    private boolean follow;
    private boolean friend;
    private boolean justAdded; //是否刚发布的判断依据
    private boolean justFollow;
    /**
     * Possible tipType codes, kept as one-letter strings.
     */
    public static final String TIP_TYPE_SYSTEM = "s";
    public static final String TIP_TYPE_FENCE = "a";
    public static final String TIP_TYPE_INVITOR = "u";
    private String tipValue;
    private String tipType;
    private int postFrom;
    private String postFromText;
    /**
     * The POST_FROM_ codes are not contiguous (0, 1, 6, 8, 11, then 15 to 21), so code that tests
     * postFrom against them must match exact values rather than ranges.
     */
    public static final int POST_FROM_SELF = 0;
    public static final int POST_FROM_FRIEND = 1;
    public static final int POST_FROM_FOLLOW_AOI = 6;
    public static final int POST_FROM_FIRST_ENTER_AOI = 8;
    public static final int POST_FROM_NEW_REGISTER_FIRST_ENTER = 11;
    public static final int POST_FROM_CARE_FRIEND = 15;
    public static final int POST_FROM_INVITOR = 16;
    public static final int POST_FROM_CURRENT_AOI = 17;
    public static final int POST_FROM_REFER_AOI = 18;
    public static final int POST_FROM_GLOBAL_UP = 19;
    public static final int POST_FROM_CURRENT_CITY = 20;
    public static final int POST_FROM_MY_FOLLOW = 21;

    private FeedLivePostDetailModel livePostDetail;
    private FeedStoryDetailModel storyDetail;
    private String showTime;
    private List<String> labelList;
    private PostTopicBean topicModel;
    /**
     * live and care start false and story starts true; copy sets none of the three, so a copy
     * always has these defaults whatever the source holds.
     */
    private boolean live = false;
    private boolean care = false;
    private boolean story = true;

    private int markedUserCount;
    private boolean marked;
    private boolean checkedin;
    private String previousMood;
    private String mood;


    //聊天的标签
    private String[] sceneTags;

    /**
     * serialize=false keeps these four fields out of fastjson output and transient keeps them out
     * of Java serialization, so both writers drop the list position, preview URL and the two view
     * toggles.
     */
    @JSONField(serialize=false)
    private transient boolean showSimilarView;
    @JSONField(serialize=false)
    private transient boolean showQuickComment;
    @JSONField(serialize=false)
    private transient String  previewUrl;
    @JSONField(serialize=false)
    private transient  int subPosition;
    /**
     * Unlike the four fields above, followAoi is serialized, but copy does not carry it over.
     */
    private boolean followAoi = false;



    /**
     * Two beans match when they are the same reference, or when both are non-null and their posts
     * match: both posts null counts as a match, exactly one null does not, and otherwise
     * PostModel.equals decides. Every other field, including scored, follow and the tips, is
     * ignored, so a bean whose flags have changed still counts as the same.
     */
    public static boolean isSameBean(final FeedPostBean bean1, final FeedPostBean bean2) {
        if(bean1 == bean2){
            return true;
        }
        if(bean2 == null || bean1 == null){
            return false;
        }
        final PostModel post1 = bean1.getPost();
        final PostModel post2 = bean2.getPost();
        if (post2 == null && post1 != null) {
            return false;
        }
        if (post2 != null && post1 == null) {
            return false;
        }
        if (post2 == null && post1 == null) {
            return true;
        }
        return post2.equals(post1);
    }
    /**
     * Builds a new bean from post.copy() plus scored, follow, friend, justAdded, postFrom, marked,
     * checkedin, commentAndScore, topicModel and sceneTags. Because post.copy() is called
     * directly, post must be non-null. commentAndScore, topicModel and the sceneTags array are
     * handed over as references, so changing them through the copy changes the source too. Tips,
     * mood, live and story details, showTime, labels, justFollow, markedUserCount, followAoi and
     * the view fields are not set and keep their defaults.
     */
    public FeedPostBean  copy(){
        final FeedPostBean tmp = new FeedPostBean();
        tmp.setPost(post.copy());
        tmp.setCommentAndScore(commentAndScore);
        tmp.setScored(scored);
        tmp.setFollow(follow);
        tmp.setFriend(friend);
        tmp.setJustAdded(justAdded);
        tmp.setPostFrom(postFrom);
        tmp.setMarked(marked);
        tmp.setCheckedin(checkedin);
        tmp.setTopicModel(topicModel);
        tmp.setSceneTags(sceneTags);
        return  tmp;
    }

    public CommentAndScoreModel getCommentAndScore() {
        return commentAndScore;
    }
    public List<String> getLabelList() {
        return labelList;
    }
    public FeedLivePostDetailModel getLivePostDetail() {
        return livePostDetail;
    }
    public int getMarkedUserCount() {
        return markedUserCount;
    }
    public String getMood() {
        return mood;
    }
    public PostModel getPost() {
        return post;
    }
    public int getPostFrom() {
        return postFrom;
    }
    public String getPostFromText() {
        return postFromText;
    }
    /**
     * Reads the id from the wrapped post, or returns 0 when post is null; getSenderId below does
     * the same.
     */
    public long getPostId() {
        return post == null ? 0 : post.getPostId();
    }
    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getPreviousMood() {
        return previousMood;
    }
    /**
     * Returns the array itself, not a copy, so a caller that changes it changes this bean and any
     * copy that shares the array.
     */
    public String[] getSceneTags() {
        return sceneTags;
    }
    public long getSenderId() {
        return post == null ? 0 : post.getSenderId();
    }
    public boolean getShowQuickComment() {
        return showQuickComment;
    }
    public String getShowTime() {
        return showTime;
    }
    public FeedStoryDetailModel getStoryDetail() {
        return storyDetail;
    }
    public int getSubPosition() {
        return subPosition;
    }
    public String getTipType() {
        return tipType;
    }
    public String getTipValue() {
        return tipValue;
    }
    public PostTopicBean getTopicModel() {
        return topicModel;
    }
    /**
     * Falls back to the string unknown when post is null; otherwise it returns whatever content
     * type the post reports.
     */
    public String getType(){
        return post != null ? post.getOtherContentType() : "unknown";
    }

    public boolean isCare() {
        return care;
    }

    public boolean isCheckedin() {
        return checkedin;
    }

    public boolean isFollow() {
        return follow;
    }

    public boolean isFollowAoi() {
        return followAoi;
    }
    public boolean isFriend() {
        return friend;
    }
    public boolean isJustAdded() {
        return justAdded;
    }

    public boolean isJustFollow() {
        return justFollow;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isMarked() {
        return marked;
    }
    public boolean isScored() {
        return scored;
    }

    public boolean isShowSimilarView() {
        return showSimilarView;
    }

    public boolean isStory() {
        return story;
    }

    public void setCare(final boolean care) {
        this.care = care;
    }

    public void setCheckedin(final boolean checkedin) {
        this.checkedin = checkedin;
    }

    public void setCommentAndScore(final CommentAndScoreModel commentAndScore) {
        this.commentAndScore = commentAndScore;
    }

    public void setFollow(final boolean follow) {
        this.follow = follow;
    }

    public void setFollowAoi(final boolean followAoi) {
        this.followAoi = followAoi;
    }

    public void setFriend(final boolean friend) {
        this.friend = friend;
    }

    public void setJustAdded(final boolean justAdded) {
        this.justAdded = justAdded;
    }

    public void setJustFollow(final boolean justFollow) {
        this.justFollow = justFollow;
    }

    public void setLabelList(final List<String> labelList) {
        this.labelList = labelList;
    }

    public void setLive(final boolean live) {
        this.live = live;
    }

    public void setLivePostDetail(final FeedLivePostDetailModel livePostDetail) {
        this.livePostDetail = livePostDetail;
    }

    public void setMarked(final boolean marked) {
        this.marked = marked;
    }

    public void setMarkedUserCount(final int markedUserCount) {
        this.markedUserCount = markedUserCount;
    }

    public void setMood(final String mood) {
        this.mood = mood;
    }

    public void setPost(final PostModel post) {
        this.post = post;
    }
    public void setPostFrom(final int postFrom) {
        this.postFrom = postFrom;
    }
    public void setPostFromText(final String postFromText) {
        this.postFromText = postFromText;
    }
    public void setPreviewUrl(final String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setPreviousMood(final String previousMood) {
        this.previousMood = previousMood;
    }

    public void setSceneTags(final String[] sceneTags) {
        this.sceneTags = sceneTags;
    }

    public void setScored(final boolean scored) {
        this.scored = scored;
    }

    public void setShowQuickComment(final boolean showQuickComment) {
        this.showQuickComment = showQuickComment;
    }

    public void setShowSimilarView(final boolean showSimilarView) {
        this.showSimilarView = showSimilarView;
    }

    public void setShowTime(final String showTime) {
        this.showTime = showTime;
    }
    public void setStory(final boolean story) {
        this.story = story;
    }

    public void setStoryDetail(final FeedStoryDetailModel model) {
        storyDetail = model;
    }




    public void setSubPosition(final int subPosition) {
        this.subPosition = subPosition;
    }


    public void setTipType(final String tipType) {
        this.tipType = tipType;
    }

    public void setTipValue(final String tipValue) {
        this.tipValue = tipValue;
    }

    public void setTopicModel(final PostTopicBean model) {
        topicModel = model;
    }
}
