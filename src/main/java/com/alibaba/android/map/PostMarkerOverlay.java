/*
 * Places post markers on an AMap, at most maxMarkerCount of them and none closer on screen than a
 * marker width plus an interval. showPost replaces the post list and calls resetPostViews, which
 * clears every marker, reserves positions in list order through canPlacePost and starts an image
 * load for each accepted post; a marker is added only when its cover bitmap arrives. drawRound is
 * bumped on every clear so callbacks from an earlier round are dropped. Selection is shown by
 * border colour, and changeMarkerState changes it by removing markers and loading them again.
 */
package com.alibaba.android.map;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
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

public class PostMarkerOverlay {
    private AMap aMap;
    /**
     * LruCache counts each entry as 1 because sizeOf is not overridden, so the constructor's limit
     * acts as a count of cached views keyed by post id.
     */
    private LruCache<Long, View> viewCache;
    private float intervalPx;
    private float markerWidthPx;
    private float minDistancePx;
    private int choiceBgColor;
    private int whiteColor;
    private PostLocationBean selectedPost;

    private List<PostLocationBean> posts = new ArrayList<>();
    private List<Marker> markers = new ArrayList<>();
    /**
     * Post id to index in markers; markers and placedPosts are appended together, so the same
     * index finds both.
     */
    private Map<Long, Integer> postIndexMap = new HashMap<>();
    private List<PostLocationBean> placedPosts = new ArrayList<>();
    /**
     * Positions reserved by canPlacePost before images load, so spacing does not depend on the
     * order in which covers arrive.
     */
    private List<com.amap.api.maps.model.LatLng> placedLatLngs = new ArrayList<>();
    private int maxMarkerCount = 10;
    private Map<String, Long> markerIdToPostId = new HashMap<>();
    /**
     * Volatile because image callbacks read it on other threads to detect a clear that happened
     * after their load started.
     */
    private volatile int drawRound;

    public PostMarkerOverlay(@NonNull AMap aMap, Context activity) {
        this.aMap = aMap;
        //如果用户的Android手机内存只有16M，我们要限制缓存到2M，16M的1/8(应用程序内存只有16M，我们限制使用2M)
        int memClass = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // memClass is in megabytes: 16 gives 1024 * 1024 * 16 / 8 = 2097152.
        final int cacheSize = 1024 * 1024 * memClass / 8;
        viewCache = new LruCache<>(cacheSize);

        intervalPx = activity.getResources().getDimensionPixelSize(R.dimen.map_post_marker_interval);
        markerWidthPx = activity.getResources().getDimensionPixelSize(R.dimen.map_post_marker_width);
        // Centre-to-centre spacing in pixels, converted to map distance at the current scale when
        // posts are placed.
        minDistancePx = intervalPx + markerWidthPx;

        choiceBgColor = ContextCompat.getColor(RBApplication.getInstance(), R.color.post_marker_choice_bg);
        whiteColor = ContextCompat.getColor(RBApplication.getInstance(), R.color.white);
    }

    private boolean canPlacePost(PostLocationBean bean) {
        try {

            if (maxMarkerCount <= placedLatLngs.size()) {
                return false;
            }

            // Example: 40 px width plus 10 px interval is 50 px; at 2 m per pixel that is 100 m,
            // so a post 80 m from any placed one is rejected.
            float minDistanceM = minDistancePx * this.aMap.getScalePerPixel();
            com.amap.api.maps.model.LatLng latLng = MapUtils.doubleToLatlng(bean.getLoc());
            for (int i = 0; i < placedLatLngs.size(); i++) {
                if (Float.compare(AMapUtils.calculateLineDistance(latLng, placedLatLngs.get(i)), minDistanceM) < 0) {
                    return false;
                }
            }
            // Accepting a post also records its position, so later candidates are checked against
            // it and it counts toward maxMarkerCount.
            placedLatLngs.add(latLng);
            return true;
        } catch (Exception e) {
            LogUtils.i("qin", "canPlacePost " + e.toString());
            // On any exception the post is allowed without recording its position.
            return true;
        }
    }

    private void updateBorderColor(View target, boolean isSelected) {
        CircleImageView draweeView = target.findViewById(R.id.imepm_draweeview);
        if (null == draweeView) {
            return;
        }

        if (isSelected) {
            draweeView.setBorderColor(choiceBgColor);
        } else {
            draweeView.setBorderColor(whiteColor);
        }
    }

    private void clearMarkers() {
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
            markers.get(i).destroy();
        }
        markers.clear();
        placedLatLngs.clear();
        markerIdToPostId.clear();
        placedPosts.clear();
        postIndexMap.clear();
        selectedPost = null;
        // Incrementing the round makes loads still in flight discard their result instead of
        // adding stale markers.
        drawRound++;
    }

    private View createMarkerView(Bitmap bitmap) {
        View markerView = LayoutInflater.from(RBApplication.getInstance())
            .inflate(R.layout.item_map_explore_post_marker, null);
        final CircleImageView draweeView = markerView.findViewById(R.id.imepm_draweeview);
        draweeView.setImageBitmap(bitmap);
        return markerView;
    }

    private void loadMarker(PostLocationBean post) {
        LogUtils.i("qin", "bean aoiId " + post.getAoiId());
        // The round at load start is captured so the callback can tell whether the overlay was
        // cleared meanwhile.
        final int round = drawRound;
        FrescoUtils.loadToBitmap(OssImageUrlBuilder.getThumbnailUrl(post.getCoverUrl(), (int) markerWidthPx, false),
            new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                    LogUtils.i("qin", "onNewResultImpl " + bitmap);
                    if (round != drawRound) {
                        return;
                    }
                    try {
                        // A cached view still attached to a parent is detached and reused with its
                        // earlier image; a cached view without a parent is replaced by a new one
                        // built from this bitmap.
                        View target = viewCache.get(post.getPostId());
                        if (target == null) {
                            target = createMarkerView(bitmap);
                            viewCache.put(post.getPostId(), target);
                        } else if (target.getParent() != null) {
                            ViewGroup view = (ViewGroup) target.getParent();
                            view.removeView(target);
                        } else {
                            viewCache.remove(post.getPostId());
                            target = createMarkerView(bitmap);
                            viewCache.put(post.getPostId(), target);
                        }

                        // The border colour follows the selection at the moment the image arrives,
                        // not when the load began.
                        if (null != selectedPost) {
                            updateBorderColor(target, selectedPost.getPostId() == post.getPostId());
                        } else {
                            updateBorderColor(target, false);
                        }

                        // Covers arrive on several image threads at once: one marker is appended at a time.
                        synchronized (markers) {
                            Marker marker = MapUtils.drawPost(aMap, MapUtils.doubleToLatlng(post.getLoc()), target);
                            markerIdToPostId.put(marker.getId(), post.getPostId());
                            markers.add(marker);
                            // The new marker is last in the list, so its index is size minus one.
                            postIndexMap.put(post.getPostId(), markers.size() - 1);
                            placedPosts.add(post);
                        }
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

    public void changeMarkerState(String markerId, boolean isChoice) {
        try {
            // The previously selected marker, unless it is the tapped one, is removed and loaded
            // again. Its border colour is chosen when its image arrives.
            if (null != selectedPost && selectedPost.getPostId() != getPostIdByMarkerId(markerId)) {
                // If the old post is missing from postIndexMap, unboxing throws and the catch
                // below ends the call.
                int oldIndex = postIndexMap.get(selectedPost.getPostId());
                Marker oldMarker = markers.get(oldIndex);
                oldMarker.remove();
                oldMarker.destroy();
                final PostLocationBean oldPost = selectedPost;
                selectedPost = null;
                loadMarker(oldPost);
            }

            // An unknown markerId maps to post id 0; postIndexMap then has no entry and the
            // unboxing exception is caught and printed.
            long postId = getPostIdByMarkerId(markerId);
            int postIndex = postIndexMap.get(postId);
            Marker writeMarker = markers.get(postIndex);
            writeMarker.remove();
            writeMarker.destroy();
            // The post is read from placedPosts at the marker's index, relying on both lists being
            // appended together.
            final PostLocationBean post = placedPosts.get(postIndex);
            if (isChoice) {
                selectedPost = post;
            } else {
                selectedPost = null;
            }
            // The reload appends a new marker and moves this post's postIndexMap entry to it.
            loadMarker(post);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getPostIdByMarkerId(String markerId) {
        if (markerIdToPostId.containsKey(markerId)) {
            return markerIdToPostId.get(markerId);
        }
        // 0 means no marker with that id is recorded.
        return 0;
    }

    public void resetPostViews() {
        clearMarkers();
        // List order decides priority: earlier posts claim space and the marker cap first.
        for (int i = 0; i < posts.size(); i++) {
            if (canPlacePost(posts.get(i))) {
                loadMarker(posts.get(i));
            }
        }
    }

    public void showPost(List<PostLocationBean> newPosts) {
        // A null list is treated as empty; the posts are copied into this overlay's own list
        // before redrawing.
        LogUtils.i("qin", "showPost " + (newPosts == null ? 0 : newPosts.size()));
        posts.clear();
        if (newPosts != null) {
            posts.addAll(newPosts);
        }
        resetPostViews();
    }
}
