/*
 * Provides static helpers behind a feed post's menus and reactions: mood icons and labels, copying
 * comment text, local score bookkeeping, deletion, visibility changes and reporting. The score
 * methods edit a FeedPostBean in place and store the mood it held before in previousMood, where
 * "0" means the user had no score. The rollback methods use that stored value to undo a local
 * change. Menu builders take the top activity from ActivityStack and chain dialogs, such as
 * options, then confirmation, then the SocialActions call. Successful server changes are posted on
 * the default EventBus so other screens can update their copies.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.widget.PictureFaceView;
import com.alibaba.android.luffy.biz.feedadapter.event.PostIdEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.PostBeanEvent;
import com.alibaba.android.luffy.biz.feedadapter.event.PostVisibilityEvent;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.UrlUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.ReportDialog;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedLivePostDetailModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.CommentAndScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import com.alibaba.rainbow.commonui.dialog.MultiChoiceDialog;
import com.alibaba.rainbow.commonui.dialog.MultiOptionsDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FeedPostHelper {
    /**
     * Receives the chosen visibility code ("m", "f" or "a") and its display label instead of the
     * helper sending the change to the server itself.
     */
    public interface PostVisibleListener{
        void onPostVisibleChange(String visible,String visibleText);
    }

    /**
     * Option ids for the visibility dialogs; applyPostVisibility maps 1, 2 and 3 to the codes "m",
     * "f" and "a".
     */
    private final static int VISIBLE_SELF = 1;
    private final static int VISIBLE_FRIEND = 2;
    private final static int VISIBLE_OTHER = 3;

    /**
     * Maps a mood code to its icon: "2" to "6" each have their own drawable, while "0", empty,
     * null and any other value such as "1" all get the plain score icon.
     */
    public static int getScoreDrawableByMood(String mood) {
        if (TextUtils.isEmpty(mood)) {
            mood = "0";
        }
        int res;
        switch (mood) {
            case "2":
                res = R.drawable.ico_mood_love;
                break;
            case "3":
                res = R.drawable.ico_mood_cool;
                break;
            case "4":
                res = R.drawable.ico_mood_facepalm;
                break;
            case "5":
                res = R.drawable.ico_mood_astonished;
                break;
            case "6":
                res = R.drawable.ico_mood_comfort;
                break;
            case "0":
                res = R.drawable.ico_mood_score;
                break;
            default:
                res = R.drawable.ico_mood_score;
                break;
        }
        return res;
    }

    /**
     * Same mapping as getScoreDrawableByMood but to a label string resource, so a mood's icon and
     * label stay paired; unknown or empty moods fall back to the like label.
     */
    public static int getScoreTextByMood(String mood) {
        if (TextUtils.isEmpty(mood)) {
            mood = "0";
        }
        int res;
        switch (mood) {
            case "2":
                res = R.string.score_type_love;
                break;
            case "3":
                res = R.string.score_type_cool;
                break;
            case "4":
                res = R.string.score_type_facepalm;
                break;
            case "5":
                res = R.string.score_type_astonished;
                break;
            case "6":
                res = R.string.score_type_comfort;
                break;
            case "0":
                res = R.string.score_type_like;
                break;
            default:
                res = R.string.score_type_like;
                break;
        }
        return res;
    }

    /**
     * Returns the position of the first item whose url equals the given one. It returns 0 when
     * nothing matches and on empty input, so a miss looks the same as a match at the first item.
     */
    public static int indexOf(String url, List<SubMixContent> mixContentList) {
        int index = 0;
        if (TextUtils.isEmpty(url) || mixContentList == null || mixContentList.isEmpty()) {
            return index;
        }
        for (int i = 0; i < mixContentList.size(); i++) {
            if (url.equals(mixContentList.get(i).getUrl())) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Copies comment text to the clipboard after removing a leading mention link and rewriting the
     * spans that UrlUtils.getUrl reports. A toast reports success, or failure when the content is
     * empty or nothing follows the mention.
     */
    public static void copyComment(Context context, String content, String atName) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(context.getApplicationContext(), R.string.copy_failed, Toast.LENGTH_SHORT);
        } else {
            // A comment that starts with the mention name followed by an anchor tag keeps only the
            // text after the first "</a>" (4 characters). For example, "Bob<a href=x>@Bob</a>hi"
            // becomes "hi".
            if (content.startsWith(atName + "<a href=")) {
                int position = content.indexOf("</a>");
                if (position + 4 < content.length()) {
                    content = content.substring(position + 4, content.length());
                } else {
                    ToastUtils.show(context.getApplicationContext(), R.string.copy_failed, Toast.LENGTH_SHORT);
                    return;
                }
            }
            Object[][] urls = UrlUtils.getUrl(content);
            StringBuilder stringBuilder = new StringBuilder();
            // A null result or one with fewer than 3 rows is treated as having no spans, and the
            // text is copied unchanged.
            if (urls == null || urls.length < 3) {
                stringBuilder.append(content);
            } else {
                // Row 0 holds the text to insert for each span. Row 2 gives each span's start and
                // row 3 its end. For content of length 20 with one span starting at 5 and ending
                // at 12, the output is content[0,5) + urls[0][0] + content[12,20).
                int num = urls[0].length;
                Object[] addresses = urls[0];
                if (num > 0) {
                    int start = (int) urls[2][0];
                    if (start != 0) {
                        stringBuilder.append(content.substring(0, start));
                    }
                }
                for (int i = 0; i < num; i++) {
                    stringBuilder.append(addresses[i]);
                        int end;
                        // Text kept after span i runs from that span's end up to the next span's
                        // start, or up to the end of the content for the last span.
                        if (i + 1 < num) {
                            end = (int) urls[2][i + 1];
                        } else {
                            end = content.length();
                        }
                    int start = (int) urls[3][i];
                    if (start != end) {
                        stringBuilder.append(content.substring(start, end));
                    }
                }
            }
            SystemUtils.copyStringToClipBoard(context, stringBuilder.toString());
            ToastUtils.show(context.getApplicationContext(), R.string.copy_complete, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds a score entry for the signed-in user from UserManager's avatar, uid and name,
     * carrying the given mood.
     */
    public static PostScoreModel createMySelfPostScore(String mood) {
        PostScoreModel model = new PostScoreModel();
        model.setSenderAvatar(UserManager.getInstance().getUserAvatar());
        model.setSenderId(UserManager.getInstance().getLongUid());
        model.setSenderName(UserManager.getInstance().getUserName());
        model.setMood(mood);
        return model;
    }

    /**
     * Records the user's score locally: the new entry goes first in the list and the total rises
     * by one. It creates the score model and list if they are missing. Unlike nativePostScore, it
     * neither checks isScored first nor changes the live score count.
     */
    public static void addScoreTo(FeedPostBean postBean,String mood){
        if(postBean==null){
            return;
        }
        PostScoreModel model = createMySelfPostScore(mood);
        CommentAndScoreModel commentAndScore = postBean.getCommentAndScore();
        if(commentAndScore==null){
            commentAndScore = new CommentAndScoreModel();
            postBean.setCommentAndScore(commentAndScore);
        }
        if(commentAndScore.getScores()==null){
            commentAndScore.setScores(new ArrayList<>());
        }
        commentAndScore.getScores().add(0,model);
        postBean.setScored(true);
        // An empty current mood is stored as "0", the value rollbackNativePostScore reads as "had
        // no score before".
        postBean.setPreviousMood(TextUtils.isEmpty(postBean.getMood()) ? "0" : postBean.getMood());
        postBean.setMood(mood);
        commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() + 1);
    }

    /**
     * Removes the user's first matching score entry, clears the mood and keeps the old mood in
     * previousMood. The live detail count is left unchanged.
     */
    public static void cancelScoreFrom(FeedPostBean postBean){
        if(postBean==null){
            return;
        }
        CommentAndScoreModel commentAndScore = postBean.getCommentAndScore();
        if(commentAndScore==null){
            return;
        }
        List<PostScoreModel> scores = commentAndScore.getScores();
        if(scores==null){
            return;
        }
        int scoreIndex = -1;
        for(int i=0;i<scores.size();i++){
            if(scores.get(i).getSenderId()==UserManager.getInstance().getLongUid()){
                scoreIndex = i;
                break;
            }
        }
        // scoreIndex stays -1 when no entry belongs to the user, and then nothing is removed. The
        // total below still drops by one in that case.
        if(scoreIndex<scores.size()&&scoreIndex>=0) {
            scores.remove(scoreIndex);
        }
        postBean.setScored(false);
        postBean.setPreviousMood(postBean.getMood());
        postBean.setMood(null);
        commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() - 1);
    }


    /**
     * Applies a score from the UI before the server answers. If the post is already scored, only
     * the mood changes and the list and counts stay as they are. Otherwise the user's entry is
     * added, both totals rise by one and previousMood records "0" for an unscored post.
     */
    public static void nativePostScore(FeedPostBean postBean, String mood) {
        if (postBean != null && !TextUtils.isEmpty(mood)) {
            if (postBean.isScored()) {
                if (mood.equals(postBean.getMood())) {
                    return;//评论和切换表态一样，什么都不做
                }
                // Saving the old mood lets rollbackNativePostScore restore it if the request
                // fails.
                postBean.setPreviousMood(postBean.getMood());
                postBean.setMood(mood);
            } else {
                PostScoreModel model = createMySelfPostScore(mood);
                CommentAndScoreModel commentAndScore = postBean.getCommentAndScore();
                if (commentAndScore == null) {
                    commentAndScore = new CommentAndScoreModel();
                    postBean.setCommentAndScore(commentAndScore);
                }
                if (commentAndScore.getScores() == null) {
                    commentAndScore.setScores(new ArrayList<>());
                }
                commentAndScore.getScores().add(0, model);
                postBean.setScored(true);
                postBean.setPreviousMood(TextUtils.isEmpty(postBean.getMood()) ? "0" : postBean.getMood());
                postBean.setMood(mood);
                commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() + 1);
                // The live detail count is raised only on a new score, never on a mood switch, so
                // it counts scorers and not clicks.
                resetLiveScoreCount(postBean, true);
            }

        }
    }

    /**
     * Changes the score count of a live post's detail by exactly one. Non-live posts and posts
     * without detail are skipped, and the value is not bounded, so a decrement can go below zero.
     */
    public static void resetLiveScoreCount(FeedPostBean postBean, boolean increase) {
        if (postBean.isLive() && postBean.getLivePostDetail() != null) {
            FeedLivePostDetailModel livePostDetail = postBean.getLivePostDetail();
            if (increase) {
                livePostDetail.setScoreCount(livePostDetail.getScoreCount() + 1);
            } else {
                livePostDetail.setScoreCount(livePostDetail.getScoreCount() - 1);
            }
        }
    }

    /**
     * Local removal of the user's score before the server confirms. The flags and both totals
     * change first; the list entry is removed afterwards, and only if one matches the current uid.
     * previousMood keeps the removed mood for rollbackNativePostDeleteScore.
     */
    public static void nativePostDeleteScore(FeedPostBean postBean) {
        if(postBean==null){
            return;
        }
        CommentAndScoreModel commentAndScore = postBean.getCommentAndScore();
        if(commentAndScore==null){
            return;
        }
        List<PostScoreModel> scores = commentAndScore.getScores();
        if(scores==null){
            return;
        }
        postBean.setScored(false);
        postBean.setPreviousMood(postBean.getMood());
        postBean.setMood(null);
        commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() - 1);
        resetLiveScoreCount(postBean, false);
        for (int i = 0; i < scores.size(); i++) {
            if (scores.get(i).getSenderId() == UserManager.getInstance().getLongUid()) {
                scores.remove(i);
                break;
            }
        }
    }

    /**
     * Undoes nativePostScore. A previousMood of "0" means the post had no score, so the score is
     * removed along with its entry and both counts. Any other value means the mood was switched,
     * so that mood is put back and the counts stay the same.
     */
    public static void rollbackNativePostScore(FeedPostBean postBean) {
        if(postBean==null){
            return;
        }
        if ("0".equals(postBean.getPreviousMood())) {
            postBean.setScored(false);
            postBean.setMood(null);
        } else {
            postBean.setMood(postBean.getPreviousMood());
        }
        postBean.setPreviousMood(null);
        // Only the "0" branch clears isScored, so this block undoes the count increases made when
        // the score was first added.
        if (!postBean.isScored()) {
            resetLiveScoreCount(postBean, false);
            CommentAndScoreModel commentAndScore = postBean.getCommentAndScore();
            if (commentAndScore == null) {
                return;
            }
            commentAndScore.setScoreTotal(commentAndScore.getScoreTotal() - 1);
            if (commentAndScore.getScores() != null) {
                for (int i = 0; i < commentAndScore.getScores().size(); i++) {
                    if (commentAndScore.getScores().get(i).getSenderId() == UserManager.getInstance().getLongUid()) {
                        commentAndScore.getScores().remove(i);
                        break;
                    }
                }
            }

        }
    }

    /**
     * Undoes nativePostDeleteScore by scoring again with the mood it saved. isScored is false at
     * that point, so nativePostScore takes its adding branch and restores the entry and both
     * counts.
     */
    public static void rollbackNativePostDeleteScore(FeedPostBean postBean) {
        FeedPostHelper.nativePostScore(postBean, postBean.getPreviousMood());
    }

    /**
     * Deletes the post on the server. On success it shows a toast and posts both a PostIdEvent and
     * a PostBeanEvent so listeners keyed by id or by bean can drop it. When isFinish is set, it
     * also closes whatever activity is on top when the reply arrives. Failure is silent.
     */
    public static void deletePost(FeedPostBean postBean,boolean isFinish){
        if(postBean==null){
            return;
        }
        SocialActions.deletePost(postBean.getPostId(), (postId, isSucceed) -> {
            if (isSucceed) {
                ToastUtils.show(RBApplication.getInstance(), "已删除", Toast.LENGTH_SHORT);
                EventBus.getDefault().post(new PostIdEvent(postBean.getPostId()));
                EventBus.getDefault().post(new PostBeanEvent(postBean));
                if(isFinish){
                    ActivityStack.getInstance().getTopActivity().finish();
                }
            }
        });
    }

    /**
     * Asks for confirmation before deletePost runs; cancel only dismisses. isFullScreen switches
     * the dialog to full-screen mode before it is shown.
     */
    public static void createDeletePostDialog(Context context,FeedPostBean postBean,boolean isFinish,boolean isFullScreen){
        CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(context);
        BaseDialog dialog = builder.setMessage(R.string.sure_delete_post)
                .setPositiveButton(R.string.sure, v -> {
                    deletePost(postBean,isFinish);
                }).setNegativeButton(R.string.cancel, null)
                .build();
        if(isFullScreen){
            dialog.setFullScreenDialog();
        }
        dialog.show();
    }

    /**
     * Shows the three visibility options with the post's current code preselected and allows one
     * choice. The choice goes to applyPostVisibility with the listener, so the caller performs the
     * actual change. Posts without a post body show nothing.
     */
    public static void changePostVisibleDialog(Activity activity,FeedPostBean postBean,PostVisibleListener listener){
        if (postBean != null && postBean.getPost() != null) {
            String visible = postBean.getPost().getVisible();
            Resources resources = activity.getResources();
            MultiChoiceDialog.Builder builder = new MultiChoiceDialog.Builder(activity);
            builder.addOption(new MultiChoiceDialog.OptionItem(VISIBLE_SELF, resources.getString(R.string.post_visible_self), null), "m".equals(visible))
                    .addOption(new MultiChoiceDialog.OptionItem(VISIBLE_FRIEND, resources.getString(R.string.post_visible_friend), null), "f".equals(visible))
                    .addOption(new MultiChoiceDialog.OptionItem(VISIBLE_OTHER, resources.getString(R.string.post_visible_other), null), "a".equals(visible))
                    .setMaxSelectedNum(1)
                    .setPositiveListener(optionItems -> {
                        // With a limit of one selection, the first item is the chosen option; an
                        // empty selection does nothing.
                        if (optionItems != null && !optionItems.isEmpty()) {
                            applyPostVisibility(activity,postBean,optionItems.get(0).getId(),listener);
                        }
                    }).build()
                    .show();
        }
    }

    /**
     * Same dialog as changePostVisibleDialog, but passing a Runnable makes applyPostVisibility
     * call the server itself and run the callback only after success.
     */
    public static void createChangePostVisibleDialog(Activity activity,FeedPostBean postBean,Runnable callback){
        if (postBean != null && postBean.getPost() != null) {
            String visible = postBean.getPost().getVisible();
            Resources resources = activity.getResources();
            MultiChoiceDialog.Builder builder = new MultiChoiceDialog.Builder(activity);
            builder.addOption(new MultiChoiceDialog.OptionItem(VISIBLE_SELF, resources.getString(R.string.post_visible_self), null), "m".equals(visible))
                    .addOption(new MultiChoiceDialog.OptionItem(VISIBLE_FRIEND, resources.getString(R.string.post_visible_friend), null), "f".equals(visible))
                    .addOption(new MultiChoiceDialog.OptionItem(VISIBLE_OTHER, resources.getString(R.string.post_visible_other), null), "a".equals(visible))
                    .setMaxSelectedNum(1)
                    .setPositiveListener(optionItems -> {
                        if (optionItems != null && !optionItems.isEmpty()) {
                            applyPostVisibility(activity,postBean,optionItems.get(0).getId(),callback);
                        }
                    }).build()
                    .show();
        }
    }

    /**
     * Opens the report dialog with every reason code and the post's sender id, type "POST", post
     * id (passed twice) and text. A success toast shows only when the request succeeds and returns
     * code "200".
     */
    public static void confirmReport(Context context,FeedPostBean postBean){
        if(postBean==null||postBean.getPost()==null){
            return;
        }
        String strPostId = String.valueOf(postBean.getPostId());
        new ReportDialog.ReportDialogBuilder(context).addButtonContents(ReportDialog.REASON_CODES.keySet(), (isSuccess, code, errorMsg) -> {
            if (isSuccess && !TextUtils.isEmpty(code) && code.equals("200")) {
                ToastUtils.show(context.getApplicationContext(),
                        R.string.report_succeed, Toast.LENGTH_SHORT);
            }
        }).setReportContent(String.valueOf(postBean.getSenderId()), "POST",
                strPostId,
                strPostId, postBean.getPost().getContent())
                .build().show();
    }

    // callback is either a PostVisibleListener or a Runnable run after the change succeeded
    private static void applyPostVisibility(Context context, FeedPostBean postBean, int visibility, Object callback) {
        // Maps the option id to a visibility code and label; ids other than 1 and 2 map to "a".
        // Nothing happens when the code equals the post's current visibility.
        if(postBean==null||postBean.getPost()==null){
            return;
        }
        String postVisible;
        String visibleText;
        switch (visibility) {
            case VISIBLE_SELF:
                postVisible = "m";
                visibleText = context.getString(R.string.post_visible_self);
                break;
            case VISIBLE_FRIEND:
                postVisible = "f";
                visibleText = context.getString(R.string.post_visible_friend);
                break;
            case VISIBLE_OTHER:
            default:
                postVisible = "a";
                visibleText = context.getString(R.string.post_visible_other);
                break;
        }
        if (postVisible.equals(postBean.getPost().getVisible())) {
            return;
        }
        // A PostVisibleListener only receives the new code and label. The bean, server and
        // EventBus are not touched in that branch.
        if(callback instanceof PostVisibleListener){
            if(callback!=null) {
                ((PostVisibleListener) callback).onPostVisibleChange(postVisible, visibleText);
            }
        }else {
            String finalPostVisible = postVisible;
            String finalVisibleText = visibleText;
            // The bean is updated only after the server confirms. A PostVisibilityEvent tells
            // other holders of the same post id to update, and then the Runnable runs. On failure
            // the bean keeps its old value and a toast reports the error.
            SocialActions.changePostVisible(postBean.getPostId(), finalPostVisible, (postId, isSucceed, errorCode, message) -> {
                if (isSucceed) {
                    ToastUtils.show(RBApplication.getInstance(), context.getString(R.string.change_post_visible_succeed) + finalVisibleText, Toast.LENGTH_SHORT);
                    postBean.getPost().setVisible(finalPostVisible);
                    EventBus.getDefault().post(new PostVisibilityEvent(postId, finalPostVisible));
                    if(callback!=null) {
                        ((Runnable) callback).run();
                    }
                } else {
                    ToastUtils.show(RBApplication.getInstance(), R.string.change_post_visible_failed, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Opens the owner's menu on the top activity, or does nothing if there is none. It offers
     * change visibility, face detection only when a runnable is given, save, and delete.
     * Visibility goes through createChangePostVisibleDialog so that callback runs after a
     * successful change; delete opens the full-screen confirmation.
     */
    public static void handleMyPost(FeedPostBean postBean,boolean isFinish,int position,Runnable getFaceRunnable,Runnable callback, PictureFaceView pv){
        Activity activity = ActivityStack.getInstance().getTopActivity();
        if(activity==null){
            return;
        }
        MultiOptionsDialog.Builder builder = new MultiOptionsDialog.Builder(activity);
        builder.addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(),
                R.string.change_post_visible,v -> {
                    createChangePostVisibleDialog(activity,postBean,callback);
                }));
        if(getFaceRunnable!=null){
            builder.addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(),
                    R.string.detect_face_text, v -> {getFaceRunnable.run();}));
        }
        builder.addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(),
                        R.string.save, v -> {
                    // The top activity is looked up again when save is tapped, not taken from the
                    // activity captured when the menu opened.
                    ShareActionUtil.downLoadFeedContentSafely(ActivityStack.getInstance().getTopActivity(), postBean,position,pv,true);
                }))
                .addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(),
                        R.string.delete, v-> {
                    createDeletePostDialog(activity,postBean,isFinish,true);
                }))//删除
                .setNegativeButton(R.string.cancel, null)
                .build().show();
    }

    /**
     * Menu for posts by other users: face detection when a runnable is given, save to gallery, and
     * report. It uses the activity captured at the start for every action.
     */
    public static void handleOtherPost(FeedPostBean postBean,int position,Runnable getFaceRunnable, PictureFaceView pv){
        Activity activity = ActivityStack.getInstance().getTopActivity();
        MultiOptionsDialog.Builder builder = new MultiOptionsDialog.Builder(activity);
        if(getFaceRunnable!=null){
            builder.addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(),
                    R.string.detect_face_text, v -> {getFaceRunnable.run();}));
        }
        builder.addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(),
                        R.string.save_to_gallery, v -> {
                    ShareActionUtil.downLoadFeedContentSafely(activity, postBean,position,pv,true);
                }))
                .addOption(new MultiOptionsDialog.Option(RBApplication.getInstance(),
                        R.string.report, v -> {
                    confirmReport(activity,postBean);
                }))
                .setNegativeButton(R.string.cancel, null)
                .build().show();

    }

}
