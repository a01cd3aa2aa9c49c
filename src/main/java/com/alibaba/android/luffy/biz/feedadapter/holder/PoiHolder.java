/*
 * Shows a block of hot places for a feed post and opens the hot-fence page when it is tapped.
 * Binding takes the place list from the post detail and hands it, with the post's content type, to
 * the layout. It also gives the layout area info, taken from setAoiInfo if that was called earlier
 * and from the map manager otherwise. The click listener passes the stored lists, area fields and
 * title to the launcher.
 */
package com.alibaba.android.luffy.biz.feedadapter.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.map.AMapManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.widget.PoiFeedLayout;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.SubHotAoiContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubHotPoiContent;

import java.util.List;

public class PoiHolder extends RecyclerView.ViewHolder {
    protected PoiFeedLayout poiLayout;
    protected TextView titleView;
    protected TextView allView;
    protected List<SubHotPoiContent> poiContents;
    protected List<SubHotAoiContent> aoiContents;
    protected String aoiId;
    protected String aoiName;
    protected String aoiCity;

    protected PoiHolder(View itemView) {
        super(itemView);
        poiLayout = (PoiFeedLayout) itemView.findViewById(R.id.poi_feed_layout);
        poiLayout.setIsPois(true);
        titleView = (TextView) itemView.findViewById(R.id.tv_poi_title);
        allView = (TextView) itemView.findViewById(R.id.tv_poi_all);
        poiLayout.setOnClickListener(clickListener);
    }

    public static PoiHolder createPoiViewHolder(ViewGroup parent) {
        // Inflated against the parent without attaching, so the parent's layout params apply and
        // the RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_pois, parent, false);
        PoiHolder holder = new PoiHolder(v);
        return holder;
    }

    /**
     * The id check matches the layout this listener is set on; the activity comes from the
     * activity stack at click time.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.poi_feed_layout) {
                Activity activity = ActivityStack.getInstance().getTopActivity();
                RBActivityLauncherUtils.enterHotFenceActivity(activity, poiContents, aoiContents,
                        aoiId, aoiName, aoiCity, titleView.getText());
            }
        }
    };

    public void onBindPoiViewHolder(FeedPostBean post) {
        if (post == null) {
            return;
        }
        PostModel postModel = post.getPost();
        if (postModel == null) {
            return;
        }
        PostContentDetail detail = postModel.getPostDetail();
        // A missing detail gives a null list, which is still passed to the layout and later to the
        // click launch.
        poiContents = detail == null ? null : detail.getSubHotPoiContentList();
        titleView.setText(R.string.hot_pois);
        poiLayout.updatePois(poiContents, postModel.getOtherContentType());
        AMapManager manager = AMapManager.getInstance();
        // A null or empty stored id falls back to the map manager's current area, so binding
        // without setAoiInfo still shows area info.
        if (TextUtils.isEmpty(aoiId)) {
            poiLayout.setAoiInfo(manager.getAoiID(),manager.getAoiName(),manager.getAoiCity());
        } else {
            poiLayout.setAoiInfo(aoiId, aoiName, aoiCity);
        }
    }

    /**
     * Only stores the fields; the layout sees them at the next bind, and the click listener reads
     * them directly.
     */
    public void setAoiInfo(String aoiId, String aoiName, String aoiCity) {
        this.aoiId = aoiId;
        this.aoiCity = aoiCity;
        this.aoiName = aoiName;
    }
}
