/*
 * Lets the user pick images, and videos when allowed, from the device's albums, then returns the
 * chosen file paths with a compression flag to the caller. Selection state lives in the shared
 * PhotoChooseHelper singleton and is cleared on entry. Album pages are loaded through one
 * android.widget.Filter: performFiltering runs the chosen CancelableTask on a worker thread, and
 * publishResults swaps the grid's list on the UI thread. Scrolling to the end loads the next page,
 * and the album popup switches buckets. Preview and item taps open MultiImageActivity; its checked
 * and unchecked lists are merged back before the result is returned.
 */
package com.alibaba.mobileim.ui.multi.lightservice;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.gingko.model.base.MulitImageVO;
import com.alibaba.mobileim.gingko.model.base.PicViewObject;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.mobileim.ui.chat.MultiImageActivity;
import com.alibaba.mobileim.ui.multi.common.AlbumAdapter;
import com.alibaba.mobileim.ui.multi.common.GalleryAdapter;
import com.alibaba.mobileim.ui.multi.common.ImageBucket;
import com.alibaba.mobileim.ui.multi.common.ImageItem;
import com.alibaba.mobileim.ui.multi.common.OnCheckChangedListener;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.common.PhotoSelector;
import com.alibaba.mobileim.ui.multi.common.VideoItem;
import com.alibaba.mobileim.ui.multi.common.YWPopupWindow;
import com.alibaba.mobileim.ui.uicommon.SmallStaticDataShareUtil;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.R;
import com.alibaba.util.IMLanguageUtil;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Works as its own click, item-click and check-change listener, so the adapter, the buttons and
 * the grid all route back into this one instance.
 */
public class MultiPickGalleryActivity extends IMBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnCheckChangedListener {

	public static final String CAN_CHOOSE_VIDEO = "can_choose_video";

	/** 视频最大可上传大小 25M */
	public static final int VIDEO_MAX_UPLOADABLE_SIZE = 25 * 1024 * 1024;

	public static final String TAG = MultiPickGalleryActivity.class.getSimpleName();

	/**
	 * 表情图片的最大容量为2M
	 */
	public static final int EXPRESSION_MAX_SIZE = 2 * 1024 * 1024;
	/**
	 * Intent parmas
	 */
	public static final String RESULT_LIST = "result_list";
	/**
	 * Extra holding a string list of paths that are copied into the shared selection when the page
	 * opens.
	 */
	public static final String PRE_CHECKED = "pre_checked_images";
	/**
	 * Result extra that is true unless the user chose to send originals.
	 */
	public static final String NEED_COMPRESS = "need_compress";
	/**
	 * Read with a default of -1; onItemClick trims the selection only when this is above zero.
	 */
	public static final String MAX_COUNT = "maxCount";
	/**
	 * Page size used by every PhotoSelector query below.
	 */
	private static final int IMAGEPAGECOUNT = 60;

	/**
	 * Passed unchanged to the adapter and to the preview page.
	 */
	public static final String MAX_TOAST = "max_toast";
	/**
	 * Overrides the finish button label, and is forwarded to the preview page as
	 * multi_select_finish_button_text.
	 */
	public static final String TITLE_RIGHT_TEXT = "titleRightText";
	/** 开启多选时, 向用户提供原图选项 */
	public static final String NEED_CHOOSE_ORIGINAL_PIC = "need_choose_original_pic";
	/**
	 * Key read from the album page's result; its value is handed to reInit to reload that bucket.
	 */
	public static final String BUCKET_ID = "bucketId";
	public static final String IS_MY_COMPUTE_CONV = "mIsMyComputerConv";
	/**
	 * Request codes for the preview and grid-item launches; both results are handled by the same
	 * branch of onActivityResult. The edit page uses the literal 26 instead.
	 */
	private static final int SELECT_PREVIEW_REQUEST_CODE = 900;
	private static final int SELECT_ITEM_REQUEST_CODE = 901;
	public static final int SELECT_ALBUM_REQUEST_CODE = 902;
  public static final int ADD_CUSTOM_EXPRESSION_REQUEST_CODE = 903;
  public static final String ADD_CUSTOM_EXPRESSION_ACTION = "add_custom_expression_action";
  /**
   * Resolved from application resources when the class is initialised, not per activity instance.
   */
  public static final String ALL_PIC_BUCKET_NAME = SysUtil.getApplication().getString(R.string.aliwx_photo_video);
	/**
	 * Key under which the synthetic all-items bucket is registered in the helper; it is removed on
	 * entry so each page builds its own.
	 */
	public static final String ALL_PIC_BUCKET_ID = "aliwx_all_bucket_id";
	/**
	 * Integer division gives 60 / 4 = 15.
	 */
	private static int VIDEOPAGECOUNT = IMAGEPAGECOUNT / 4;

	/**
	 * Backing list of the album popup's adapter, refilled from the helper whenever the popup is
	 * built or the first load finishes.
	 */
	private List<ImageBucket> mBucketList = new ArrayList<ImageBucket>();
	/**
	 * 图片选择池
	 */
	private List<ImageItem> mImageItemList = new ArrayList<ImageItem>();
	/**
	 * 图片内容适配器
	 */
	private GalleryAdapter mAdapter;
	/**
	 * 目录适配器
	 */
	private AlbumAdapter albumAdapter;
	private GridView gridGallery;
	private YWPopupWindow ywPopupWindow;
	private ListView albumListView;
	private TextView mPreviewBtn;
	private TextView editBtn;
	/**
	 * 完成按钮
	 */
	private TextView finish;
	private TextView mSelectedCount;
	private TextView picDirView;
	/**
	 * 没有图片时的展示
	 */
	private ImageView imgNoMedia;

	/**
	 * Position in albumAdapter of the bucket being shown; it starts at 0 and is read by the scroll
	 * listener and by loadNormalBucketMore.
	 */
	private int currentDirIndex;

	private PhotoChooseHelper photoChooseHelper;
	private TextView backBtn;
	private String mTitleRightText;
   
    private RelativeLayout mLeftButton;
	private ImageView mSendOriginalCheck;
	private TextView mSendOriginal;
	private int mMaxCount;
	private String mMaxToast;
	/**
	 * One filter handles every load, so all loads go through the same worker and UI-thread
	 * hand-off.
	 */
	private MultiPickGalleryFilter mFilter = new MultiPickGalleryFilter();
	//原图
	private boolean mUseOrignal = false;
	private String mUserId;
    private boolean mIsAddCustomExpressionAction = false;
	
	private boolean canChooseVideo = false;
	/**
	 * Built once by loadDataTask and extended by loadDefalutBucketMoreTask; the scroll listener
	 * compares bucket identity against it to pick the loader.
	 */
	private ImageBucket defaultImageBucket;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final int LAYOUT_ID;
        
			// Window features must be requested before super.onCreate and setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Without a user context the page closes before any view is wired, so no later method
		// runs.
		if (mUserContext == null) {
			finish();
			return;
		} else {
			LAYOUT_ID = R.layout.aliwx_multi_pick_gallery;
            this.setTheme(R.style.Aliwx_ConverationStyle_default);
			setContentView(LAYOUT_ID);			
		}
		// An empty short user id also closes the page before init.
		mUserId = mUserContext.getShortUserId();
		if (TextUtils.isEmpty(mUserId))
		{
			finish();
			return;
		}
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved here so the flag survives while another activity is in front.
		SmallStaticDataShareUtil.setUseOrignal(mUseOrignal);
		// Hides the album popup so it is not left open while the page is in the background.
		ywPopupWindow.hidePopUpWindow();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a toggle made on the preview page, then redraws the original-size label.
		mUseOrignal = SmallStaticDataShareUtil.isUseOrignal();
		checkAndUpdateSendOrignalState();

		UTWrapper.enterPage(this, "MultiPickGalleryActivity");
	}

	/**
	 * Must run first in init, because parseIntent already hides editBtn and mLeftButton.
	 */
	private void allFindViewById() {
		finish = (TextView) findViewById(R.id.finish);
		mPreviewBtn = (TextView) findViewById(R.id.preview);
		picDirView = (TextView) findViewById(R.id.pic_dir);
		mSelectedCount = (TextView) findViewById(R.id.selected_count);
		gridGallery = (GridView) findViewById(R.id.gridGallery);
		imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);
		mLeftButton = (RelativeLayout) findViewById(R.id.left_button);
		mSendOriginalCheck = (ImageView) findViewById(R.id.send_original_check);
		mSendOriginal = (TextView) findViewById(R.id.send_original);
		editBtn = (TextView) findViewById(R.id.edit_btn);
		backBtn = (TextView) findViewById(R.id.title_back);
	}

	/**
	 * Only ever hides the button; it runs last in init so the global SDK switch wins over
	 * initEditBtn.
	 */
	private void enableEdit(){
		if(!YWAPI.getYWSDKGlobalConfig().enableAlbumEdit() && editBtn != null){
			editBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The order matters: parseIntent sets mMaxCount, mMaxToast and canChooseVideo before
	 * initGridGallery hands them to the adapter, and the shared selection is seeded before any
	 * count view is refreshed. loadData only queues the first page; its result arrives later on
	 * the UI thread.
	 */
	@TargetApi(9)
	private void init() {
		allFindViewById();
		ArrayList<String> preCheckedImgs = parseIntent();
		initPhotoChooseHelper(preCheckedImgs);
		initGridGallery();
		initSelectedCount();
		loadData();
		initBackBtn();
		initFinishBtn();
		initPreviewBtn();
		initPicDirView();
		initLeftBottomButton(preCheckedImgs);
		initEditBtn();
		updateSelectedCountView();
        enableEdit();
	}

	public static final String load_Data_Task = "loadDataTask";
	private void loadData() {
		// Filter.filter returns at once; the matching task runs in performFiltering on the
		// filter's worker thread.
		mFilter.filter(load_Data_Task);
	}

	/**
	 * 图片集合展示部分
	 */
	private void initGridGallery() {
		// The adapter is given mImageItemList itself, so every load clears and refills that list
		// in place and then calls notifyDataSetChanged.
		mAdapter = new GalleryAdapter(getApplicationContext(), mImageItemList);
		mAdapter.setMaxCount(mMaxCount);
		mAdapter.setMaxToast(mMaxToast);
		mAdapter.setIsAddCustomExpressionAction(mIsAddCustomExpressionAction);
		mAdapter.setCanChooseVideo(canChooseVideo);
		mAdapter.setOnCheckChangedListener(this);
		// Set the grid adapter
		gridGallery.setFastScrollEnabled(false);
		gridGallery.setFastScrollAlwaysVisible(false);
		gridGallery.setVerticalScrollBarEnabled(false);
		gridGallery.setOnItemClickListener(this);
		gridGallery.setAdapter(mAdapter);
		// Paging is driven from here: reaching the end of the grid calls onLoadMore.
		gridGallery.setOnScrollListener(endLessOnScrollListener);
	}

	public static final String load_Defalut_Bucket_More_Task = "loadDefalutBucketMoreTask";
	private void loadDefalutBucketMore() {
		mFilter.filter(load_Defalut_Bucket_More_Task);
	}

	public static final String load_Normal_Bucket_More = "loadNormalBucketMore";
	private void loadNormalBucketMore() {
		mFilter.filter(load_Normal_Bucket_More);
	}

	private void initSelectedCount() {
		mSelectedCount.setOnClickListener(this);
		// Hidden until updateSelectedCountView finds at least one selected path.
		mSelectedCount.setVisibility(View.GONE);
	}

	/**
	 * The helper is a process-wide singleton, so the stale all-items bucket and any selection left
	 * by an earlier visit are cleared before the pre-checked paths are added.
	 */
	private void initPhotoChooseHelper(ArrayList<String> preCheckedImgs) {
		photoChooseHelper = PhotoChooseHelper.getHelper();
		photoChooseHelper.removeBucketbyId(ALL_PIC_BUCKET_ID);
		photoChooseHelper.getSelectedList().clear();
		List<String> selectedList = photoChooseHelper.getSelectedList();
		if (preCheckedImgs != null && preCheckedImgs.size() > 0) {
			selectedList.addAll(preCheckedImgs);
			updateSelectedCountView();
		} else {
			mPreviewBtn.setEnabled(false);
		}
	}

	/**
	 * Defaults to the send label, a maximum of -1 and video allowed. The custom-expression action
	 * switches the label to confirm and hides the edit and original buttons. Returns null when the
	 * intent carries no PRE_CHECKED list.
	 */
	private ArrayList<String> parseIntent() {
		ArrayList<String> preCheckedImgs = null;
		Intent intent = getIntent();
		mTitleRightText = getString(R.string.aliyw_chat_send);
		if (intent != null) {
			mMaxCount = intent.getIntExtra(MAX_COUNT, -1);
			mMaxToast = intent.getStringExtra(MAX_TOAST);
			if (intent.hasExtra(TITLE_RIGHT_TEXT))
				mTitleRightText = intent.getStringExtra(TITLE_RIGHT_TEXT);
			preCheckedImgs = intent.getStringArrayListExtra(PRE_CHECKED);
            if(ADD_CUSTOM_EXPRESSION_ACTION.equals(intent.getAction())){
                mIsAddCustomExpressionAction = true;
                mTitleRightText = getString(R.string.aliyw_common_confirm);
                editBtn.setVisibility(View.GONE);
                mLeftButton.setVisibility(View.GONE);
            }
			canChooseVideo = intent.getBooleanExtra(CAN_CHOOSE_VIDEO, true);
		}
		return preCheckedImgs;
	}

	private void initPicDirView() {
		picDirView.setOnClickListener(this);
		picDirView.setText(ALL_PIC_BUCKET_NAME);
		// Created empty here; its album list is built lazily by initPopupWindow on first open.
		ywPopupWindow = new YWPopupWindow(this);
	}

	/**
	 * Built on first open only. The view callback fills mBucketList from the helper, and each
	 * album row's tag gives its index, which becomes currentDirIndex before the bucket is loaded.
	 */
	private void initPopupWindow() {
		if (ywPopupWindow == null || !ywPopupWindow.isInit()) {
			int layoutID = R.layout.aliwx_multi_pick_album;
			int height = R.dimen.aliwx_popup_height;
			ywPopupWindow.initView(picDirView, layoutID, height, new YWPopupWindow.ViewInit() {
						@Override
						public void initView(View view) {
							albumListView = (ListView) view.findViewById(R.id.album_list);
							albumListView.setFastScrollEnabled(false);
							albumListView.setFastScrollAlwaysVisible(false);
							albumListView.setVerticalScrollBarEnabled(false);
							mBucketList.clear();
							mBucketList.addAll(photoChooseHelper.getImageAndVideoBucketList(false, canChooseVideo));
							albumAdapter = new AlbumAdapter(MultiPickGalleryActivity.this, mBucketList, new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											int tag = (Integer) v.getTag(R.id.album_pic);
											currentDirIndex = tag;
											albumAdapter.setIndex(currentDirIndex);
											handleDirClick();
										}
									});
							albumListView.setAdapter(albumAdapter);
						}
					});
		}
	}

	/**
	 * Resets the endless-scroll state so paging starts over for the new bucket, then loads that
	 * bucket through the shared filter.
	 */
	private void handleDirClick() {
		endLessOnScrollListener.reset();
		mFilter.filter(load_Normal_Bucket_More);
	}

	private void showPopupWindow() {
		if (!ywPopupWindow.isInit()) {
			initPopupWindow();
		}
		ywPopupWindow.showPopUpWindow();
	}

	private void initPreviewBtn() {
		mPreviewBtn.setOnClickListener(this);
		mPreviewBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
	}

	private void initBackBtn() {
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
	}

	private void initFinishBtn() {
		// Disabled until updateSelectedCountView sees a selection.
		finish.setEnabled(false);
		finish.setOnClickListener(this);
		finish.setText(mTitleRightText);
		finish.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
	}

	/**
	 * Shows the original-size toggle only when paths were pre-checked and the page is not adding a
	 * custom expression; updateSelectedCountView recomputes this on every change.
	 */
	private void initLeftBottomButton(ArrayList<String> preCheckedImgs) {
		if (preCheckedImgs == null || preCheckedImgs.isEmpty()) {
			mLeftButton.setVisibility(View.INVISIBLE);
		} else {
			//NOTICE 添加表情的功能，原图选择功能不可见
			if(!ADD_CUSTOM_EXPRESSION_ACTION.equals(getIntent().getAction())){
				mLeftButton.setVisibility(View.VISIBLE);
			}
		}
		mLeftButton.setOnClickListener(this);
	}

	/**
	 * The edit button is hidden when the app id is 3 and there is no user context or the config
	 * disables editing, when the app id is 8, or when PhotoDealActivity cannot be loaded by
	 * reflection.
	 */
	private void initEditBtn() {
		if (IMChannel.getAppId() == 3 && 
				(mUserContext == null || ConfigUtils.disableTaoBaoEditPhoto(mUserContext.getLongUserId())) ) {
			editBtn.setVisibility(View.GONE);
		} else {
			try {
				if (IMChannel.getAppId() == 8) {
					editBtn.setVisibility(View.GONE);
					return;
				}
				Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
			} catch (ClassNotFoundException e) {
				editBtn.setVisibility(View.GONE);
				return;
			}
			editBtn.setOnClickListener(this);
			changeEditBtnStatus();
		}
	}

	/**
	 * Enabled only for exactly one non-empty path that the helper does not recognise as a video:
	 * [a.jpg] enables it, while [a.jpg, b.jpg] or a single video disables it.
	 */
	private void changeEditBtnStatus() {
		List<String> selectedList = PhotoChooseHelper.getHelper().getSelectedList();
		if (selectedList != null && !selectedList.isEmpty() && selectedList.size() <= 1
				&& !TextUtils.isEmpty(selectedList.get(0))) {
			if (PhotoChooseHelper.getHelper().isVideoItem(selectedList.get(0)) == null) {
				editBtn.setEnabled(true);
				editBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_multi_pick_edit_text));
			} else {
				editBtn.setEnabled(false);
				editBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
			}
		} else {
			editBtn.setEnabled(false);
			editBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
		}
	}

	/**
	 * Looks the bucket up on a pool thread and swaps the grid list on the UI thread; an unknown id
	 * or a null image list leaves the grid unchanged.
	 */
	private void reInit(final String bucketId) {
		updateSelectedCountView();
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
					@Override
					public void run() {
						final ImageBucket bucket = photoChooseHelper.getImageBucket(bucketId);
						if (bucket != null) {
							final List<ImageItem> localImageItemList = bucket.getImageList();
							runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (localImageItemList != null) {
												mImageItemList.clear();
												mImageItemList.addAll(localImageItemList);
												mAdapter.notifyDataSetChanged();
												checkImageStatus();
											}
										}
									});
						}
					}
				});
	}

	/**
	 * Shows the empty-state image only when the adapter has no items.
	 */
	private void checkImageStatus() {
		if (mAdapter.isEmpty()) {
			imgNoMedia.setVisibility(View.VISIBLE);
		} else {
			imgNoMedia.setVisibility(View.GONE);
		}
	}

	/**
	 * With one or more selections, the count, preview and finish controls are enabled. The
	 * original toggle is shown when NEED_CHOOSE_ORIGINAL_PIC is absent or true, unless the single
	 * selection ends in gif or GIF or the action is the custom-expression one. With zero
	 * selections, all of these are disabled and hidden.
	 */
	private void updateSelectedCountView() {
		final int LROBTN_VISIBLE = View.VISIBLE;
		final int LROBTN_INVISIBLE = View.INVISIBLE;
		List<String> selectedList = photoChooseHelper.getSelectedList();
		if (selectedList != null) {
			int count = selectedList.size();
			if (count > 0) {
				mSelectedCount.setVisibility(View.VISIBLE);
				mSelectedCount.setText(String.valueOf(count));
				finish.setText(mTitleRightText);
				mPreviewBtn.setEnabled(true);
				mPreviewBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_multi_pick_preview_text));
				finish.setEnabled(true);
				finish.setTextColor(ContextCompat.getColor(this, R.color.aliwx_multi_pick_send_text));
				if (getIntent().getBooleanExtra(NEED_CHOOSE_ORIGINAL_PIC, true)) {
					if(count == 1 && (selectedList.get(0).endsWith("gif") || selectedList.get(0).endsWith("GIF"))){
						mLeftButton.setVisibility(LROBTN_INVISIBLE);
					}else{
						//NOTICE 添加表情的功能，原图选择功能不可见
						if(!ADD_CUSTOM_EXPRESSION_ACTION.equals(getIntent().getAction())){
							mLeftButton.setVisibility(LROBTN_VISIBLE);
						}
					}
				} else {
					mLeftButton.setVisibility(LROBTN_INVISIBLE);
				}
			} else {
				finish.setText(mTitleRightText);
				mPreviewBtn.setEnabled(false);
				mPreviewBtn.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
				finish.setEnabled(false);
				finish.setTextColor(ContextCompat.getColor(this, R.color.aliwx_color_gray_02));
				mLeftButton.setVisibility(LROBTN_INVISIBLE);
				mSelectedCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * For a label "Send", a count of 3 and a max of 9, this gives "Send(3/9)".
	 */
	private String getTitleRightText(int count) {
		return mTitleRightText + "(" + String.valueOf(count) + "/" + mMaxCount + ")";
	}

	/**
	 * 回收内存
	 */
	@Override
	protected void onDestroy() {
		// Resets the shared flag so the next visit starts with original unchecked; the adapter's
		// recycle is skipped if onCreate returned before init.
		SmallStaticDataShareUtil.setUseOrignal(false);
		if (mAdapter != null) {
			mAdapter.recycle();
		}
		super.onDestroy();
		UTWrapper.leavePage(this);
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes an open album popup.
		if (ywPopupWindow.isShowing() && !isFinishing()) {
			ywPopupWindow.hidePopUpWindow();
		} else {
			onback();
		}
	}

	/**
	 * Clears the shared selection and reports RESULT_OK with no data.
	 */
	private void onback() {
		PhotoChooseHelper.getHelper().getSelectedList().clear();
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_back) {
			onback();
		} else if (id == R.id.finish) {
			// needCompress is the inverse of the original toggle.
			setResult(null, !mUseOrignal);
		} else if (id == R.id.preview) {
			UTWrapper.controlClick(TAG, "Photo_Preview");
			// Preview shows only the selected paths, opened at index 0, with the same extras and
			// action as a grid tap.
			List<String> selectedList = PhotoChooseHelper.getHelper().getSelectedList();
			if (selectedList != null && selectedList.size() > 0) {
				if (!isFinishing())
					ywPopupWindow.hidePopUpWindow();
				List<PicViewObject> picObjList = new ArrayList<PicViewObject>();
				ArrayList<String> checkedPicIdList = new ArrayList<String>();
				// Picture ids are assigned in order from 100, so three paths get 100, 101 and 102.
				long i = 100;
				if (selectedList != null && selectedList.size() > 0) {
					for (String imgPath : selectedList) {
						PicViewObject picObj = new PicViewObject();
						picObj.setPicPreViewUrl(imgPath);
						picObj.setPicUrl(imgPath);
						picObj.setPicId(i++);
						// 4: gif, 1: normal image
						if (imgPath.endsWith(".gif") || imgPath.endsWith(".GIF")) {
							picObj.setPicType(4);
						} else {
							picObj.setPicType(1);
						}
						picObjList.add(picObj);
						checkedPicIdList.add(imgPath);
					}
				}
				MulitImageVO mulitImageVO = new MulitImageVO(0, picObjList);
				Intent intent = new Intent(this, MultiImageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("mulit_image_vo", mulitImageVO);
				intent.putExtra("mulit_image_vo", bundle);
				intent.putExtra("mulit_image_pick_mode", 1);
				intent.putStringArrayListExtra("mulit_image_checked_list", checkedPicIdList);
				intent.putExtra(MAX_COUNT, mMaxCount);
				intent.putExtra(MAX_TOAST, mMaxToast);
				if (getIntent().hasExtra(TITLE_RIGHT_TEXT))
					intent.putExtra("multi_select_finish_button_text", getIntent().getStringExtra(TITLE_RIGHT_TEXT));
				if (getIntent().hasExtra(NEED_CHOOSE_ORIGINAL_PIC))
					intent.putExtra(NEED_CHOOSE_ORIGINAL_PIC,
							getIntent().getBooleanExtra(NEED_CHOOSE_ORIGINAL_PIC, true));
				intent.putExtra("user_context", mUserContext);
                intent.setAction(getIntent().getAction());
				startActivityForResult(intent, SELECT_PREVIEW_REQUEST_CODE);
			}
		} else if (id == R.id.selected_count) {
			// nothing to do
		} else if (id == R.id.pic_dir) {
			if (ywPopupWindow.isShowing()) {
				ywPopupWindow.hidePopUpWindow();
			} else {
				showPopupWindow();
			}
		} else if (id == R.id.left_button) {
			changeSendOrignalState();
		} else if (id == R.id.edit_btn) {
			editBtnClick();
		}
	}

	/**
	 * Before the popup is first opened albumAdapter is null, so pages go to the default bucket. An
	 * index past the album count stops paging.
	 */
	private EndLessOnScrollListener endLessOnScrollListener = new EndLessOnScrollListener() {
		@Override
		public void onLoadMore(int page) {
			ImageBucket bucket = defaultImageBucket;
			if (albumAdapter != null) {
				if (albumAdapter.getCount() <= currentDirIndex) {
					return;
				}
				bucket = (ImageBucket) albumAdapter.getItem(currentDirIndex);
			}
			if (bucket == defaultImageBucket) {
				loadDefalutBucketMore();
			} else {
				loadNormalBucketMore();
			}
		}
	};

	/**
	 * Returns the tapped item's path under single_path and closes the page.
	 */
	AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final ImageItem item = mAdapter.getItem(position);
			Intent data = (new Intent()).putExtra("single_path", item.getImagePath());
			setResult(RESULT_OK, data);
			finish();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<PicViewObject> picObjList = new ArrayList<PicViewObject>();
		ArrayList<String> checkedPicIdList = new ArrayList<String>();
		List<String> selectedList = PhotoChooseHelper.getHelper().getSelectedList();
		int selectedCount = selectedList.size();
		if(mMaxCount > 0 && selectedCount >= mMaxCount) {
			for (int j = selectedCount - 1; j >= mMaxCount - 1 ; j--) {
				selectedList.remove(j);
			}
		}
		checkedPicIdList.addAll(selectedList);
		if (mImageItemList != null && mImageItemList.size() > 0) {
			long i = 100;
			for (ImageItem item : mImageItemList) {
				String imagePath = item.getImagePath();
				String thumbnailPath = item.getThumbnailPath();
				if (TextUtils.isEmpty(thumbnailPath))
					thumbnailPath = imagePath;
				PicViewObject picObj = new PicViewObject();
				picObj.setPicPreViewUrl(thumbnailPath);
				picObj.setPicUrl(imagePath);
				picObj.setPicId(i++);
				// 4: gif, 1: normal image
				if (imagePath.endsWith("gif") || imagePath.endsWith("GIF")) {
					picObj.setPicType(4);
				} else {
					picObj.setPicType(1);
				}
				picObjList.add(picObj);
			}
		}
		MulitImageVO mulitImageVO = new MulitImageVO(position, picObjList);
		Intent intent = new Intent(this, MultiImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("mulit_image_vo", mulitImageVO);
		intent.putExtra("mulit_image_vo", bundle);
		intent.putExtra("mulit_image_pick_mode", 1);
		if (getIntent().hasExtra(TITLE_RIGHT_TEXT))
			intent.putExtra("multi_select_finish_button_text", getIntent().getStringExtra(TITLE_RIGHT_TEXT));
		if (getIntent().hasExtra(NEED_CHOOSE_ORIGINAL_PIC))
			intent.putExtra(NEED_CHOOSE_ORIGINAL_PIC, getIntent().getBooleanExtra(NEED_CHOOSE_ORIGINAL_PIC, true));
		intent.putStringArrayListExtra("mulit_image_checked_list", checkedPicIdList);
		intent.putExtra(MAX_COUNT, mMaxCount);
		intent.putExtra(MAX_TOAST, mMaxToast);
		intent.putExtra("user_context", mUserContext);
        intent.setAction(getIntent().getAction());
		// Launch failures are logged and the page stays open.
		try {
			startActivityForResult(intent, SELECT_ITEM_REQUEST_CODE);
		} catch (Exception e) {
			WxLog.e("Exception", e.getMessage(), e);
		}
	}

	/**
	 * run returns null once isCancel is set, and publishResults ignores a null bucket.
	 */
	public static abstract class CancelableTask {
		boolean isCancel = false;

		public ImageBucket run() {
			return isCancel ? null : cancelableRun();
		}

		public abstract ImageBucket cancelableRun();
	}

	/**
	 * isLoad makes this build the page once per activity; later runs return null, so their results
	 * are dropped.
	 */
	private CancelableTask loadDataTask = new CancelableTask() {
		public boolean isLoad = false;

		@Override
		public ImageBucket cancelableRun() {
			if (isLoad) {
				return null;
			}

			isLoad = true;
			List<ImageBucket> dataList = photoChooseHelper.getImageAndVideoBucketList(true, canChooseVideo);
			ArrayList<ImageItem> list = new ArrayList<ImageItem>();
			// The second and fourth slots later carry the last loaded item's dateAdded and image
			// id, so Long.MAX_VALUE here starts from the first page.
			PhotoSelector selector = new PhotoSelector(IMAGEPAGECOUNT, Long.MAX_VALUE, 0L,
      				Long.MAX_VALUE, "photochoose_all_bucket");
			if (canChooseVideo) {
				PhotoChooseHelper.getHelper().getImagesAndVideoListPage(selector, list);
			} else {
				PhotoChooseHelper.getHelper().getImageListPage(selector, list);
			}

			if(defaultImageBucket == null){
				defaultImageBucket = new ImageBucket();
				defaultImageBucket.setBucketName(ALL_PIC_BUCKET_NAME);
				defaultImageBucket.setBucketId(ALL_PIC_BUCKET_ID);
				// The total is the sum over all buckets from the helper; buckets of 10 and 5 give
				// 15.
				int count = 0;
				for (ImageBucket temp : dataList) {
					count += temp.getCount();
				}
				defaultImageBucket.setCount(count);
				defaultImageBucket.setImageList(list);
				// Inserted at position 0, so it becomes the first row when mBucketList is refilled
				// from the helper.
				photoChooseHelper.addBucketbyId(0, ALL_PIC_BUCKET_ID, defaultImageBucket);
			}
			return defaultImageBucket;
		}
	};

	/**
	 * Builds its cursor from the last item now in the grid, so it needs at least one item there.
	 * The new page is appended to the default bucket, whose whole list is then shown.
	 */
	private CancelableTask loadDefalutBucketMoreTask = new CancelableTask() {
		@Override
		public ImageBucket cancelableRun() {
			ArrayList<ImageItem> list = new ArrayList<ImageItem>();
			PhotoSelector selector = new PhotoSelector(IMAGEPAGECOUNT,
					mImageItemList.get(mImageItemList.size()-1).dateAdded, 0L,
					mImageItemList.get(mImageItemList.size()-1).getImageId(), "photochoose_all_bucket");
			if(canChooseVideo){
				PhotoChooseHelper.getHelper().getImagesAndVideoListPage(selector, list);
			}else{
				PhotoChooseHelper.getHelper().getImageListPage(selector, list);
			}
			if (defaultImageBucket != null && defaultImageBucket.getImageList() != null) {
				defaultImageBucket.getImageList().addAll(list);
			}
			return defaultImageBucket;
		}
	};

	/**
	 * Returns the bucket at currentDirIndex, or null when the popup has never been built. The
	 * wx_video_bucket id routes to the video query. An empty bucket asks for its first page, and
	 * otherwise its last item is the cursor. Null is passed as the output list, so the grid shows
	 * whatever list the returned bucket holds.
	 */
	private CancelableTask loadNormalBucketMore = new CancelableTask() {
		@Override
		public ImageBucket cancelableRun() {
			ImageBucket bucket = null;
			if (albumAdapter != null) {
				bucket = (ImageBucket) albumAdapter.getItem(currentDirIndex);
				if (bucket.getBucketId() == "wx_video_bucket") {
					if (bucket.getImageList().isEmpty()) {
						PhotoSelector selector = new PhotoSelector(IMAGEPAGECOUNT, Long.MAX_VALUE, 0L,
					      				Long.MAX_VALUE, "photochoose_all_bucket");
						PhotoChooseHelper.getHelper().getVideoListPage(selector, null);
					} else {
						PhotoSelector selector = new PhotoSelector(IMAGEPAGECOUNT,
						bucket.getImageList().get(bucket.getImageList().size() - 1).dateAdded,
						0L,
						bucket.getImageList().get(bucket.getImageList().size() - 1).getImageId(), "photochoose_all_bucket");
						PhotoChooseHelper.getHelper().getVideoListPage(selector, null);
					}
				} else {
					if (bucket.getImageList().isEmpty()) {
						String bucketId = bucket.getBucketId();
						PhotoSelector selector = new PhotoSelector(IMAGEPAGECOUNT,
			      				Long.MAX_VALUE, 0L, Long.MAX_VALUE, bucketId);
						PhotoChooseHelper.getHelper().getImageListPage(selector, null);
					} else {
						String bucketId = bucket.getBucketId();
						PhotoSelector selector = new PhotoSelector(IMAGEPAGECOUNT,
			      				bucket.getImageList().get(bucket.getImageList().size() - 1).dateAdded,
			      				0L,
			      				bucket.getImageList().get(bucket.getImageList().size() - 1).getImageId(), bucketId);
						PhotoChooseHelper.getHelper().getImageListPage(selector, null);
					}
				}
			}
			return bucket;
		}
	};

	/**
	 * Carries the constraint along with the bucket, because publishResults needs both to know
	 * which task produced it.
	 */
	public static class TaskFilterResults {
		public CharSequence constraint;
		public ImageBucket imageBucket;
	}

	public class MultiPickGalleryFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			TaskFilterResults taskResults = new TaskFilterResults();
			taskResults.constraint = constraint;
			if (load_Data_Task.equals(constraint)) {
				taskResults.imageBucket = loadDataTask.run();
			} else if (load_Defalut_Bucket_More_Task.equals(constraint)) {
				taskResults.imageBucket = loadDefalutBucketMoreTask.run();
			} else if (load_Normal_Bucket_More.equals(constraint)) {
				taskResults.imageBucket = loadNormalBucketMore.run();
			}

			results.values = taskResults;
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			if (results == null || results.values == null)
				return;
			TaskFilterResults taskResults = (TaskFilterResults) results.values;
			if (taskResults.imageBucket == null)
				return;
			if (load_Data_Task.equals(taskResults.constraint)) {
				mBucketList.clear();
				mBucketList.addAll(photoChooseHelper.getImageAndVideoBucketList(false, canChooseVideo));
				if (albumAdapter != null)
					albumAdapter.notifyDataSetChanged();
			} else if (load_Defalut_Bucket_More_Task.equals(taskResults.constraint)) {
				picDirView.setText(taskResults.imageBucket.getBucketName());
				ywPopupWindow.hidePopUpWindow();
			}else if (load_Normal_Bucket_More.equals(taskResults.constraint)) {
				picDirView.setText(taskResults.imageBucket.getBucketName());
				ywPopupWindow.hidePopUpWindow();
			}
			mImageItemList.clear();
			mImageItemList.addAll(taskResults.imageBucket.getImageList());
			mAdapter.notifyDataSetChanged();
			// Only the first load updates the empty-state image.
			if (load_Data_Task.equals(taskResults.constraint))
				checkImageStatus();
		}

	}

	@Override
	public void OnCheckChanged() {
		changeEditBtnStatus();
		updateSelectedCountView();
		checkAndUpdateSendOrignalState();
	}

	/**
	 * Copies the shared selection before returning it under RESULT_LIST with NEED_COMPRESS, logs
	 * Photo_OriginalPicture when needCompress is true, and then closes the page.
	 */
	private void setResult(Intent intent, boolean needCompress) {
		if (needCompress) {
			UTWrapper.controlClick(TAG, "Photo_OriginalPicture");
		} 
		ArrayList<String> params = new ArrayList<String>(photoChooseHelper.getSelectedList());
		utClick(false, false, params);
		Intent data = new Intent();
		data.putStringArrayListExtra(RESULT_LIST, params);
		data.putExtra(NEED_COMPRESS, needCompress);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Scans paths until both kinds are found; [a.jpg, clip] where only clip is a known video sets
	 * both flags and logs both events.
	 */
	private void utClick(boolean hasPic, boolean hasVideo, ArrayList<String> params) {
		if (params != null) {
			Iterator<String> iterator = params.iterator();
			while (iterator.hasNext()) {
				String item = iterator.next();
				if (photoChooseHelper.isVideoItem(item) == null) {
					hasPic = true;
				} else {
					hasVideo = true;
				}
				if (hasPic && hasVideo)
					break;
			}
		}
		if (hasPic)
			UTWrapper.controlClick(TAG, "Photo_SendPicture");
		if (hasVideo)
			UTWrapper.controlClick(TAG, "ShortVideo_Send");
	}

	/**
	 * Compression is requested unless the preview returned send_orginal as true; a null intent
	 * also means compress.
	 */
	private boolean needCompress(Intent data) {
		if (data == null || !data.getBooleanExtra("send_orginal", false)) {
			return true;
		}
		return false;
	}

	/**
	 * Acts only when exactly one path is selected, and opens PhotoDealActivity through reflection
	 * with request code 26, passing the path, the language and the app id.
	 */
	private void editBtnClick() {
		List<String> selectedSet = mAdapter.getSelectedSet();
		if (selectedSet != null && !selectedSet.isEmpty() && selectedSet.size() <= 1) {
			String filePath = selectedSet.get(0);
			Class<?> photoDealActivity = null;
			try {
				photoDealActivity = Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
			} catch (ClassNotFoundException e) {
				WxLog.i("MultiPickGalleryActivity", "不支持图片编辑功能");
				return;
			}
			if (photoDealActivity != null && IMChannel.getAppId() != 8) {
				Intent intent = new Intent(this, photoDealActivity);
				intent.putExtra("path", filePath);
				intent.putExtra("language", IMLanguageUtil.getCurLanguage());
				intent.putExtra("fromapp", IMChannel.getAppId());
				startActivityForResult(intent, 26);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PREVIEW_REQUEST_CODE || requestCode == SELECT_ITEM_REQUEST_CODE) {
				ArrayList<String> checkedList	= data.getStringArrayListExtra("mulit_image_result_checked_list");
				ArrayList<String> uncheckedList = data.getStringArrayListExtra("mulit_image_result_unchecked_list");
				List<String> selectedSet = mAdapter.getSelectedSet();
				if(selectedSet != null){
					selectedSet.removeAll(uncheckedList);
					selectedSet.addAll(checkedList);
				}
				setResult(data, needCompress(data));
			} else if (requestCode == SELECT_ALBUM_REQUEST_CODE) {
				// The album page's result names a bucket that is reloaded by id.
				reInit(data.getStringExtra(BUCKET_ID));
			} else if (requestCode == 26) {
				// returned from the photo edit page
				afterEditPhoto(data);
			}
		} else if (resultCode == RESULT_CANCELED) {
			if ((requestCode == SELECT_PREVIEW_REQUEST_CODE || requestCode == SELECT_ITEM_REQUEST_CODE) && data != null) {
				ArrayList<String> checkedList	= data.getStringArrayListExtra("mulit_image_result_checked_list");
				ArrayList<String> uncheckedList = data.getStringArrayListExtra("mulit_image_result_unchecked_list");
				List<String> selectedSet = mAdapter.getSelectedSet();
				if(selectedSet != null){
					selectedSet.removeAll(uncheckedList);
					selectedSet.addAll(checkedList);
				}
				mAdapter.notifyDataSetChanged();
				updateSelectedCountView();
			}
		}
	}

	/**
	 * Returns only the edited file; the compress flag comes from the shared util, which onPause
	 * filled with mUseOrignal when the edit page came to the front.
	 */
	private void afterEditPhoto(Intent data) {
		ArrayList<String> params = new ArrayList<String>();
		String resultPath = data.getStringExtra("resultPath");
		params.add(resultPath);
		Intent lastData = new Intent();
		lastData.putStringArrayListExtra(RESULT_LIST, params);
		lastData.putExtra(NEED_COMPRESS, !SmallStaticDataShareUtil.isUseOrignal());
		setResult(RESULT_OK, lastData);
		finish();
	}

	/**
	 * Toggles only while the original option is visible; both branches refresh the size label,
	 * then set the colour and checkbox icon.
	 */
	private void changeSendOrignalState(){
		if (mLeftButton.getVisibility() == View.VISIBLE){
			if(!mUseOrignal) {
				mSendOriginal.setText(getCurrentTotalPicSize());
				mSendOriginal.setTextColor(ContextCompat.getColor(this,R.color.aliwx_multi_pick_origin_text));
				mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_active_20);
				mUseOrignal = true;
			}else{
				mSendOriginal.setText(getCurrentTotalPicSize());
				mSendOriginal.setTextColor(ContextCompat.getColor(this,R.color.aliwx_color_white));
				mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_normal_20);
				mUseOrignal = false;
			}
		}
	}
	
	/**
	 * Draws the same two states as changeSendOrignalState without flipping the flag.
	 */
	private void checkAndUpdateSendOrignalState(){
		if (mLeftButton.getVisibility() == View.VISIBLE){
			if(mUseOrignal) {
				mSendOriginal.setText(getCurrentTotalPicSize());
				mSendOriginal.setTextColor(ContextCompat.getColor(this,R.color.aliwx_multi_pick_origin_text));
				mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_active_20);
			}else{
				mSendOriginal.setText(getCurrentTotalPicSize());
				mSendOriginal.setTextColor(ContextCompat.getColor(this,R.color.aliwx_color_white));
				mSendOriginalCheck.setImageResource(R.drawable.aliwx_common_checkbox_normal_20);
			}
		}
	}
	
	/**
	 * Adds the byte lengths of the selected files, measuring a video at its video path and
	 * skipping paths that are empty or not existing files. For example, files of 300000 and 700000
	 * bytes give 1000000, which IMUtil.bytes2KOrM formats. A total of zero yields the bare label.
	 */
	private String getCurrentTotalPicSize(){
		long totalSize=0;
		List<String> selectedSet = mAdapter.getSelectedSet();
		if(selectedSet!=null) {
			for(String imagePath : selectedSet){
				if(TextUtils.isEmpty(imagePath)){
					continue;
				}
				VideoItem videoItem = PhotoChooseHelper.getHelper().isVideoItem(imagePath);
				File imageFile =null;
				if(videoItem != null)
				{
					imageFile = new File(videoItem.getVideoPath());
				}else{
					imageFile = new File(imagePath);
				}
				if(imageFile != null && imageFile.exists() && imageFile.isFile()) {
					totalSize = totalSize + imageFile.length();
				}
			}	
		}
		
		StringBuilder sb = null;
		if(totalSize>0){
			 sb = new StringBuilder(getString(R.string.aliyw_chat_original_image));
			 sb.append("(").append(getString(R.string.aliwx_together)).append(IMUtil.bytes2KOrM(totalSize)).append(")");
		}
		return sb!=null?sb.toString():getString(R.string.aliyw_chat_original_image);
	}
}
