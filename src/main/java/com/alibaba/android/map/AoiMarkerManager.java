/*
 * Keeps a map's area-of-interest markers in step with a list of AoiMapBean items and tracks which
 * one is selected. showAoiList stores the list. resetAoiViews then clears every drawn marker and
 * starts a rounded-cover image load for each bean, creating the marker inside the load callback,
 * so markers appear in load-completion order. A generation counter is bumped on each clear so that
 * callbacks from an earlier pass are dropped. Selection lives in choiceMarker and choiceBean,
 * which changeAoiMarkerState, clearChoiceMarker and setInitAoiBean update, redrawing icons from
 * two reused layout views.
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
import com.alibaba.android.geography.biz.map.listener.AoiMarkerInitListener;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.lbs.AoiBean;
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
import java.util.List;

import javax.annotation.Nullable;

public class AoiMarkerManager {
    /**
     * Mode values passed to showAoiMarker; only modeSelected produces a selected marker, and any
     * other value draws a normal one.
     */
    private final int modeNormal = 0;
    private final int modeSelected = 1;
    private final int modeAggregate = 2;
    private final String tag = "AoiMarkerManager";
    /**
     * The currently selected marker and its bean. choiceBean survives the clear in resetAoiViews,
     * so the redraw can reselect the same area by key.
     */
    private AoiMarker choiceMarker;
    private AoiMapBean choiceBean;
    /**
     * The default area to select on a redraw while there is no user choice. Every call to
     * setChoiceMarker clears it.
     */
    private AoiBean initAoiBean;

    private LruCache<String, View> viewCache;
    private float markerWidth;
    private float markerInterval;
    private float markerSpacing;
    private AMap aMap;
    /**
     * The last list given to showAoiList; resetAoiViews redraws from this copy.
     */
    private List<AoiMapBean> aoiBeans=new ArrayList<>();
    private List<LatLng> aoiPositions=new ArrayList<>();
    private int maxMarkerCount=10;
    /**
     * Markers created in the current pass, in load-completion order. Every lookup by Marker scans
     * this list.
     */
    private List<AoiMarker> aoiMarkers=new ArrayList<>();
    private AoiMarkerInitListener markerListener;
    private int choiceBackgroundColor;
    private int whiteColor;
    private int coverWidth;
    private int coverCornerRadius;
    /**
     * One inflated view per style, refilled for every icon. A returned view must be rendered
     * before the next build call overwrites its contents.
     */
    private View selectedView;
    private View unselectedView;
    /**
     * A pass counter captured by each cover load. clearAoiMarkers increments it, so a load that
     * finishes after a clear adds no marker.
     */
    private int showGeneration;

    public AoiMarkerManager(@NonNull AMap aMap, Context context) {
        this.aMap = aMap;
        ActivityManager am= (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        int limitMemSize=am.getMemoryClass()*1024*1024/8;
        viewCache=new LruCache<String, View>(limitMemSize);
        markerInterval=context.getResources().getDimensionPixelSize(R.dimen.map_post_marker_interval);
        markerWidth=context.getResources().getDimensionPixelSize(R.dimen.map_post_marker_width);
        markerSpacing=markerInterval+markerWidth;
        choiceBackgroundColor= ContextCompat.getColor(RBApplication.getInstance(),R.color.post_marker_choice_bg);
        whiteColor=ContextCompat.getColor(RBApplication.getInstance(),R.color.white);
        // Cover size and corner radius in pixels, passed to the URL builder for every
        // rounded-cover load.
        coverWidth= SystemUtils.dp2px(context,44f);
        coverCornerRadius= SystemUtils.dp2px(context,6f);

    }


    private boolean reserveAoiPosition(AoiMapBean AoiMapBean){
        if(AoiMapBean==null)
            return false;
        try {
            if(maxMarkerCount <= aoiPositions.size()){
                return false;
            }
            float lengthPer=aMap.getScalePerPixel()*markerSpacing;
            LatLng latLng=new LatLng(AoiMapBean.getLat(),AoiMapBean.getLng());
            for (int i = 0; i < aoiPositions.size(); i++){
                float current=AMapUtils.calculateLineDistance(latLng,aoiPositions.get(i));
                if(Float.compare(current, lengthPer) < 0)
                    return false;
            }
            aoiPositions.add(latLng);
        }catch (Exception e){
        }
        return true;
    }

    /**
     * 更新选中状态UI
     * @param markerView
     * @param isSelected
     */
    private void updateViewState(View markerView,boolean isSelected) {
        FrameLayout coverLayout = (FrameLayout) markerView.findViewById(R.id.iaeam_cover);
        TextView countView = (TextView) markerView.findViewById(R.id.iaeam_count);
        TextView aoiNameView = (TextView) markerView.findViewById(R.id.iaeam_aoiname);
        if (coverLayout == null) return;
        if (isSelected) {
            coverLayout.setBackgroundResource(R.drawable.icon_map_marker_bg_select);
            countView.setBackgroundResource(R.drawable.shape_green_corner_44);
            aoiNameView.setTextColor(0xFF28FA9B);
            countView.setTextColor(0xffffffff);
        } else {
            coverLayout.setBackgroundResource(R.drawable.icon_map_marker_bg);
            countView.setBackgroundResource(R.drawable.shape_white_corner_44);
            aoiNameView.setTextColor(0xFFFFFFFF);
            countView.setTextColor(0xFF2E3033);
        }
    }

    /**
     * 清除地图上所有的AoiMarker
     */
    private void clearAoiMarkers() {
        // Each marker is removed in its own try, so one failing marker does not stop the rest from
        // being removed.
        for (int i = 0; i < aoiMarkers.size(); i++){
            try {
                Marker removedMarker=aoiMarkers.get(i).getMarker();
                removedMarker.remove();
                removedMarker.destroy();
            }catch (Exception e){
                e.printStackTrace();
                LogUtils.info(tag,"clearPostOnMap "+e.toString());
            }

        }
        aoiMarkers.clear();
        aoiPositions.clear();
        // Bumping the generation makes cover loads still in flight from the previous pass return
        // without drawing anything.
        showGeneration++;

    }

    /**
     * 创建帖子Marker的View布局
     * @param isSelected
     * @return
     */
    private View inflateMarkerView(boolean isSelected) {
        View markerView;
        if (isSelected) {
            markerView = LayoutInflater.from(RBApplication.getInstance()).inflate(R.layout.item_aoi_explore_aoi_marker_select, null);
        } else {
            markerView = LayoutInflater.from(RBApplication.getInstance()).inflate(R.layout.item_aoi_explore_aoi_marker, null);

        }
        return markerView;
    }

    /**
     * 创建一个AoiMarker
     * @param coverBitmap
     * @param aoiMapBean
     * @param isSelected
     * @return
     */
    private synchronized AoiMarker createAoiMarker(Bitmap coverBitmap, AoiMapBean aoiMapBean, boolean isSelected) {
        // The built view is shared, so it goes to the map right away while this synchronized
        // method still holds the lock.
        View markerView = buildMarkerView(coverBitmap, aoiMapBean.getAoiName(), aoiMapBean.getPostCnt(), isSelected);
        Marker marker = MapUtils.drawPost(aMap, new LatLng(aoiMapBean.getLat(), aoiMapBean.getLng()), markerView);
        // Selected markers get z-index 1 so they draw above normal markers at 0.
        if (isSelected) {
            marker.setZIndex(1F);
        } else {
            marker.setZIndex(0F);
        }
        return new AoiMarker(marker, aoiMapBean);
    }

    /**
     * 渲染选中气泡样式View
     * @param bitmap 封面图
     * @param aoiName 兴趣点名称
     * @param count 帖子的个数
     * @param isSelected 是否被选中
     * @return
     */
    private synchronized View buildMarkerView(Bitmap bitmap, String aoiName, long count, boolean isSelected){
        View markerView = null;
        ImageView coverImg;
        TextView aoiNameView;
        TextView countView;
        // The selected and normal styles use different layouts with different child ids, so each
        // branch looks up its own children.
        if (isSelected) {
            if (selectedView == null) {
                selectedView = inflateMarkerView(isSelected);
            }
            markerView = selectedView;
            coverImg = (ImageView) markerView.findViewById(R.id.iaeams_image);
            aoiNameView = (TextView) markerView.findViewById(R.id.iaeams_aoiname);
            countView = (TextView) markerView.findViewById(R.id.iaeams_count);
            aoiNameView.setTextColor(0xFF2BD57B);
        } else {
            if (unselectedView == null) {
                unselectedView = inflateMarkerView(isSelected);
            }
            markerView = unselectedView;
            coverImg = (ImageView) markerView.findViewById(R.id.iaeam_image);
            aoiNameView = (TextView) markerView.findViewById(R.id.iaeam_aoiname);
            countView = (TextView) markerView.findViewById(R.id.iaeam_count);
            aoiNameView.setTextColor(0xFFB2B2B2);
        }
        // The reused view is detached from any parent left by an earlier use before it is handed
        // out again.
        if (markerView.getParent() != null) {
            ((ViewGroup)markerView.getParent()).removeView(markerView);
        }
        countView.setText(Long.toString(count));
        coverImg.setImageBitmap(bitmap);
        // An empty or null name hides the label instead of leaving a blank line.
        if (TextUtils.isEmpty(aoiName)) {
            aoiNameView.setVisibility(View.GONE);
        } else {
            aoiNameView.setVisibility(View.VISIBLE);
            aoiNameView.setText(aoiName);
        }
        aoiNameView.setText(aoiName);
        return markerView;
    }

    /**
     * 设置AoiMarker的选中状态
     * @param aoiMarker
     * @param isChoice
     */
    private void setMarkerChoice(AoiMarker aoiMarker,boolean isChoice){
        // The icon is redrawn only after an asynchronous cover load, but the choice flag is set at
        // once. isMarkerChoiced therefore reports the new state before the icon changes.
        updateMarkerIcon(aoiMarker.getMarker(), isChoice, aoiMarker.getBean());
        aoiMarker.setChoice(isChoice);
    }

    private void updateMarkerIcon(final Marker marker, final boolean isChoice, final AoiMapBean aoiMapBean) {
        if (marker == null) return;
        // Without a cover URL no load starts and the marker keeps its current icon.
        if (aoiMapBean == null || TextUtils.isEmpty(aoiMapBean.getCover())) return;
        final AoiMapBean cachedBean = aoiMapBean;
        BaseBitmapDataSubscriber dataSubscriber =
                new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                        try {
                            // The icon is rendered from the shared view inside this callback,
                            // while the loaded bitmap is still in hand.
                            View markerView = buildMarkerView(bitmap, cachedBean.getAoiName(), cachedBean.getPostCnt(), isChoice);
                            final BitmapDescriptor icon = BitmapDescriptorFactory.fromView(markerView);
                            marker.setIcon(icon);
                            if (isChoice) {
                                marker.setZIndex(1F);
                            } else {
                                marker.setZIndex(0F);
                            }
                        } catch (Exception ex) {
                            LogUtils.info(tag, "resetMarkerState " + ex.toString());
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    }
                };

        FrescoUtils.loadToBitmap(OssImageUrlBuilder.getRoundCornerPic(aoiMapBean.getCover(), coverWidth, coverCornerRadius), dataSubscriber);
    }

    /**
     * Both branches drop initAoiBean. Once a marker is chosen or the choice is cleared, the
     * default area no longer selects anything on later redraws.
     */
    private void setChoiceMarker(AoiMarker choiceMarker){
        this.choiceMarker=choiceMarker;
        if(choiceMarker!=null){
            choiceBean=choiceMarker.getBean();
            initAoiBean = null;
            this.choiceMarker.setChoice(true);
        }else{
            choiceBean=null;
            initAoiBean = null;
        }
    }

    private void showAoiMarker(final AoiMapBean bean, final int  selected){
        LogUtils.info(tag, "showPostInMap " + getAoiMapBeanKey(bean));
        // Beans without a cover never get a marker. A failed load is ignored, so that bean is also
        // left off the map.
        if(bean == null || TextUtils.isEmpty(bean.getCover())) return;
        // Captures the pass number. For example, if showAoiList runs again before this load ends,
        // showGeneration has moved from 3 to 4 and the callback returns at once.
        final int generation = showGeneration;
        BaseBitmapDataSubscriber dataSubscriber =
                new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                        if (generation != showGeneration) return;
                        try {
                            boolean isChoice = selected == modeSelected ? true : false;
                            AoiMarker aoiMarker = createAoiMarker(bitmap, bean, isChoice);
                            if (isChoice) {
                                // A marker drawn as selected becomes the current choice, which
                                // also clears initAoiBean.
                                setChoiceMarker(aoiMarker);
                            }
                            aoiMarkers.add(aoiMarker);

                        } catch (Exception ex) {
                            LogUtils.info(tag, "showPostInMap " + ex.toString());
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    }
                };

        FrescoUtils.loadToBitmap(OssImageUrlBuilder.getRoundCornerPic(bean.getCover(), coverWidth, coverCornerRadius), dataSubscriber);
    }

    private void animateMarkerScale(Marker marker, boolean isBigger) {
        ScaleAnimation animation;
        if (isBigger) {
            animation = new ScaleAnimation(1f, 1.24f, 1f, 1.24f);
        } else {
            animation = new ScaleAnimation(1.24f, 1f, 1.24f, 1f);
        }
        animation.setDuration(100);
        animation.setInterpolator(new LinearInterpolator());
        marker.setAnimation(animation);
        marker.startAnimation();
    }

    /**
     * Three cases are handled. With no current choice, the marker is selected. If it has the same
     * marker id as the current choice, nothing changes. Any other marker causes the old one to be
     * deselected and the new one to be selected and stored.
     */
    public void changeAoiMarkerState(AoiMarker aoiMarker) {
        if (aoiMarker == null) return;
        if (choiceMarker == null) {
            aoiMarker.setChoice(true);
            setMarkerChoice(aoiMarker, true);
            setChoiceMarker(aoiMarker);
        } else {
            // Markers are matched by map marker id, not by object identity.
            if (choiceMarker.getMarker().getId().equals(aoiMarker.getMarker().getId())) {
                // click marker already selected
            } else {
                setMarkerChoice(choiceMarker, false);
                setMarkerChoice(aoiMarker, true);
                setChoiceMarker(aoiMarker);
            }
        }
    }

    public void changeMarkerState(Marker marker) {
        // A Marker this manager did not create maps to null and is ignored.
        changeAoiMarkerState(findAoiMarkerByMarker(marker));
    }

    /**
     * Deselects the current marker's icon and flag and forgets choiceBean, so the next redraw
     * draws every marker as normal unless a default area matches.
     */
    public void clearChoiceMarker() {
        if (choiceMarker != null) {
            setMarkerChoice(choiceMarker, false);
            setChoiceMarker(null);
        }
    }

    /**
     * 根据Marker从缓存中找到它对应的AoiMarker
     * @param marker
     * @return
     */
    public AoiMarker findAoiMarkerByMarker(Marker marker) {
        if (marker == null) return null;
        AoiMarker aoiMarker;
        // A linear scan comparing marker ids. Only markers whose cover finished loading in the
        // current pass can be found.
        for (int i = 0; i < aoiMarkers.size(); i++) {
            aoiMarker = aoiMarkers.get(i);
            if (aoiMarker.getMarker() != null && marker.getId().equals(aoiMarker.getMarker().getId())) {
                return aoiMarker;
            }
        }
        return null;
    }

    /**
     * 根据Marker从缓存中找到它对应的AoiMarker的AoiMapBean
     * @param marker
     * @return
     */
    public AoiMapBean getAoiMapBeanByMarker(Marker marker) {
        if (marker == null) return null;
        AoiMarker aoiMarker = findAoiMarkerByMarker(marker);
        if (aoiMarker == null) return null;
        return aoiMarker.getBean();
    }

    /**
     * 获取AoiMapBean的ID
     * @param aoiMapBean
     * @return
     */
    public String getAoiMapBeanKey(AoiMapBean aoiMapBean) {
        if (aoiMapBean == null) return "";
        // An aggregate point is keyed by the id of its first member, so an aggregate of areas X
        // and Y is keyed by X. An empty or null member list gives an empty key, which
        // resetAoiViews never treats as a match.
        if ("agg".equals(aoiMapBean.getType())) {
            // 聚合点
            List<AoiMapBean> list = aoiMapBean.getAoiList();
            if (list == null || list.size() == 0) return "";
            return list.get(0).getAoiId();
        } else {
            // aoi详情点
            return aoiMapBean.getAoiId();
        }
    }

    /**
     * 根据Marker获取对应的缓存中的AoiMarker
     * @param marker
     * @return
     */
    public AoiMarker getAoiMarker(Marker marker) {
        if (marker == null) return null;
        // Same lookup as findAoiMarkerByMarker, returning null for a null Marker.
        return findAoiMarkerByMarker(marker);
    }

    /**
     * 判断Marker是否被选中
     * @param marker
     * @return
     */
    public boolean isMarkerChoiced(Marker marker) {
        if (marker == null) return false;
        AoiMarker aoiMarker = findAoiMarkerByMarker(marker);
        if (aoiMarker == null) return false;
        return aoiMarker.isChoice();
    }

    public void resetAoiViews() {
        // Old markers are removed and the generation bumped before new loads start, so none of the
        // new loads is dropped.
        clearAoiMarkers();
                for(int i=0;i< aoiBeans.size();i++){
                        AoiMapBean toBeUpdated = aoiBeans.get(i);
                        if (toBeUpdated != null) {
                            int tmpSelected = modeNormal;
                            // A user choice outranks the default area, which is checked only when
                            // choiceBean is null. For example, with choiceBean keyed A and beans
                            // keyed A and B, A is drawn selected and B normal.
                            if (choiceBean != null) {
                                String chooseKey = getAoiMapBeanKey(choiceBean);
                                String visibleKey = getAoiMapBeanKey(toBeUpdated);
                                if (!TextUtils.isEmpty(visibleKey) && visibleKey.equals(chooseKey)) {
                                    tmpSelected = modeSelected;
                                } else {
                                    tmpSelected = modeNormal;
                                }
                            } else if (initAoiBean != null) {
                                String visibleKey = getAoiMapBeanKey(toBeUpdated);
                                if (!TextUtils.isEmpty(visibleKey) && visibleKey.equals(initAoiBean.getAoiId())) {
                                    // The listener hears of the default match here, before its
                                    // marker exists, because the marker is only made later in the
                                    // load callback.
                                    if (markerListener != null) {
                                        markerListener.onDefaultAoiMarkerInit(toBeUpdated);
                                    }
                                    tmpSelected = modeSelected;
                                } else {
                                    tmpSelected = modeNormal;
                                }
                            }
                            // Mode is decided per bean, but the marker appears only when that
                            // bean's cover load completes.
                            showAoiMarker(aoiBeans.get(i), tmpSelected);
                        }
                }
    }

    public void setInitAoiBean(AoiBean aoiBean) {
        // Once the user has made a choice, no default can override it.
        if (choiceMarker != null) return;
        if (aoiBean == null) return;
        // Stored before the scan so a later redraw can still select the default even if no current
        // marker matches now.
        initAoiBean = aoiBean;
        for (int i = 0; i < aoiMarkers.size(); i++) {
            try {
                AoiMarker aoiMarker = aoiMarkers.get(i);
                AoiMapBean aoiMapBean = aoiMarker.getBean();
                if (aoiMapBean != null) {
                    String tmpKey = getAoiMapBeanKey(aoiMapBean);
                    if (TextUtils.isEmpty(tmpKey)) return;
                    if (tmpKey.equals(aoiBean.getAoiId())) {
                        // 找到初次加载时需要被选中的
                        setMarkerChoice(aoiMarker, true);
                        setChoiceMarker(aoiMarker);
                        if (markerListener != null) {
                            markerListener.onDefaultAoiMarkerInit(aoiMapBean);
                        }
                        // Only the first matching marker is selected.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setMarkerListener(AoiMarkerInitListener markerListener) {
        this.markerListener = markerListener;
    }

    public void showAoiList(List<AoiMapBean> aoiMapBeans) {
        LogUtils.info(tag, "showPost " + (aoiMapBeans == null ? 0 : aoiMapBeans.size()));
        // The caller's list is copied, so later changes to it do not affect redraws. A null list
        // leaves the copy empty, and the redraw then only clears the map.
        this.aoiBeans.clear();
        if (aoiMapBeans != null) {
            this.aoiBeans.addAll(aoiMapBeans);
        }
        resetAoiViews();
    }
}
