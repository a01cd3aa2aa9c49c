/*
 * Shows post thumbnails as markers on an AMap, keeping at most ten and spacing them so none are
 * closer on screen than one marker width plus a gap. showPost replaces the post list and calls
 * resetPostViews. That method clears the map and places posts in list order, each through an
 * asynchronous Fresco bitmap load that draws the marker when it arrives. Parallel structures link
 * a marker id to its post id, a post id to its index in mPostMarks, and that index to the post in
 * mMarkerPosts. changeMarkerState redraws markers to move the selected border color from one post
 * to another.
 */
package com.alibaba.android.geography.tools;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.collection.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.widget.CircleImageView;
import com.alibaba.android.rainbow_data_remote.model.lbs.PostLocationBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class MarkerManager {
    private AMap mAMap;
    private List<PostLocationBean> mList = new ArrayList<>();

    private List<Marker> mPostMarks = new ArrayList<>();
    /**
     * Post id to the index of its latest marker in mPostMarks; the same index finds the post in
     * mMarkerPosts.
     */
    private Map<Long, Integer> mPostMarkPositonMap = new HashMap<>();
    private List<PostLocationBean> mMarkerPosts = new ArrayList<>();

    /**
     * Locations accepted by canPlacePost in the current round, used for spacing and for the
     * ten-post cap.
     */
    private List<LatLng> mPostLatLngs = new ArrayList<>();
    private int MAX_POST_COUNT_IN_MAP = 10;

    private float POST_INTERVAL;
    private float POST_WIDTH;
    private float MIN_DISTANCE;

    private int mMarkerColorChoice;
    private int mMarkerColorUnchoice;

    private Map<String, Long> mMarkerPostIdMap = new HashMap<>();
    private PostLocationBean mCurrentChoicePost;
    /**
     * Counts clears; a bitmap load that finishes after a later clear sees a different round and
     * draws nothing.
     */
    private int mDrawRound;

    private LruCache<Long, View> mPostViewCache;

    public MarkerManager(@NonNull AMap map, Context context) {
        this.mAMap = map;
        int mMemoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // One eighth of the app's memory class in bytes, e.g. 256 gives 33554432; androidx
        // LruCache counts each entry as 1 unless sizeOf is overridden, so this caps the number of
        // cached views.
        int cacheSize = 1024 * 1024 * mMemoryClass / 8;
        mPostViewCache = new LruCache<>(cacheSize);

        POST_INTERVAL = context.getResources().getDimensionPixelSize(R.dimen.map_post_marker_interval);
        POST_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.map_post_marker_width);
        // Minimum on-screen spacing between markers in pixels; canPlacePost converts it to a map
        // distance.
        MIN_DISTANCE = POST_INTERVAL + POST_WIDTH;

        mMarkerColorChoice = ContextCompat.getColor(RBApplication.getInstance(), R.color.post_marker_choice_bg);
        mMarkerColorUnchoice = ContextCompat.getColor(RBApplication.getInstance(), R.color.white);
    }

    public long getPostIdByMarkerId(String markerId) {
        // Returns 0 for a marker id not drawn by this manager.
        long postId = 0;
        if (mMarkerPostIdMap.containsKey(markerId)) {
            postId = mMarkerPostIdMap.get(markerId);
        }
        return postId;
    }

    public void showPost(List<PostLocationBean> list) {
        LogUtils.i("qin", "showPost " + (list != null ? list.size() : 0));
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }

        resetPostViews();
    }

    public void resetPostViews() {
        clearPostOnMap();
        // Posts earlier in mList claim space first, so later posts near them are skipped.
        for (int i = 0; i < mList.size(); i++) {
            if (canPlacePost(mList.get(i))) {
                showPostInMap(mList.get(i));
            }
        }
    }

    private void showPostInMap(final PostLocationBean bean) {
        LogUtils.i("qin", "bean aoiId " + bean.getAoiId());
        final int round = mDrawRound;
        FrescoUtils.loadToBitmap(AliYunPicServerUtils.getThumbnailUrl(bean.getCoverUrl(), (int) POST_WIDTH, false), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                LogUtils.i("qin", "onNewResultImpl " + bitmap);
                if (round != mDrawRound) {
                    return;
                }
                try {
                    View postView = mPostViewCache.get(bean.getPostId());
                    if (postView == null) {
                        postView = createMarkerView(bitmap);
                        mPostViewCache.put(bean.getPostId(), postView);
                    } else {
                        // A cached view still attached to a parent is detached so it can be
                        // reused; an unattached one is rebuilt with the new bitmap.
                        if (postView.getParent() != null) {
                            ((ViewGroup) postView.getParent()).removeView(postView);
                        } else {
                            mPostViewCache.remove(bean.getPostId());
                            postView = createMarkerView(bitmap);
                            mPostViewCache.put(bean.getPostId(), postView);
                        }
                    }

                    // Only the currently selected post gets the choice border color; all others
                    // get the unselected color.
                    if (mCurrentChoicePost != null) {
                        changeMarkerViewBgColor(postView, mCurrentChoicePost.getPostId() == bean.getPostId());
                    } else {
                        changeMarkerViewBgColor(postView, false);
                    }

                    Marker marker = AMapHelper.drawPost(mAMap, bean, postView);
                    // The three lookups are updated together so changeMarkerState can go from a
                    // clicked marker id to its marker and post.
                    mMarkerPostIdMap.put(marker.getId(), bean.getPostId());
                    mPostMarks.add(marker);
                    mPostMarkPositonMap.put(bean.getPostId(), mPostMarks.size() - 1);
                    mMarkerPosts.add(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("qin", "onNewResultImpl " + e.toString());
                }

            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        });
    }

    private View createMarkerView(Bitmap bitmap) {
        View postView = LayoutInflater.from(RBApplication.getInstance()).inflate(R.layout.item_map_explore_post_marker,
                null);

        CircleImageView draweeView = (CircleImageView) postView.findViewById(R.id.imepm_draweeview);
        draweeView.setImageBitmap(bitmap);
        return postView;
    }

    private void changeMarkerViewBgColor(View view, boolean selected) {
        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.imepm_draweeview);
        if (circleImageView != null) {
            if (selected) {
                circleImageView.setBorderColor(mMarkerColorChoice);

            } else {
                circleImageView.setBorderColor(mMarkerColorUnchoice);

            }
        }
    }

    private void clearPostOnMap() {
        for (int i = 0; i < mPostMarks.size(); i++) {
            mPostMarks.get(i).remove();
        }
        mPostMarks.clear();
        mPostLatLngs.clear();
        mMarkerPostIdMap.clear();
        mMarkerPosts.clear();
        mPostMarkPositonMap.clear();
        // Invalidates bitmap loads still in flight from the previous round.
        mDrawRound++;

        mCurrentChoicePost = null;
    }


    private boolean canPlacePost(PostLocationBean bean) {
        boolean result = false;
        try {
            if (MAX_POST_COUNT_IN_MAP > mPostLatLngs.size()) {
                // Converts the pixel spacing to map distance: with a scale of 2 per pixel and
                // MIN_DISTANCE of 60, posts closer than 120 to an accepted one are rejected.
                float ratio = mAMap.getScalePerPixel() * MIN_DISTANCE;
                LatLng latLng = AMapHelper.doubleToLatlng(bean.getLoc());
                for (int i = 0; i < mPostLatLngs.size(); i++) {
                    if (Float.compare(AMapUtils.calculateLineDistance(latLng, mPostLatLngs.get(i)), ratio) < 0) {
                        return false;
                    }
                }

                result = true;
                mPostLatLngs.add(latLng);
            }
        } catch (Exception e) {
            // If anything in the check throws, the post is placed anyway but not added to
            // mPostLatLngs, so later posts are not spaced against it.
            LogUtils.i("qin", "canPlacePost " + e.toString());
            result = true;
        }


        return result;
    }

    public void changeMarkerState(String markerId, boolean selected) {
        // A different post already selected is first redrawn unselected; clearing
        // mCurrentChoicePost before showPostInMap gives its border the unselected color.
        if (mCurrentChoicePost != null && mCurrentChoicePost.getPostId() != getPostIdByMarkerId(markerId)) {
            int index = mPostMarkPositonMap.get(mCurrentChoicePost.getPostId());
            mPostMarks.get(index).remove();

            PostLocationBean bean = mCurrentChoicePost;
            mCurrentChoicePost = null;
            showPostInMap(bean);
        }


        // markerId must map to a post with a recorded index here, since the looked-up Integer is
        // unboxed.
        long postId = getPostIdByMarkerId(markerId);

        int index = mPostMarkPositonMap.get(postId);
        mPostMarks.get(index).remove();

        PostLocationBean pb = mMarkerPosts.get(index);
        if (selected) {
            mCurrentChoicePost = pb;
        } else {
            mCurrentChoicePost = null;
        }

        // The clicked post is redrawn asynchronously with a border matching its new state; until
        // the bitmap arrives it has no marker.
        showPostInMap(pb);

    }


}
