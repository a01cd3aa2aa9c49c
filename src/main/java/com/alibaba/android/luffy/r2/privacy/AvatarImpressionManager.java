/*
 * Keeps a process-wide snapshot of who evaluated the user, parsed from a JSON string. The snapshot
 * holds counts for scores, labels and comments, plus one combined list of evaluator avatars.
 * fetchImpression resets everything, then merges avatars from the score, label and comment lists
 * in that order, skipping blank avatars and those already collected from an earlier list. Label
 * avatars also carry a per-entry disclose flag. The getters read whatever the last fetch left
 * behind.
 */
package com.alibaba.android.luffy.r2.privacy;

import android.text.TextUtils;

import com.alibaba.android.luffy.biz.account.model.AvatarStatusBean;
import com.alibaba.android.luffy.biz.account.model.UserEvaluationBean;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;

import java.util.ArrayList;
import java.util.List;

public class AvatarImpressionManager {

    /**
     * These type codes choose how buildAvatarList treats a source list; score and comment share
     * the path that treats every avatar as disclosed.
     */
    private static final int TYPE_LABEL = 1;
    private static final int TYPE_COMMENT = 2;
    private static final int TYPE_SCORE = 0;
    private static AvatarImpressionManager instance;
    private List<AvatarStatusBean> avatarList = new ArrayList<>();
    private int scoreCount = 0;
    private int labelCount = 0;
    private int commentCount = 0;
    private int impressionCount = 0;

    private void clearState() {
        if (avatarList != null) {
            avatarList.clear();
        }
        scoreCount = 0;
        commentCount = 0;
        labelCount = 0;
        impressionCount = 0;
    }

    /**
     * Returns null for a null or empty source, and otherwise a new list of beans for the avatars
     * to append. Duplicates are checked only against avatarList as it stood before this call, not
     * within srcList itself.
     */
    private List<AvatarStatusBean> buildAvatarList(List<String> srcList,
                                                   int type,
                                                   List<Boolean> discloseList) {
        if (srcList == null || srcList.size() == 0) {
            return null;
        }
        List<AvatarStatusBean> list = new ArrayList<>();
        if (type == TYPE_SCORE || type == TYPE_COMMENT) {
            for (String string : srcList) {
                addAvatarIfAbsent(list, string);
            }
        } else {
            for (int i = 0; i < srcList.size(); i++) {
                boolean isDisclosed = true;
                String avatar = srcList.get(i);
                // A missing disclose entry defaults to disclosed; only an explicit false at the
                // same index hides the avatar. For example, three avatars with flags [true, false]
                // come out disclosed, hidden, disclosed.
                if (i < discloseList.size() && !discloseList.get(i)) {
                    isDisclosed = false;
                }
                if (TextUtils.isEmpty(avatar)) {
                    continue;
                }
                // With nothing collected yet, every non-blank label avatar is taken with its flag
                // as is.
                if (avatarList == null || avatarList.size() == 0) {
                    AvatarStatusBean bean = new AvatarStatusBean();
                    bean.setAvatar(avatar);
                    bean.setDisclose(isDisclosed);
                    list.add(bean);
                } else {
                    boolean existAvatar = false;
                    for (AvatarStatusBean avatarBean : avatarList) {
                        // An undisclosed label avatar that matches an earlier entry removes that
                        // entry and is then added again as undisclosed, so hiding wins. Breaking
                        // right after the removal stops the for-each from running on over the
                        // changed list.
                        if (avatar.equals(avatarBean.getAvatar()) && !isDisclosed) {
                            // an existing entry is replaced by an undisclosed one
                            avatarList.remove(avatarBean);
                            break;
                        }
                        // A disclosed label avatar that is already present is skipped, keeping the
                        // earlier entry.
                        if (avatar.equals(avatarBean.getAvatar()) && isDisclosed) {
                            existAvatar = true;
                            break;
                        }
                    }
                    if (!existAvatar) {
                        AvatarStatusBean bean = new AvatarStatusBean();
                        bean.setAvatar(srcList.get(i));
                        bean.setDisclose(isDisclosed);
                        list.add(bean);
                    }
                }
            }

        }
        return list;
    }

    /**
     * Appends the avatar to list as disclosed unless it is blank or already in avatarList.
     */
    private void addAvatarIfAbsent(List<AvatarStatusBean> list, String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return;
        }
        if (avatarList == null || avatarList.size() == 0) {
            AvatarStatusBean bean = new AvatarStatusBean();
            bean.setAvatar(avatar);
            bean.setDisclose(true);
            list.add(bean);
        } else {
            boolean isExist = false;
            for (AvatarStatusBean avatarBean : avatarList) {
                if (avatar.equals(avatarBean.getAvatar())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                AvatarStatusBean bean = new AvatarStatusBean();
                bean.setAvatar(avatar);
                bean.setDisclose(true);
                list.add(bean);
            }

        }
    }

    public static synchronized AvatarImpressionManager getInstance() {
        if (null == instance) {
            instance = new AvatarImpressionManager();
        }
        return instance;
    }

    /**
     * clearState runs first, so a blank or unparseable string leaves an empty snapshot rather than
     * the previous user's data.
     */
    public void fetchImpression(String userEvaluationBeanStr) {
        clearState();
        if (TextUtils.isEmpty(userEvaluationBeanStr)) {
            return;
        }
        UserEvaluationBean userEvaluationBean = JsonParseUtil.parserJsonObject(
                UserEvaluationBean.class, userEvaluationBeanStr);
        if (userEvaluationBean == null) {
            return;
        }
        // A kind contributes only when it has at least one avatar and a positive count; otherwise
        // its count stays 0.
        if (userEvaluationBean.getScoreAvatarList() != null
                && userEvaluationBean.getScoreAvatarList().size() > 0
                && userEvaluationBean.getScoreCount() > 0) {
            scoreCount = userEvaluationBean.getScoreCount();
            avatarList.addAll(buildAvatarList(userEvaluationBean.getScoreAvatarList(),
                    TYPE_SCORE, null));
        }
        if (userEvaluationBean.getLabelAvatarList() != null
                && userEvaluationBean.getLabelAvatarList().size() > 0
                && userEvaluationBean.getLabelCount() > 0) {
            labelCount = userEvaluationBean.getLabelCount();
            avatarList.addAll(buildAvatarList(userEvaluationBean.getLabelAvatarList(),
                    TYPE_LABEL, userEvaluationBean.getLabelDiscloseList()));
        }
        if (userEvaluationBean.getCommentAvatarList() != null
                && userEvaluationBean.getCommentAvatarList().size() > 0
                && userEvaluationBean.getCommentCount() > 0) {
            commentCount = userEvaluationBean.getCommentCount();
            avatarList.addAll(buildAvatarList(userEvaluationBean.getCommentAvatarList(),
                    TYPE_COMMENT, null));
        }
        // impressionCount sums the bean's score and label counts even when the checks above
        // skipped them, and it leaves comments out. For example, 4 scores, 3 labels and 5 comments
        // give 7.
        impressionCount = userEvaluationBean.getScoreCount() + userEvaluationBean.getLabelCount();
    }

    public List<AvatarStatusBean> getAvatarList() {
        return avatarList;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public int getScoreCount() {
        return scoreCount;
    }
}
