/*
 * Draws a row of up to three sender avatars followed by a count label, and animates one score
 * being added at the front or removed at a given position. setScores lays out the static row from
 * a list, placing avatar i at getSlotX(i) and the label just after the last visible avatar.
 * addScore and deleteScore only run translation, alpha and scale animations against that layout;
 * they never change the stored list. Two extra groups hold an incoming avatar that slides into
 * slot 0 and an overflow avatar, loaded with the fourth score, that slides into the third slot on
 * a removal. onFinishInflate must run before any other method, because it looks up every child
 * view.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FeedPostScoreView extends FrameLayout {

    /**
     * Parallel arrays indexed by slot 0 to 2, filled in onFinishInflate from avatarViewIds; each
     * image is the first child of its group.
     */
    private ViewGroup[] avatarGroups;
    private SimpleDraweeView[] avatarImages;
    private TextView likeText;

    private int[] avatarViewIds = {
            R.id.vifl_avatar1,
            R.id.vifl_avatar2,
            R.id.vifl_avatar3};

    /**
     * Both groups are hidden and reset to translation 0 by setScores, and are made visible only
     * while an animation runs.
     */
    private ViewGroup incomingGroup;
    private ViewGroup overflowGroup;

    private SimpleDraweeView incomingAvatar;
    private SimpleDraweeView overflowAvatar;

    /**
     * Copy of the last list given to setScores; the animations read its size to decide which views
     * move.
     */
    private List<PostScoreModel> scores = new ArrayList<>();

    private int avatarWidth;
    private int avatarMarginLeft;
    private int textMarginLeft;
    private int avatarZeroMarginLeft;
    /**
     * Left offset of slot 0; every slot position and the label position include it.
     */
    private static final int baseMargin = DisplayUtils.dp2px(14.0F);

    public FeedPostScoreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        Resources res = context.getResources();
        avatarWidth = res.getDimensionPixelSize(R.dimen.feed_score_avatar_width);
        avatarMarginLeft = res.getDimensionPixelSize(R.dimen.feed_score_avatar_margin_left);
        textMarginLeft = res.getDimensionPixelSize(R.dimen.feed_score_text_margin_left);
        avatarZeroMarginLeft = res.getDimensionPixelSize(R.dimen.feed_score_avatar_zero_margin_left);
    }

    // The text follows at most three visible avatars.
    private int getTextTranslation(int currentLength) {
        // The label position is capped at three avatars, so 5 scores give slot 3, the same as 3 or
        // 4 scores; a length of -1 reaches getSlotX as slot -1 and is clamped there.
        int slot = currentLength >= 3 ? 3 : currentLength;
        int x = getSlotX(slot);
        return x + textMarginLeft;
    }

    private ValueAnimator alphaAnimator(View target, float fromAlpha, float toAlpha, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> target.setAlpha((Float) animation.getAnimatedValue()));
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    private ValueAnimator scaleAnimator(View target, float fromScale, float toScale, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromScale, toScale);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> {
            target.setScaleX((Float) animation.getAnimatedValue());
            target.setScaleY((Float) animation.getAnimatedValue());
        });
        return animator;
    }

    private ValueAnimator translationAnimator(View target, int fromX, int toX, long duration) {
        ValueAnimator animator = ValueAnimator.ofInt(fromX, toX);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> target.setTranslationX((Integer) animation.getAnimatedValue()));
        animator.setInterpolator(new LinearInterpolator());
        return animator;
    }

    // Horizontal offset of the avatar placed at the given slot.
    private int getSlotX(int slot) {
        // Math.max only changes negative slots: slot -1 gives baseMargin minus (avatarWidth +
        // avatarMarginLeft), which is raised to baseMargin. Slot 2 gives 2 * (avatarWidth +
        // avatarMarginLeft) + baseMargin.
        int x = slot * (avatarWidth + avatarMarginLeft);
        return Math.max(x + baseMargin, baseMargin);
    }

    /**
     * Duration in milliseconds shared by every animator built here.
     */
    private int animateDuration = 300;

    /**
     * Fades the incoming avatar in while it slides from 0 to slot 0, and shifts each visible
     * avatar one slot to the right, all in parallel.
     */
    private void animateAdd(Runnable endRunnable) {
        ValueAnimator a1 = alphaAnimator(incomingGroup, 0, 1, animateDuration);
        ValueAnimator a2 = translationAnimator(incomingGroup, 0, getSlotX(0), animateDuration);
        AnimatorSet set = new AnimatorSet();
        AnimatorSet.Builder builder = set.play(a1).with(a2);

        for (int i = 0; i < avatarGroups.length; i++) {
            if (i < scores.size()) {
                int currentX = (int) avatarGroups[i].getTranslationX();
                int x = getSlotX(i + 1);
                ValueAnimator a3 = translationAnimator(avatarGroups[i], currentX, x, animateDuration);
                builder.with(a3);
            }
        }

        // With three or more scores the third avatar fades out as it moves to slot 3, and the
        // label stays put, because its position is already capped at three slots.
        if (scores.size() >= 3) {
            ValueAnimator lastItemAlpha = alphaAnimator(avatarGroups[2], 1, 0, animateDuration);
            builder.with(lastItemAlpha);
        } else {
            // With 1 score, for example, the label moves from slot 1 plus textMarginLeft to slot 2
            // plus textMarginLeft.
            int currentX = getTextTranslation(scores.size());
            int x = getTextTranslation(scores.size() + 1);
            if (currentX != x) {
                ValueAnimator a3 = translationAnimator(likeText, currentX, x, animateDuration);
                builder.with(a3);
            }
        }

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                if (endRunnable != null) {
                    endRunnable.run();
                }
                // endRunnable runs before the incoming avatar is faded out, so the caller gets
                // control while that avatar still shows at slot 0.
                incomingGroup.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (endRunnable != null) {
                    endRunnable.run();
                }
                incomingGroup.setAlpha(0f);
            }
        });

        // Alpha is set to 0 before the group becomes visible, so no frame shows it at full opacity
        // before the fade starts.
        incomingGroup.setVisibility(VISIBLE);
        incomingGroup.setAlpha(0f);
        set.start();
    }

    /**
     * Fades out avatar 0 while sliding it from slot 0 to translation 0, left of slot 0 by
     * baseMargin, and moves avatars 1 and 2 one slot left.
     */
    private void animateRemoveFirst(Runnable endRunnable) {
        ValueAnimator a1 = alphaAnimator(avatarGroups[0], 1, 0, animateDuration);
        ValueAnimator a2 = translationAnimator(avatarGroups[0], getSlotX(0), 0, animateDuration);
        AnimatorSet set = new AnimatorSet();
        AnimatorSet.Builder builder = set.play(a1).with(a2);

        for (int i = 1; i < avatarGroups.length; i++) {
            if (i < scores.size()) {
                int currentX = (int) avatarGroups[i].getTranslationX();
                int x = getSlotX(i - 1);
                ValueAnimator a3 = translationAnimator(avatarGroups[i], currentX, x, animateDuration);
                builder.with(a3);
            }
        }

        // With more than three scores the overflow avatar, which holds the fourth score, slides
        // from slot 3 into slot 2 and fades in. The label does not move: 4 scores clamp to slot 3,
        // and so do the 3 that remain.
        if (scores.size() > 3) {
            ValueAnimator a3 = translationAnimator(overflowGroup, getSlotX(3), getSlotX(2), animateDuration);
            ValueAnimator a4 = alphaAnimator(overflowGroup, 0, 1, animateDuration);
            builder.with(a3).with(a4);

        } else {
            // With 2 scores, for example, the label moves from slot 2 to slot 1, both plus
            // textMarginLeft.
            int currentX = getTextTranslation(scores.size());
            int x = getTextTranslation(scores.size() - 1);
            ValueAnimator a3 = translationAnimator(likeText, currentX, x, animateDuration);
            builder.with(a3);
        }

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                overflowGroup.setAlpha(0);
                if (endRunnable != null) {
                    endRunnable.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                overflowGroup.setAlpha(0);
                if (endRunnable != null) {
                    endRunnable.run();
                }
            }
        });
        // The overflow group is reset to transparent both before the animation and after it ends,
        // so it shows only during the animation.
        overflowGroup.setAlpha(0f);
        overflowGroup.setVisibility(VISIBLE);
        set.start();
    }

    /**
     * Shrinks and fades the avatar at index, then, in a second phase, slides the next view into
     * its slot and fades in the overflow avatar.
     */
    private void animateRemove(int index, Runnable endRunnable) {
        // An index past the three visible slots or past the list has nothing to animate, so
        // endRunnable runs at once.
        if (index < avatarGroups.length && index < scores.size()) {
            View childToDelete = avatarGroups[index];
            ViewGroup childToTranslate = overflowGroup;
            ViewGroup childToShow = overflowGroup;
            ValueAnimator a2 = null;

            // For index 1 the third avatar moves from slot 2 to slot 1, and with more than three
            // scores the overflow avatar follows from slot 3 to slot 2. For index 2 the defaults
            // slide the overflow avatar from slot 3 to slot 2.
            if (index == 1) {
                childToTranslate = avatarGroups[2];
                childToShow = overflowGroup;
                if (scores.size() > 3) {
                    a2 = translationAnimator(overflowGroup, getSlotX(3), getSlotX(2), animateDuration);
                }
            }

            // The overflow avatar becomes visible only when a fourth score exists. Otherwise it
            // stays as setScores left it, and its fade-in has no visible effect.
            if (scores.size() > 3) {
                overflowGroup.setAlpha(0f);
                overflowGroup.setVisibility(VISIBLE);
            }

            // The shrink and fade run together as the first phase; every animator attached with
            // before() starts only after they finish.
            ValueAnimator a1 = scaleAnimator(childToDelete, 1, 0.01f, animateDuration);
            ValueAnimator a1_1 = alphaAnimator(childToDelete, 1, 0, animateDuration);

            AnimatorSet set = new AnimatorSet();
            AnimatorSet.Builder builder = set.play(a1).with(a1_1);

            if (a2 != null) {
                builder.before(a2);
            }

            // The label moves only when the avatar count is below four: 3 scores move it from slot
            // 3 to slot 2, while 4 scores clamp both ends to slot 3.
            int currentX = getTextTranslation(scores.size());
            int x = getTextTranslation(scores.size() - 1);
            if (currentX != x) {
                ValueAnimator a3 = translationAnimator(likeText, currentX, x, animateDuration);
                builder.with(a3);
            }

            ValueAnimator a3 = translationAnimator(childToTranslate, getSlotX(index + 1), getSlotX(index), animateDuration);
            ValueAnimator a4 = alphaAnimator(childToShow, 0, 1, animateDuration);
            builder.before(a3).before(a4);

            View finalChildToDelete = childToDelete;
            set.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationCancel(Animator animator) {
                    super.onAnimationCancel(animator);
                    // Scale and alpha are restored on the removed avatar's group, so the group is
                    // ready for the next call to setScores.
                    finalChildToDelete.setScaleY(1);
                    finalChildToDelete.setScaleX(1);
                    finalChildToDelete.setAlpha(1);
                    if (endRunnable != null) {
                        endRunnable.run();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    finalChildToDelete.setScaleY(1);
                    finalChildToDelete.setScaleX(1);
                    finalChildToDelete.setAlpha(1);
                    if (endRunnable != null) {
                        endRunnable.run();
                    }
                }
            });
            set.start();
        } else {
            if (endRunnable != null) {
                endRunnable.run();
            }
        }
    }

    /**
     * Loads the new sender's avatar into the incoming group before the slide-in starts. The score
     * is not added to the stored list.
     */
    public void addScore(PostScoreModel score, Runnable endRunnable) {
        incomingAvatar.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(score.getSenderAvatar()));
        animateAdd(endRunnable);
    }

    /**
     * Position 0 needs its own sequence, because every other avatar shifts left; other positions
     * go to animateRemove, which ignores positions beyond the three visible slots.
     */
    public void deleteScore(int position, Runnable endRunnable) {
        if (position == 0) {
            animateRemoveFirst(endRunnable);
        } else {
            animateRemove(position, endRunnable);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        likeText = (TextView) findViewById(R.id.vifl_text);
        avatarGroups = new ViewGroup[avatarViewIds.length];
        avatarImages = new SimpleDraweeView[avatarViewIds.length];
        for (int i = 0; i < avatarViewIds.length; i++) {
            avatarGroups[i] = (ViewGroup) findViewById(avatarViewIds[i]);
            avatarImages[i] = (SimpleDraweeView) avatarGroups[i].getChildAt(0);
        }
        incomingGroup = (ViewGroup) findViewById(R.id.vifl_avatar0);
        incomingAvatar = (SimpleDraweeView) incomingGroup.getChildAt(0);

        overflowGroup = (ViewGroup) findViewById(R.id.vifl_avatar4);
        overflowAvatar = (SimpleDraweeView) overflowGroup.getChildAt(0);
    }

    /**
     * Rebuilds the static layout, undoing any leftover translation or visibility from earlier
     * animations. A null list is treated as empty. isAsync selects FrescoUtils.setUrlToDraweeAsync
     * over a direct setImageURI.
     */
    public void setScores(List<PostScoreModel> scoreList, long count, boolean isAsync) {
        scores.clear();
        if (scoreList != null) {
            scores.addAll(scoreList);
        }

        incomingGroup.setTranslationX(0);
        overflowGroup.setTranslationX(0);
        incomingGroup.setVisibility(GONE);
        overflowGroup.setVisibility(GONE);

        for(int i = 0; i < avatarGroups.length; i++) {
            if (i < scores.size()) {
                avatarGroups[i].setVisibility(VISIBLE);
                avatarGroups[i].setAlpha(1f);

                String avatarUrl = OssImageUrlBuilder.getSmallCircleAvatarUrl(scores.get(i).getSenderAvatar());
                if (isAsync) {
                    FrescoUtils.setUrlToDraweeAsync(avatarImages[i], avatarUrl);
                } else {
                    avatarImages[i].setImageURI(avatarUrl);
                }

                // Avatars are positioned by translation rather than by layout margins, which lets
                // the animators start from the same values.
                int x = getSlotX(i);
                avatarGroups[i].setTranslationX(x);
            } else {
                avatarGroups[i].setVisibility(GONE);
            }
        }

        // The fourth score's avatar is loaded into the overflow group ahead of time, but that
        // group stays hidden until a removal animation shows it.
        if (scores.size() > 3) {
            String avatarUrl = OssImageUrlBuilder.getSmallCircleAvatarUrl(scores.get(3).getSenderAvatar());
            if (isAsync) {
                FrescoUtils.setUrlToDraweeAsync(overflowAvatar, avatarUrl);
            } else {
                overflowAvatar.setImageURI(avatarUrl);
            }
        }

        // count is formatted independently of the list size; above 3 the n_man_like2 string is
        // used, otherwise n_man_like.
        if (count > 3) {
            likeText.setText(String.format(RBApplication.getInstance().getString(R.string.n_man_like2), count));
        } else {
            likeText.setText(String.format(RBApplication.getInstance().getString(R.string.n_man_like), count));
        }
        // The label sits just after the last visible avatar, at most three slots in.
        int x = getTextTranslation(scores.size());
        likeText.setTranslationX(x);
    }
}
