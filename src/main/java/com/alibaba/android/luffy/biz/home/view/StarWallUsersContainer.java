/*
 * Builds a horizontal row of ranked user cards from star-face rank entries and fades a separate
 * left widget as an outside horizontal scroll view moves. updateUsers copies the list, and
 * renderUsers rebuilds every card from scratch, giving the first three ranks a crown. Avatar taps
 * open that user's home screen and log an analytics event. setScrollView registers this container
 * for scroll callbacks, which need setLeftWidget to have been called first.
 */
package com.alibaba.android.luffy.biz.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.ObservableHorizontalScrollView;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubStarFaceRankContent;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class StarWallUsersContainer extends LinearLayout implements ObservableHorizontalScrollView.OnScrollChangedListener, View.OnClickListener {
    /**
     * Pixel values are computed once from dp at class load: a 20 dp gap after each card and a 40
     * dp avatar corner radius.
     */
    private static final int RIGHT_MARGIN = DisplayUtils.dp2px(20.0f);
    private static final int AVATAR_RADIUS = DisplayUtils.dp2px(40.0f);
    private ObservableHorizontalScrollView scrollView;
    private View leftWidget;
    private static final int MAX_NAME_LENGTH = 8; // 名字的最大长度，超过这个数值的话，会被截断

    /**
     * The container's own copy of the entries; updateUsers copies into it rather than keeping the
     * caller's list.
     */
    private ArrayList<SubStarFaceRankContent> users = new ArrayList<>();

    public StarWallUsersContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private View createUserView(SubStarFaceRankContent item, int rank) {

        View subView = View.inflate(getContext(), R.layout.starwall_user_item, null);
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = RIGHT_MARGIN;
        // Ranks 0, 1 and 2 get gold, silver and copper crowns; later ranks leave the crown view as
        // inflated.
        if (rank < 3/*皇冠的数量*/) {
            setCrownImage(subView.findViewById(R.id.image_widget), rank);
        }

        SimpleDraweeView avatarView = subView.findViewById(R.id.avatar);
        TextView nameView = subView.findViewById(R.id.name);
        TextView likeScoresView = subView.findViewById(R.id.like_scores);

        subView.setLayoutParams(params);

        RoundingParams round = new RoundingParams();
        round.setRoundAsCircle(true);
        avatarView.setHierarchy(GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(RoundingParams.fromCornersRadius(AVATAR_RADIUS)).build());
        // The thumbnail is requested at twice AVATAR_RADIUS, the full diameter of the rounded
        // avatar.
        avatarView.setImageURI(OssImageUrlBuilder.getThumbnailUrl(item.getAvatar(), AVATAR_RADIUS *2, false));
        nameView.setText(item.getName());
        // A percent format with exactly one decimal, so a score of 0.1234 shows as 12.3% in a
        // locale using a dot and a trailing percent sign.
        NumberFormat format = NumberFormat.getPercentInstance();
        format.setMaximumFractionDigits(1);
        format.setMinimumFractionDigits(1);
        String starName = item.getStarName();
        // Star names longer than eight characters are cut to their first eight plus an ellipsis,
        // so a ten-character name loses its last two.
        if (starName.length() > MAX_NAME_LENGTH) {
            starName = starName.substring(0, MAX_NAME_LENGTH) + "…";
        }
        likeScoresView.setText(String.format(getResources().getString(R.string.like_scores), starName));
        // Measuring with unspecified specs gives the text's natural width before any wrapping.
        likeScoresView.measure(0, 0);
        int width = likeScoresView.getMeasuredWidth();
        String text = likeScoresView.getText().toString();
        // If the text already reaches the view's maximum width, the score is appended on the same
        // line; otherwise it goes on a new line.
        if (width >= likeScoresView.getMaxWidth()) {
            likeScoresView.setText(text + format.format(item.getScore()));
        } else {
            likeScoresView.setText(text + "\n" + format.format(item.getScore()));
        }

        // The entry is kept as the avatar's tag so onClick can find whose home to open.
        avatarView.setTag(item);
        avatarView.setClickable(true);
        avatarView.setOnClickListener(this);

        likeScoresView.setClickable(true);
        likeScoresView.setOnClickListener(this);
        return subView;
    }

    private void setCrownImage(ImageView imageView, int rank) {
        if (imageView == null) {
            return;
        }
        switch (rank) {
            case 0:
                imageView.setImageResource(R.drawable.gold_crown);
                break;
            case 1:
                imageView.setImageResource(R.drawable.silver_crown);
                break;
            case 2:
                imageView.setImageResource(R.drawable.copper_crown);
                break;
            default:
                break;
        }
    }

    private void renderUsers() {
        // Each call drops all existing cards before adding new ones, so crowns and order always
        // follow list positions.
        removeAllViews();

        for (int i = 0;i < users.size(); ++i) {
            View subView = createUserView(users.get(i), i);
            addView(subView);
        }
    }

    private void openUserHome(SubStarFaceRankContent item) {
        RBActivityLauncherUtils.enterUserHomeActivity(getContext(), String.valueOf(item.getUid()));
    }

    @Override
    public void onClick(View v) {
        // Only views with the goto_home or avatar id are handled, and their tag must hold the
        // entry.
        if (v.getId() == R.id.goto_home || v.getId() == R.id.avatar) {
            SubStarFaceRankContent item = (SubStarFaceRankContent) v.getTag();
            openUserHome(item);
            AnalyticsTracker.onEvent(v.getContext(), "homepage_deadringer", null);
        }
    }

    @Override
    public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldx, int oldy) {
        float width = leftWidget.getWidth();
        // Alpha falls linearly with scroll: for a 100 px wide widget, x of 30 gives 0.7, and any x
        // of 100 or more gives 0.
        leftWidget.setAlpha(Math.max(width - x, 0) / width);
    }

    public void setLeftWidget(View leftWidget) {
        this.leftWidget = leftWidget;
    }

    public void setScrollView(ObservableHorizontalScrollView scrollView) {
        this.scrollView = scrollView;
        // Registers this container so the scroll view's changes reach onScrollChanged.
        scrollView.setOnScollChangeListener(this);
    }

    public void updateUsers(List<SubStarFaceRankContent> users) {
        // Passing null clears the row.
        this.users.clear();
        if (users != null) {
            this.users.addAll(users);
        }

        renderUsers();
    }
}
