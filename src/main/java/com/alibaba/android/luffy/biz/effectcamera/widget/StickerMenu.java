/*
 * A sticker picker panel for the effect camera: a row of category tabs is bound to a ViewPager,
 * and each page is a grid of stickers from StickerManager, in either sticker mode or face mode as
 * chosen by faceMode. Building the view registers dataCallback with the manager; its
 * requestCompleted rebuilds the tabs and pages, and its dataChange refreshes one downloaded item.
 * Page RecyclerViews are cached per position through weak references and shared by the pager
 * adapter, the page listener and the binding loops. Taps go through itemSelectListener to the
 * host's OnStickerMenuListener, and the chosen id is pushed into the cached adapters and kept in
 * selectedItemId for adapters created later. onDestroy must be called to unregister the callback.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.adapter.GridSpacingItemDecoration;
import com.alibaba.android.luffy.biz.effectcamera.adapter.StickerAdapter;
import com.alibaba.android.luffy.biz.effectcamera.utils.DownloadListener;
import com.alibaba.android.luffy.biz.effectcamera.utils.StickerManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.CameraLayoutManager;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.model.bean.ResourceCategoryBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerMenu extends RelativeLayout {

    private static final String TAG = "StickerMenu";

    // 0 表示我的贴纸 1表示系统默认 从0开始
    private static final int MY_STICKER_TAB                 = 0;
    /**
     * Used by dataCallback.requestCompleted, so every sticker-mode rebuild from a finished request
     * lands on page 1, whichever page was showing before.
     */
    public static final  int DEFAULT_TAB_POSITION           = 1;  // 进贴纸默认选中的tab
    /**
     * Also the divisor in getRecyclerView's spacing calculation, so changing it changes both the
     * columns and the gaps.
     */
    public static final  int SPAN_COUNT                     = 5;  // 贴纸的每行的item数

    private TabLayout                 tabLayout;
    private TextView                  blankTipView;
    private ViewPager                 viewPager;
    private StickerPagerAdapter       pagerAdapter;
    /**
     * Maps page position to a WeakReference<RecyclerView>; getRecyclerView replaces an entry once
     * its view has been collected.
     */
    private SparseArray recyclerViews   = new SparseArray();
    private StickerManager                     fodderManager;

    /**
     * -1 means nothing is selected. New adapters in bindStickerList and updateStickerListAt start
     * from this value, so a selection survives pages being rebuilt.
     */
    private long               selectedItemId           = -1;

    /**
     * Set to true only by showFaceCategories and to false only by setStickerCategoryTabLayout. It
     * decides which category list the listeners and the pager adapter index by position.
     */
    private boolean                   faceMode         = false;

    /**
     * A snapshot of the manager's downloaded stickers that decides the blank tip on the my-sticker
     * page. It is returned as-is by getDownloadedList, so callers share this list. Single calls
     * are synchronized, but clear followed by addAll is two separate calls.
     */
    private List<FodderItemBean> downloadedList = Collections.synchronizedList(new ArrayList<FodderItemBean>());


    /**
     * Swaps a tab's icon between its normal and its selected URL, looking up the category of the
     * current mode by tab position. In sticker mode tab 0 is skipped because its icon is a
     * drawable selector, not a URL. Each callback prints and swallows any exception.
     */
    private TabLayout.OnTabSelectedListener tabSelectListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            try {
                int position = tab.getPosition();
                if (faceMode) {
                    List<ResourceCategoryBean> faceCategoryList = fodderManager.getFaceCategoryList();
                    // The size check keeps a tab whose position is beyond the category list from
                    // throwing; such a tab keeps its icon, but the pager still moves.
                    if (faceCategoryList != null && faceCategoryList.size() > position) {
                        String selectIconUrl = faceCategoryList.get(position).getIconSelectUrl();
                        setTabSelectedIconAndHideDot(tab, selectIconUrl);
                    }
                } else {
                    if (tab.getPosition() != MY_STICKER_TAB) {
                        List<ResourceCategoryBean> stickerCategoryList = fodderManager.getCategoryList();
                        if (stickerCategoryList != null && stickerCategoryList.size() > position) {
                            String selectIconUrl = stickerCategoryList.get(position).getIconSelectUrl();
                            setTabSelectedIconAndHideDot(tab, selectIconUrl);
                        }

                    }
                }
                // Only selection moves the pager. onPageSelected then binds that page and sets the
                // blank tip.
                viewPager.setCurrentItem(tab.getPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            try {
                int position = tab.getPosition();
                if (faceMode) {
                    List<ResourceCategoryBean> faceCategoryList = fodderManager.getFaceCategoryList();
                    if (faceCategoryList != null && faceCategoryList.size() > position) {
                        String iconUrl = faceCategoryList.get(position).getIcon();
                        setTabIcon(tab, iconUrl);
                    }
                } else {
                    if (tab.getPosition() != MY_STICKER_TAB) {
                        List<ResourceCategoryBean> stickerCategoryList = fodderManager.getCategoryList();
                        if (stickerCategoryList != null && stickerCategoryList.size() > position) {
                            String iconUrl = stickerCategoryList.get(position).getIcon();
                            setTabIcon(tab, iconUrl);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            try {
                int position = tab.getPosition();
                if (faceMode) {
                    List<ResourceCategoryBean> faceCategoryList = fodderManager.getFaceCategoryList();
                    if (faceCategoryList != null && faceCategoryList.size() > position) {
                        String selectIconUrl = faceCategoryList.get(position).getIconSelectUrl();
                        setTabSelectedIcon(tab, selectIconUrl);
                    }
                } else {
                    if (tab.getPosition() != MY_STICKER_TAB) {
                        List<ResourceCategoryBean> stickerCategoryList = fodderManager.getCategoryList();
                        if (stickerCategoryList != null && stickerCategoryList.size() > position) {
                            String selectIconUrl = stickerCategoryList.get(position).getIconSelectUrl();
                            setTabSelectedIcon(tab, selectIconUrl);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * faceMode flips before the null check, so a missing face list still switches the mode while
     * the old tabs stay. The pager always opens on page 0 here.
     */
    private void showFaceCategories() {
        faceMode = true;
        // 设置各个tab的UI
        List<ResourceCategoryBean> faceCategoryList = fodderManager.getFaceCategoryList();
        if (faceCategoryList == null) {
            return;
        }

        // addData replaces the pager's categories. setupWithViewPager then recreates the tabs from
        // the adapter, so custom views can only be set afterwards.
        pagerAdapter.addData(faceCategoryList);
        tabLayout.setupWithViewPager(viewPager);
        // The listener is attached before the loop, so the tab.select() below already reaches
        // tabSelectListener. setStickerCategoryTabLayout detaches it instead.
        tabLayout.setOnTabSelectedListener(tabSelectListener);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // getTabView inflates a new view on each call, so the view checked here is not the one
            // attached. A null result, from a null category, leaves that tab without a custom
            // view.
            if (pagerAdapter.getTabView(i) != null) {
                tab.setCustomView(pagerAdapter.getTabView(i));
                if (i == 0) {
                    tab.select();
                    // Marking the icon view selected lets state-based drawables draw the selected
                    // look on the first tab.
                    tab.getCustomView().findViewById(R.id.icon_dv).setSelected(true);
                }
            }
        }
        viewPager.setCurrentItem(0);

        // 将已经下载的资源拷贝出一个集合
        downloadedList.clear();
        downloadedList.addAll(fodderManager.getDownloadedList());

        // 绑定贴纸列表
        Activity activity = ActivityStack.getInstance().getTopActivity();
        // Every page is bound at once, not only those the pager has instantiated, but only while
        // the top activity is alive. Its context is used for any RecyclerView that has to be
        // created.
        if (activity != null && !activity.isFinishing()) {
            if (faceCategoryList != null) {
                for (int i = 0; i < faceCategoryList.size(); i++) {
                    RecyclerView recyclerView = getRecyclerView(ActivityStack.getInstance().getTopActivity(), i);
                    bindStickerList(recyclerView, faceCategoryList.get(i).getId());
                }
            }
        }

    }

    /**
     * Pushes the item's id into the adapters at positions 0 to the sticker category count minus 1,
     * even in face mode, and calls notifyDataSetChanged on each. A null item clears the selection
     * to -1. An item with id -2 returns at the first adapter found, so nothing changes.
     */
    private void refreshSelectedFodderItem(FodderItemBean waitSelectItem) {
        if (fodderManager.getCategoryList() != null) {
            for (int i = 0; i < fodderManager.getCategoryList().size(); i++) {
                RecyclerView recyclerView = getRecyclerView(getContext(), i);
                if (recyclerView == null) return;

                StickerAdapter adapter = (StickerAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    if (waitSelectItem != null && waitSelectItem.getId() == -2L) {
                        return;
                    }
                    adapter.refreshSelectFodderItem(waitSelectItem == null ? -1 : waitSelectItem.getId());
                    adapter.notifyDataSetChanged();
                    selectedItemId = waitSelectItem == null ? -1 : waitSelectItem.getId();
                }
            }
        }
    }

    /**
     * Creates the adapter on first use, with the shared select and download listeners, and then
     * always reloads it from StickerManager. For ALL_CATEGORY_ID the blank tip follows the list:
     * an empty downloaded list shows it, and one item hides it.
     */
    private void bindStickerList(RecyclerView recyclerView, long categoryId) {
        if (recyclerView == null) {
            return;
        }
        List<FodderItemBean> list = fodderManager.getStickerByCategory(categoryId);
        StickerAdapter adapter = (StickerAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            // The constructor already receives the list, and refreshData below loads it again.
            adapter = new StickerAdapter(categoryId, list);
            adapter.setOnItemSelectListener(itemSelectListener);
            adapter.setOnDownloadListener(downloadListener);
            recyclerView.setAdapter(adapter);
            // 新创建的adapter需要根据是否有selectedItem设置选中的
            adapter.refreshSelectFodderItem(selectedItemId);
        }
        if (list != null) {
            adapter.refreshData(list);
            if (categoryId == StickerManager.ALL_CATEGORY_ID) {
                if (list.size() > 0) {
                    blankTipView.setVisibility(View.GONE);
                } else {
                    blankTipView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same as bindStickerList, but hands the adapter the item position that changed, through
     * refreshDataByPosition. dataCallback.dataChange calls it after a download.
     */
    private void updateStickerListAt(RecyclerView recyclerView, long categoryId, int itemPosition) {
        if (recyclerView == null) {
            return;
        }
        List<FodderItemBean> list = fodderManager.getStickerByCategory(categoryId);
        StickerAdapter adapter = (StickerAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new StickerAdapter(categoryId, list);
            adapter.setOnItemSelectListener(itemSelectListener);
            adapter.setOnDownloadListener(downloadListener);
            recyclerView.setAdapter(adapter);
            // 新创建的adapter需要根据是否有selectedItem设置选中的
            adapter.refreshSelectFodderItem(selectedItemId);
        }
        if (list != null) {
            adapter.refreshDataByPosition(list, itemPosition);
            if (categoryId == StickerManager.ALL_CATEGORY_ID) {
                if (list.size() > 0) {
                    blankTipView.setVisibility(View.GONE);
                } else {
                    blankTipView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * An empty URL returns before the dot is touched, so the dot stays visible. Otherwise the dot
     * is hidden at once.
     */
    private void setTabSelectedIcon(TabLayout.Tab tab, String selectIconUrl) {
        SimpleDraweeView imageView = tab.getCustomView().findViewById(R.id.icon_dv);
        ImageView redView = tab.getCustomView().findViewById(R.id.sticker_tab_red_iv);
        if (TextUtils.isEmpty(selectIconUrl)) {
            return;
        }
        imageView.setImageURI(selectIconUrl);
        redView.setVisibility(GONE);
    }

    /**
     * The dot is hidden only while this menu is visible, so a tab selected while the panel is
     * hidden keeps its new marker.
     */
    private void setTabSelectedIconAndHideDot(TabLayout.Tab tab, String selectIconUrl) {
        SimpleDraweeView imageView = tab.getCustomView().findViewById(R.id.icon_dv);
        ImageView redView = tab.getCustomView().findViewById(R.id.sticker_tab_red_iv);
        if (TextUtils.isEmpty(selectIconUrl)) {
            return;
        }
        imageView.setImageURI(selectIconUrl);
        if (getVisibility() == VISIBLE) {

            redView.setVisibility(GONE);
        }
    }

    /**
     * Changes only the icon and never the dot.
     */
    private void setTabIcon(TabLayout.Tab tab, String iconUrl) {
        SimpleDraweeView imageView = tab.getCustomView().findViewById(R.id.icon_dv);
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        imageView.setImageURI(iconUrl);
    }

    private ViewPager.OnPageChangeListener pageChangeListener   = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        // Binds the page for the current mode. In sticker mode page 0 takes its blank tip from
        // downloadedList rather than from what the bind decided. An empty downloaded list returns
        // early, so that category's new flag is not cleared.
        @Override
        public void onPageSelected(int position) {
            RecyclerView recyclerView = getRecyclerView(getContext(), position);
            if (faceMode) { // 表情模式
                long categoryId = StickerManager.getInstance().getFaceCategoryIdFromPosition(position);
                bindStickerList(recyclerView, categoryId);
            } else {
                // For position 0 this binds the id the manager maps for that position, whereas
                // setStickerCategoryTabLayout binds page 0 to ALL_CATEGORY_ID.
                long categoryId = StickerManager.getInstance().getCategoryIdFromPosition(position);
                bindStickerList(recyclerView, categoryId);
                if (position == 0) { // 我的贴纸
                    if (downloadedList == null || downloadedList.size() <= 0) {
                        blankTipView.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        blankTipView.setVisibility(GONE);
                    }
                } else {
                    blankTipView.setVisibility(View.GONE);
                }
                // The new flag is cleared only when the page is reached while the menu is visible.
                if (getVisibility() == VISIBLE) {
                    StickerManager.getInstance().clearCategoryNew(categoryId);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };
    /**
     * Index 0 closes the effect. Index 1 on the my-sticker tab in sticker mode opens management.
     * Any other tap is forwarded with the category at the selected tab, if that position is in
     * range. After that the selection is pushed into the cached adapters. With no host listener
     * set, nothing happens at all, not even the selection push.
     */
    private StickerAdapter.ItemSelectListener           itemSelectListener = new StickerAdapter.ItemSelectListener() {
        @Override
        public void onItemSelected(int index, FodderItemBean selectedItem) {
            Log.e(TAG, "onItemSelected..." + index + "," + selectedItem);
            if (onStickerMenuListener != null) {
                if (index == 0) {
                    onStickerMenuListener.onStickerEffectClosed();
                } else if (!faceMode && index == 1 && tabLayout.getSelectedTabPosition() == StickerMenu.MY_STICKER_TAB) {
                    onStickerMenuListener.onMyStickerManage();
                } else {
                    List<ResourceCategoryBean> stickerCategoryList = faceMode ? fodderManager.getFaceCategoryList() : fodderManager.getCategoryList();
                    if (stickerCategoryList != null && stickerCategoryList.size() > tabLayout.getSelectedTabPosition()) {
                        onStickerMenuListener.onItemSelected(tabLayout.getSelectedTabPosition(), stickerCategoryList.get(tabLayout.getSelectedTabPosition()), index, selectedItem);
                    }
                }

                if (fodderManager.getCategoryList() != null) {
                    for (int i = 0; i < fodderManager.getCategoryList().size(); i++) {
                        RecyclerView recyclerView = getRecyclerView(getContext(), i);
                        // getRecyclerView creates a view when none is cached, so this loop runs
                        // over every sticker category position.
                        if (recyclerView == null) return;

                        StickerAdapter adapter = (StickerAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            // Id -2 leaves the adapters and selectedItemId unchanged. Unlike
                            // refreshSelectedFodderItem, this loop does not call
                            // notifyDataSetChanged.
                            if (selectedItem != null && selectedItem.getId() == -2L) {
                                return;
                            }
                            adapter.refreshSelectFodderItem(selectedItem == null ? -1 : selectedItem.getId());
                            selectedItemId = selectedItem == null ? -1 : selectedItem.getId();
                        }
                    }
                }
            }
        }
    };
    /**
     * A finished download goes to the front of downloadedList unless an equal item is already
     * there, and is then saved through StickerManager with its category position.
     */
    private StickerAdapter.DownloadListener downloadListener   = new StickerAdapter.DownloadListener() {
        @Override
        public void onDownloadComplete(FodderItemBean item, int categoryPosition) {
            if (!downloadedList.contains(item)) {
                downloadedList.add(0, item);
            }
            saveFodderItemBean(item, categoryPosition);
        }
    };

    // 更新下载的贴纸状态
    private StickerManager.StickerCallback dataCallback = new StickerManager.StickerCallback() {

        @Override
        public void dataChange(long categoryId, int categoryPosition, int itemPosition) {
            if (!faceMode) {
                RecyclerView recyclerView = getRecyclerView(getContext(), categoryPosition);
                updateStickerListAt(recyclerView, categoryId, itemPosition);
            }

            downloadedList.clear();
            List<FodderItemBean> items = fodderManager.getDownloadedList();
            if (items != null) {
                downloadedList.addAll(items);
            }
        }

        @Override
        public void requestCompleted() {
            if (faceMode) {
                showFaceCategories();
            } else {
                setStickerCategoryTabLayout(StickerMenu.DEFAULT_TAB_POSITION);
            }
        }


    };


    /**
     * Same build order as showFaceCategories, but the tab listener hears nothing until every tab
     * has its custom view. Tab 0 is selected first, then the pager moves to showPosition. Page 0
     * is bound to ALL_CATEGORY_ID (downloaded stickers) rather than to its own category id.
     */
    private void setStickerCategoryTabLayout(int showPosition) {
        faceMode = false;
        List<ResourceCategoryBean> categories = fodderManager.getCategoryList();
        if (categories == null) {
            return;
        }

        // With the listener removed, setupWithViewPager and the tab.select() calls below cannot
        // swap icons until every tab has its custom view.
        tabLayout.setOnTabSelectedListener(null);
        pagerAdapter.addData(categories);
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (pagerAdapter.getTabView(i) != null) {
                tab.setCustomView(pagerAdapter.getTabView(i));
                if (i == 0) {
                    // 默认选中我的贴纸
                    tab.select();
                    tab.getCustomView().findViewById(R.id.icon_dv).setSelected(true);
                }
            }
        }
        tabLayout.setOnTabSelectedListener(tabSelectListener);
        // With tabSelectListener attached again, the tab change that follows this pager move gives
        // that tab its selected icon. For example, showPosition 1 selects the first downloadable
        // category.
        viewPager.setCurrentItem(showPosition);

        // 将已经下载的资源拷贝出一个集合
        downloadedList.clear();
        downloadedList.addAll(fodderManager.getDownloadedList());

        Activity activity = ActivityStack.getInstance().getTopActivity();
        if (activity != null && !activity.isFinishing()) {
            if (categories != null) {
                for (int i = 0; i < categories.size(); i++) {
                    RecyclerView recyclerView = getRecyclerView(ActivityStack.getInstance().getTopActivity(), i);
                    if (i == 0) {
                        bindStickerList(recyclerView, StickerManager.ALL_CATEGORY_ID);
                    } else {
                        bindStickerList(recyclerView, categories.get(i).getId());
                    }
                }
            }
        }

    }

    public StickerMenu(Context context) {
        this(context, null);
    }

    public StickerMenu(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerMenu(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor ends here, so each instance registers dataCallback with the
        // StickerManager singleton and must be released through onDestroy.
        initViews(context);
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StickerMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * Returns the cached view if its referent is still alive. Otherwise it builds a grid with
     * SPAN_COUNT columns and spacing, gives it the page position as its view id, and caches a new
     * weak reference.
     */
    private RecyclerView getRecyclerView(Context context, int position) {
        WeakReference<RecyclerView> viewRef = (WeakReference<RecyclerView>) recyclerViews.get(position);
        if (viewRef != null && viewRef.get() != null) {
            LogUtils.i("qe", "getRecycleView han instance " + position);
            return viewRef.get();
        }
        LogUtils.i("qe", "getRecycleView null " + position);
        RecyclerView recyclerView = new RecyclerView(context, null);
        recyclerView.setLayoutManager(new GridLayoutManager(context, SPAN_COUNT));
        // Integer pixels. For example, a 1080 px preview at density 3 gives (1080 - 72 - 750) / 5
        // = 51 px.
        int spacingWidth = (CameraLayoutManager.getInstance(context).getCameraPreviewWidth() - DisplayUtils.dp2px(24.0F) - DisplayUtils.dp2px(250.0F)) / SPAN_COUNT;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dp2px(10.0F), spacingWidth, 0, spacingWidth, 5, false));
        recyclerView.setId(position);
        viewRef = new WeakReference<>(recyclerView);
        recyclerViews.put(position, viewRef);
        return recyclerView;
    }

    /**
     * Inflates sticker_menu into this view. The page listener is added before the adapter is set,
     * so the first page selection reaches it. The last step hands dataCallback to the manager,
     * which later triggers the first tab build through requestCompleted.
     */
    private void initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.sticker_menu, this);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewpager);
        blankTipView = rootView.findViewById(R.id.sticker_blank_tip_tv);
        pagerAdapter = new StickerPagerAdapter();
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        fodderManager = StickerManager.getInstance();
        fodderManager.init(dataCallback);
    }

    /**
     * Page 0 gets a black background, and pages 1 and 2 half-black. Any other value leaves the
     * background as it is.
     */
    public void changeViewPagerBg(int currentItem) {
        switch (currentItem) {
            case 0:
                viewPager.setBackgroundResource(R.color.black);
                break;
            case 1:
            case 2:
                viewPager.setBackgroundResource(R.color.half_black);
                break;
        }
    }

    /**
     * Goes through the tap path with index 0 and a null item, so the host gets
     * onStickerEffectClosed and the adapters are reset to -1. With no host listener set, this does
     * nothing.
     */
    public void clearSelectedItem() {
        itemSelectListener.onItemSelected(0, null);
    }

    public void deleteFodderItemBean(FodderItemBean item) {
        fodderManager.deleteFodderItemBean(item);
    }

    /**
     * Returns the live shared list, not a copy, so changes a caller makes also change the
     * blank-tip decisions.
     */
    public List<FodderItemBean> getDownloadedList() {
        return this.downloadedList;
    }

    /**
     * Results of onClickItemFromMakeup. A success with a null item means there is nothing to
     * apply.
     */
    public interface OnDownloadItemListener {
        void onDownloadItemSuccess(FodderItemBean item);

        void onDownloadItemFailed();
    }

    /**
     * A null item reports success with null and leaves the selection alone. Status 1 reports
     * success at once and selects the item. Any other status downloads it first. The download
     * callbacks run on the top activity's UI thread, and only while that activity is alive;
     * otherwise the listener is never called.
     */
    public void onClickItemFromMakeup(final FodderItemBean item, final OnDownloadItemListener listener) {
        if (item == null) {
            if (listener != null) {
                listener.onDownloadItemSuccess(null);
            }
            return;
        }
        if (item.getStatus() == 1) {
            if (listener != null) {
                listener.onDownloadItemSuccess(item);
            }
            refreshSelectedFodderItem(item);
        } else {

            StickerManager.getInstance().downloadStickerItem(item, true, new DownloadListener() {
                @Override
                public void downloadStart() {
                }

                @Override
                public void downloadSuccess() {
                    final Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
                        topActivity.runOnUiThread(() -> {
                            // Both analytics events label the sticker as id_name.
                            AnalyticsTracker.onEventPaster(topActivity, "paster_download", item.getId() + "_" + item.getName());
                            Map<String, String> map = new HashMap<>();
                            map.put("stickerName", item.getId() + "_" + item.getName());
                            AnalyticsTracker.onUTPageClick("Page_LANFxCamera", "paster_download", map);
                            if (listener != null) {
                                listener.onDownloadItemSuccess(item);
                            }
                            refreshSelectedFodderItem(item);
                        });
                    }
                }

                @Override
                public void downloadFailed() {
                    final Activity topActivity = ActivityStack.getInstance().getTopActivity();
                    if (topActivity != null && !topActivity.isFinishing() && !topActivity.isDestroyed()) {
                        topActivity.runOnUiThread(() -> {
                            if (listener != null) {
                                listener.onDownloadItemFailed();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Without this, the manager keeps calling dataCallback, and through it this view.
     */
    public void onDestroy() {
        if (fodderManager != null) {
            fodderManager.removeCallback(dataCallback);
        }
    }

    /**
     * Stops every ancestor from intercepting gestures that start inside the menu, so swipes reach
     * the pager and grids. The menu's own interception is left unchanged.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * showPosition only applies in sticker mode; face mode always opens on page 0.
     */
    public void refreshStickerCategoryList(boolean isFaceMode, int showPosition) {
        if (isFaceMode) {

            showFaceCategories();
        } else {
            setStickerCategoryTabLayout(showPosition);
        }
    }

    /**
     * Only items found in downloadedList are removed and deleted through the manager. When the
     * my-sticker tab is showing, page 0 is rebound to ALL_CATEGORY_ID and the blank tip then
     * follows downloadedList. A null or empty input does nothing.
     */
    public void removeDownloadItem(List<FodderItemBean> subItems) {
        if (subItems != null && subItems.size() > 0) {
            for (FodderItemBean item : subItems) {
                if (this.downloadedList.contains(item)) {
                    this.downloadedList.remove(item);
                    deleteFodderItemBean(item);
                }
            }

            int selectedTab = tabLayout.getSelectedTabPosition();
            if (selectedTab == 0) {
                RecyclerView recyclerView = getRecyclerView(getContext(), 0);
                bindStickerList(recyclerView, StickerManager.ALL_CATEGORY_ID);

                if (this.downloadedList != null && this.downloadedList.size() > 0) {
                    blankTipView.setVisibility(View.GONE);
                } else {
                    blankTipView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void saveFodderItemBean(FodderItemBean item, int categoryIndex) {
        fodderManager.saveFodderItemBean(item, categoryIndex);
    }

    // 设置某tab为选中 viewPager常在这个位置
    public void setSelectedFodderItem(int categoryIndex) {
        if (categoryIndex != 0) {
            TabLayout.Tab tab = tabLayout.getTabAt(categoryIndex);
            if (tab == null) {
                return;
            }
            SimpleDraweeView imageView = tab.getCustomView().findViewById(R.id.icon_dv);
            ImageView redView = tab.getCustomView().findViewById(R.id.sticker_tab_red_iv);
            List<ResourceCategoryBean> categories = fodderManager.getCategoryList();
            int currentIndex = tab.getPosition();
            if (categories == null || categories.size() <= currentIndex) {
                return;
            }
            String selectIconUrl = categories.get(currentIndex).getIconSelectUrl();
            if (TextUtils.isEmpty(selectIconUrl)) {
                return;
            }
            imageView.setImageURI(selectIconUrl);
            redView.setVisibility(GONE);

        }
        viewPager.setCurrentItem(categoryIndex);


    }

    /**
     * Left null, every tap in the grids is ignored.
     */
    private OnStickerMenuListener onStickerMenuListener;

    public void setStickerMenuListener(OnStickerMenuListener l) {
        this.onStickerMenuListener = l;
    }

    /**
     * onItemSelected never receives index 0, or index 1 on the my-sticker tab in sticker mode,
     * because those taps are routed to the other two methods.
     */
    public interface OnStickerMenuListener {
        void onMyStickerManage();  // 管理我的贴纸

        void onItemSelected(int categoryIndex, ResourceCategoryBean category, int itemIndex, FodderItemBean item);

        void onStickerEffectClosed();
    }

    /**
     * Pages are the cached RecyclerViews, so instantiateItem reuses a view and rebinds it, while
     * destroyItem only detaches it and it stays in the cache while still referenced. Tabs take
     * their look from getTabView, and page titles are empty.
     */
    private class StickerPagerAdapter extends PagerAdapter {

        List<ResourceCategoryBean> categories = new ArrayList<>();

        public void addData(List<ResourceCategoryBean> categories) {
            this.categories.clear();
            // The categories are copied, so the page count changes only through addData.
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView = getRecyclerView(container.getContext(), position);
            // Page 0 in sticker mode uses the manager's id for position 0, so a page instantiated
            // later may show other contents than the ALL_CATEGORY_ID list that
            // setStickerCategoryTabLayout bound.
            long categoryId = faceMode ? StickerManager.getInstance().getFaceCategoryIdFromPosition(position) : StickerManager.getInstance().getCategoryIdFromPosition(position);
            bindStickerList(recyclerView, categoryId);
            container.addView(recyclerView);
            return recyclerView;
        }

        private View primaryItemView;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Stores the current page without calling the superclass.
            primaryItemView = (View) object;
        }

        public View getPrimaryItem() {
            return primaryItemView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Returns a freshly inflated tab, or null when the position is out of range or the
         * category is null. Sticker tab 0 gets a selector background and no dot. Other tabs load
         * the selected icon into Fresco's decoded cache, show the normal icon, and show the dot if
         * the category has new stickers.
         */
        public View getTabView(int position) {
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
            SimpleDraweeView imageView = customView.findViewById(R.id.icon_dv);
            ImageView redView = customView.findViewById(R.id.sticker_tab_red_iv);

            if (position >= 0 && position < categories.size()) {
                ResourceCategoryBean category = categories.get(position);
                if (category == null) {
                    return null;
                }
                if (faceMode) {
                    // 预取图片
                    ImageRequest imageRequests = ImageRequest.fromUri(category.getIconSelectUrl());
                    // The returned data source is not kept, so the fetch's result is used only
                    // through the image cache.
                    Fresco.getImagePipeline().fetchDecodedImage(imageRequests, null);
                    if (!TextUtils.isEmpty(category.getIcon())) {
                        imageView.setImageURI(Uri.parse(category.getIcon()));
                    }
                    if (StickerManager.getInstance().isCategoryHasNew(category.getId())) {
                        redView.setVisibility(VISIBLE);
                    } else {
                        redView.setVisibility(GONE);
                    }
                } else {
                    if (position == MY_STICKER_TAB) {
                        imageView.setBackgroundDrawable(StickerMenu.this.getResources().getDrawable(R.drawable.sticker_my_bg_selector));
                        redView.setVisibility(GONE);

                    } else {
                        LogUtils.i(TAG, "getTabView default");
                        ImageRequest imageRequests = ImageRequest.fromUri(category.getIconSelectUrl());
                        Fresco.getImagePipeline().fetchDecodedImage(imageRequests, null);
                        if (!TextUtils.isEmpty(category.getIcon())) {
                            imageView.setImageURI(Uri.parse(category.getIcon()));
                        }
                        if (StickerManager.getInstance().isCategoryHasNew(category.getId())) {
                            redView.setVisibility(VISIBLE);
                        } else {
                            redView.setVisibility(GONE);
                        }
                    }
                }
                return customView;
            }
            return null;
        }
    }

}
