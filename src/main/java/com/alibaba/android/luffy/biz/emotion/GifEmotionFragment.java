/*
 * Shows GIF emotions in a ViewPager with one grid page per tab keyword: hot, recents, then
 * keywords from remote config. While an input-box search is active, the pager instead shows a
 * single page of search results. The presenter requests hot words, hot GIFs and per-keyword
 * searches, and its callbacks store the results in gifsByKeyword or searchResults, then rebuild
 * every page after a short delay. Each page adapter keeps only a keyword and reads its list from
 * these fields on every bind. A shared stateView over the pager shows an empty or loading view
 * based on emptyState, which page selection and result callbacks set before calling
 * updateEmptyState. Recent GIFs are loaded from the user cache when the view is created, moved to
 * the front when clicked, and saved back on pause.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.chat.AbstractChattingActivity;
import com.alibaba.android.luffy.biz.chat.ShanMengGifPresenter;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OrangeConfig;
import com.alibaba.android.rainbow_data_remote.model.bean.ShanMengGifBean;
import com.alibaba.android.rainbow_data_remote.model.bean.ShanMengGifItemBean;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Nullable;

/**
 * GIF表情容器
 */
public class GifEmotionFragment extends BaseFragment implements ShanMengGifPresenter.ShanMengResultListener, GifPagerIndicator.OnTagClickListener {

    private static final String LOG_TAG = "GifEmotionFragment";

    private static final int SPAN_COUNT = 4; // GIF表情列数
    private static final int ITEM_SPACING_PX = DisplayUtils.dp2px(5);
    /**
     * Square cell edge is computed once at class load: screen width minus the three gaps between
     * four columns, divided by four. For example, with a 1080 px screen and 15 px spacing, (1080 -
     * 45) / 4 = 258 px, since integer division drops the .75.
     */
    private static final int ITEM_SIZE_PX = (DisplayUtils.getScreenWidthPx() - ITEM_SPACING_PX * (SPAN_COUNT - 1)) / SPAN_COUNT;

    // 空列表显示状态
    private static final int STATE_NONE = 0; // 初始状态, 主要针对不同页面第一次展示
    private static final int STATE_FEED_EMPTY = 1; // 列表为空时显示空视图
    /**
     * updateEmptyState reads this state only when the shown list is empty and the tab is not
     * recents. STATE_FEED_EMPTY shows the empty picture, while STATE_NONE and STATE_LOADING both
     * show the animated loading spinner.
     */
    private static final int STATE_LOADING = 2; // GIF加载中

    // 当前Pager列表的空视图状态
    private int emptyState;
    // 是否加载过热门标签图片
    private boolean hotGifsLoaded;

    // 为空或者Loading的view
    private TextView stateView;

    /**
     * Implemented by the host to receive GIF picks and taps on the search button.
     */
    public interface OnGifActionListener {                          // callback to parent
        void onGifItemClicked(ShanMengGifBean item);
        void onGifSearchClicked();
    }

    /**
     * Set only through setOnGifItemClickListener. While it is null, tapping a GIF neither notifies
     * anyone nor adds the GIF to recents.
     */
    private OnGifActionListener gifActionListener;

    private LongPressableViewPager viewPager; // 显示 hot / recent / categories / search results
    private GifPagerIndicator hotWordsIndicator; // 搜索keyword的标签指示器
    private TextView searchView; // 进入搜索界面按钮

    private View indicatorGroup; // 包含标签指示器
    private HorizontalScrollView indicatorScroll;

    private ShanMengGifPresenter presenter;
    private GifPagerAdapter pagerAdapter;
    /**
     * Assigned in instantiateItem when the recents page is built, so addRecentGif can refresh it.
     * It stays null until that page has been created.
     */
    private GifRecyclerAdapter recentAdapter;

    // ViewPager tab标签包含的关键词
    ArrayList<String> tabKeywords = new ArrayList<>();

    // 搜索关键词和搜索结果对应
    private HashMap<String, ArrayList<ShanMengGifBean>> gifsByKeyword = new HashMap<>();

    // 最近浏览的GIF表情
    private ArrayList<ShanMengGifBean> recentGifs;

    // 闪萌选择的搜索词
    private ArrayList<String> hotWords;

    // 输入框内搜索结果
    private ArrayList<ShanMengGifBean> searchResults;
    /**
     * Trimmed query of the latest searchGif call. onSearchResult compares it with an incoming
     * inbox keyword to drop results from an earlier search.
     */
    private String searchKeyword;

    /**
     * Seeds the hot tab with 50 default-constructed beans, which a successful onHotGifsLoaded
     * replaces through gifsByKeyword.put. Because recentGifs and hotWords start as empty lists,
     * they are non-null before any loading happens.
     */
    public GifEmotionFragment() { // mock data
        ArrayList<ShanMengGifBean> mockDatas = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            mockDatas.add(new ShanMengGifBean());
        }
        gifsByKeyword.put(GifPagerIndicator.HOT_LABEL, mockDatas);

        recentGifs = new ArrayList<>();
        hotWords = new ArrayList<>();
    }

    /**
     * 添加最近使用的GIF表情.(正在使用的可能已经存在列表中,检查去重)
     */
    private void addRecentGif(ShanMengGifBean gif) {
        // Beans without an origin are never recorded. Duplicates are matched by GIF URL, at most
        // one earlier entry is removed, and the bean then goes to the front. For example, clicking
        // B in [A, B, C] gives [B, A, C].
        if (gif == null || gif.getOrigin() == null) return;
        for (int i = 0; i < recentGifs.size(); i++) {
            if (recentGifs.get(i).getOrigin() != null) {
                if (gif.getOrigin().getGif().equals(recentGifs.get(i).getOrigin().getGif())) {
                    recentGifs.remove(i);
                    break;
                }
            }
        }
        recentGifs.add(0, gif);

        // recentAdapter is null until the recents page has been instantiated; after that, the
        // recents grid redraws from the reordered list.
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示当前tabKeywords列表中对应的空界面
     */
    private void updateEmptyState(boolean showingSearchResult) {
        // Chooses which list to judge: the current tab's list, found through tabKeywords at the
        // pager's index, or the search results. The caller must have run onViewCreated so
        // viewPager, stateView and tabKeywords are ready.
        ArrayList<ShanMengGifBean> gifs;
        String keyword;
        if (!showingSearchResult) {
            int currentItem = viewPager.getCurrentItem();
            keyword = tabKeywords.get(currentItem);
            gifs = getGifsForKeyword(keyword);
        } else {
            gifs = searchResults;
            keyword = searchKeyword;
        }

        // Branch order matters. The recents tab always gets its own no-recents text and ignores
        // emptyState. Otherwise STATE_FEED_EMPTY shows the empty picture, and every remaining case
        // reaches the spinner branch.
        if (gifs == null || gifs.isEmpty()) {
            stateView.setVisibility(View.VISIBLE);
            if (keyword.equals(GifPagerIndicator.RECENTS_LABEL)) {
                stateView.setText(R.string.gif_no_recents);
                Drawable image = RBApplication.getInstance().getResources().getDrawable(R.drawable.icon_empty);
                image.setBounds(0, 0, DisplayUtils.dp2px(120), DisplayUtils.dp2px(120));
                stateView.setCompoundDrawables(null, image, null, null);
            } else if (emptyState == STATE_FEED_EMPTY){
                Drawable image = RBApplication.getInstance().getResources().getDrawable(R.drawable.icon_feed_empty);
                image.setBounds(0, 0, DisplayUtils.dp2px(120), DisplayUtils.dp2px(120));
                stateView.setCompoundDrawables(null, image, null, null);
                stateView.setText(R.string.search_text_empty);
            } else if (showingSearchResult || !keyword.equals(GifPagerIndicator.RECENTS_LABEL)) {
                Drawable d = RBApplication.getInstance().getResources().getDrawable(R.drawable.fresco_loading_gray);
                // The loading drawable is cast to Animatable and started so the spinner actually
                // animates.
                Animatable a = (Animatable) d;
                d.setBounds(0, 0, DisplayUtils.dp2px(30), DisplayUtils.dp2px(30));
                stateView.setCompoundDrawables(null, d, null, null);
                a.start();
                stateView.setText(R.string.loading);
            }
        } else {
            // A non-empty list hides the overlay whatever emptyState holds.
            stateView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取关键词/标签对应的结果列表
     */
    private ArrayList<ShanMengGifBean> getGifsForKeyword(String keyword) {
        // A null or empty keyword yields null, which callers treat as an empty list. Recents come
        // from recentGifs rather than from the map.
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }

        if (keyword.equals(GifPagerIndicator.RECENTS_LABEL)) {
            return recentGifs;
        }

        return gifsByKeyword.get(keyword);
    }

    /**
     * Linear scan that returns the first matching tab index, or -1 when the keyword is not a tab.
     */
    private int indexOfKeyword(String keyword) {
        for (int i = 0; i < tabKeywords.size(); i++) {
            if (tabKeywords.get(i).equals(keyword)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 当前正在显示的GIF长按预览
     */
    private void showLongPressPreview(boolean outSide, float x, float y) {
        // Any exception, including a failed cast when the top activity is not an
        // AbstractChattingActivity, is logged and swallowed. Each dismiss path clears the preview
        // by passing 0, 0 and a null string.
        try {
            AbstractChattingActivity chattingActivity = (AbstractChattingActivity) ActivityStack.getInstance().getTopActivity();
            // cancel the preview popup when long press and cancel
            if (outSide) {
                chattingActivity.showGifPreview(0, 0, (String) null);
                return;
            }
            // Finds the current page's RecyclerView through the Integer position tag that
            // instantiateItem sets on it.
            RecyclerView currentRecycler = (RecyclerView) viewPager.findViewWithTag(viewPager.getCurrentItem());
            if (currentRecycler == null) {
                chattingActivity.showGifPreview(0, 0, (String) null);
                return;
            }
            View selectView = currentRecycler.findChildViewUnder(x, y);
            if (selectView == null) {
                chattingActivity.showGifPreview(0, 0, (String) null);
                return;
            }
            // The item layout's root is a LinearLayout whose first child is the SimpleDraweeView
            // tagged with the bean in onBindViewHolder.
            View view = ((LinearLayout) selectView).getChildAt(0);
            ShanMengGifBean bean = (ShanMengGifBean) ((SimpleDraweeView) view).getTag();
            if (bean == null) {
                chattingActivity.showGifPreview(0, 0, (String) null);
                return;
            }

            // Converts touch coordinates to screen coordinates by adding the recycler's screen
            // offset. For example, a recycler at (0, 1200) and a touch at (100, 50) give (100,
            // 1250).
            int[] pos = new int[2];
            currentRecycler.getLocationOnScreen(pos);
            pos[0] += x;
            pos[1] += y;
            chattingActivity.showGifPreview(pos[0], pos[1], bean);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "handle long press error: " + e);
        }
    }

    /**
     * 获取后台配置中的向闪萌请求数据的关键词
     */
    private void loadSearchKeywords() {
        // The value returned by getConfigs is not used. The keyword list is read as a
        // comma-separated string, and each keyword becomes a tab whose search is requested here
        // before any tab is selected.
        OrangeConfig.getConfigs("gif_key");
        String list = RBUrlUtils.getGifKeyWords();
        if (!TextUtils.isEmpty(list)) {
            String[] keywords = list.split(",");
            if (keywords != null && keywords.length > 0) {
                for (int i = 0; i < keywords.length; i++) {
                    tabKeywords.add(keywords[i]);
                    // 请求闪萌上对应列表中的数据
                    presenter.searchShanMengGifs(keywords[i], false, false);
                }
            }
        }
        // Hot and recents are inserted at the front after the configured keywords, so "a,b" yields
        // [HOT, RECENTS, a, b]. onPageSelected relies on positions 0 and 1 being these two tabs.
        tabKeywords.add(0, GifPagerIndicator.HOT_LABEL);
        tabKeywords.add(1, GifPagerIndicator.RECENTS_LABEL);
    }

    /**
     * 获取当前用户最近使用的GIF，按新旧顺序排列，最近新的在前
     */
    private void loadRecentGifs() {
        String gifsStr = UserDataCache.getValue("recent_gifs");
        if (gifsStr != null) {
            recentGifs = JSON.parseObject(gifsStr, new TypeReference<ArrayList<ShanMengGifBean>>(){});
        }
    }

    @Override
    protected void onViewCreated(View view) {
        // Order matters: the presenter must exist before loadSearchKeywords calls it, and
        // tabKeywords must be filled before the indicator and pager adapter are built from it.
        presenter = new ShanMengGifPresenter();
        presenter.setView(this);
        presenter.requestShanMengHotWords();
        presenter.requestShanMengHotGifs();

        loadRecentGifs();
        loadSearchKeywords();

        viewPager = view.findViewById(R.id.gif_view_pager);
        viewPager.setLongPressListener(new LongPressableViewPager.LongPressListener() {
            @Override
            public void onLongPressCancelled() {
                showLongPressPreview(true, 0, 0);
            }

            @Override
            public void onLongPressed(float x, float y) {
                showLongPressPreview(false, x, y);
            }
        });

        stateView = view.findViewById(R.id.pager_state_view);

        hotWordsIndicator = view.findViewById(R.id.gif_hot_words_container);
        // The indicator receives the same list as the pager, so tag index equals page index;
        // onTagClicked and onPageSelected both depend on this.
        hotWordsIndicator.updateTags(tabKeywords);
        indicatorGroup = view.findViewById(R.id.gif_indicator_group);
        indicatorScroll = indicatorGroup.findViewById(R.id.gif_indicator_container);
        searchView = view.findViewById(R.id.gif_search);
        Drawable icon = RBApplication.getInstance().getResources().getDrawable(R.drawable.icon_gif_search);
        // Bounds are set because setCompoundDrawables draws using the drawable's existing bounds.
        icon.setBounds(0, 0, DisplayUtils.dp2px(18), DisplayUtils.dp2px(18));
        searchView.setCompoundDrawables(icon, null, null, null);

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (gifActionListener != null) {
                    gifActionListener.onGifSearchClicked();
                }
            }
        });

        hotWordsIndicator.setOnTagClickListener(this);

        pagerAdapter = new GifPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // onTagSelected returns the tag's left edge and width, and the scroll view is
                // moved to bring the tag into view. For example, with a 600 px wide view at
                // scrollX 0 and a tag at left 550 with width 100, 650 exceeds 600, so the view
                // scrolls to 100. A tag left of the viewport is aligned to the left edge instead.
                int[] range = hotWordsIndicator.onTagSelected(position);
                int left = range[0];
                int width = range[1];
                int scrollViewWidth = indicatorScroll.getWidth();
                int currentScrollX = indicatorScroll.getScrollX();
                if (left + width > currentScrollX + scrollViewWidth) { // tag not fully shown
                    indicatorScroll.scrollTo(currentScrollX + width, 0);
                } else if (left < currentScrollX) {

                    indicatorScroll.scrollTo(left, 0);
                }

                String keyword = tabKeywords.get(position);
                // Chooses the empty-state mode per tab. For hot, STATE_FEED_EMPTY when items
                // exist, otherwise LOADING or NONE depending on whether the hot callback has
                // arrived; both of those show the spinner. Recents is always FEED_EMPTY. For a
                // keyword tab with no map entry, a search is requested and the spinner is shown; a
                // stored list, even an empty one, shows the empty picture.
                if (position == 0) {
                    ArrayList<ShanMengGifBean> hotGifs = getGifsForKeyword(GifPagerIndicator.HOT_LABEL);
                    boolean hasItems = hotGifs != null && !hotGifs.isEmpty();
                    emptyState = hasItems ? STATE_FEED_EMPTY : ((hotGifsLoaded ? STATE_LOADING : STATE_NONE));
                } else if (position == 1) {
                    emptyState = STATE_FEED_EMPTY;
                } else {
                    if (gifsByKeyword.get(keyword) == null) { // 首次显示, 重新获取新数据
                        emptyState = STATE_NONE;
                        presenter.searchShanMengGifs(keyword, false, true);
                    } else {
                        emptyState = STATE_FEED_EMPTY;
                    }
                }
                updateEmptyState(false);
            }
        });

        // 初始化状态展示
        updateEmptyState(false);
    }

    /**
     * 清除当前标签页状态展示
     */
    public void clearState() {
        // Resetting to STATE_NONE makes an empty non-recents tab show the spinner rather than the
        // empty picture.
        emptyState = STATE_NONE;
        updateEmptyState(false);
    }

    /**
     * 获取闪萌返回的热门搜索词列表
     */
    public ArrayList<String> getHotWords() {
        // Returns the internal list that onHotWordsLoaded refills in place.
        return hotWords;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gif_emotion_container;
    }

    @Override
    public void onHotGifsLoaded(boolean result, List<ShanMengGifBean> gifs) {
        // Callbacks are ignored when isInvalidActivity() reports true. hotGifsLoaded is set even
        // on failure, and the result then goes through the normal non-inbox, notifying path under
        // HOT_LABEL.
        if (isInvalidActivity()) return;
        hotGifsLoaded = true;
        onSearchResult(result, GifPagerIndicator.HOT_LABEL, gifs, false, true);
    }

    @Override
    public void onHotWordsLoaded(boolean result, List<String> keywords) {
        if (isInvalidActivity()) return;
        // The list is cleared only on a successful non-null result, so a failed request keeps the
        // previous words.
        if (result && keywords != null) {
            hotWords.clear();
            if (keywords != null) {
                hotWords.addAll(keywords);
            }
        }
    }

    @Override
    public void onPause() {
        // save the recent used gifs to user data cache
        UserDataCache.saveOrUpdate("recent_gifs", JSON.toJSONString(recentGifs));
        super.onPause();
    }

    @Override
    public void onSearchResult(boolean result, String keyword, List<ShanMengGifBean> gifs, boolean fromInbox, boolean doNotify) {
        if (isInvalidActivity()) return;
        // Inbox results for a search that is no longer the current one are dropped.
        if (fromInbox && (searchResults == null || !TextUtils.equals(keyword, searchKeyword))) return;

        // On failure or a null list, the stored data is left untouched, but doNotify still
        // refreshes the empty state below. A successful list is copied; inbox results replace
        // searchResults, and others replace the keyword's entry in the map.
        if (result && gifs != null) {
            ArrayList<ShanMengGifBean> thisGifs = new ArrayList<>();
            thisGifs.addAll(gifs);

            if (fromInbox) {
                searchResults = thisGifs;
                searchKeyword = keyword;
            } else {
                gifsByKeyword.put(keyword, thisGifs);
            }

            if (doNotify) {
                // The pager refresh is posted 100 ms later on a new Handler. Because
                // getItemPosition returns POSITION_NONE, the refresh rebuilds every page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }, 100);
            }
        }

        if (doNotify) {
            // After a notifying result, an empty list shows the empty picture instead of the
            // spinner. fromInbox selects whether the search list or the current tab's list is
            // checked.
            emptyState = STATE_FEED_EMPTY;
            updateEmptyState(fromInbox);
        }
    }

    /**
     * 输入框内搜索对控件显示进行状态
     */
    public void onSearchStateChanged(int state) {
        // State 1 turns search mode on. Any other value ends it and nulls searchResults, which
        // makes the pager count switch back to the tab list.
        boolean inSearch = state == 1;
        if (inSearch) {
            // hide tags and hot words when search started, show back when search cancelled
            indicatorGroup.setVisibility(View.GONE);
        } else {
            searchResults = null;
            indicatorGroup.setVisibility(View.VISIBLE);
        }

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTagClicked(String tag) {
        // Tags that are not in tabKeywords are ignored. setCurrentItem triggers onPageSelected,
        // which handles indicator scrolling and the empty state.
        int index = indexOfKeyword(tag);
        if (index >= 0) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * 输入框内搜索
     */
    public void searchGif(CharSequence query) {
        // query must be non-null, and blank queries do nothing. A non-null but empty searchResults
        // switches the pager to its single search page before results arrive.
        if (TextUtils.isEmpty(query.toString().trim())) {
            return;
        }
        emptyState = STATE_NONE;

        if (searchResults != null) {
            searchResults.clear();
        } else {
            searchResults = new ArrayList<>();
        }

        // searchKeyword is updated before the request, so inbox results for any older query fail
        // the keyword check in onSearchResult and are dropped.
        searchKeyword = query.toString().trim();
        presenter.searchShanMengGifs(searchKeyword, true, true);
        // With emptyState at STATE_NONE and an empty list, this shows the loading spinner.
        updateEmptyState(true);

        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    public void setOnGifItemClickListener(OnGifActionListener callback) {
        gifActionListener = callback;
    }

    public class GifPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // by default show categories list in viewPager, when searching show search results in pager
            return searchResults != null ? 1 : tabKeywords.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is freshly inflated. Its position is stored as the recycler's tag so
            // showLongPressPreview can find the current page.
            View view = View.inflate(getActivity(), R.layout.gif_recycler, null);
            RecyclerView recyclerView = view.findViewById(R.id.gif_recycler);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), SPAN_COUNT));
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(ITEM_SPACING_PX, SPAN_COUNT));
            if (searchResults != null) {
                recyclerView.setAdapter(new GifRecyclerAdapter(searchKeyword));
            } else {
                String keyword = tabKeywords.get(position);
                GifRecyclerAdapter adapter = new GifRecyclerAdapter(keyword);
                if (keyword.equals(GifPagerIndicator.RECENTS_LABEL)) {
                    recentAdapter = adapter;
                }
                recyclerView.setAdapter(adapter);
            }
            recyclerView.setTag(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is
            // how new data and the switch between tab mode and search mode appear.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public class GifRecyclerAdapter extends RecyclerView.Adapter {

        private final String keyword;

        /**
         * Only the keyword is kept. The list is looked up on each bind and count, so the adapter
         * follows lists that were replaced in the map.
         */
        public GifRecyclerAdapter(String word) {
            keyword = word;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.gif_item, null);
            return new GifViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GifViewHolder viewHolder  = (GifViewHolder) holder;

            // Whenever searchResults is non-null it takes priority, even for tab adapters.
            ArrayList<ShanMengGifBean> currentGifs = searchResults != null ? searchResults : getGifsForKeyword(keyword);
            if (currentGifs == null) return;

            ShanMengGifBean item = currentGifs.get(position);

            // 已绑定同一个GIF时不再重复加载
            if (viewHolder.imageView.getTag() != null) {
                ShanMengGifBean oldTag = (ShanMengGifBean) viewHolder.imageView.getTag();
                if (oldTag == item) {
                    return;
                }
            }

            // The loading background stays until the final image is set, and the controller
            // listener then clears it.
            viewHolder.imageView.setBackground(RBApplication.getInstance().getResources().getDrawable(R.drawable.gif_load_bg));

            ShanMengGifItemBean origin = item.getOrigin();
            if (origin != null) {
                // Loads the origin's GIF URL with animations playing automatically once decoded.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(origin.getGif()))
                        .setControllerListener(new ControllerListener<ImageInfo>() {
                            @Override
                            public void onSubmit(String id, Object callerContext) {

                            }

                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                                viewHolder.imageView.setBackground(null);
                            }

                            @Override
                            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {

                            }

                            @Override
                            public void onIntermediateImageFailed(String id, Throwable throwable) {

                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {

                            }

                            @Override
                            public void onRelease(String id) {

                            }
                        })
                        .setAutoPlayAnimations(true)
                        .build();
                viewHolder.imageView.setController(controller);
            }

            // Forces each cell to the square ITEM_SIZE_PX computed for four columns.
            ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
            params.height = ITEM_SIZE_PX;
            params.width = ITEM_SIZE_PX;
            viewHolder.imageView.setLayoutParams(params);

            // This bean tag is what the duplicate check above, onClick and the long-press preview
            // read back.
            viewHolder.imageView.setTag(item);
        }

        @Override
        public int getItemCount() {
            ArrayList<ShanMengGifBean> currentGifs = (searchResults != null ? searchResults : getGifsForKeyword(keyword));
            return currentGifs == null ? 0 : currentGifs.size();
        }
    }

    public class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SimpleDraweeView imageView;

        public GifViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.gif_drawee_view);
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards the tapped bean, then records it in recents; both steps are skipped when no
            // listener is set.
            if (v instanceof SimpleDraweeView && gifActionListener != null) {
                ShanMengGifBean gif = (ShanMengGifBean) v.getTag();
                gifActionListener.onGifItemClicked(gif);
                addRecentGif(gif);
            }
        }
    }
}
