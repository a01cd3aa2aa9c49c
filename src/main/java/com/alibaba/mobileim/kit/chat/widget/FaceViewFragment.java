/*
 * Builds and drives an emoticon panel for a chat reply bar. Every smiley package in IMSmilyCache
 * becomes one or more grid pages, and all of them are joined into a single outer ViewPager, with a
 * tab strip of package icons and a dot indicator for the pages inside the current package.
 * loadCustomExpressions refreshes the cache, optionally from the expression-package plugin, and
 * then initOuterAndInnerPager rebuilds the pages, the tabs and the per-page maps the adapter
 * reads. Touch listeners on each grid cell insert shortcut text, send GIF or image messages
 * through the presenter, or show a long-press preview popup. Scroll callbacks turn the global page
 * position back into a package index and a page within that package.
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.model.TaoGifSmiley;
import com.alibaba.mobileim.fundamental.model.YWIMSmiley;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.kit.chat.adapter.OuterSmileyPagerAdapter;
import com.alibaba.mobileim.kit.chat.adapter.SmileyPagerAdapter;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.view.CirclePageIndicator;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.account.AccountIdentityMap;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.IMImageUtils;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.mobileim.utility.IMUITools;
import com.alibaba.mobileim.utility.OldVersionAdaptUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.expressionpkg.ExpressionPkgPluginKitFactoryMgr;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpression;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkg;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgKit;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkgPluginKitFactory;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPreViewPopView;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The argument constructor is the path that registers the update receiver and sets the presenter,
 * reply bar and smiley cache. The no-argument constructor leaves all of these unset, and
 * onCreateView restores only the user context from saved state.
 */
public class FaceViewFragment extends Fragment  {

	private final static String TAG = "FaceViewFragment";

	/**
	 * Bound to the main looper so the repeating delete runnable and its removal run on the UI
	 * thread.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	 /** 选中的内部ViewPager indicator位置 */
    private int selectedInnerPagerIndex;
	
	private View mView;
	private UserContext mUserContext;
	private Context mContext;
	private ViewPager mSmileyOuterPager; // 外部的 ViewPager
	private LinearLayout mOuterPagerIndicator; // 外部 ViewPager 的 indicator
	private ImageView mAddExpressionPackage;
	private ImageView mManageExpressionPackage;
	private View mSearchGifDivider;
	private View mGifSearchGuide;
	
	
	private HorizontalScrollView mOuterPagerIndicatorScroll;
	
	private CirclePageIndicator mInnerPagerIndicator; // 内部的 indicator
	private SmileyPagerAdapter mOuterPagerAdapter;
	
	private ChattingReplayBar mChattingReplayBar;
	private NormalChattingDetailPresenter mPresenter;

	/**
	 * Set in onCreate to 240dp in pixels and used only as the default when no keyboard height has
	 * been stored.
	 */
	private int MIN_HEIGHT;
	/**
	 * Holds a height requested before the pager view exists; initView applies it once the pager
	 * has been found.
	 */
	private int desiredHeight = 0;
	/**
	 * Starts at -1 so the first scroll callback always builds the inner indicator; afterwards it
	 * holds the package (tab) index the indicator was last built for.
	 */
	private int mLastOutPagerIndex = -1;
	private OutPagerPageChangeListener mPageChangeListener;
	private IXExpressionPreViewPopView expressionPreViewPopView;
	
	/**
	 * Keyed by a package's position in the smiley list, so OutPagerPageChangeListener can look up
	 * a package's pages with the loop index it computes.
	 */
	private Map<Integer, List<LinearLayout>> mViewPagerMap = new HashMap<Integer, List<LinearLayout>>();
	
	/**
	 * This map and the next are keyed by the global page index across all packages, which is the
	 * same position the outer ViewPager reports.
	 */
	private Map<Integer, List<String>> mExpressionUrlMap = new HashMap<Integer, List<String>>();
	private Map<Integer, YWIMSmiley> mYWIMSmileyMap = new HashMap<Integer, YWIMSmiley>();
	/**
	 * Gets one entry per page rather than per package, so its position i gives the type of outer
	 * page i.
	 */
	private List<Integer> mSmileyTypeList = new ArrayList<Integer>();
	/**
	 * Running global page counter advanced by getInnerPageList; initOuterAndInnerPager resets it
	 * to zero before a rebuild.
	 */
	private int mPageIndex = 0;
	private IMSmilyCache mSmileyManager;

	// 自定义表情更新后重新加载
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this action reloads custom expressions and rebuilds the whole
			// panel.
			if ("updateCustomExpressionAction".equals(intent.getAction())) {
				loadCustomExpressions();
			}
		}
	};

	public FaceViewFragment() {
	}

	public FaceViewFragment(NormalChattingDetailPresenter mPresenter,
			ChattingReplayBar mChattingReplayBar, UserContext mUserContext) {
		mSmileyManager = IMSmilyCache.getInstance();
		this.mPresenter = mPresenter;
		this.mChattingReplayBar = mChattingReplayBar;
		this.mUserContext = mUserContext;
		// The receiver is registered with the application-level LocalBroadcastManager here and
		// unregistered in onDestroy, so its lifetime follows the fragment instance rather than its
		// view.
		IntentFilter intentFilter = new IntentFilter(
				"updateCustomExpressionAction");
		LocalBroadcastManager.getInstance(IMChannel.getApplication()).registerReceiver(
				mReceiver, intentFilter);
	}

	public static FaceViewFragment newInstance(
			NormalChattingDetailPresenter mPresenter,
			ChattingReplayBar mChattingReplayBar, UserContext mUserContext) {
		return new FaceViewFragment(mPresenter, mChattingReplayBar, mUserContext);
	}

	/**
	 * A height of zero is ignored. Example: height 800px, 65dp at density 2 is 130px, pager height
	 * 400px, giving (800 - 130 - 400) / 2 = 135px for both top and bottom margins. If the pager is
	 * not yet inflated, the height is only stored.
	 */
	public void setSmileyPagerHeight(int height) {
		if (height == 0)
			return;
		if (mSmileyOuterPager != null) {

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSmileyOuterPager.getLayoutParams();
			int topMargin = (height - IMUITools.dip2px(mContext, 65) - lp.height) / 2;
			if (topMargin != lp.topMargin) {
				lp.topMargin = topMargin;
				lp.bottomMargin = topMargin;
			}
		} else {
			desiredHeight = height;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// The last keyboard height saved under this key sizes the panel, so it opens at the same
		// height as the soft keyboard; without a saved value it falls back to 240dp.
		MIN_HEIGHT = DensityUtil.dip2px(SysUtil.sApp, 240);
		desiredHeight = IMPrefsTools.getIntPrefs(SysUtil.sApp, "replybar_keybord_height", MIN_HEIGHT);
		WxLog.d(TAG, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.aliwx_smiley_layout, null);
		// The argument constructor is skipped when the system recreates the fragment, so the user
		// context comes back from the bundle written in onSaveInstanceState.
		if (mUserContext == null && savedInstanceState != null) {
			mUserContext = (UserContext) savedInstanceState.getParcelable("user_context");
		}
		initView();
		WxLog.d(TAG, "onCreateView");
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putParcelable("user_context", mUserContext);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		WxLog.d(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		WxLog.d(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		WxLog.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
				mReceiver);
		// Custom expressions added by loadCustomExpressions are dropped from the shared cache when
		// the fragment goes away.
		IMSmilyCache.getInstance().clearCustomExpressions();
		WxLog.d(TAG, "onDestroy");
	}

	/**
	 * Only finds views and wires the GIF search entry; the smiley pages themselves are built later
	 * by initOuterAndInnerPager.
	 */
	private void initView() {
		mSmileyOuterPager = (ViewPager) mView.findViewById(R.id.outer_view_pager);
		mOuterPagerIndicator = (LinearLayout) mView.findViewById(R.id.horizontal_outer_indicator);
		mOuterPagerIndicatorScroll = (HorizontalScrollView) mView.findViewById(R.id.horizontal_outer_indicator_scroll);
		mAddExpressionPackage = (ImageView) mView.findViewById(R.id.add_expression_package);
		mSearchGifDivider = mView.findViewById(R.id.search_gif_divider);
		mManageExpressionPackage = (ImageView) mView.findViewById(R.id.set_expression_package);
		// The cache is initialised before anything reads getSmileyList.
		IMSmilyCache.getInstance().initCache();
		setSmileyPagerHeight(desiredHeight);
		if (YWAPI.getYWSDKGlobalConfig().enableGifView()) {
		}

        // When GIF search is disabled, the search icon is hidden and none of the guide or
        // red-point preferences are read.
        final boolean hideSearchGif = !YWAPI.getYWSDKGlobalConfig().enableSearchGif();
        final ImageView searchGifIv = (ImageView) mView.findViewById(R.id.search_gif_iv);
        if(!hideSearchGif) {
        	// The preference keys are prefixed with the short user id, so the one-time guide and
        	// red point are tracked separately for each account.
        	if(IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId()+"SHOW_GIF_SEARCH_GUIDE", true)) {
        		ViewStub stub = (ViewStub) mView.findViewById(R.id.aliwx_gif_search_guide_stub);
        		if(stub!=null) {
        			mGifSearchGuide = stub.inflate();
        			mGifSearchGuide.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId()+"SHOW_GIF_SEARCH_GUIDE", false);
        					mGifSearchGuide.setVisibility(View.GONE);
        				}
        			});
        		}
        	}
            final boolean showGifRedPoint = IMPrefsTools.getBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId()+"SHOW_GIF_SEARCH_RED_POINT", true);
        	if(showGifRedPoint){
        		searchGifIv.setImageResource(R.drawable.aliwx_gif_search_icon_new);
        	}
        	searchGifIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching from the smiley panel to the keyboard comes before starting the
                    // search, which then runs on the reply bar's text.
                    mChattingReplayBar.showKeyboard();
                    mChattingReplayBar.hideWindow();
                    // 隐藏红点
                    if (showGifRedPoint) {
                        IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId()+"SHOW_GIF_SEARCH_RED_POINT", false);
                        if(mGifSearchGuide != null){
                            mGifSearchGuide.setVisibility(View.GONE);
                        }
                        IMPrefsTools.setBooleanPrefs(IMChannel.getApplication(), mUserContext.getShortUserId()+"SHOW_GIF_SEARCH_GUIDE", false);
                        searchGifIv.setImageResource(R.drawable.aliwx_gif_search_icon);
                    }

                    String text = mChattingReplayBar.getCurrentText();
                    mChattingReplayBar.startSearchGifs(true);
                    // With no typed text the default GIF view is shown; otherwise the current text
                    // becomes the search query.
                    if(TextUtils.isEmpty(text)){
                        mChattingReplayBar.showDefaultGifSearchView();
                    }else{
                        mChattingReplayBar.searchGif(text);
                    }
                    mChattingReplayBar.getCurrentEditText().setHint(mContext.getString(R.string.aliwx_dynamic_graph_universe));
                    UTWrapper.controlClick("", "Expression_GIF");
                }
            });
        }else{
        	searchGifIv.setVisibility(View.GONE);
        }


	}

	/**
	 * 初始化表情数据
	 */
	private void initOuterAndInnerPager() {

		WxLog.d(TAG, " start initOuterAndInnerPager");

		// All four per-page structures and the page counter are reset together, because
		// getInnerPageList appends to them in list order and stale entries would shift every
		// global page index.
		if (mOuterPagerIndicator != null) {
			mOuterPagerIndicator.removeAllViews();
			mViewPagerMap.clear();
			mExpressionUrlMap.clear();
			mYWIMSmileyMap.clear();
			mSmileyTypeList.clear();
			mPageIndex = 0;
			List<View> pageList = new ArrayList<View>(IMSmilyCache.getInstance().getSmileyList().size());
			int listPointer = 0;//设置为ViewPager中的list数组中的指针
			
			int indicatorLayoutId = -1;
			int indicatorImageId = -1;
			// Packages are processed in cache order, which fixes the order of pages in the outer
			// pager and of tabs in the strip.
			for (final YWIMSmiley smiley : IMSmilyCache.getInstance().getSmileyList()) {

				// create pagers
				// 这个catch，避免用户在一个smiley的page没有加载出来时导致整个列表空白。
				List<LinearLayout> reluslt = null;
				// A package whose pages fail to build yields a null list and is then treated like
				// an empty package.
				try {
					reluslt = getInnerPageList(smiley);
				} catch (Exception e) {
				}

				// A package that yields no pages gets neither pages nor a tab. mViewPagerMap keys
				// are the package's index in the smiley list.
				int smileyListIndex = listPointer++;
				if (reluslt != null) {
					pageList.addAll(reluslt);
					mViewPagerMap.put(smileyListIndex, reluslt);
					// create indicator
					if (indicatorLayoutId == -1) {
						indicatorLayoutId = R.layout.aliwx_smiley_indicator_item;
					}
					if (indicatorImageId == -1) {
						indicatorImageId = R.id.image;
					}
					final LinearLayout indicatorView = (LinearLayout) View.inflate(mContext, indicatorLayoutId, null);
					WXNetworkImageView indicatorImage = (WXNetworkImageView) indicatorView.findViewById(indicatorImageId);
					// Type 3 packages are plugin expression packages. For pid 1 or 2 the logo
					// string is either a network URL or a decimal resource id parsed with
					// Integer.valueOf; other pids always load the logo as a URL.
					if (smiley.getType() == 3) {
						if(smiley.getExpressionPkg().getPid() != 2147483647L && 
								(smiley.getExpressionPkg().getPid() == 1L || smiley.getExpressionPkg().getPid() == 2L)) {
							if( !URLUtil.isNetworkUrl(smiley.getExpressionPkg().getLogoUrl()) ) {
								indicatorImage.setImageResource(Integer.valueOf(smiley.getExpressionPkg().getLogoUrl()));
							} else {
								String imageURL = smiley.getExpressionPkg().getLogoUrl();
								IMImageViewConfig config = new IMImageViewConfig(imageURL);
								indicatorImage.setImageUrl(config);
								indicatorImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}
						} else {
							// 自定义表情
							String imageURL = smiley.getExpressionPkg().getLogoUrl();
							IMImageViewConfig config = new IMImageViewConfig(imageURL);
							indicatorImage.setImageUrl(config);
							indicatorImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
						}
					} else {
						// 静态表情
						if (smiley.getIndicatorIconResId() != 0) {
							indicatorImage.setImageResource(smiley.getIndicatorIconResId());
						} else {
							indicatorImage.setImageResource(smiley.getSmileyResArray()[0]);
						}
					}

					indicatorView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// The tab's child position is turned into a global page index by
							// summing the page counts of earlier packages. Example: packages with
							// 2, 3 and 1 pages, tapping the third tab gives 2 + 3 = 5, the first
							// page of that package.
							int left = mOuterPagerIndicator.indexOfChild(indicatorView);
							int index = 0;
							List<YWIMSmiley> smileys = IMSmilyCache.getInstance().getSmileyList();
							for (int i = 0; i < left; ++i) {
								index += getSmileyPageCount(smileys.get(i));
							}
							mSmileyOuterPager.setCurrentItem(index);

							WxLog.v(TAG, "onPageScrolled, index = " + left);
							// The analytics label depends on tab position: the first two tabs have
							// fixed labels and later tabs use the package name.
							if (left == 0) {
								UTWrapper.controlClick("", "Expression_SysGroup");
							} else if (left == 1) {
								UTWrapper.controlClick("", "Expression_AddedGroup");
							} else {
								IXExpressionPkg pkg = smileys.get(left).getExpressionPkg();
								if (pkg != null) {
									UTWrapper.controlClick("", "Expression_" + pkg.getName());
								}
							}
						}
					});
					mOuterPagerIndicator.addView(indicatorView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
				}
			}
			// The adapter gets the flat page list plus the maps filled during the loop, so it can
			// find each page's package, type and image list by outer position.
			mOuterPagerAdapter = new SmileyPagerAdapter(FaceViewFragment.this, mUserContext, pageList,mSmileyTypeList,mExpressionUrlMap,mYWIMSmileyMap);
			mSmileyOuterPager.setAdapter(mOuterPagerAdapter);

			// 设置viewpager时装设置监听
			mPageChangeListener = new OutPagerPageChangeListener();
			// The listener is installed after the adapter so its callbacks always see the newly
			// built page counts.
			mSmileyOuterPager.setOnPageChangeListener(mPageChangeListener);
		}

	}

	/**
	 * Rebuilds the inner indicator only when the current package changes. A detached ViewPager
	 * holding that package's pages gives the CirclePageIndicator a page count matching the
	 * package.
	 */
	private void initInnerIndicator(int index) {
		if (mLastOutPagerIndex != index) {
			ViewPager innerViewPager = new ViewPager(mContext); // 内部的viewPager
			innerViewPager.setAdapter(new OuterSmileyPagerAdapter(mViewPagerMap.get(index)));
			mInnerPagerIndicator = (CirclePageIndicator) mView.findViewById(R.id.inner_pager_indicator);
			mInnerPagerIndicator.setViewPager(innerViewPager);
			mInnerPagerIndicator.setOnPageChangeListener(new InnerPagerPageChangeListener());
			mLastOutPagerIndex = index;
		}
	}

	
	/**
	 * Returns null when the package has no items. As a side effect it appends one entry per page
	 * to the URL map, smiley map and type list and advances mPageIndex, so it must be called once
	 * per package, in order.
	 */
	private List<LinearLayout> getInnerPageList(YWIMSmiley smiley) {
		
		List<LinearLayout> result = null;// 作为返回结果，返回每一页的LinearLayot

		int smileyCount = getSmileyCount(smiley);
		int onPageSmileyCount = getOnPageSmileyCount(smiley);
		int delButtonId = -1;
		int deleteButtonId = -1;
		int smileyImageId = -1;
		int convertViewId = -1;
		View contentView = null;
		if (smileyCount > 0) {
			
			// Ceiling division. Example: 41 items at 20 per page gives 41 / 20 = 2, remainder 1,
			// so 3 pages.
			int pageCount = (smileyCount % onPageSmileyCount == 0) ? (smileyCount / onPageSmileyCount) : ((smileyCount / onPageSmileyCount) + 1);
			result = new ArrayList<LinearLayout>();
			for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {//遍历每一页的表情
				List<String> expressionUrlList = new ArrayList<String>();//保存每一页Item图标的圖片
				LinearLayout contentLayout_page = new LinearLayout(mContext);
				//设置行数
				contentLayout_page.setOrientation(LinearLayout.VERTICAL);
				contentLayout_page.setWeightSum(smiley.getVerticalCount());
				LinearLayout contentLayout_page_line = null;
				for (int smileyIndex = 0; smileyIndex < onPageSmileyCount; smileyIndex++) {
					// A new row starts every horizontal-count cells. Example: with 7 columns and
					// 20 cells per page, rows hold 7, 7 and 6 cells.
					if (smileyIndex % smiley.getHorizontalCount() == 0) {//判断是否换行
						contentLayout_page_line = new LinearLayout(mContext);
						contentLayout_page_line.setOrientation(LinearLayout.HORIZONTAL);
						contentLayout_page_line.setWeightSum(smiley.getHorizontalCount());
					}
					
					// GIF-style, resource-image (type 2) and package (type 3) smileys share one
					// cell layout; type 2 cells are also resized to the cache's image smiley size
					// in dp.
					if (smiley instanceof TaoGifSmiley || smiley.getType() == 2 || smiley.getType() == 3) {
						// gif
						if (convertViewId == -1) {
							convertViewId = R.layout.aliwx_gif_smily_item;
						}
						contentView = View.inflate(mContext, convertViewId, null);
						if (smileyImageId == -1) {
							smileyImageId = R.id.gif;
						}
						if (smiley.getType() == 2){
							WXNetworkImageView imageView = (WXNetworkImageView)contentView.findViewById(smileyImageId);
							int imageSmileySize = DensityUtil.dip2px(imageView.getContext(), IMSmilyCache.getInstance().getImageSmileySize());
							imageView.getLayoutParams().height = imageSmileySize;
							imageView.getLayoutParams().width = imageSmileySize;
						}
					}else {
						// normal
						if (convertViewId == -1) {
							convertViewId = R.layout.aliwx_smily_item;
						}
						contentView = View.inflate(mContext, convertViewId, null);
						if (smileyImageId == -1) {
							smileyImageId = R.id.image;
						}
					}
					// The id is the item's index within its whole package, not within the page, so
					// touch handlers can index shortcut, resource and expression arrays directly.
					// Example: page 1, slot 3, 20 per page gives id 23.
					contentView.setId(pageIndex*onPageSmileyCount+smileyIndex);//为每一个表情设置Id，其中ID根据表情在页面中出现的先后顺序进行排序
					contentView.setOnTouchListener(new SmileyViewOnTouchListener(smiley));
					
					// Trailing cells on the last page are still created but get no URL entry, so
					// that page's list can be shorter than its cell count.
					if (pageIndex * onPageSmileyCount + smileyIndex < smileyCount) {
						//存储图标Id
						if(smiley.getType() == 3){
							IXExpression expression = smiley.getExpressionList().get(pageIndex * onPageSmileyCount + smileyIndex);
							expressionUrlList.add(expression.getDynamicPath());
						}else{
							expressionUrlList.add(String.valueOf(smiley.getSmileyResArray()[pageIndex*onPageSmileyCount+smileyIndex]));
						}
					}

					if (contentLayout_page_line != null)
						contentLayout_page_line.addView(contentView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

					//新的一行开始或最后一个表情时将该行加入页面
					if ((smileyIndex % smiley.getHorizontalCount() == 0 || pageIndex * onPageSmileyCount + smileyIndex + 1 == smileyCount) && contentLayout_page_line.getParent() == null) {
						// The parent check keeps a row from being added twice, since the row is
						// already attached when its first cell is placed.
						contentLayout_page.addView(contentLayout_page_line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
					}
				}
				
				// Only non-Tao type 1 packages get a delete key, appended to the last row. With a
				// 3x7 grid this fills the 21st slot left free by getOnPageSmileyCount.
				if (smiley instanceof TaoGifSmiley || smiley.getType() != 1) {
					// gif don't need delete button
				} else {
					// add delete button
					if (delButtonId == -1) {
						delButtonId = R.layout.aliwx_smily_delete_button;
					}
					View deleteButtonView = View.inflate(mContext, delButtonId, null);
					if (deleteButtonId == -1) {
						deleteButtonId = R.id.deleteButton;
					}
					Button deleteButton = (Button) deleteButtonView.findViewById(deleteButtonId);
					setDelBtnOperationListener(deleteButton);
					if (contentLayout_page_line != null)
						contentLayout_page_line.addView(deleteButtonView, new LinearLayout.LayoutParams(
								0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
					
				}
				
				result.add(contentLayout_page);
				// Keyed by the running global page index, matching the position of this page in
				// the flat list the outer adapter receives.
				mExpressionUrlMap.put(mPageIndex, expressionUrlList);
				mYWIMSmileyMap.put(mPageIndex, smiley);
				mPageIndex++;
				mSmileyTypeList.add(smiley.getType());

			}
		}

		return result;
	}

	
	/**
	 * Type 1 pages reserve one cell for the delete key. Example: 3 rows by 7 columns gives 21 for
	 * GIF and package types but 20 for type 1. Any other type yields 0.
	 */
	private int getOnPageSmileyCount(YWIMSmiley smiley){
		int onPageSmileyCount = 0;
		if(smiley instanceof TaoGifSmiley){
			onPageSmileyCount = smiley.getVerticalCount()*smiley.getHorizontalCount();
			
		}else if(smiley.getType() == 2||smiley.getType()==3){
			onPageSmileyCount = smiley.getVerticalCount()*smiley.getHorizontalCount();
			
		}else if(smiley.getType() == 1){//一页的总表情数等于行数*列数－1
			onPageSmileyCount = smiley.getVerticalCount()*smiley.getHorizontalCount()-1;
		}
		return onPageSmileyCount;
	}
	
	/**
	 * For type 1 the count is the shorter of the resource and shortcut arrays, so every cell has a
	 * matching shortcut. Type 3 counts the expression list, used only when there is no resource
	 * array. Other cases count 0.
	 */
	private int getSmileyCount(YWIMSmiley smiley) {
		int smileyCount = 0;
		if(smiley instanceof TaoGifSmiley && smiley.getSmileyResArray()!=null) {
			smileyCount = smiley.getSmileyResArray().length;
		} else {
			if (smiley.getSmileyResArray() != null) {
				if (smiley.getType() == 1) {
					if (smiley.getShortCuts() != null) {
						smileyCount = (smiley.getSmileyResArray().length < smiley
								.getShortCuts().length) ? smiley
								.getSmileyResArray().length
								: smiley.getShortCuts().length;
					}
				} else if (smiley.getType() == 2) {
					smileyCount = smiley.getSmileyResArray().length;
				}

			} else if (smiley.getType() == 3) {
				if (smiley.getExpressionList() != null)
					smileyCount = smiley.getExpressionList().size();
			}
		}
		
		return smileyCount;
	}

	/**
	 * Same ceiling division as getInnerPageList, so page offsets computed here agree with the
	 * pages actually built.
	 */
	private int getSmileyPageCount(YWIMSmiley smiley){
		int pageCount;
		int smileyCount = getSmileyCount(smiley);
		int onPageSmileyCount = getOnPageSmileyCount(smiley);
		
		pageCount = smileyCount/onPageSmileyCount;
		if(smileyCount%onPageSmileyCount!=0){
			pageCount++;
		}
		return pageCount;
	}
	
	
	/**
	 * 设置要选中的外部indicator的位置
	 * 
	 * @param position
	 */
	private void setOuterIndicatorSelected(int position) {

		// Highlights the tab at position, colours the divider of the tab just before it white, and
		// uses the first measured tab width as the width of every tab when scrolling the strip.
		int count = mOuterPagerIndicator.getChildCount();
		int width = 0;
		for (int i = 0; i < count; i++) {
			View view = mOuterPagerIndicator.getChildAt(i);
			if (view != null) {
				if (position == i) {
					view.setBackgroundColor(mContext.getResources().getColor(R.color.aliwx_chatting_expand_view_background_color));
				} else {
					view.setBackgroundColor(Color.TRANSPARENT);
				}

				View divider = view.findViewById(R.id.divider);
				if (i == position - 1)
					divider.setBackgroundColor(Color.WHITE);
				else
					divider.setBackgroundColor(mContext.getResources()
							.getColor(R.color.aliwx_chatting_expand_view_background_color));
				if (width == 0) {
					width = view.getMeasuredWidth();
				}
			}
			// The GIF search divider turns white only when the first tab is selected, so it blends
			// with the highlighted first tab.
			if (position == 0)
				mSearchGifDivider.setBackgroundColor(Color.WHITE);
			else
				mSearchGifDivider.setBackgroundColor(mContext.getResources()
						.getColor(R.color.aliwx_chatting_expand_view_background_color));
		}
		// This compares against the previous tab because onPageScrolled calls this before
		// initInnerIndicator updates mLastOutPagerIndex.
		if (mLastOutPagerIndex != position) {
			boolean scrollRight = (mLastOutPagerIndex - position < 0);
			scrollOuterPagerIndicator(scrollRight, position, width);
		}
	}

	/**
	 * Example: strip 500px, tabs 100px, so 5 are visible. Moving right to tab 6: 500 <= 700, so it
	 * scrolls to (6 - 5) * 100 = 100. Moving left to tab 2: 500 > 300, so it scrolls to 200.
	 */
	private void scrollOuterPagerIndicator(boolean scrollRight, int positon, int singleVisibleWidth) {
		int visibleCount = mOuterPagerIndicatorScroll.getMeasuredWidth() / singleVisibleWidth;
		if (scrollRight) {
			if (mOuterPagerIndicatorScroll.getMeasuredWidth() <= (positon + 1) * singleVisibleWidth) {
				mOuterPagerIndicatorScroll.scrollTo((positon - visibleCount) * singleVisibleWidth, 0);
			}
			
		} else {
			if (mOuterPagerIndicatorScroll.getMeasuredWidth() > (positon + 1) * singleVisibleWidth) {
				mOuterPagerIndicatorScroll.scrollTo(positon * singleVisibleWidth, 0);
			}
		}
	}

	/**
	 * 设置内部的indicator选择
	 * 
	 * @param position
	 */
	private void setInnerIndicatorSelected(int position) {
		// Turns a global page position into a page index within its package. Example: packages
		// with 2, 3 and 1 pages, position 3: the running sum reaches 5 at package 1, so the index
		// is 3 - (5 - 3) = 1.
		int smileyPageCount = 0;
		List<YWIMSmiley> smileyList = IMSmilyCache.getInstance().getSmileyList();
		int i;
		for (i = 0; i < smileyList.size(); ++i) {
			smileyPageCount += getSmileyPageCount(smileyList.get(i));
			if (smileyPageCount > position) {
				break;
			}
		}
		selectedInnerPagerIndex = position-(smileyPageCount-getSmileyPageCount(smileyList.get(i)));
	}


	/**
	 * Records the selected page when the inner indicator reports a selection; handlePopView reads
	 * this value.
	 */
	class InnerPagerPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			selectedInnerPagerIndex = position;

		}

	}


	private void setDelBtnOperationListener(View deleteButton) {
		deleteButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event != null) {
					// A press deletes one character at once; lifting or cancelling stops any
					// repeat that a long click started.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						deleteSmily();
					} else if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						mUIHandler.removeCallbacks(deleteSmilyRunnable);
					}
				}
				// Returning false lets the button's own long-click detection keep running, which
				// starts the repeating delete.
				return false;
			}
		});

		deleteButton.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				mUIHandler.post(deleteSmilyRunnable);
				return false;
			}
		});
	}

	/**
	 * Deletes one character and re-posts itself every 50ms until the touch listener removes it.
	 */
	private Runnable deleteSmilyRunnable = new Runnable() {

		@Override
		public void run() {
			deleteSmily();
			mUIHandler.postDelayed(deleteSmilyRunnable, 50);
		}
	};

	private void deleteSmily() {
		// Sends a DEL key-down to the active edit text, so deletion follows the edit text's own
		// key handling.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
		mChattingReplayBar.getCurrentEditText().dispatchKeyEvent(event);
	}

	
	private void sendGif(String gifUrl) {
		// Empty or null URLs send nothing; otherwise the GIF goes out as a bubble-less message
		// through the presenter.
		if (!TextUtils.isEmpty(gifUrl)) {
			YWMessage message = YWMessageChannel.createTBGifMessage(gifUrl);
			((Message) message)
					.setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
			mPresenter.sendMessage(message);
		}

	}

	/**
	 * 判断是否在View之内
	 */
	private boolean isTouchOnView(View view, MotionEvent motionEvent) {
		int left = view.getLeft();
		int top = view.getTop();
		int rigth = view.getRight();
		int bottom = view.getBottom();
		// Event coordinates are relative to the view, so they are compared against its width and
		// height; points exactly on an edge count as outside.
		float curX = motionEvent.getX();
		float curY = motionEvent.getY();
		if ((curX < rigth - left) && (curX > 0) && (curY < bottom - top)
				&& (curY > 0)) {
			return true;
		}
		return false;
	}

	
	/**
	 * Builds an android.resource URI from the resource's package, type and entry names; returns
	 * null if the id cannot be resolved.
	 */
	private Uri getResourceUri(Resources res, Integer id) {
		Uri uri = null;
		try {
			uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + res.getResourcePackageName(id) + '/' +
					res.getResourceTypeName(id) + '/' + res.getResourceEntryName(id));
		} catch (Resources.NotFoundException ex) {
			WxLog.w(TAG, "Received invalid resource id: " + id, ex);
		}
		return uri;
	}
	
	/**
	 * Copies a drawable into the smiley storage folder, named by its resource id, and reuses the
	 * file when a non-empty one already exists. Returns null only when an IOException escapes.
	 */
	private File decodeDrawableToFile(Context context, int resId) {
		File file = null;
		InputStream stream = null;
		OutputStream outputStream = null;
		boolean isSet = false;

		try {
			file = new File(StorageConstant.getSmileyPath(), String.valueOf(resId));
			if ((!file.exists()) || (!file.isFile()) || (file.length() <= 0)) {
				if (!file.exists()) {
					file.mkdirs();
					file.createNewFile();
				}
				
				// If a directory occupies the target path, it is removed and replaced by an empty
				// file before writing.
				if (file.isDirectory()) {
					file.delete();
					file.createNewFile();
				}
				
				outputStream = new FileOutputStream(file);
				ContentResolver resolver = context.getContentResolver();
				Resources resources = context.getResources();
				Uri resInfoUri = getResourceUri(resources, resId);
				// The raw resource bytes are copied first; isSet is true only once the stream has
				// opened.
				if (resInfoUri != null) {
					try {
						stream = resolver.openInputStream(resInfoUri);
						isSet = true;

						int bytesRead = 0;
						byte[] buffer = new byte[1024];
						while ((bytesRead = stream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, bytesRead);
						}
					} catch (FileNotFoundException ex) {
					}
				}
				
				// Fallback when the URI was null or could not be opened: the drawable is decoded
				// to an ARGB_8888 bitmap and written as PNG at quality 100.
				if (!isSet) {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
					Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resId, opt);
					bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				}
			}
		} catch (IOException ioe) {
			WxLog.e(TAG, "decodeDrawableToFile: ", ioe);
			return null;
		} finally {
			// Both streams are closed here on success and on failure; close errors are only
			// printed.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return file;
	}

	/**
	 * One listener per cell, bound to that cell's package. lastResIndex tracks the grid cell last
	 * previewed during a drag.
	 */
	class SmileyViewOnTouchListener implements View.OnTouchListener {

		private YWIMSmiley smiley;
		private int lastResIndex = 0;
		private int smileyCount = 0;

		public SmileyViewOnTouchListener(YWIMSmiley smiley) {
			this.smiley = smiley;
			smileyCount = getSmileyCount(smiley);
		}

		/* 表情按下 */
		boolean isDownPressed = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				isDownPressed = true;
				checkShowPopView(v, event,smiley, SmileyViewOnTouchListener.this);
				break;
			case MotionEvent.ACTION_MOVE:
				checkShowPopView(v, event,smiley, SmileyViewOnTouchListener.this);
				break;
			case MotionEvent.ACTION_UP:
				// A tap counts only if the finger goes up inside the same cell it went down on;
				// otherwise any long-press state is cleared.
				if (isDownPressed && isTouchOnView(v, event)) {
					if (smiley instanceof TaoGifSmiley) {
						// tao gif
						String gifUrl = mSmileyManager.getGifSmilyUrl(v.getId());
						sendGif(gifUrl);
					} else if (smiley.getType() == 1) {

						// Type 1 cells insert the matching shortcut text into the input instead of
						// sending a message.
						if (v.getId() < smiley.getShortCuts().length) {
							String shortCut = smiley.getShortCuts()[v.getId()];
							mChattingReplayBar.appendTextToInputText(shortCut,mChattingReplayBar.getCurrentEditText());
						}
					} else if (smiley.getType() == 2) {
						// A release after a long-press preview does not send; otherwise the
						// resource is copied to a file and sent as a single bubble-less image.
						if (!longClick && v.getId() < smiley.getSmileyResArray().length) {
							int resId = smiley.getSmileyResArray()[v.getId()];
							File file = decodeDrawableToFile(mContext, resId);
							if (file != null) {
								String path = file.getAbsolutePath();
								if (!TextUtils.isEmpty(path)) {
									ArrayList<String> paths = new ArrayList<String>();
									paths.add(path);
									mPresenter.sendMultiImageMsg(paths,false,YWEnum.MessageShowType.WITHOUT_BUBBLE,"Expression");
								}
							}
						}
						resetLongClick();
					} 

					else if (smiley.getType() == 3) {// 表情包
						if(!longClick){
							IXExpression ixExpression = getIxExpression(v, smiley);
							if (null != ixExpression) {
								//判断点击的表情是否是添加图标
								if(!TextUtils.isEmpty(ixExpression.getDynamicPath()) && TextUtils.isDigitsOnly(ixExpression.getDynamicPath())){
									IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
									if (factory != null) {
										IXExpressionPkgKit expressionPkgKit = factory.createExpressionPkgKit();
										Intent intent = expressionPkgKit.getCustomExpressionManageActivityIntent(mContext, mUserContext,ixExpression.getPid());
										getActivity().startActivity(intent);
									}
									break;
								}else{
									// The MIME type decides the message kind; when it is empty,
									// the file suffix of the dynamic path is used instead.
									String extension = ixExpression.getMineType();
									if (TextUtils.isEmpty(extension)) {
										try {
											String url = ixExpression.getDynamicPath();
											if (TextUtils.isEmpty(url))
												url = ixExpression.getDynamicPath();
											extension = IMImageUtils.getFileSuffix(url);
										} catch (IOException e) {
											WxLog.e(TAG, "getFileSuffix error", e);

                    }
                }
                // Suffixes match with or without a leading dot, case-insensitively. GIF, PNG and
                // JPG each build a bubble-less message tagged with "Expression"; any other
                // non-empty extension sends nothing.
                if ("GIF".equalsIgnoreCase(extension) || ".GIF".equalsIgnoreCase(extension)) {
                  if(!TextUtils.isEmpty(ixExpression.getDynamicPath())) {
                    String path = OldVersionAdaptUtil.httpsUrltoHttpUrl(ixExpression.getDynamicPath());
                    YWMessage message = YWMessageChannel.createGifImageMessage(path,path, ixExpression.getWidth(), ixExpression.getHeight(), 0);
                    ((Message)message).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
                    ((Message)message).setLocalMessageFromType("Expression");
                    mPresenter.sendMessage(message);
                  }
                } else if ("PNG".equalsIgnoreCase(extension) || ".PNG".equalsIgnoreCase(extension)) {
                  if(!TextUtils.isEmpty(ixExpression.getDynamicPath())) {
                    String path = OldVersionAdaptUtil.httpsUrltoHttpUrl(ixExpression.getDynamicPath());
                    YWMessage message = YWMessageChannel.createImageMessage(path,path, ixExpression.getWidth(), ixExpression.getHeight(), 0, "png");
                    ((Message)message).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
                    ((Message)message).setLocalMessageFromType("Expression");
                    mPresenter.sendMessage(message);
                  }
                } else if ("JPG".equalsIgnoreCase(extension) || ".JPG".equalsIgnoreCase(extension)) {
                  if(!TextUtils.isEmpty(ixExpression.getDynamicPath())) {
                    String path = OldVersionAdaptUtil.httpsUrltoHttpUrl(ixExpression.getDynamicPath());
                    YWMessage message = YWMessageChannel.createImageMessage(path,path, ixExpression.getWidth(), ixExpression.getHeight(), 0, "jpg");
                    ((Message)message).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
                    ((Message) message).setLocalMessageFromType("Expression");
                    mPresenter.sendMessage(message);
                  }
                } else if(TextUtils.isEmpty(extension)){
                  //根据url发送协议
                  String url =  ixExpression.getDynamicPath();
                  // With no known extension, only http or https paths are sent, as an image with a
                  // null type.
                  if(!TextUtils.isEmpty(url) && (url.startsWith("http")||url.startsWith("https"))){
                    String path = OldVersionAdaptUtil.httpsUrltoHttpUrl(ixExpression.getDynamicPath());
                    YWMessage message = YWMessageChannel.createImageMessage(path,path, ixExpression.getWidth(), ixExpression.getHeight(), 0, null);
                    ((Message)message).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
                    ((Message)message).setLocalMessageFromType("Expression");
                    mPresenter.sendMessage(message);
                  }

                }
              }
              // utTracker
              UTWrapper.controlClick("Page_Chat_Button", "Page_Chat_Button_"
                      + String.valueOf(ixExpression.getPid()));
            }
          }
          // Reached after every type 3 tap that is not the add entry, whether or not a message was
          // sent.
          resetLongClick();
        }
        } else {
          resetLongClick();
        }
        break;
      case MotionEvent.ACTION_CANCEL:
        resetLongClick();
        break;
      default:
        break;
      }
			return true;
		}

		private void checkShowPopView(final View v, final MotionEvent event,
				final YWIMSmiley smiley,final SmileyViewOnTouchListener smileyViewOnTouchListener) {
			// On press, types 2 and 3 schedule a 500ms long-press check. The runnable sets
			// longClick only when the cell has a non-empty path, and only then is the preview
			// shown.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (smiley.getType() == 3
						|| smiley.getType() == 2) {
					mLongPressed =  new Runnable() {  
					     public void run() {   
					    	 final String expressionPath = getExpressionPath(v,smiley);
					    	 if(!TextUtils.isEmpty(expressionPath)){
					    		 longClick = true;  
					    		 handlePopView(v,event,expressionPath,smiley,smileyViewOnTouchListener);
					    	 }
					     }   
					}; 
				 
					// longClick is cleared before posting, so a release before 500ms is treated as
					// a tap.
					longClick = false;
					handler.postDelayed(mLongPressed, 500);	
				}
			}else{
				// During a move the preview follows the finger, but handlePopView does nothing
				// until the long press has set longClick.
				if (event.getAction() == MotionEvent.ACTION_MOVE
						&& (smiley.getType() == 3
								|| smiley.getType() == 2)) {
					final String expressionPath = getExpressionPath(v,smiley);
					if(!TextUtils.isEmpty(expressionPath)){
						handlePopView(v,event,expressionPath,smiley,smileyViewOnTouchListener);
					}
				}
			}
		}
	}

	/**
	 * Returns null when the view id is past the end of the package's expression list.
	 */
	public IXExpression getIxExpression(View v, YWIMSmiley smiley) {
		int length = smiley.getExpressionList().size();
		IXExpression ixExpression = null;
		if (v != null && v.getId() < length) {
			ixExpression = smiley.getExpressionList().get(v.getId());

		}
		return ixExpression;
	}
	
	/**
	 * For type 2 this writes the resource to disk through decodeDrawableToFile to produce a path;
	 * a zero resource id gives null. For type 3 it returns the expression's dynamic path, and
	 * every other type gives null.
	 */
	public String getExpressionPath(View v, YWIMSmiley smiley) {
		String path = null;
		switch (smiley.getType()) {
		case 2:
			int[] resIds = smiley.getSmileyResArray();
			if (v != null && v.getId() < resIds.length) {
				int resId = resIds[v.getId()];
				if (resId == 0) {
					return null;
				}
				File file = decodeDrawableToFile(mContext, resId);
				if (file != null && file.exists()) {
					path = file.getAbsolutePath();
				}
			}
			break;
		case 3:

			int length = smiley.getExpressionList().size();
			IXExpression ixExpression = null;
			if (v != null && v.getId() < length) {
				ixExpression = smiley.getExpressionList().get(v.getId());
				if (null != ixExpression)
					path = ixExpression.getDynamicPath();
			}

			break;
		default:
			break;
		}
		return path;
	}
	
	/**
	 * Does nothing when custom expressions are disabled; in that case it does not build the pager
	 * either. Otherwise every branch ends in initOuterAndInnerPager.
	 */
	public void loadCustomExpressions() {
		if (YWAPI.getYWSDKGlobalConfig().enableCustomExpression()) {
			IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
			// The plugin fetch runs only when the expression mall is enabled, a plugin factory
			// exists and the activity is still alive.
			if (YWAPI.getYWSDKGlobalConfig().enableExpressionMall() && factory != null && getActivity() != null && !getActivity().isFinishing()) {
				final IXExpressionPkgKit expressionPkgKit = factory.createExpressionPkgKit();
				expressionPkgKit.getAllExpressionPkgs(mContext, mUserContext.getIMCore().getWxAccount(),  new IWxCallback() {

					@Override
					public void onSuccess(Object... result) {
						// The cache is reset before plugin packages are added, so repeated loads
						// do not duplicate packages.
						IMSmilyCache.getInstance().reinit();
						List<IXExpressionPkg> expressionPkgList = (List<IXExpressionPkg>) result[0];
                        int account_type = AccountIdentityMap.getInstance().get(mUserContext.getIMCore().getWxAccount().getLid());
                        // Roaming needs both an account type of 2, 21, 22 or 23 and app id 1.
                        boolean is_talentforce = (account_type ==2||account_type == 21|| account_type == 22 || account_type == 23);
                        is_talentforce = is_talentforce && (IMChannel.getAppId() ==1);
						boolean isEnableRoam=is_talentforce&&(IMChannel.getAppId() == 1);
						List<IXExpressionPkg> removeList=new ArrayList<IXExpressionPkg>();
						for(int i=0;i<expressionPkgList.size();i++){
							IXExpressionPkg expressionPkg = expressionPkgList.get(i);
							// Packages with pid 2 are dropped when roaming is disabled by config,
							// when the account does not qualify, or when a user id without ':' is
							// not a main account.
							if(expressionPkg.getPid() == 2){ // 漫游pid
								if(ConfigUtils.disableExpressionRoam(mUserContext.getLongUserId())){
									removeList.add(expressionPkg);
								}else{
									if(!isEnableRoam){
										removeList.add(expressionPkg);
									}else{ 
										if(!mUserContext.getLongUserId().contains(":")){
											if(!expressionPkgKit.getMainAccount(mUserContext.getLongUserId())){
												removeList.add(expressionPkg);
												continue;
											}
										}
									}
								}
							}
						}
						// Removal is done after the loop so the index-based iteration does not
						// skip elements.
						expressionPkgList.removeAll(removeList);
						for (int i = 0; i < expressionPkgList.size(); i++) {
							IXExpressionPkg expressionPkg = expressionPkgList.get(i);
							// Packages without a logo are skipped, since their tab would have no
							// icon.
							if(TextUtils.isEmpty(expressionPkg.getLogoUrl())){
								continue;
							}
							YWIMSmiley smiley = new YWIMSmiley(expressionPkg);
							smiley.setExpressionList(expressionPkg.getExpressionList());
							IMSmilyCache.getInstance().interAddNewSmiley(smiley);
						}
						// Developer-added smileys are re-added after the plugin packages.
						IMSmilyCache.getInstance().reAddDevAddSmiley();
						if(expressionPkgKit.isSupportJdyClient()){
							showManageExpressionIcon();
						}else{
							hideManageExpressionIcon();
						}
						initOuterAndInnerPager();
					}

					@Override
					public void onError(int code, String info) {
						// On error the cache is not reset, so the panel is rebuilt from whatever
						// it already holds.
						if(expressionPkgKit.isSupportJdyClient()){
							showManageExpressionIcon();
						}else{
							hideManageExpressionIcon();
						}
						initOuterAndInnerPager();
					}

					@Override
					public void onProgress(int progress) {

					}
				});
			} else {
				initOuterAndInnerPager();
				hideManageExpressionIcon();
			}
		}
	}

	/**
	 * Shows the store and manage icons; each click creates a fresh plugin kit and passes the user
	 * context to the activity it opens.
	 */
	private void showManageExpressionIcon() {
		mAddExpressionPackage.setVisibility(View.VISIBLE);
		mManageExpressionPackage.setVisibility(View.VISIBLE);
		mAddExpressionPackage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
				if (factory != null) {
					IXExpressionPkgKit expressionPkgKit = factory.createExpressionPkgKit();
					Intent intent = expressionPkgKit.getExpressionPkgStoreActivityIntent(v.getContext());
					intent.putExtra("user_context", mUserContext);
					startActivity(intent);
				}
			}
		});
		mManageExpressionPackage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
				if (factory != null) {
					IXExpressionPkgKit expressionPkgKit = factory.createExpressionPkgKit();
					Intent intent = expressionPkgKit.getExpressionPkgManagerActivityIntent(v.getContext());
					intent.putExtra("user_context", mUserContext);
					startActivity(intent);
				}
			}
		});
	}
	
	private void hideManageExpressionIcon() {
		mAddExpressionPackage.setVisibility(View.GONE);
		mManageExpressionPackage.setVisibility(View.GONE);
		// With the manage icons gone, the GIF search guide's left margin is zeroed.
		if(mGifSearchGuide!=null){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mGifSearchGuide.getLayoutParams();
			params.leftMargin = 0;
		}
	}

	/**
	 * Column of the cell under the finger, assuming equal-width cells. Example: cells 100px wide,
	 * cell left 200, x 150 gives (150 + 200) / 100 = 3.
	 */
	private int getTouchViewIndexX(View v,MotionEvent e){
		return (((int)e.getX()+v.getLeft())/v.getWidth());
	}
	
	/**
	 * Row under the finger, adding the cell's and its row's top offsets. Example: row top 120,
	 * cell top 0, y 50, height 100 gives 170 / 100 = 1.
	 */
	private int getTouchViewIndexY(View v,MotionEvent e){
		return (((int)e.getY()+v.getTop()+((View)v.getParent()).getTop())/v.getHeight());
	}
	
	/**
	 * Clears the long-press flag, cancels a pending long-press check and hides any preview.
	 */
	private void resetLongClick(){
		longClick = false;
		handler.removeCallbacks(mLongPressed);
		if(expressionPreViewPopView!=null){
			expressionPreViewPopView.dismiss();
		}
	}

	/**
	 * Placeholder so removeCallbacks always has a target; checkShowPopView replaces it on every
	 * press.
	 */
	Runnable mLongPressed = new Runnable() {
		@Override
		public void run() {
		}
	};
	private boolean longClick = false;
	final Handler handler = new Handler();  
	
	/**
	 * Shows a preview for the cell under the finger while longClick is set. The popup is created
	 * lazily from the plugin kit and reused.
	 */
	private void handlePopView(View v,MotionEvent event,final String pathString,final YWIMSmiley smiley,final SmileyViewOnTouchListener smileyViewOnTouchListener){
		IXExpressionPkgPluginKitFactory factory = ExpressionPkgPluginKitFactoryMgr.getInstance().getPluginFactory();
		if (factory != null){
			IXExpressionPkgKit expressionPkgKit = factory.createExpressionPkgKit();
			if(longClick && v!=null ){	
				if (expressionPreViewPopView == null) {
					expressionPreViewPopView = expressionPkgKit.getExpressionPreViewPopView(v.getContext());
				}
				if( !TextUtils.isEmpty(pathString) ){
					int width = smiley.getHorizontalCount();
					int ongridviewSize = width*smiley.getVerticalCount();
					int curXIndex = getTouchViewIndexX(v, event);
					int curYIndex = getTouchViewIndexY(v, event);
					// Example: 4 columns, 2 rows, inner page 1, row 1, column 2 gives 8 * 1 + 1 *
					// 4 + 2 = 14. The preview changes only when this number differs from the last
					// one.
					int resIndex = ongridviewSize * selectedInnerPagerIndex + curYIndex*width + curXIndex;
					if(resIndex!=smileyViewOnTouchListener.lastResIndex){
						// Stops the parent from taking the gesture, so dragging across cells is
						// not read as a page swipe.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						smileyViewOnTouchListener.lastResIndex = resIndex;
						// Finds the row in the page; a null row means the finger has left the
						// grid, so the preview is hidden.
						ViewGroup line = (ViewGroup) ((ViewGroup)v.getParent().getParent()).getChildAt(curYIndex);
						if(line==null){
							if(expressionPreViewPopView!=null){
								expressionPreViewPopView.dismiss();
							}
						}else{
							View vw = line.getChildAt(curXIndex);
							String path = getExpressionPath(vw,smiley);
							if(vw!=null && !TextUtils.isEmpty(path)){
								if (expressionPreViewPopView != null) {
									expressionPreViewPopView.dismiss();
								}
								expressionPreViewPopView.show(path, path,vw);
							}else{
								if(expressionPreViewPopView!=null){
									expressionPreViewPopView.dismiss();
								}
							}
						}
					}
				}else{
					expressionPreViewPopView.dismiss();
				}
			}
		}
	}

	public interface OnVisibilityChangeListener {
		public void onVisibilityChanged(boolean visible);
	}

	/**
	 * A HashSet, so adding the same listener twice registers it once.
	 */
	private Set<OnVisibilityChangeListener> onVisibilityChangeListenerSet = new HashSet<FaceViewFragment.OnVisibilityChangeListener>(
			2);

	private boolean isShowing;

	public boolean isShowing() {
		return isShowing;
	}

	public void setOnVisibilityChangeListener(
			OnVisibilityChangeListener onVisibilityChangeListener) {
		onVisibilityChangeListenerSet.add(onVisibilityChangeListener);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// The flag is updated before listeners are notified, so they read the new state through
		// isShowing.
		isShowing = !hidden;
		for (OnVisibilityChangeListener listener : onVisibilityChangeListenerSet) {
			listener.onVisibilityChanged(isShowing);
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Maps outer pager positions to a package tab and a page inside it, keeping the tab strip and
	 * the inner dots in step.
	 */
	class OutPagerPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			// Updates selectedInnerPagerIndex on every scroll step so a long-press preview uses
			// the page under the finger.
			setInnerIndicatorSelected(position);

			// 滚动indicator
			int smileyPageCount = 0;
			List<YWIMSmiley> smileyList = IMSmilyCache.getInstance().getSmileyList();
			int i=0;
			for (i = 0; i < smileyList.size(); ++i) {
				smileyPageCount += getSmileyPageCount(smileyList.get(i));
				if (smileyPageCount > position) {
					break;
				}
			}
			// The tab is updated before initInnerIndicator so the strip scroll can compare against
			// the previous package.
			setOuterIndicatorSelected(i);

			// 重置每个item的指示器
			initInnerIndicator(i);
			// Same local-index arithmetic as setInnerIndicatorSelected: position minus the pages
			// of all earlier packages.
			int index = position - (smileyPageCount-getSmileyPageCount(smileyList.get(i)));
			mInnerPagerIndicator.onPageScrolled(index, positionOffset,positionOffsetPixels);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
		@Override
		public void onPageSelected(int position) {
			// Recomputes the package from the global position and forwards only the local page
			// index to the inner indicator.
			int smileyPageCount = 0;
			List<YWIMSmiley> smileyList = IMSmilyCache.getInstance().getSmileyList();
			int i=0;
			for (i = 0; i < smileyList.size(); ++i) {
				smileyPageCount += getSmileyPageCount(smileyList.get(i));
				if (smileyPageCount > position) {
					break;
				}
			}
			int index = position - (smileyPageCount-getSmileyPageCount(smileyList.get(i)));
			mInnerPagerIndicator.onPageSelected(index);
		}
	}
}
