/*
 * Places AOI markers on an AMap map from a list of AoiMapBean, loading each bean's cover with
 * Fresco and drawing it into a reused inflated view that becomes the marker icon. showAoiList
 * replaces the list and calls resetPostViews, which removes old markers, bumps loadGeneration so
 * late image results from the previous batch are dropped, and starts one asynchronous load per
 * bean. Each finished load appends to markers and aoiBeans together and records marker id → key
 * and key → index, which changeMarkerState and getAoiMapBeanByMarker use to turn a tapped marker
 * back into its bean. At most one marker is selected at a time; selecting restyles and scales it
 * up, deselecting reverses both. Beans without a cover never get a marker.
 */
package com.alibaba.android.map;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.alibaba.android.RBApplication;
import com.alibaba.android.map.model.AoiMarker;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiMapBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class AoiMarkerManager2 {
  /**
   * Modes passed to showPostInMap; only MODE_SELECTED makes the new marker start highlighted.
   */
  private final int MODE_NORMAL = 0;
  private final int MODE_SELECTED = 1;
  private final int MODE_OTHER = 2;
  /**
   * Last list given to showAoiList; resetPostViews rebuilds every marker from it.
   */
  private List<AoiMapBean> aoiList = new ArrayList<>();
  /**
   * Markers in the order their images finished loading, not in aoiList order; each index matches
   * the same index in aoiBeans.
   */
  private List<Marker> markers = new ArrayList<>();
  private AMap aMap;
  /**
   * Maps a key from getAoiMapBeanKey to an index in markers and aoiBeans; if two beans share a
   * key, the one that loads later overwrites the earlier entry.
   */
  private Map<String, Integer> keyToIndex = new HashMap<>(64);
  /**
   * Positions accepted by canPlace, compared against each new candidate.
   */
  private List<LatLng> placedPoints = new ArrayList<>();
  private List<AoiMapBean> aoiBeans = new ArrayList<>();
  private float markerSpacing;
  private float markerInterval;
  private float markerWidth;
  private int choiceBgColor;
  private int whiteColor;
  private int maxPosts = 10;
  /**
   * Maps an AMap marker id to the bean key stored when that marker was created.
   */
  private Map<String, String> markerIdToKey = new HashMap<>(64);

  private List<AoiMarker> callbacks = new ArrayList<>();
  /**
   * One inflated view per style, refilled for every render, so each render overwrites the last;
   * the synchronized fill methods keep two renders from mixing their content.
   */
  private View selectedView;
  private View normalView;

  private int coverSize;
  private int coverCornerRadius;

  /**
   * selectedAoi and selectedMarker are set and cleared together in changeMarkerState.
   */
  private AoiMapBean selectedAoi;
  private Marker selectedMarker;
  /**
   * Incremented on each reset and captured by every pending image load, so a load can tell whether
   * its batch is still current.
   */
  private volatile int loadGeneration;

  public AoiMarkerManager2(@NonNull AMap aMap, Context context) {
    this.aMap = aMap;
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    int membClass = am.getMemoryClass();
    // The limit is 1024*1024*memoryClass/8, e.g. 256 gives 33554432; with LruCache's default
    // per-entry size of 1 this limit counts entries.
    viewCache = new LruCache<>(1024 * 1024 * membClass / 8);
    markerInterval = context.getResources().getDimensionPixelSize(R.dimen.map_post_marker_interval);
    markerWidth = context.getResources().getDimensionPixelSize(R.dimen.map_post_marker_width);
    // Spacing is in pixels; canPlace turns it into meters at the current zoom.
    markerSpacing = markerInterval + markerWidth;

    choiceBgColor = ContextCompat.getColor(RBApplication.getInstance(), R.color.post_marker_choice_bg);
    whiteColor = ContextCompat.getColor(RBApplication.getInstance(), R.color.white);
    // Cover images are requested as a 44dp square with 6dp rounded corners.
    coverSize = SystemUtils.dp2px(context, 44);
    coverCornerRadius = SystemUtils.dp2px(context, 6);
  }

  /**
   * Rejects a bean once maxPosts points are placed or when it lies closer than the spacing to any
   * placed point; otherwise records it. E.g. spacing 100 px at 2 m per pixel gives 200 m, so a
   * bean 150 m from a placed point returns false.
   */
  private boolean canPlace(AoiMapBean bean) {
    if (bean == null)
      return false;
    try {
      if (maxPosts <= placedPoints.size()) {
        return false;
      }
      float distance = markerSpacing * aMap.getScalePerPixel();
      LatLng latLng = new LatLng(bean.getLat(), bean.getLng());
      for (int i = 0; i < placedPoints.size(); i++) {
        LatLng center = this.placedPoints.get(i);
        if (Float.compare(AMapUtils.calculateLineDistance(latLng, center), distance) < 0) {
          return false;
        }
      }
      placedPoints.add(latLng);
      return true;
    } catch (Exception e) {
    }
    // Any exception from the map calls ends here and accepts the bean without recording its point.
    return true;
  }

  /**
   * Toggles selection: tapping the selected marker clears it, tapping another moves the highlight,
   * and tapping with none selected highlights the tapped one. Selection fields change at once,
   * while the icons change later, when their images load.
   */
  public void changeMarkerState(Marker marker) {
    if (marker == null) {
      return;
    }

    String key = marker.getId();
    if (this.selectedMarker != null && this.selectedAoi != null) {
      if (this.selectedMarker.getId().equals(key)) {
        refreshMarkerIcon(this.selectedMarker, false, this.selectedAoi);
        this.selectedAoi = null;
        this.selectedMarker = null;
      } else {
        AoiMapBean bean = this.selectedAoi;
        refreshMarkerIcon(this.selectedMarker, false, bean);
        String id = getPostIdByMarkerId(key);
        // The bean is found through markerIdToKey and then keyToIndex, so the marker must be one
        // this manager created.
        int index = keyToIndex.get(id);
        bean = aoiBeans.get(index);
        this.selectedAoi = bean;
        this.selectedMarker = marker;
        refreshMarkerIcon(marker, true, bean);
      }
    } else {
      String id = getPostIdByMarkerId(key);
      int index = keyToIndex.get(id);
      AoiMapBean bean = aoiBeans.get(index);
      this.selectedAoi = bean;
      this.selectedMarker = marker;
      refreshMarkerIcon(marker, true, bean);
    }

  }

  /**
   * Resolves a marker to its bean the same way changeMarkerState does, and returns null when the
   * index falls outside aoiBeans.
   */
  public AoiMapBean getAoiMapBeanByMarker(Marker marker) {
    if (marker == null) {
      return null;
    }
    String key = marker.getId();
    String id = getPostIdByMarkerId(key);
    int index = keyToIndex.get(id);
    if (index >= 0 && index < aoiBeans.size()) {
      return aoiBeans.get(index);
    } else {
      return null;
    }
  }

  /**
   * For "agg" beans the key is the first child's aoiId, or "" when there are no children; any
   * other type uses its own aoiId.
   */
  public String getAoiMapBeanKey(AoiMapBean bean) {
    if (bean == null) {
      return "";
    }
    String id = "";
    String type = bean.getType();
    if ("agg".equals(type)) {
      List<AoiMapBean> aoiLists = bean.getAoiList();
      if (aoiLists != null && aoiLists.size() != 0) {
        AoiMapBean tempAoi = aoiLists.get(0);
        id = tempAoi.getAoiId();
      }
    } else {
      id = bean.getAoiId();
    }
    return id;
  }

  /**
   * Returns "" for marker ids this manager never recorded.
   */
  public String getPostIdByMarkerId(String mid) {
    if (markerIdToKey.containsKey(mid)) {
      return markerIdToKey.get(mid);
    } else {
      return "";
    }
  }

  /**
   * Swaps the cover frame, count badge and text colors between the selected and normal looks;
   * views without the cover frame are left unchanged.
   */
  private void updateViewStyle(View base, boolean highLight) {
    FrameLayout cover = (FrameLayout) base.findViewById(R.id.iaeam_cover);
    TextView postCnt = (TextView) base.findViewById(R.id.iaeam_count);
    TextView aoinName = (TextView) base.findViewById(R.id.iaeam_aoiname);
    if (cover == null) {
      return;
    }
    if (highLight) {
      cover.setBackgroundResource(R.drawable.icon_map_marker_bg_select);
      postCnt.setBackgroundResource(R.drawable.shape_green_corner_44);
      aoinName.setTextColor(0xFF28FA9B);
      postCnt.setTextColor(0xFFFFFFFF);
    } else {
      cover.setBackgroundResource(R.drawable.icon_map_marker_bg);
      postCnt.setBackgroundResource(R.drawable.shape_white_corner_44);
      aoinName.setTextColor(0xFFFFFFFF);
      postCnt.setTextColor(0xFF2E3033);
    }
  }

  /**
   * Each marker is removed and destroyed in its own try, so one failure is logged and the loop
   * goes on; every lookup structure is then emptied so indexes start again from zero.
   */
  private void clearPosts() {
    int size = markers.size();
    for (int i = 0; i < size; i++) {
      try {
        markers.get(i).remove();
        markers.get(i).destroy();
      } catch (Exception e) {
        e.printStackTrace();
        LogUtils.i(TAG, "clearPostOnMap " + e.toString());
      }
    }
    markers.clear();
    placedPoints.clear();
    markerIdToKey.clear();
    aoiBeans.clear();
    keyToIndex.clear();
  }

  private View inflateMarkerView(boolean highLight) {
    if (highLight) {
      // Inflated with no parent; fillMarkerView detaches it before each reuse.
      return LayoutInflater.from(RBApplication.getInstance()).inflate(R.layout.item_aoi_explore_aoi_marker_select, null);
    }
    return LayoutInflater.from(RBApplication.getInstance()).inflate(R.layout.item_aoi_explore_aoi_marker, null);
  }

  /**
   * Locks the same monitor as fillMarkerView, so building a marker cannot interleave with another
   * render of the shared view.
   */
  private synchronized Marker createPostMarker(Bitmap bitmap, AoiMapBean bean, boolean highlight) {
    View view = fillMarkerView(bitmap, bean.getAoiName(), bean.getPostCnt(), highlight);
    return MapUtils.drawPost(aMap, new LatLng(bean.getLat(), bean.getLng()), view);
  }

  private synchronized View fillMarkerView(Bitmap bitmap, String aoi, long postCnt, boolean highlight) {
    View view;
    if (highlight) {
      if (selectedView == null) {
        selectedView = inflateMarkerView(true);
      }
      view = selectedView;
    } else {
      if (normalView == null) {
        normalView = inflateMarkerView(false);
      }
      view = normalView;
    }
    // A view can have only one parent, so the reused view is detached before it is measured again.
    if (view.getParent() != null) {
      ((ViewGroup) view.getParent()).removeView(view);
    }
    ImageView image = (ImageView) view.findViewById(R.id.iaeam_image);
    image.setImageBitmap(bitmap);

    TextView aoiName = (TextView) view.findViewById(R.id.iaeam_aoiname);
    TextView postc = (TextView) view.findViewById(R.id.iaeam_count);
    // An empty name hides the label instead of showing a blank line.
    if (TextUtils.isEmpty(aoi)) {
      aoiName.setVisibility(View.GONE);
    } else {
      aoiName.setVisibility(View.VISIBLE);
      aoiName.setText(aoi);
    }
    postc.setText(Long.toString(postCnt));
    return view;
  }

  /**
   * Redraws an existing marker asynchronously once its cover loads, then plays the scale
   * animation; it does nothing when the bean has no cover.
   */
  private void refreshMarkerIcon(final Marker marker, boolean highLight, AoiMapBean bean) {
    if (marker == null) {
      return;
    }
    if (bean == null)
      return;
    String cover = bean.getCover();
    // Final copy so the anonymous subscriber can read it.
    final boolean selected = highLight;
    if (!TextUtils.isEmpty(cover)) {
      String pic = OssImageUrlBuilder.getRoundCornerPic(bean.getCover(), coverSize, coverCornerRadius);
      FrescoUtils.loadToBitmap(pic, new BaseBitmapDataSubscriber() {
        @Override
        protected void onNewResultImpl(@Nullable Bitmap bitmap) {
          try {
            getAoiMapBeanKey(bean);
            View view = fillMarkerView(bitmap, bean.getAoiName(), bean.getPostCnt(), selected);
            updateViewStyle(view, selected);
            BitmapDescriptor bd = BitmapDescriptorFactory.fromView(view);
            marker.setIcon(bd);
            animateMarker(marker, selected);
          } catch (Exception e) {
            LogUtils.i("zed", "resetMarkerState " + e.toString());
            e.printStackTrace();
          }
        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        }
      });
    }
  }

  private void showPostInMap(AoiMapBean bean, final int mode) {
    LogUtils.i(TAG, "showPostInMap " + getAoiMapBeanKey(bean));
    // Generation is captured before the request, so a later reset makes this load's result
    // obsolete.
    final int gen = loadGeneration;
    if (bean == null)
      return;
    String cover = bean.getCover();
    if (!TextUtils.isEmpty(cover)) {
      String pic = OssImageUrlBuilder.getRoundCornerPic(bean.getCover(), coverSize, coverCornerRadius);
      FrescoUtils.loadToBitmap(pic, new BaseBitmapDataSubscriber() {
        @Override
        protected void onNewResultImpl(@Nullable Bitmap bitmap) {
          try {
            // The result belongs to an earlier showAoiList batch, so no marker is added.
            if (gen != loadGeneration) {
              return;
            }
            String key = getAoiMapBeanKey(bean);
            boolean highLight = false;
            if (mode == MODE_SELECTED) {
              highLight = true;
            }
            Marker marker = createPostMarker(bitmap, bean, highLight);
            // Both mappings and both lists are updated in one step, so markers.size()-1 is also
            // this bean's index in aoiBeans.
            markerIdToKey.put(marker.getId(), key);
            markers.add(marker);
            keyToIndex.put(key, markers.size() - 1);
            aoiBeans.add(bean);
          } catch (Exception e) {
            LogUtils.i(TAG, "showPostInMap " + e.toString());
            e.printStackTrace();
          }
        }

        @Override
        protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        }
      });
    }
  }

  public void resetPostViews() {
    clearPosts();
    // Incremented after clearing, so old loads still in flight fail the generation check and do
    // not refill the cleared lists.
    loadGeneration++;
    int size = aoiList.size();
    for (int i = 0; i < size; i++) {
      showPostInMap(aoiList.get(i), MODE_NORMAL);
    }
  }

  /**
   * Scales from 1 to 1.24 for a highlight and back from 1.24 to 1 otherwise, linearly over 100 ms.
   */
  private void animateMarker(final Marker marker, boolean higLight) {
    ScaleAnimation scaleAnimation;
    if (higLight) {
      scaleAnimation = new ScaleAnimation(1f, 1.24f, 1f, 1.24f);
    } else {
      scaleAnimation = new ScaleAnimation(1.24f, 1f, 1.24f, 1f);
    }

    scaleAnimation.setDuration(100);
    scaleAnimation.setInterpolator(new LinearInterpolator());
    marker.setAnimation(scaleAnimation);
    marker.startAnimation();
    LogUtils.i("zed", "marger id " + marker.getId() + ", " + higLight);
  }


  /**
   * A null list is treated as empty, which simply removes all markers.
   */
  public void showAoiList(List<AoiMapBean> aois) {
    LogUtils.i(TAG, "showPost " + (aois == null ? 0 : aois.size()));
    aoiList.clear();
    if (aois != null) {
      aoiList.addAll(aois);
    }
    resetPostViews();
  }

  private final String TAG = "AoiMarkerManager";
  private LruCache<String, View> viewCache;
}
