/*
 * Shows a user's vitality score breakdown as a set of circular text views and turns taps on them
 * into listener calls. After inflation, the view looks up nine views and registers itself as the
 * click handler for eight of them. setUserVitalityInfo stores the data bean and styles each view
 * through bindScoreView. onClick reads that stored bean to decide which ItemClickListener method
 * to call. The bean must be set before taps do anything, and a listener must be set for any tap to
 * reach outside code.
 */
package com.alibaba.android.geography.biz.aoifeed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiUserVitalityBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

public class CircleVitalityView extends FrameLayout implements View.OnClickListener {
    private ItemClickListener itemClickListener;

    /**
     * Last bean passed to setUserVitalityInfo. onClick drops taps while it is null, and its check
     * point count gates every action.
     */
    private AoiUserVitalityBean vitalityBean;
    private TextView totalScoreView;
    private TextView postUpScoreView;
    private TextView commentToScoreView;
    private TextView scoreToScoreView;
    private TextView checkScoreView;
    private TextView lightAoiScoreView;
    private TextView commentByScoreView;
    private TextView scoreByScoreView;
    private TextView sharePostScoreView;

    public CircleVitalityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Formats one score view from a point value. The point text, colors and background all depend
     * on whether the point is zero. For example, point 5 with size 18 shows "+5" on the given
     * background in white, while point 0 shows "0" on the gray circle in the zero colors.
     */
    private void bindScoreView(Context context, TextView view, int point, int defaultStr, int backgroundID, int textSize) {
        String strPoint;
        if (point == 0) {
            strPoint = String.valueOf(0);
        } else {
            // Size 28 is passed only for the total score, which shows the bare number. The
            // per-action views use 18 and get a leading plus sign.
            strPoint = textSize == 28 ? String.valueOf(point) : ("+" + point);
        }

        // A zero point replaces the category's own background with gray, and the two color choices
        // below do the same for the text, so every zero entry looks alike whatever its category.
        Drawable drawable = point == 0 ? getResources().getDrawable(R.drawable.bg_circle_gray) :
                getResources().getDrawable(backgroundID);

        int ID = point == 0 ? R.color.vitality_score_zero : R.color.white;
        int subID = point == 0 ? R.color.vitality_score_zero_alpha_70 : R.color.white_alpha_70_color;
        // The string resource must hold a format placeholder that receives strPoint. The helper
        // also gets the number substring on its own, the two color resources and the size.
        TextHighlighter.updateStringColorAndSize(context, view,
                String.format(getResources().getString(defaultStr), strPoint),
                strPoint, ID, subID, textSize);
        view.setBackground(drawable);
    }

    @Override
    public void onClick(View v) {
        if (vitalityBean == null) return;
        switch (v.getId()) {
            // These five categories share one path: log the click, then either report a zero check
            // point count or open the camera with a prompt message chosen by the tapped view.
            case R.id.tv_vitality_post_up_score:
            case R.id.tv_vitality_light_aoi_score:
            case R.id.tv_vitality_score_by_score:
            case R.id.tv_vitality_comment_by_score:
            case R.id.tv_vitality_share_post_score:
                if (itemClickListener != null) {
                    AnalyticsTracker.onUTPageClick("Page_LANLanRankingList", "myscore_click");
                    if (vitalityBean.getCheckPoint() == 0) {
                        itemClickListener.clickNoCheck();
                        return;
                    }

                    // Post-up is the default. Comment-by and score-by share one message, while
                    // light and share each get their own.
                    int messageID = R.string.message_post_up_text;
                    if (v.getId() == R.id.tv_vitality_comment_by_score || v.getId() == R.id.tv_vitality_score_by_score) {
                        messageID = R.string.message_comment_score_by_text;
                    } else if (v.getId() == R.id.tv_vitality_light_aoi_score) {
                        messageID = R.string.message_light_aoi_text;
                    } else if (v.getId() == R.id.tv_vitality_share_post_score) {
                        messageID = R.string.message_share_post_text;
                    }
                    itemClickListener.clickToCamera(messageID);
                }
                break;
            // These views use the same zero check gate, but send no analytics event and lead to
            // the post screen instead.
            case R.id.tv_vitality_score_to_score:
            case R.id.tv_vitality_comment_to_score:
                if (itemClickListener != null) {
                    if (vitalityBean.getCheckPoint() == 0) {
                        itemClickListener.clickNoCheck();
                        return;
                    }
                    itemClickListener.clickToPost();
                }
                break;
            // Even the check score view itself reports clickNoCheck while its own count is zero.
            case R.id.tv_vitality_check_score:
                if (itemClickListener != null) {
                    if (vitalityBean.getCheckPoint() == 0) {
                        itemClickListener.clickNoCheck();
                        return;
                    }
                    itemClickListener.clickToCheck();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup expects the inflated layout to contain that id. The total score view gets no
        // click listener, so tapping it does nothing.
        totalScoreView = findViewById(R.id.tv_vitality_total_score);
        postUpScoreView = findViewById(R.id.tv_vitality_post_up_score);
        commentToScoreView = findViewById(R.id.tv_vitality_comment_to_score);
        scoreToScoreView = findViewById(R.id.tv_vitality_score_to_score);
        checkScoreView = findViewById(R.id.tv_vitality_check_score);
        lightAoiScoreView = findViewById(R.id.tv_vitality_light_aoi_score);
        commentByScoreView = findViewById(R.id.tv_vitality_comment_by_score);
        scoreByScoreView = findViewById(R.id.tv_vitality_score_by_score);
        sharePostScoreView = findViewById(R.id.tv_vitality_share_post_score);

        postUpScoreView.setOnClickListener(this);
        commentToScoreView.setOnClickListener(this);
        scoreToScoreView.setOnClickListener(this);
        checkScoreView.setOnClickListener(this);
        lightAoiScoreView.setOnClickListener(this);
        commentByScoreView.setOnClickListener(this);
        scoreByScoreView.setOnClickListener(this);
        sharePostScoreView.setOnClickListener(this);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The bean is stored before the null check, so passing null clears it and disables onClick.
     * The total score is cast to int, which drops any fraction, and uses size 28 so it shows
     * without a plus sign.
     */
    public void setUserVitalityInfo(Context context, AoiUserVitalityBean vitalityBean) {
        this.vitalityBean = vitalityBean;
        if (context == null || vitalityBean == null) return;

        bindScoreView(context, totalScoreView, (int) vitalityBean.getTotalScore(),
                R.string.vitality_total_score_text, R.drawable.bg_circle_green, 28);
        bindScoreView(context, postUpScoreView, vitalityBean.getPostUpPoint(),
                R.string.vitality_post_up_score_text, R.drawable.bg_circle_orange, 18);
        bindScoreView(context, commentToScoreView, vitalityBean.getCommentToPoint(),
                R.string.vitality_comment_to_score_text, R.drawable.bg_circle_blue, 18);
        bindScoreView(context, scoreToScoreView, vitalityBean.getScoreToPoint(),
                R.string.vitality_score_to_score_text, R.drawable.bg_circle_pink, 18);
        bindScoreView(context, checkScoreView, vitalityBean.getCheckPoint(),
                R.string.vitality_check_score_text, R.drawable.bg_circle_purple, 18);
        bindScoreView(context, lightAoiScoreView, vitalityBean.getLightPoint(),
                R.string.vitality_light_aoi_score_text, R.drawable.bg_circle_orange, 18);
        bindScoreView(context, commentByScoreView, vitalityBean.getCommentByPoint(),
                R.string.vitality_comment_by_score_text, R.drawable.bg_circle_blue, 18);
        bindScoreView(context, scoreByScoreView, vitalityBean.getScoreByPoint(),
                R.string.vitality_score_by_score_text, R.drawable.bg_circle_pink, 18);
        bindScoreView(context, sharePostScoreView, vitalityBean.getSendPostPoint(),
                R.string.vitality_share_post_score_text, R.drawable.bg_circle_purple, 18);
    }

    /**
     * clickToCamera receives a string resource id for the prompt. Whenever the bean's check point
     * count is zero, clickNoCheck is called in place of the other three methods.
     */
    public interface ItemClickListener {
        void clickToCamera(int digital);

        void clickToPost();

        void clickToCheck();

        void clickNoCheck();
    }
}
