/*
 * Shows a post's score row, with up to three small sender avatars and a count text, and animates
 * the row when the current user adds or removes a score. setPostBean stores the post, and setScore
 * lays the row out from getLastThreeScore and getScoreCount. addScore and deleteScore change that
 * same post object in place and start a 300 ms animation of alpha, scale and left margin. The end
 * or cancel listener of each animation calls setScore again so the views match the new data.
 * mIsAnimRunning keeps add and delete animations from overlapping, and endAnim clears it and
 * notifies the ScoreAnimCallback. Tapping the row opens the score screen for the post's id.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * -----------------------+---
 * | [p1][p2][p3]like     |
 * | [默认背景]            |
 * -----------------------+---
 */

public class PostScoreViewUtils {

    /**
     * The bound post; addScore and deleteScore change its list, scored flag and count directly, so
     * the caller's object sees those changes too.
     */
    private PostBean mBean;

    private TextView mTVScoreText;
    /**
     * The three visible avatar slots, holding entries 0 to 2 of getLastThreeScore in order.
     */
    private SimpleDraweeView[] mSDVScoreAvatar;
    /**
     * Ids parallel to mSDVScoreAvatar; the length of this array is how many avatars setScore
     * shows.
     */
    private int[] SCORE_AVATAR_IDs = new int[]{R.id.vifl_avatar1, R.id.vifl_avatar2, R.id.vifl_avatar3};
    private View mViewScoreZone;
    /**
     * Leading avatar before the three slots; its left margin is animated to push the row right or
     * pull it left, and setScore resets that margin.
     */
    private SimpleDraweeView mSDVFirst;
    /**
     * setScore loads the fourth list entry into it, delete animations fade it in, and their
     * listeners set its alpha back to 0.
     */
    private SimpleDraweeView mSDVLast; // 头像用于动画的末尾状态占位

    /**
     * Pixel sizes read once from resources; calculateScoreTextMarginLeft and the margin animations
     * do slot arithmetic with them, where one slot is width plus margin.
     */
    private int mScoreAvatarWidth;
    private int mScoreAvatarMarginLeft;
    private int mScoreTextMargin;
    private int mScoreAvatarZeroMarginLeft;

    private boolean mIsAnimRunning = false;//动画是否正在运行,点赞与取消点赞时,动画不要交叉

    /**
     * May be null; endAnim checks it before calling.
     */
    private ScoreAnimCallback mCallback;



    /**
     * All child views are looked up once. setScore casts mSDVFirst's params to LinearLayout and
     * the text's params to FrameLayout, so the layout must use those parents.
     */
    public PostScoreViewUtils(View scoreView, ScoreAnimCallback callback) {
        mScoreAvatarWidth = scoreView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_score_avatar_width);
        mScoreAvatarMarginLeft = scoreView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_score_avatar_margin_left);
        mScoreTextMargin = scoreView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_score_text_margin_left);
        mScoreAvatarZeroMarginLeft = scoreView.getContext().getResources().getDimensionPixelSize(R.dimen.feed_score_avatar_zero_margin_left);
        mTVScoreText = (TextView) scoreView.findViewById(R.id.vifl_text);
        mSDVScoreAvatar = new SimpleDraweeView[SCORE_AVATAR_IDs.length];
        for (int i = 0; i < SCORE_AVATAR_IDs.length; i++) {
            mSDVScoreAvatar[i] = (SimpleDraweeView) scoreView.findViewById(SCORE_AVATAR_IDs[i]);
        }
        mViewScoreZone = scoreView.findViewById(R.id.feed_like_zone);
        mSDVFirst = (SimpleDraweeView) scoreView.findViewById(R.id.vifl_avatar0);
        mSDVLast = (SimpleDraweeView) scoreView.findViewById(R.id.vifl_avatar4);



        mCallback = callback;

        mViewScoreZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mBean is read at click time, so the click follows the latest setPostBean and
                // does nothing before a post is bound.
                if (mBean != null) {
                    RBActivityLauncherUtils.enterScoreActivity(ActivityStack.getInstance().getTopActivity(),
                            mBean.getPostId());
                }
            }
        });
    }

    public void setPostBean(PostBean bean) {
        mBean = bean;
        setScore(mBean);
    }

    /**
     * A null bean leaves the views as they are. The leading avatar's margin is reset first, so the
     * margin an animation left behind never stays.
     */
    private void setScore(PostBean bean) {
        if (bean != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSDVFirst.getLayoutParams();
            layoutParams.leftMargin = mScoreAvatarZeroMarginLeft;
            mSDVFirst.setLayoutParams(layoutParams);
            List<PostScoreModel> scoreList = bean.getLastThreeScore();
            if (scoreList == null || scoreList.size() == 0) {
                mViewScoreZone.setVisibility(View.GONE);
            } else {
                mViewScoreZone.setVisibility(View.VISIBLE);
                // Slot i is shown only when the list has more than i entries, so 2 entries show
                // slots 0 and 1 and hide slot 2. Alpha is reset to 1 to undo animation fades.
                for (int i = 0; i < mSDVScoreAvatar.length; i++) {
                    if (scoreList.size() > i) {
                        mSDVScoreAvatar[i].setVisibility(View.VISIBLE);
                        mSDVScoreAvatar[i].setAlpha(1);
                        mSDVScoreAvatar[i].setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(scoreList.get(i).getSenderAvatar()));
                    } else {
                        mSDVScoreAvatar[i].setVisibility(View.GONE);
                    }
                }

                // A fourth entry is loaded into mSDVLast only so delete animations can fade it in;
                // setScore does not change its alpha.
                if (scoreList.size() > 3) {
                    mSDVLast.setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(scoreList.get(3).getSenderAvatar()));
                }

                // The string is chosen by the total count, not the list size: a count of 5 with
                // three avatars uses n_man_like2.
                if (bean.getScoreCount() > 3) {
                    mTVScoreText.setText(String.format(RBApplication.getInstance().getString(R.string.n_man_like2), bean.getScoreCount()));
                } else {
                    mTVScoreText.setText(String.format(RBApplication.getInstance().getString(R.string.n_man_like), bean.getScoreCount()));
                }
                // The text sits after the shown avatars, with the count clamped at 3 inside
                // calculateScoreTextMarginLeft.
                int textLeftMargin = calculateScoreTextMarginLeft(scoreList.size());
                FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) mTVScoreText.getLayoutParams();
                textLayoutParams.leftMargin = textLeftMargin;
                mTVScoreText.setLayoutParams(textLayoutParams);
            }
        }
    }

    /**
     * mBean is dereferenced without a check, so setPostBean must come first. A call made while
     * already scored or animating is dropped, not queued.
     */
    public void addScore(PostScoreModel score) {
        if (mBean.isScored() || mIsAnimRunning) return;

        mIsAnimRunning = true;

        if (mBean.getLastThreeScore() == null) {
            mBean.setLastThreeScore(new ArrayList<PostScoreModel>());
        }
        // New scores go to the front. The data is changed before the animation so that the end
        // listener's setScore draws the new state.
        mBean.getLastThreeScore().add(0, score);
        mBean.setScored(true);
        mBean.setScoreCount(mBean.getScoreCount() + 1);

        // add anim.
        mSDVFirst.setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(score.getSenderAvatar()));
        // startAddAnim reads the list size after the insert, so the size already includes the new
        // entry.
        startAddAnim();
    }

    /**
     * Writes alpha on every frame with linear timing; the returned animator is not started.
     */
    private ValueAnimator createAlphaAnim(final View view, float start, float end, long duration){
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((float) animation.getAnimatedValue());
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    /**
     * Animates leftMargin; params of any other type are set back unchanged. setLayoutParams asks
     * for a new layout, so siblings in a LinearLayout shift along with the view.
     */
    private ValueAnimator createTransAnim(final View view, int start, int end, long duration){
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if(layoutParams instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) layoutParams).leftMargin = (int) animation.getAnimatedValue();
                } else if (layoutParams instanceof FrameLayout.LayoutParams ){
                    ((FrameLayout.LayoutParams) layoutParams).leftMargin = (int) animation.getAnimatedValue();
                }
                view.setLayoutParams(layoutParams);
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    /**
     * No interpolator is set, so this uses ValueAnimator's default easing, unlike the linear alpha
     * and margin animators.
     */
    private ValueAnimator createScaleAnim(final View view, float start, float end, long duration){
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setScaleX((Float) animation.getAnimatedValue());
                view.setScaleY((Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    private void startAddAnim() {
        // 动画(ms)
        int duration = 300;
        int start = mScoreAvatarZeroMarginLeft;
        // The leading avatar grows by one slot (width plus margin), pushing the three visible
        // avatars one slot right. With width 20 and margin 4, the margin rises by 24.
        int end = mScoreAvatarZeroMarginLeft + mScoreAvatarWidth + mScoreAvatarMarginLeft;

        ValueAnimator transAnim = createTransAnim(mSDVFirst, start, end, duration);

        ValueAnimator fadeInAnim0 = createAlphaAnim(mSDVFirst, 0.f, 1.f, duration);

        AnimatorSet animatorSet = new AnimatorSet();

        // More than three entries means the row was already full: slot 2 is pushed off, so it
        // fades out, and the text stays because the clamp keeps its margin the same.
        if (mBean.getLastThreeScore().size() > 3) {
            // 过多显示小头像时,需要把最后一个小头像隐藏
            ValueAnimator fadeOutAnim0 = createAlphaAnim(mSDVScoreAvatar[2], 1.f, 0.f, duration);
            animatorSet.play(transAnim).with(fadeInAnim0).with(fadeOutAnim0);
        } else {
            // Otherwise the text moves right by one slot. Going from 1 to 2 entries, it moves from
            // calc(1)=w+t to calc(2)=2w+m+t, a change of w+m.
            int start2 = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size() - 1);
            int end2 = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size());
            if (start2 == end2) {
                // 文字位置不变,无需mTVScoreText动画
                animatorSet.play(transAnim);
            } else {

                ValueAnimator textTransAnim = createTransAnim(mTVScoreText, start2, end2,  duration);
                animatorSet.play(transAnim).with(textTransAnim);
            }
        }
        // End and cancel both rebind the new data, which puts the new sender into slot 0 and
        // resets the leading margin, and hide the leading avatar again.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 重新设置score
                setScore(mBean);
                mSDVFirst.setAlpha(0.f);
                // 动画结束
                endAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setScore(mBean);
                mSDVFirst.setAlpha(0.f);
                endAnim();
            }
        });
        // Made visible for the slide, because the end listener leaves it at alpha 0.
        mSDVFirst.setAlpha(1.f);
        animatorSet.start();

    }

    /**
     * 通过score count数量计算textview最有效的leftmargin值
     * 与xml布局相关
     * 小头像显示数量最多为3，当count值大于3时，需要有固定值进行计算
     * @param count
     * @return
     */
    private int calculateScoreTextMarginLeft(int count) {
        if (count >= 3) {
            count = 3;
        }
        // Example with width 20, margin 4 and text margin 8: count 2 gives 40+4+8=52, count 5 is
        // clamped to 3 and gives 60+8+8=76, and count 0 gives 8-4=4.
        return mScoreAvatarWidth * count + mScoreAvatarMarginLeft * (count - 1) + mScoreTextMargin;
    }

    public void deleteScore() {
        if (mBean == null) {
            return;
        }
        List<PostScoreModel> lastThreeScore = mBean.getLastThreeScore();
        if (lastThreeScore == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < lastThreeScore.size(); i++) {
            // The current user's entry is found by sender id. Long.parseLong throws
            // NumberFormatException if the uid string is not numeric.
            if (lastThreeScore.get(i).getSenderId() == Long.parseLong(UserManager.getInstance().getUid())) {
                index = i;
                break;
            }
        }

        // Index -1 (no entry found) or an index past the visible slots only changes data. The
        // scored flag is still cleared and the count still lowered.
        if (index >= 3 || index < 0) {
            // 若要删除赞在列表3项之外,无需播放动画
            deleteScoreNative(index);
        } else {
            // 若要删除的赞在列表的前3项,需要执行动画
            if (mIsAnimRunning) return;
            // While an animation runs, a delete of a visible entry is ignored completely, data
            // included.
            mIsAnimRunning = true;
            // index从0开始计算
            if (index == 0) {
                startDeleteAnimWhenIndexZero();
            } else {
                startDeleteAnimWithIndex(index);
            }
            // The data is removed right after the animation starts. The animation methods have
            // already read the size from before the removal, and their listeners' setScore sees
            // the list after it.
            deleteScoreNative(index);
        }
    }

    /**
     * 数据本地化
     * @param index
     */
    private void deleteScoreNative(int index) {
        // The index check skips the removal for -1, but the flag and count below change in every
        // case.
        if (mBean.getLastThreeScore() != null && index < mBean.getLastThreeScore().size() && index >= 0) {
            mBean.getLastThreeScore().remove(index);
        }
        mBean.setScored(false);
        mBean.setScoreCount(mBean.getScoreCount() - 1);
    }

    /**
     * 第一项小头像消失动画
     */
    private void startDeleteAnimWhenIndexZero() {

        // 动画(ms)
        int duration = 300;
        // The list size here is from before the removal. The leading avatar's margin drops by one
        // slot, pulling the row left so slot 1 takes slot 0's place while slot 0 fades out.
        final int start = mScoreAvatarZeroMarginLeft;
        int end = mScoreAvatarZeroMarginLeft - mScoreAvatarWidth - mScoreAvatarMarginLeft;

        ValueAnimator transAnim = createTransAnim(mSDVFirst, start, end, duration);

        ValueAnimator fadeOutAnim = createAlphaAnim(mSDVScoreAvatar[0], 1.f, 0.f, duration);

        AnimatorSet animatorSet = new AnimatorSet();

        // With four or more entries, mSDVLast holds the fourth and fades in as the new third
        // avatar, and the clamp keeps the text still. Otherwise the text moves left, for example
        // from calc(2) to calc(1).
        if (mBean.getLastThreeScore().size() > 3) {
            // 过多显示小头像时,需要把最后一个小头像显示出来
            ValueAnimator fadeInAnim = createAlphaAnim(mSDVLast, 0.f, 1.f, duration);
            animatorSet.play(transAnim).with(fadeOutAnim).with(fadeInAnim);
        } else {
            final int start2 = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size());
            final int end2 = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size() - 1);
            ValueAnimator textTransAnim = createTransAnim(mTVScoreText, start2, end2,  duration);
            animatorSet.play(transAnim).with(fadeOutAnim).with(textTransAnim);
        }

        // setScore resets the leading margin, and mSDVLast is hidden by hand because setScore
        // never changes its alpha.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setScore(mBean);
                mSDVLast.setAlpha(0.f);
                endAnim();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                setScore(mBean);
                mSDVLast.setAlpha(0.f);
                endAnim();
            }
        });
        animatorSet.start();
    }

    /**
     * 除第一项之外的消失动画
     *
     * @param index 被删除项
     */
    private void startDeleteAnimWithIndex(final int index) {
        if (mBean.getLastThreeScore() == null) {
            return;
        }
        // These checks return before any animator is created. From deleteScore, index is 1 or 2
        // and within the list.
        if (index >= mSDVScoreAvatar.length || index >= mBean.getLastThreeScore().size()) {
            return;
        }
        // 动画(ms)
        int duration = 300;
        // The deleted slot shrinks to 0.01 and fades. Scale does not change layout space, so its
        // neighbours keep their places during this phase.
        final View tmpDeleView = mSDVScoreAvatar[index];

        final View tmpTransView;
        final View tmpFadeView;

        // This picks the second-phase views. At index 1, slot 2 slides into the gap while mSDVLast
        // fades in. At index 2, mSDVLast itself slides and fades in.
        if (mBean.getLastThreeScore().size() == index) {
            // 被删除项处于列表末尾,不需要属性动画
            tmpTransView = null;
            tmpFadeView = null;
        } else if (index == 1) {
            // 被删除项索引为1,  [p3]位移至[p2]处，显示第四项头像
            tmpTransView = mSDVScoreAvatar[2];
            tmpFadeView = mSDVLast;
        } else if (index == 2) {
            // 被删除项索引为2，[p3]淡化，显示第四项（之前已被隐藏）头像
            tmpTransView = mSDVLast;
            tmpFadeView = mSDVLast;
        } else {
            tmpTransView = null;
            tmpFadeView = null;
        }

        ValueAnimator scaleAnim = createScaleAnim(tmpDeleView, 1.f, 0.01f, duration);
        ValueAnimator fadeOutAnim = createAlphaAnim(tmpDeleView, 1.f, 0.f, duration);

        AnimatorSet animatorSet = new AnimatorSet();

        // The text moves only when there were at most three entries: with 4, calc(4) equals
        // calc(3) after the clamp; with 3, it moves left by w+m.
        final int start = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size());
        final int end = calculateScoreTextMarginLeft(mBean.getLastThreeScore().size() - 1);

        if (start != end) {

            ValueAnimator textTransAnim = createTransAnim(mTVScoreText, start, end,  duration);
            animatorSet.play(scaleAnim).with(fadeOutAnim).with(textTransAnim);
        } else {
            animatorSet.play(scaleAnim).with(fadeOutAnim);
        }
        AnimatorSet sub = null;

        if (tmpTransView != null) {
            // Going from margin m to -w is a shift of w+m, one slot, so the view slides over the
            // space the shrunken deleted view still takes up.
            final ValueAnimator transAnim = createTransAnim(tmpTransView,
                    mScoreAvatarMarginLeft, -mScoreAvatarWidth, duration);
            ValueAnimator fadeAnim = createAlphaAnim(tmpFadeView, 0.f, 1.f, duration);
            sub = new AnimatorSet();
            // A delay equal to the duration starts the slide once the shrink and fade have
            // finished.
            sub.setStartDelay(300);
            sub.play(transAnim).with(fadeAnim);
        }

        // When a slide phase exists, only its listener cleans up and calls endAnim, so
        // mIsAnimRunning stays set until both phases are over.
        if (sub != null) {
            // 存在属性动画
            final View tmpTrans = tmpTransView;
            sub.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // 位移控件恢复原位
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tmpTrans.getLayoutParams();
                    layoutParams.leftMargin = mScoreAvatarMarginLeft;
                    tmpTrans.setLayoutParams(layoutParams);
                    // 消失控件还原
                    tmpDeleView.setScaleY(1);
                    tmpDeleView.setScaleX(1);
                    tmpDeleView.setAlpha(1.f);
                    mSDVLast.setAlpha(0.f);

                    setScore(mBean);
                    endAnim();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // 位移控件恢复原位
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tmpTrans.getLayoutParams();
                    layoutParams.leftMargin = mScoreAvatarMarginLeft;
                    tmpTrans.setLayoutParams(layoutParams);
                    // 消失控件还原
                    tmpDeleView.setScaleY(1);
                    tmpDeleView.setScaleX(1);
                    tmpDeleView.setAlpha(1.f);
                    mSDVLast.setAlpha(0.f);

                    setScore(mBean);
                    endAnim();
                }
            });

            // Started before the main set but held back by its start delay, so the two phases
            // still run one after the other.
            sub.start();
        } else {
            // With no slide phase, cleanup runs when the shrink and fade set ends.
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tmpDeleView.setScaleY(1);
                    tmpDeleView.setScaleX(1);
                    tmpDeleView.setAlpha(1.f);
                    setScore(mBean);
                    endAnim();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    tmpDeleView.setScaleY(1);
                    tmpDeleView.setScaleX(1);
                    tmpDeleView.setAlpha(1.f);
                    setScore(mBean);
                    endAnim();
                }
            });
        }

        animatorSet.start();
    }

    private void endAnim() {
        // Clearing the flag here lets the next addScore or deleteScore animate. The flag is
        // cleared only through this method.
        mIsAnimRunning = false;
        if (mCallback != null) {
            mCallback.animEnd();
        }
    }



    /**
     * animEnd is called from endAnim after each add or delete animation ends or is cancelled.
     */
    public interface ScoreAnimCallback {
        void animEnd();
    }
}
