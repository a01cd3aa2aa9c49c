/*
 * A feed view holder that shows a horizontal list of AOI entries in one of two modes, picked by
 * the post's other-content type: "e" means explore-world and any other value means nearby. Binding
 * stores the sub-hot AOI list and the content type in fields. The click and scroll listeners read
 * those fields later, so they follow whichever post was bound last. The "all" view's tag records
 * which mode its text, color and icon were last styled for, so a recycled holder is restyled only
 * when the mode changes.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.SubHotAoiContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.List;

public class AoiInfoHolder extends PoiHolder {

    String contentType = "e"; // "e" shows the explore-world list, anything else the nearby list

    private AoiInfoHolder(View itemView) {
        super(itemView);
        // Tag "a" marks the view as already in nearby styling, so a first nearby bind skips
        // restyling and a first "e" bind applies it.
        allView.setTag("a");
        poiLayout.setIsPois(false);
        poiLayout.setOnClickListener(onAoiClickListener);
        // The slide event is logged only in "e" mode and only when scrolling settles to idle, so
        // one fling gives one event rather than one per state change.
        poiLayout.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!"e".equals(contentType)) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_exploreworld_slide");
                }
            }
        });
    }

    public static AoiInfoHolder createAoiViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_pois, parent, false);
        return new AoiInfoHolder(itemView);
    }

    /**
     * Field initializers run after super() and before the constructor body, so this listener
     * already exists when the constructor attaches it.
     */
    private View.OnClickListener onAoiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ("e".equals(contentType)) {
                AnalyticsTracker.onUTPageClick("Page_LANHome", "homepage_exploreworld_viewall");
                RBActivityLauncherUtils.enterWorldExploreActivity(ActivityStack.getInstance().getTopActivity(), aoiContents);
            } else {
                // Nearby mode also passes the POI list, the inherited AOI id, name and city
                // fields, and the current title text.
                RBActivityLauncherUtils.enterHotFenceActivity(ActivityStack.getInstance().getTopActivity(), poiContents, aoiContents, aoiId, aoiName, aoiCity, titleView.getText());
            }
        }
    };

    public void onBindAoiViewHolder(FeedPostBean item) {
        PostModel postModel = item.getPost();
        if (postModel == null) {
            return;
        }

        PostContentDetail detail = postModel.getPostDetail();
        List<SubHotAoiContent> subHotAoiContentList = null;
        if (detail != null) {
            subHotAoiContentList = detail.getSubHotAoiContentList();
        }

        // These fields are set before any styling, so the listeners use this post's data even if
        // styling throws.
        this.aoiContents = subHotAoiContentList;
        // A null type is accepted here; "e".equals(null) is false, so null is treated as nearby.
        contentType = postModel.getOtherContentType();

        // Update ui
        try {
            // For example, a recycled holder tagged "a" that binds an "e" post is restyled and
            // retagged "e"; binding another "e" post then skips restyling.
            String mode = (String) allView.getTag();
            if ("e".equals(postModel.getOtherContentType())) {
                titleView.setText(R.string.explore_world);

                if (!"e".equals(mode)) {
                    allView.setText(R.string.explore_more_aoi);
                    allView.setTextColor(ContextCompat.getColor(RBApplication.getInstance(), R.color.contact_register_title_color));

                    Drawable drawable = RBApplication.getInstance().getResources().getDrawable(R.drawable.icon_feed_aoi_more);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to a
                    // 16dp square first.
                    int wh = DisplayUtils.dp2px(16.0F);
                    drawable.setBounds(0, 0, wh, wh);
                    allView.setCompoundDrawables(null, null, drawable, null);
                    allView.setTag("e");
                }
            } else {
                titleView.setText(R.string.explore_nearby);

                if (!"a".equals(mode)) {
                    allView.setText(R.string.entrance_all);
                    allView.setTextColor(ContextCompat.getColor(RBApplication.getInstance(), R.color.text_invalid_color));

                    Drawable drawable = RBApplication.getInstance().getResources().getDrawable(R.drawable.icon_feed_info_arrow);
                    int wh = DisplayUtils.dp2px(16.0F);
                    drawable.setBounds(0, 0, wh, wh);
                    allView.setCompoundDrawables(null, null, drawable, null);
                    allView.setTag("a");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.poiLayout.updateAoiList(subHotAoiContentList, postModel.getOtherContentType());
    }
}
