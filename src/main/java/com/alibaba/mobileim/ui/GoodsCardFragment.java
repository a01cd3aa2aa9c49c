/*
 * Shows a list of goods as a full-screen dialog that holds a swipeable pager of cards. Each page
 * view is inflated once per position and kept in an LRU cache, so later updates can redraw it in
 * place. The items, title and user context come from the argument bundle built by newInstance and
 * are read in onCreate. onCreateView wires the pager, the page index label, the close button and
 * dismissal on taps outside the cards. Collect clicks go to the GoodsCardManager, and the result
 * comes back through onCollectStateChange, which clears the pending mark, may show a toast and
 * redraws that page.
 */
package com.alibaba.mobileim.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.PriceTextView;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.selfhelpmenu.GoodsCardManager;
import com.alibaba.mobileim.kit.selfhelpmenu.GoodsCollectStateChangeCallback;
import com.alibaba.mobileim.kit.selfhelpmenu.TBSMenuEvent;
import com.alibaba.mobileim.kit.widget.WrapContentHeightViewPager;
import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;
import com.alibaba.mobileim.ui.selfhelpmenu.CustomToast;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 消息解析后列表 的商品卡片fragment
 */
public class GoodsCardFragment extends DialogFragment implements GoodsCollectStateChangeCallback {

    private static final String TAG = "GoodsCardFragment";

    /**
     * Takes each page's view from viewLRUCache instead of always inflating a new one, so a page
     * removed by destroyItem is reused when the pager returns to its position.
     */
    class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<GoodsItemBean> items;

        public ViewPagerAdapter(ArrayList<GoodsItemBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // LruCache counts one per entry by default, so up to 20 positions stay cached; beyond
            // that the least recently used view is evicted and inflated again when needed.
            // updatePage can only reach views that are still cached.
            View view = viewLRUCache.get(position);
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.goods_item_layout, null);
                viewLRUCache.put(position, view);
            }
            updatePageContent(view, position, false);

            // The bean is stored as the view's tag, so the click listener reads the item from the
            // clicked view and not from a captured position.
            view.setTag(items.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onPageItemClickListener != null) {
                        GoodsItemBean item = (GoodsItemBean) view.getTag();
                        onPageItemClickListener.onPageItemClick(item);
                    }
                }
            });
            container.addView(view);
            return view;
        }
    }

    /**
     * Shrinks and fades each page in proportion to its distance from the centre. For example, at
     * position -0.5 scale is 0.17 * -0.5 + 1 = 0.915 and alpha is 0.65 * -0.5 + 1 = 0.675. At
     * position 1 scale is 0.83 and alpha is 0.35.
     */
    class MyPageTransform implements ViewPager.PageTransformer {

        final float SCALE_MAX = 0.83f;
        final float ALPHA_MAX = 0.35f;

        @Override
        public void transformPage(View view, float position) {
            // Both formulas equal 1 - k * |position| with k = 0.17 for scale and k = 0.65 for
            // alpha. Past about 1.54 pages alpha becomes negative, which is why setAlpha takes its
            // absolute value; at position 2, alpha is -0.3 and is drawn as 0.3.
            float scale = position < 0 ? (1 - SCALE_MAX) * (position) + 1 : -(1 - SCALE_MAX) * (position) + 1;
            float alpha = position < 0 ? (1 - ALPHA_MAX) * (position) + 1 : -(1 - ALPHA_MAX) * (position) + 1;

            // The pivot sits on the edge that faces the current page, so a page on the left
            // shrinks toward its right edge and a page on the right toward its left edge.
            if (position < 0) {
                view.setPivotX(view.getWidth());
                view.setPivotY(view.getHeight() / 2);
            } else {
                view.setPivotX(0);
                view.setPivotY(view.getHeight() / 2);
            }

            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(Math.abs(alpha));
        }
    }


    private static final String ARG_PARAM_ITEMS = "items";
    private static final String ARG_PARAM_TITLE = "title";
    private static final String ARG_PARAM_USER_CONTEXT = "userContext";

    /**
     * Zero-based index of the selected page, updated in onPageSelected. onCollectStateChange shows
     * a toast only for this page.
     */
    private int currentPosition;
    private String title;
    private ArrayList<GoodsItemBean> items;
    private Bitmap background;

    private ViewPagerAdapter adapter;

    private WrapContentHeightViewPager viewPager;
    private TextView description;
    private TextView index;
    private ImageView closeBtn;

    private String indexFormatStr;

    /**
     * Keyed by page position. updatePage also uses it as its lock.
     */
    private final LruCache<Integer, View> viewLRUCache = new LruCache<Integer, View>(20);

    /**
     * Pixel width of 192dp, used as the threshold below which a title without an icon gets a
     * trailing newline.
     */
    private int maxGoodsInfoWidth;

    private RelativeLayout relativeLayout;

    private OnPageSelectListener onPageSelectListener;
    private OnPageItemClickListener onPageItemClickListener;
    private GoodsCardManager goodsCardManager;

    /**
     * Pixel size of 210dp, set in onCreateView and applied as the maximum width and height of each
     * card's main image.
     */
    private int MAX_MAIN_IMG_SIZE;
    private UserContext userContext;
    private String sellerNick;
    /**
     * Ids of goods whose collect or uncollect request is still outstanding. An id is added on
     * click and removed in onCollectStateChange, so repeated taps send only one request.
     */
    private HashSet<Long> collectOperSet = new HashSet<Long>();

    /**
     * Stores everything in the argument bundle, so the framework can recreate the fragment with
     * the same data.
     */
    public static GoodsCardFragment newInstance(String title, ArrayList<GoodsItemBean> items, UserContext userContext) {
        GoodsCardFragment fragment = new GoodsCardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM_ITEMS, items);
        args.putSerializable(ARG_PARAM_TITLE, title);
        args.putParcelable(ARG_PARAM_USER_CONTEXT, userContext);
        fragment.setArguments(args);
        return fragment;
    }

    public GoodsCardFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a light full-screen theme with no title bar.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        // Without arguments, items stays null and onCreateView dereferences it, so the fragment
        // should be created through newInstance.
        if (getArguments() != null) {
            items = (ArrayList<GoodsItemBean>) getArguments().getSerializable(ARG_PARAM_ITEMS);
            title = getArguments().getString(ARG_PARAM_TITLE);
            userContext = getArguments().getParcelable(ARG_PARAM_USER_CONTEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View fragmentView = inflater.inflate(R.layout.fragment_goods_card, container, false);

        // The bitmap takes effect only if setBackground was called before the view is created.
        if (background != null) {
            getDialog().getWindow().setBackgroundDrawable(new BitmapDrawable(background));
        }

        viewPager = (WrapContentHeightViewPager) fragmentView.findViewById(R.id.viewpager);
        description = (TextView) fragmentView.findViewById(R.id.description);
        description.setText(title);

        index = (TextView) fragmentView.findViewById(R.id.index);
        indexFormatStr = getResources().getString(R.string.goods_item_index);
        // The format string takes the 1-based current page and the total, starting with page 1.
        index.setText(String.format(indexFormatStr, 1, items.size()));

        relativeLayout = (RelativeLayout) fragmentView.findViewById(R.id.viewpager_container);

        closeBtn = (ImageView) fragmentView.findViewById(R.id.close_btn);
        closeBtn.setImageResource(R.drawable.goods_fragment_close);

        // Touches on the container around the pager are forwarded to it, so a swipe that starts in
        // the margin still pages.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return viewPager.onTouchEvent(motionEvent);
            }
        });

        // Keeps up to three pages attached on each side, so the neighbours seen through the
        // margins stay laid out and scaled by the transformer.
        viewPager.setOffscreenPageLimit(3);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dpValue = 15; // margin in dips
        // Converts 15dp to pixels with the display density; at density 2.0 this gives 30 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, dm);

        viewPager.setPageMargin(pageMargin);
        viewPager.setPageTransformer(true, new MyPageTransform());
        adapter = new ViewPagerAdapter(items);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                currentPosition = position;

                // position is zero-based, so the label shows position + 1.
                index.setText(String.format(indexFormatStr, position + 1, items.size()));

                if (onPageSelectListener != null) {
                    onPageSelectListener.onPageSelect(items, position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        maxGoodsInfoWidth = DensityUtil.dip2px(getContext(), 192);
        MAX_MAIN_IMG_SIZE = DensityUtil.dip2px(getContext(), 210);
        final Rect rect = new Rect();
        // A touch outside the container's hit rectangle dismisses the dialog, and a touch inside
        // goes to the pager.
        fragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean result = false;
                relativeLayout.getHitRect(rect);
                // Grows the rectangle vertically by half of its top offset on each side. With top
                // 200 and bottom 900, it becomes 100 to 1000.
                rect.set(rect.left, rect.top - rect.top / 2, rect.right, rect.bottom + rect.top / 2);
                if (!rect.contains((int) motionEvent.getX(), (int) motionEvent.getY())) {
                    dismiss();
                    result = true;
                } else {
                    result = viewPager.onTouchEvent(motionEvent);
                }
                return result;
            }
        });
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setUserVisibleHint(true);
    }


    @Override
    public void onPause() {
        super.onPause();
        setUserVisibleHint(false);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from super.show is dropped, so a failed show leaves the dialog hidden with
        // no error.
        try {
            super.show(manager, tag);
        } catch (Exception e) {
        }
    }

    public void setOnPageSelectListener(OnPageSelectListener onPageSelectListener) {
        this.onPageSelectListener = onPageSelectListener;
    }

    public void setOnPageItemClickListener(OnPageItemClickListener onPageItemClickListener) {
        this.onPageItemClickListener = onPageItemClickListener;
    }

    public void setGoodsCardManager(GoodsCardManager goodsCardManager) {
        this.goodsCardManager = goodsCardManager;
    }

    /**
     * 更新某一页的内容
     *
     * @param position
     */
    public void updatePage(int position, boolean isFinishedLoading) {

        // Refreshes only a cached view. A position that is not cached is drawn fresh by
        // instantiateItem when the pager creates it.
        synchronized (viewLRUCache) {
            View view = viewLRUCache.get(position);

            if (view != null) {
                updatePageContent(view, position, isFinishedLoading);
            }
        }
    }

    /**
     * 判断是否更新数据集
     *
     * @param newDataSet
     */
    public void updateDataSet(final List<GoodsItemBean> newDataSet) {

        // Notifies the adapter at most once, and only if newDataSet holds an item not equal to any
        // in items. The adapter shares the same items list, so the notification re-reads that
        // list. An empty newDataSet does nothing.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            for (GoodsItemBean item : newDataSet) {
                if (!items.contains(item)) {
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else {
            // Called off the main thread, the same check is posted to the main looper, because
            // adapter notifications must run on the UI thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (GoodsItemBean item : newDataSet) {
                        if (!items.contains(item)) {
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            });
        }

    }

    /**
     * 更新某一页的内容
     *
     * @param view
     * @param position
     */
    private void updatePageContent(View view, final int position, boolean isFinishedLoading) {

        // A null bean leaves the view exactly as it was.
        final GoodsItemBean item = items.get(position);
        if (item != null) {

            WXNetworkImageView mainImage = (WXNetworkImageView) view.findViewById(R.id.goods_main_image);
            WXNetworkImageView iconImage = (WXNetworkImageView) view.findViewById(R.id.goods_icon_image);

            mainImage.setDefaultImageResId(R.drawable.aliwx_shopcard_def_img);
            mainImage.setIMErrorImageResId(R.drawable.aliwx_shopcard_def_img);

            mainImage.setMaxHeight(MAX_MAIN_IMG_SIZE);
            mainImage.setMaxWidth(MAX_MAIN_IMG_SIZE);

            View loadingLayout = view.findViewById(R.id.goods_loading_layout);
            View goodsInfoLayout = view.findViewById(R.id.goods_info_layout);

            // An empty bean shows the loading panel. The label reads as failed once loading has
            // finished or the network is unavailable; otherwise a spinner is shown.
            if (item.isEmpty()) {
                iconImage.setVisibility(View.GONE);
                goodsInfoLayout.setVisibility(View.INVISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                mainImage.setImageResource(R.drawable.aliwx_shopcard_def_img);
                ProgressBar loadingProgressBar = (ProgressBar) loadingLayout.findViewById(R.id.goods_item_load_progress);
                TextView loadingLabel = (TextView) loadingLayout.findViewById(R.id.goods_item_load_label);
                if (isFinishedLoading || !NetworkUtil.isNetworkAvailable(getContext())) {
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                    loadingLabel.setText(R.string.wx_goods_item_load_failed);
                } else {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    loadingLabel.setText(R.string.wx_goods_item_loading);
                }
            } else {

                View collectLayout = view.findViewById(R.id.goods_collect_layout);

                // The collect area is shown only when IMChannel.getAppId() returns 3. Its click
                // listener below is attached either way.
                if (IMChannel.getAppId() == 3) {
                    collectLayout.setVisibility(View.VISIBLE);
                } else {
                    collectLayout.setVisibility(View.GONE);
                }


                ImageView collectIcon = (ImageView) view.findViewById(R.id.goods_collect_icon);
                goodsInfoLayout.setVisibility(View.VISIBLE);
                mainImage.setBackgroundColor(Color.TRANSPARENT);
                loadingLayout.setVisibility(View.GONE);

                TextView goodsInfoText = (TextView) view.findViewById(R.id.goods_info);

                mainImage.setEnable(true);
                iconImage.setEnable(true);

                mainImage.setIMImageUrl(item.getMainImageUrl());
                iconImage.setIMImageUrl(item.getIconImageUrl());


                // Recommendation text takes precedence over the goods title.
                if (TextUtils.isEmpty(item.getRecommendInfo())) {
                    goodsInfoText.setText(item.getGoodsItemTitle());
                } else {
                    goodsInfoText.setText(item.getRecommendInfo());
                }

                // With an icon the text is a single line. Without one it gets up to two lines, and
                // text measured narrower than maxGoodsInfoWidth gets a trailing newline. For
                // example, 150 px of text under a 384 px limit gains the newline, so it still
                // fills two lines.
                if (!TextUtils.isEmpty(item.getIconImageUrl())) {
                    iconImage.setVisibility(View.VISIBLE);
                    goodsInfoText.setSingleLine(true);
                } else {
                    iconImage.setVisibility(View.GONE);
                    if (goodsInfoText.getPaint().measureText(goodsInfoText.getText().toString()) < maxGoodsInfoWidth) {
                        goodsInfoText.setText(goodsInfoText.getText() + "\n");
                    }
                    goodsInfoText.setMaxLines(2);
                }

                goodsInfoText.setEllipsize(TextUtils.TruncateAt.END);

                PriceTextView nowPriceText = (PriceTextView) view.findViewById(R.id.goods_now_price);
                PriceTextView originPriceText = (PriceTextView) view.findViewById(R.id.goods_origin_price);

                // With no current price, that view stays invisible but keeps its space, and the
                // original price is removed.
                if (!TextUtils.isEmpty(item.getNowPrice())) {

                    nowPriceText.setPrice(item.getNowPrice());

                    if (!TextUtils.isEmpty(item.getOriginPrice())) {
                        originPriceText.setPrice(item.getOriginPrice());

                        // The check uses the formatted current-price text. When it fails, the
                        // original price keeps whatever visibility it had from the layout or an
                        // earlier bind.
                        if (needShowOriginPrice(nowPriceText.getText().toString())) {
                            originPriceText.setVisibility(View.VISIBLE);
                        }

                    } else {
                        originPriceText.setVisibility(View.GONE);
                    }
                } else {
                    nowPriceText.setVisibility(View.INVISIBLE);
                    originPriceText.setVisibility(View.GONE);
                }

                // Logs the tap, marks the id as pending, then asks the manager to remove or add
                // based on the item's state at that moment. The result arrives later through
                // onCollectStateChange.
                collectLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ignore clicks while a collect operation on this item is pending
                        if (!collectOperSet.contains(item.getGoodsItemId())) {
                            TBSMenuEvent.doCustomClickEvent(ChattingFragment.extraUtPageName, "Page_Message_Button-Selected-Collection", sellerNick);
                            collectOperSet.add(item.getGoodsItemId());
                            if (item.isCollected()) {
                                if (goodsCardManager != null) {
                                    goodsCardManager.delCollected(item, position);
                                }
                            } else {
                                if (goodsCardManager != null) {
                                    goodsCardManager.addCollected(item, position);
                                }
                            }
                        }
                    }
                });

                // The icon shows the state at bind time. It changes after onCollectStateChange
                // calls updatePage.
                if (item.isCollected()) {
                    collectIcon.setImageResource(R.drawable.icon_goods_collected);
                } else {
                    collectIcon.setImageResource(R.drawable.icon_goods_uncollected);
                }
            }
        }
    }

    /**
     * Allows at most 7 characters when the price has a decimal point and 6 when it does not. For
     * example, "1234.50" is shown, "12345.50" is not, "123456" is shown and "1234567" is not.
     */
    private boolean needShowOriginPrice(String price) {
        boolean isShow = true;
        if (price.contains(".")) {
            if (price.length() > 7) {
                isShow = false;
            }
        } else {
            if (price.length() > 6) {
                isShow = false;
            }
        }
        return isShow;
    }

    /**
     * Called with the full list and the zero-based index whenever the pager settles on a page.
     */
    public interface OnPageSelectListener {
        void onPageSelect(List<GoodsItemBean> beanList, int position);
    }

    /**
     * Receives the bean of a tapped page.
     */
    public interface OnPageItemClickListener {
        void onPageItemClick(GoodsItemBean bean);
    }

    /**
     * Must be called before onCreateView for the bitmap to become the window background.
     */
    public void setBackground(Bitmap background) {
        this.background = background;
    }

    /**
     * The last toasts shown are kept, so onCollectStateChange can cancel them before showing a new
     * one.
     */
    CustomToast addToast;
    CustomToast delToast;

    public void setSellerNick(String sellerNick) {
        this.sellerNick = sellerNick;
    }

    @Override
    public void onCollectStateChange(final int position, boolean isAdd, boolean isSuccess) {
        // Clears the pending mark first, so the collect button accepts taps again. position must
        // index into items.
        collectOperSet.remove(items.get(position).getGoodsItemId());
        // A toast appears only when the result is for the visible page and the fragment is still
        // attached to an activity.
        if (currentPosition == position && getActivity() != null) {
            if (addToast != null) {
                addToast.cancel();
            }

            if (delToast != null) {
                delToast.cancel();
            }

            if (isSuccess) {
                if (isAdd) {
                    addToast = new CustomToast(getActivity(), R.layout.goods_add_collect_suc);
                    addToast.show();
                } else {
                    delToast = new CustomToast(getActivity(), R.layout.goods_cancel_collect_suc);
                    delToast.show();
                }
            } else {
                if (isAdd) {
                    addToast = new CustomToast(getActivity(), R.layout.goods_add_collect_fail);
                    addToast.show();
                } else {
                    delToast = new CustomToast(getActivity(), R.layout.goods_cancel_collect_fail);
                    delToast.show();
                }
            }
        }
        // Redraws the page with isFinishedLoading set to true, so the collect icon reflects the
        // item's current state.
        updatePage(position, true);
    }
}
