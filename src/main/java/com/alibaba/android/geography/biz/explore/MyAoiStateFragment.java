/*
 * Shows AOI entries with follow buttons in a ViewPager whose pages are list views prebuilt in
 * initPages. Both FollowAoiAdapter instances read one shared aoiFollowList, which the subscribe
 * adapter's updateData replaces, so both lists show the same entries with different button rules.
 * Follow-button clicks and toggleFollowState flip an entry's isFollow flag and report the change
 * through AoiFollowListener. A list item tap opens that AOI's feed.
 */
package com.alibaba.android.geography.biz.explore;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.rainbow_data_remote.model.community.aoi.FollowAoiBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MyAoiStateFragment extends BaseFragment {
    /**
     * Each tab constant also serves as the pager position, the list view tag and the adapter list
     * type.
     */
    private static final int TAB_SUBSCRIBE = 0;
    private static final int TAB_BEEN_TO = 1;

    private ViewPager viewPager;
    private FrameLayout subscribeView, beenToView;
    private FrameLayout subscribeTab;
    private int currentPage;
    private ListView subscribeListView, beenToListView;
    private FollowAoiAdapter subscribeAdapter, beenToAdapter;
    private AoiPagerAdapter pagerAdapter;
    private TextView subscribeNoData, beenToNoData;
    private AoiFollowListener followListener;
    /**
     * Shared by both adapters and by the follow lookups; its contents are replaced only through
     * FollowAoiAdapter.updateData.
     */
    private List<FollowAoiBean> aoiFollowList = new ArrayList<>();
    private View subscribeTabLine;

    public interface AoiFollowListener {
        void follow(@NonNull String aoiId);

        void cancelFollow(@NonNull String aoiId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_map_my_aoi_state;
    }

    @Override
    protected void initView(View view) {
        // This must run before the pager adapter is set, because instantiateItem hands out these
        // prebuilt page views.
        initPages();

        viewPager = (ViewPager) view.findViewById(R.id.fmmas_viewpager);

        pagerAdapter = new AoiPagerAdapter();

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);

        initTabs(view);
    }

    @SuppressLint("InflateParams")
    private void initPages() {
        // If inflation or lookup fails, the exception is logged and the remaining fields stay
        // null.
        try {
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            subscribeView = (FrameLayout) inflater.inflate(R.layout.item_map_aoi_vp_subscribe, null);
            subscribeListView = subscribeView.findViewById(R.id.imavs_listview);

            beenToView = (FrameLayout) inflater.inflate(R.layout.item_map_aoi_vp_beento, null);
            beenToListView = beenToView.findViewById(R.id.imavb_listview);

            subscribeAdapter = new FollowAoiAdapter(TAB_SUBSCRIBE);
            beenToAdapter = new FollowAoiAdapter(TAB_BEEN_TO);

            beenToListView.setAdapter(beenToAdapter);

            subscribeListView.setAdapter(subscribeAdapter);

            subscribeNoData = subscribeView.findViewById(R.id.imavs_no_data);
            beenToNoData = beenToView.findViewById(R.id.imavb_no_data);

            // The tags let the one shared item listener tell which list was tapped.
            subscribeListView.setTag(TAB_SUBSCRIBE);
            beenToListView.setTag(TAB_BEEN_TO);

            subscribeListView.setOnItemClickListener(itemClickListener);
            beenToListView.setOnItemClickListener(itemClickListener);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.info("aoi", e.toString());
        }
    }

    private void initTabs(View view) {
        subscribeTab = (FrameLayout) view.findViewById(R.id.fmmas_tab_subscribe);
        subscribeTabLine = view.findViewById(R.id.fmmas_tab_subscribe_line);

        // The tag is read back by tabClickListener as the page index.
        subscribeTab.setTag(TAB_SUBSCRIBE);

        subscribeTab.setOnClickListener(tabClickListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            currentPage = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Integer tag = (Integer) view.getTag();

            // Unboxes the tab tag into the page index to show.
            viewPager.setCurrentItem(tag);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is unboxed to an int for the comparison; any list other than subscribe is
            // treated as been-to.
            Integer parentTag = (Integer) parent.getTag();
            FollowAoiBean aoi;

            if (parentTag == TAB_SUBSCRIBE) {
                aoi = (FollowAoiBean) subscribeAdapter.getItem(position);

            } else {
                aoi = (FollowAoiBean) beenToAdapter.getItem(position);

            }

            // Opens the AOI feed with the tapped entry's id, name and city.
            RBActivityLauncherUtils.enterAoiFeed(getActivity(), aoi.getAoiId(), aoi.getAoiName(),aoi.getCity(), true);
        }
    };

    /**
     * Before initView runs the adapter is null and the call does nothing. A null list keeps the
     * previous entries, and the empty label appears when the shared list has no entries.
     */
    public void addAoiFollow(List<FollowAoiBean> subscribeData) {
        if (subscribeAdapter != null) {
            subscribeAdapter.updateData(subscribeData);
            subscribeNoData.setVisibility(subscribeAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void addAoiFoot(List<FollowAoiBean> footAoiData) {
        if (beenToAdapter != null) {

            // The been-to adapter counts the shared aoiFollowList, so this label follows that
            // list's size.
            beenToNoData.setVisibility(beenToAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Aoi关注和取消关注的回调
     */
    public void onAoiFollowed(String aoiId) {

    }

    public void onAoiDisFollowed(String aoiId) {

    }

    /**
     * Uses the first entry whose id matches; an id that is not in the list counts as not followed.
     */
    public boolean isAoiFollowed(@NonNull String aoiId) {
        for (int i = 0; i < aoiFollowList.size(); i++) {
            FollowAoiBean followAoiBean = aoiFollowList.get(i);
            if (followAoiBean.getAoiId().equals(aoiId)) {
                return followAoiBean.isFollow();
            }
        }

        return false;
    }

    public void setAoiFollowListener(AoiFollowListener aoiFollowListener) {
        this.followListener = aoiFollowListener;
    }

    /**
     * Only the first entry with a matching id is used, and an unknown id does nothing. A listener
     * must have been set through setAoiFollowListener, because it is called here without a null
     * check. Example: an entry with isFollow true causes cancelFollow and sets isFollow to false.
     */
    public void toggleFollowState(String followAoiId) {
        boolean followState = false;
        FollowAoiBean currentFollow = null;

        for (int i = 0; i < aoiFollowList.size(); i++) {
            FollowAoiBean followAois = aoiFollowList.get(i);
            if (followAois.getAoiId().equals(followAoiId)) {
                followState = followAois.isFollow();
                currentFollow = followAois;
                break;
            }
        }

        if (currentFollow == null) {
            return;
        }

        if (followState) {
            followListener.cancelFollow(followAoiId);
            currentFollow.setFollow(false);
        } else {
            followListener.follow(followAoiId);
            currentFollow.setFollow(true);
        }

        // Setting the adapter again rebinds the rows, so the buttons show the new state.
        subscribeListView.setAdapter(subscribeAdapter);
    }

    private class AoiPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With a count of one, the pager only creates position 0, the subscribe page.
            return 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild its pages whenever the pager adapter is
            // notified of a change.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view;
            if (position == TAB_SUBSCRIBE) {
                view = subscribeView;

            } else {
                view = beenToView;

            }
            // The same view objects are added each time; destroyItem removes them so they can be
            // added again.
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private class FollowAoiAdapter extends BaseAdapter {

        /**
         * Reads the button's tag, which is the row position set in getView, as the index into the
         * shared list, and updates the button's style in place without notifying the list.
         */
        private final View.OnClickListener followClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the click is ignored and the follow state is left as it is.
                if (followListener == null) {
                    return;
                }

                int tag = (int) v.getTag();

                // Only a subscribe-list row whose entry is already followed cancels the follow;
                // every been-to click, and every click on an unfollowed entry, sends a follow.
                // Example: a been-to row whose entry is followed still sends follow.
                if (listType != TAB_SUBSCRIBE || !aoiFollowList.get(tag).isFollow()) {

                    followListener.follow(aoiFollowList.get(tag).getAoiId());

                    aoiFollowList.get(tag).setFollow(true);

                    updateFollowButton((TextView) v, true);

                } else {
                    followListener.cancelFollow(aoiFollowList.get(tag).getAoiId());

                    aoiFollowList.get(tag).setFollow(false);

                    updateFollowButton((TextView) v, false);

                }
            }
        };

        /**
         * Either TAB_SUBSCRIBE or TAB_BEEN_TO; it changes only the button rules, not which entries
         * are listed.
         */
        private int listType;

        public FollowAoiAdapter(int listType) {
            this.listType = listType;
        }

        @Override
        public int getCount() {
            return aoiFollowList.size();
        }

        @Override
        public Object getItem(int position) {
            if (position < aoiFollowList.size()) {
                return aoiFollowList.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowAoiViewHolder viewHolder;
            if (convertView == null) {
                // Inflated against the list as parent but not attached to it, so the row keeps its
                // layout params.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_map_aoi_foot, parent, false);

                viewHolder = new FollowAoiViewHolder();

                viewHolder.aoiName = (TextView) convertView.findViewById(R.id.imaf_aoi_name);

                viewHolder.followButton = (TextView) convertView.findViewById(R.id.imaf_button);

                convertView.setTag(viewHolder);

                // Attached once per new row; recycled rows reuse it, and the position is read from
                // the tag at click time.
                viewHolder.followButton.setOnClickListener(followClickListener);

            } else {
                viewHolder = (FollowAoiViewHolder) convertView.getTag();
            }

            // Positions past the list end return the view unbound.
            if (position >= aoiFollowList.size()) {
                return convertView;
            }

            // Style is set on every bind, so recycled rows show their current entry's state.
            // Been-to rows always get the unsubscribed style here.
            updateFollowButton(viewHolder.followButton, listType == TAB_SUBSCRIBE && aoiFollowList.get(position).isFollow());

            // The tag is refreshed on every bind so a recycled button points at its current row.
            viewHolder.followButton.setTag(position);

            viewHolder.aoiName.setText(aoiFollowList.get(position).getAoiName());

            return convertView;
        }

        // 根据关注状态刷新按钮样式
        private void updateFollowButton(TextView followButton, boolean isFollow) {
            // The background and text always change, but the text color is set only while the
            // fragment is attached to an activity that is not finishing, because getActivity can
            // return null.
            if (isFollow) {
                followButton.setBackgroundResource(R.drawable.shape_map_aoi_cancel_follow);
                followButton.setText(R.string.subscribed);

                if (getActivity() != null && !getActivity().isFinishing()) {
                    followButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_feed_title_local_origin_color));
                }

            } else {
                followButton.setBackgroundResource(R.drawable.shape_map_aoi_subscribe);
                followButton.setText(R.string.subscribe);

                if (getActivity() != null && !getActivity().isFinishing()) {
                    followButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.main_feed_title_local_target_color));
                }
            }
        }

        public void updateData(List<FollowAoiBean> followAois) {
            // A null list leaves the shared entries unchanged. Only this adapter is notified, so
            // the other adapter redraws only when its list next asks for views.
            if (followAois != null) {
                aoiFollowList.clear();
                aoiFollowList.addAll(followAois);
            }

            notifyDataSetChanged();
        }

        private class FollowAoiViewHolder {
            TextView aoiName, followButton;
        }
    }
}
