/*
 * Feed header row that shows a scan tile followed by a horizontal strip of encountered users, with
 * a link to see more and a guidance entry when the list is empty. The outer object owns the user
 * list, the scan badge count, the avatar size and the scan tile reference. The inner adapter and
 * holders read and write this shared state directly. The adapter exists only after
 * onCreateViewHolder builds a FenceViewHolder. Full refreshes that arrive earlier are kept in
 * mAoiMeetList and replayed from that constructor. Increments that arrive earlier are not applied.
 */
package com.alibaba.android.luffy.biz.feedadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraUtil;
import com.alibaba.android.luffy.biz.facelink.helper.FaceMessageHelper;
import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.model.community.aoimeet.AoiMeetHomeUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.WallPhotoBean;
import com.alibaba.android.rainbow_infrastructure.functional.Action;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ActivityLauncher;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FenceHeadView extends BaseHeadViewHolder {
    /**
     * Stays null until the FenceViewHolder constructor runs; refreshDataToViewHolder uses its
     * nullness to choose between applying data and stashing it.
     */
    public FenceRecyclerViewAdapter mFenceAdapter;
    /**
     * Set by the ScanItemViewHolder constructor and read by playScanAnim; while it is null no scan
     * animation is played.
     */
    private FenceRecyclerViewAdapter.ScanItemViewHolder mScanItemViewHolder;
    /**
     * One entry per user. The scan tile occupies adapter position 0, so adapter positions are list
     * indexes plus one.
     */
    private List<AoiMeetHomeUserBean> mFenceList;
    /**
     * Badge count for the scan tile, read from FaceMessageHelper in updateFaceMessage and in the
     * ScanItemViewHolder constructor.
     */
    private int mScanMsgCount;
    private View.OnClickListener mScanOnClickListener;
    /**
     * Pixel size used to request circular avatar URLs; it is 0 until the FenceViewHolder
     * constructor reads the dimension.
     */
    private int mFenceAvatarWidth;

    public FenceHeadView() {
        mScanMsgCount = 0;
        mFenceList = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_fence, parent, false);
        // The holder's constructor creates the adapter and replays any stashed data, so no
        // separate bind step is needed.
        return new FenceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BaseHeadViewHolder holder, int position) {

    }

    @Override
    public int getHeadViewLayoutID() {
        return R.layout.item_feed_fence;
    }

    /**
     * Data from a refresh that arrived before the adapter existed. Only the latest value is kept,
     * because each early refresh overwrites it.
     */
    private Object mAoiMeetList;
    @Override
    public void refreshDataToViewHolder(Object obj) {
        // A non-null obj that is not a List fails the cast; the catch below only prints the
        // exception.
        try {
            if (mFenceAdapter != null) {
                List<AoiMeetHomeUserBean> list = (obj == null) ? null : (List<AoiMeetHomeUserBean>)obj;
                mFenceAdapter.refreshFenceList(list);
                // With no users, the strip shows only the scan tile, and the guidance view
                // replaces the "more" link.
                if (list == null || list.isEmpty()) {
                    mFenceViewHolder.fenceMeetMore.setVisibility(View.GONE);
                    mFenceViewHolder.faceScanGuidance.setVisibility(View.VISIBLE);
                } else {
                    mFenceViewHolder.fenceMeetMore.setVisibility(View.VISIBLE);
                    mFenceViewHolder.faceScanGuidance.setVisibility(View.GONE);
                }
            } else {
                mAoiMeetList = obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void incrementDataToViewHolder(Object obj) {
        try {
            if (mFenceAdapter != null) {
                // When the adapter does not exist yet, the increment is neither applied nor
                // stored.
                mFenceAdapter.incrementFence((List<AoiMeetHomeUserBean>)obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserPicList(List<WallPhotoBean> picList) {
    }

    public void updateFaceMessage() {
        // The count is stored even without an adapter, so the next bind of the scan tile still
        // picks it up. Position 0 is always the scan tile.
        mScanMsgCount = FaceMessageHelper.getInstance().getFaceMessageRemindCount();
        if (mFenceAdapter != null) {
            mFenceAdapter.notifyItemChanged(0);
        }
    }

    public void setScanListener(View.OnClickListener onClickListener) {
        mScanOnClickListener = onClickListener;
    }

    private FenceViewHolder mFenceViewHolder;
    private class FenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RecyclerView rvFence;
        public TextView fenceMeetMore;
        private View faceScanGuidance;
        public FenceViewHolder(View itemView) {
            super(itemView);
            View fenceTitle = itemView.findViewById(R.id.iff_fence_title);
            // Below API 23, the title's top margin is reduced by 25dp.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) fenceTitle.getLayoutParams();
                layoutParams.topMargin += ScreenUtils.dp2px(-25);
                fenceTitle.setLayoutParams(layoutParams);
            }
            rvFence = (RecyclerView) itemView.findViewById(R.id.iff_fence_rv);
            // Horizontal layout, so the users scroll sideways inside the vertical feed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(RBApplication.getInstance());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvFence.setLayoutManager(layoutManager);
            // Creating the adapter here is what makes later refreshes take the direct path instead
            // of being stashed.
            mFenceAdapter = new FenceRecyclerViewAdapter();
            rvFence.setAdapter(mFenceAdapter);
            fenceMeetMore = (TextView) itemView.findViewById(R.id.iff_fence_more);
            fenceMeetMore.setOnClickListener(this);
            faceScanGuidance = itemView.findViewById(R.id.face_scan_guidance);
            faceScanGuidance.setClickable(true);
            faceScanGuidance.setOnClickListener(this);
            // Read before any avatar is bound, because the inner adapter only binds after being
            // attached just above.
            mFenceAvatarWidth = RBApplication.getInstance()
                    .getResources().getDimensionPixelSize(R.dimen.fence_avatar_width);
            // This must be assigned before the replay below: refreshDataToViewHolder touches this
            // holder's views, and without it the replay would fail inside its catch.
            mFenceViewHolder = this;
            if (mAoiMeetList != null) {
                refreshDataToViewHolder(mAoiMeetList);
                // Cleared so that the stashed list is replayed only once.
                mAoiMeetList = null;
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iff_fence_more: {
                    // Opens the location request screen on the top activity, with the welcome step
                    // turned off by the extra.
                    ActivityLauncher.startActivity(ActivityStack.getInstance().getTopActivity(),
                            R.string.pathLocationRequestActivity, new Action<Intent>() {
                                @Override
                                public void done(Intent intent) {
                                    intent.putExtra("show_welcome", false);
                                }
                    });
                    break;
                }

                case R.id.face_scan_guidance: {
                    ActivityLauncher.startActivity(v.getContext(), R.string.pathVideoListActivity, new Action<Intent>() {
                        @Override
                        public void done(Intent intent) {
                            intent.putExtra("title", v.getContext().getResources().getString(R.string.face_scan_guidance_title));
                            // Parsed help videos for the face scan key. A missing map or key
                            // yields an empty list, and the local entry built below is appended
                            // after any parsed items.
                            ArrayList<RBUrlUtils.VideoContent> videoContentList = getGuidanceVideos();
                            if (videoContentList == null) {
                                videoContentList = new ArrayList<>();
                            }
                            RBUrlUtils.VideoContent topVideo = new RBUrlUtils.VideoContent();
                            topVideo.coverResourceId = R.drawable.scan_guidance;
                            topVideo.description = v.getContext().getResources().getString(R.string.goto_face_scan);
                            topVideo.rightDrawableId = R.drawable.face_scan_head;
                            videoContentList.add(topVideo);
                            intent.putExtra("video_list", videoContentList);
                        }
                    });
                    // The analytics event is sent after the launch call, each time the guidance
                    // view is clicked.
                    AnalyticsTracker.onEvent(v.getContext(), "homepage_facescanhint", null);
                    break;
                }

                default:
                    break;
            }
        }
    }

    private ArrayList<RBUrlUtils.VideoContent> getGuidanceVideos() {
        // Parses the help video JSON as a map from key to video list; a null parse result makes
        // the method return null.
        HashMap<String, ArrayList<RBUrlUtils.VideoContent>> videoContentHashMap =
                JSON.parseObject(RBUrlUtils.getHelpVideoJson(), new TypeReference<HashMap<String, ArrayList<RBUrlUtils.VideoContent>>>(){});
        return videoContentHashMap == null ? null : videoContentHashMap.get("scan_face_videos");
    }

    private class FenceRecyclerViewAdapter extends RecyclerView.Adapter {
        /**
         * Two view types: the scan tile at position 0 and user items everywhere else.
         */
        private final int TYPE_FENCE_ITEM = 0;
        private final int TYPE_SCAN = 1;
        private int headAndTailPadding;
        private int rightPadding;
        public FenceRecyclerViewAdapter() {
            // 15dp pads the outer edges (the scan tile's left side and the last user's right
            // side); 20dp separates the other items.
            headAndTailPadding = SystemUtils.dp2px(RBApplication.getInstance(), 15);
            rightPadding = SystemUtils.dp2px(RBApplication.getInstance(), 20);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            // Stays null for an unknown type, but getItemViewType only produces the two types
            // handled here.
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case TYPE_FENCE_ITEM:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_fenceitem, parent, false);
                    holder = new FenceItemViewHolder(itemView);break;

                case TYPE_SCAN:
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_scan, parent, false);
                    holder = new ScanItemViewHolder(itemView);break;

                default:break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_SCAN : TYPE_FENCE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof FenceItemViewHolder) {
                // This converts the adapter position to a list index, e.g. adapter position 1
                // binds mFenceList[0].
                onBindFenceViewHolder(viewHolder, position - 1);
            } else if (viewHolder instanceof ScanItemViewHolder) {
                onBindScanViewHolder((ScanItemViewHolder)viewHolder);

            }
        }

        private void onBindFenceViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FenceItemViewHolder fenceItemViewHolder = (FenceItemViewHolder)viewHolder;
            AoiMeetHomeUserBean item = mFenceList.get(position);
            fenceItemViewHolder.draweeView.setImageURI(AliYunPicServerUtils.getCircleAvatarUrl(item.getAvatar(), mFenceAvatarWidth));
            // Fills the peep_count format string with the user's seen times.
            fenceItemViewHolder.tv_number.setText(String.format(fenceItemViewHolder.tv_number.getResources().getString(R.string.peep_count), item.getSeenTimes()));
            fenceItemViewHolder.tv_name.setText(item.getName());
            // position is the list index; the scan item takes the first adapter slot
            if (position == getItemCount() - 2) {
                // Example: with 3 users, getItemCount() is 4 and index 2 equals 4 - 2, so the last
                // user gets 15dp on its right while the others get 20dp.
                fenceItemViewHolder.itemView.setPadding(0, 0, headAndTailPadding, 0);
            } else {
                fenceItemViewHolder.itemView.setPadding(0, 0, rightPadding, 0);
            }
            // The bound bean is stored as the view's tag so the click listener can read it without
            // a position lookup.
            fenceItemViewHolder.itemView.setTag(item);
        }

        private void onBindScanViewHolder(ScanItemViewHolder viewHolder) {
            // Zero or negative counts hide the badge instead of showing a number.
            if (mScanMsgCount <= 0) {
                viewHolder.msgCount.setVisibility(View.GONE);
            } else {
                viewHolder.msgCount.setVisibility(View.VISIBLE);
                viewHolder.msgCount.setText(Integer.toString(mScanMsgCount));
            }
            viewHolder.itemView.setPadding(headAndTailPadding, 0, rightPadding, 0);
        }

        @Override
        public int getItemCount() {
            // The count is never below 1: with an empty list only the scan tile remains.
            return mFenceList.size() + 1;
        }

        public void refreshFenceList(List<AoiMeetHomeUserBean> list) {
            // The existing list is replaced, not merged. The elements are copied into mFenceList,
            // so the caller's list object is not kept.
            mFenceList.clear();
            if (list != null) {
                mFenceList.addAll(list);
            }
            notifyDataSetChanged();
            // Each full refresh replays the scan animation, if a scan tile exists and is not
            // already animating.
            playScanAnim();
        }

        public void incrementFence(List<AoiMeetHomeUserBean> list) {
            // Null or empty increments are ignored. The new users are inserted after the old
            // items, and the former last item is rebound, as it loses the tail padding.
            if (list != null && list.size() > 0) {
                // Example: with 2 users, oldItemCount is 3. Adapter position 2 (the former last
                // user) is rebound to switch from 15dp to 20dp padding, and the new users are
                // inserted from position 3.
                int oldItemCount = getItemCount();
                mFenceList.addAll(list);
                notifyItemChanged(oldItemCount - 1);
                notifyItemRangeInserted(oldItemCount, list.size());
            }
        }

        private class FenceItemViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView draweeView;
            public TextView tv_name;
            public TextView tv_number;
            /**
             * Holds the same view as the inherited itemView field; it is assigned in the
             * constructor and used by the listener and by binding.
             */
            public View itemView;
            public FenceItemViewHolder(View itemView) {
                super(itemView);
                draweeView = (SimpleDraweeView) itemView.findViewById(R.id.iffi_avatar);
                tv_name = (TextView) itemView.findViewById(R.id.iffi_name);
                tv_number = (TextView) itemView.findViewById(R.id.iffi_number);
                this.itemView = itemView;
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is set in onBindFenceViewHolder; an untagged view is ignored.
                        AoiMeetHomeUserBean bean = (AoiMeetHomeUserBean) v.getTag();
                        if (bean != null) {
                            // A refer type of "u" opens the user home screen. Any other value
                            // opens the mystery man screen, with the same referId in both cases.
                            if ("u".equals(bean.getReferType()))
                                RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), bean.getReferId());
                            else
                                RBActivityLauncherUtils.enterMysteryManActivity(ActivityStack.getInstance().getTopActivity(), bean.getReferId());
                            AnalyticsTracker.onEvent(itemView.getContext(), "homepage_fenceencounter_profilephoto", null);
                        }
                    }
                });
            }
        }

        private class ScanItemViewHolder extends RecyclerView.ViewHolder {
            private TextView msgCount;
            private LottieAnimationView lottieAnimationView;
            private View itemView;

            public ScanItemViewHolder(View itemView) {
                super(itemView);
                msgCount = (TextView) itemView.findViewById(R.id.ifs_scan_msg_count);
                this.itemView = itemView;
                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The top activity is captured at click time. The camera screen opens only
                        // after the permission check runs the callback, and only if that activity
                        // was not null.
                        final Activity context = ActivityStack.getInstance().getTopActivity();
                        CameraUtil.ensureCameraPermissionThenExecute(new Runnable() {
                            @Override
                            public void run() {
                                if (context != null)
                                    RBActivityLauncherUtils.enterCameraActivityForResult(
                                            context,
                                            0, 4, 6, null);
                            }
                        }, context);
                    }
                });
                // The constructor refreshes the count so the first bind of a new scan tile shows
                // the current value.
                mScanMsgCount = FaceMessageHelper.getInstance().getFaceMessageRemindCount();
                lottieAnimationView = (LottieAnimationView) itemView.findViewById(R.id.ifs_lottie);
                lottieAnimationView.setAnimation("lottie_fence_scan.json");
                // Each attach to the window stops the animation and jumps to its last frame, so a
                // tile scrolled back into view shows the end state. Replays happen only through
                // playScanAnim.
                lottieAnimationView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        ScanItemViewHolder.this.lottieAnimationView.cancelAnimation();
                        ScanItemViewHolder.this.lottieAnimationView.setProgress(1);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {

                    }
                });
                // Publishes this holder for playScanAnim; if another scan holder is created later,
                // it replaces this one.
                mScanItemViewHolder = this;
            }
        }
    }

    /**
     * 播放扫描动画
     */
    private void playScanAnim() {
        // An animation already in progress is left alone rather than restarted.
        if (mScanItemViewHolder != null && !mScanItemViewHolder.lottieAnimationView.isAnimating()) {
            // After 200ms, the animation rewinds to frame 0 and plays. The runnable reads the
            // mScanItemViewHolder field when it runs, not when it was posted.
            mScanItemViewHolder.lottieAnimationView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanItemViewHolder.lottieAnimationView.setProgress(0);
                    mScanItemViewHolder.lottieAnimationView.playAnimation();
                }
            }, 200);
        }
    }
}
