/*
 * Shows one page of a multi-image viewer: a chat picture at thumbnail, big or original resolution,
 * or a short video with its own player. newInstance stores a PicInfo in the arguments. onCreate
 * reads it back, finds a video path and, when there is one, builds a VideoDetailPresenter.
 * onCreateView wires the views and, once the page is visible, setImage picks a resolution type and
 * hands a config to the WXNetworkImageView. Load callbacks come back through onSuccess, onFail and
 * onProgress, are reposted to the main handler, and update currentShowingType and the bottom
 * download-original bar. The instance list and fail map kept on MultiImageFragment, and
 * CurrentImageId, are shared by every page.
 */
package com.alibaba.mobileim.kit.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.FileUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.ProgressWheel;
import com.alibaba.mobileim.fundamental.widget.SectorProgressWheel;
import com.alibaba.mobileim.fundamental.widget.TouchImageView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.TouchFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.bigimage.HighDefinitionInnerData;
import com.alibaba.mobileim.kit.imageviewer.MultiImageFragment;
import com.alibaba.mobileim.kit.mediaplayer.IMMediaController;
import com.alibaba.mobileim.kit.mediaplayer.RotateVideoView;
import com.alibaba.mobileim.kit.mediaplayer.VideoView;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.ui.multi.common.PhotoChooseHelper;
import com.alibaba.mobileim.ui.multi.common.VideoItem;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.LeakCanaryHandler;
import com.alibaba.mobileim.utility.Nav;
import com.alibaba.mobileim.utility.OriginalImageRelatedProcesser;
import com.alibaba.sdk.android.R;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 此类为显示大图的fragment，按下原图按钮后才加载原图。
 * 实现的功能有：点击该图片/短按/长按/原图切换/保存图片
 */
public class ImageDetailFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener, TouchImageView.OnImageTouchListener,
        BaseImageLoadFeature.LoadFailListener, BaseImageLoadFeature.LoadProgressListener,
        BaseImageLoadFeature.LoadSuccListener , ImageDetailFragmentView
{

	private static final String TAG = "ImageDetailFragment";
	public static String PAGENAME = "MultiImage";
    /**
     * Bundle key under which newInstance stores the PicInfo and onCreate reads it back.
     */
    public static final String IMAGE_DATA_EXTRA =
            "extra_image_data";

    /**
     * The PicInfo message cast to Message. It stays null when PicInfo carries no message, and then
     * onCreateView shows only the default placeholder.
     */
    private Message imageMsg;
	/**
	 * Static, so one value is shared by every page. It is set through setCurrentImageId and passed
	 * along to setImageIfCurrentShowing.
	 */
	private static long CurrentImageId;
	/**
	 * Message id, or 0 without a message. It keys this page in MultiImageFragment.mFailImageMap,
	 * so pages for the same message share one failure flag.
	 */
	private long mImageId = 0;
	private Bitmap mBmp;
	/**
	 * Returned by getData and handed to the GIF branch of saveImage.
	 */
	private byte[] mData;

	/**
	 * Bound to the activity's main looper in onCreate, so it is null before then. Load callbacks
	 * and the delayed bar updates post through it.
	 */
	private Handler handler;
	
    /**
     * 图片页面的触摸回调接口
     */
    public interface OnImageFragmentListener
    {
        void onSingleTouch();

        void onLongTouch();

        void onDialogClick();
    }

    private ImageView mDefaultImageView;
	private WXNetworkImageView mImageView;
	private ImageView mLoadFailedImageView;
	private TextView mLoadFailedTextView;
	/**
	 * Circular wheel shown over the default image while nothing has loaded yet (currentShowingType
	 * == -1).
	 */
	protected ProgressWheel mDownloadProgressBar;
	/**
	 * Text inside the bottom bar: the download hint, then a percentage, then the success or
	 * failure message.
	 */
	private TextView mDownloadOriginal;
	private RelativeLayout mBottomButton;
	/**
	 * Copied from PicInfo in onCreate. It selects the type numbers (3/4 instead of 2/0) and makes
	 * both the thumbnail and big URLs come from the preview URL.
	 */
	private boolean mIsMyComputerConv;

    /**
     * One of three player views; setupAbutVideo makes exactly one of mVideoView, mTextureView and
     * mVideoView2 visible, depending on SDK level.
     */
    private RotateVideoView mTextureView;
	private RelativeLayout videoPlayLayout;
	private VideoView mVideoView;
    private android.widget.VideoView mVideoView2;
	private ImageView mPlayBtn;
	private WXNetworkImageView mVideoCover;
	private ImageView mDownloadFailImageView;
	/**
	 * Sector wheel that the presenter shows, updates and hides while it downloads the video.
	 */
	private SectorProgressWheel mDownloadingPro;

	/**
	 * Dismissed and cleared in onDestroyView so the dialog does not outlive the view.
	 */
	private AlertDialog mAlertDialog;

	/**
	 * An empty string means this page has no video; only a non-empty value makes try2SetupVideo
	 * build the presenter.
	 */
	private String videoPath;

    /**
     * Creates the shared static list and fail map if they are missing, so onAttach and setImage
     * can use them. The PicInfo goes into the argument Bundle, which the framework keeps across
     * fragment recreation.
     */
    public static ImageDetailFragment newInstance(PicInfo picInfo)
	{
        if (MultiImageFragment.mImageFragmentInstanceList == null) {
            MultiImageFragment.mImageFragmentInstanceList = new ArrayList<ImageDetailFragment>();
        }
        if (MultiImageFragment.mFailImageMap == null) {
            MultiImageFragment.mFailImageMap = new HashMap<Long, Boolean>();
        }
		final ImageDetailFragment f = new ImageDetailFragment();
		final Bundle args = new Bundle();
		args.putSerializable(IMAGE_DATA_EXTRA, picInfo);
		f.setArguments(args);
		return f;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			
		}
		
	}

    /**
     * Returns the list shared by all pages. It can be null if newInstance has never run.
     */
    public static List<ImageDetailFragment> getInstanceList()
	{
		return MultiImageFragment.mImageFragmentInstanceList;
	}
	
	/**
	 * Empties the shared list but keeps the list object, so later onAttach calls still register.
	 */
	public static void clearInstanceList()
	{
        if (MultiImageFragment.mImageFragmentInstanceList != null) {
            MultiImageFragment.mImageFragmentInstanceList.clear();
        }
	}
	
	/**
	 * Registers this page in the shared list that onStart and onStop walk. A host that does not
	 * implement OnImageFragmentListener gets a ClassCastException naming the activity.
	 */
	@Override
    public void onAttach(Activity activity)
	{
		super.onAttach(activity);
        if (MultiImageFragment.mImageFragmentInstanceList != null) {
            MultiImageFragment.mImageFragmentInstanceList.add(this);
        }
		try
		{
			mCallback = (OnImageFragmentListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
                    + " must implement OnImageFragmentListener");
		}
	}

	/**
	 * Removes this page from the shared list before detaching, so onStart and onStop of other
	 * pages no longer reach it.
	 */
	@Override
    public void onDetach()
	{
        if (MultiImageFragment.mImageFragmentInstanceList != null) {
            MultiImageFragment.mImageFragmentInstanceList.remove(this);
        }

		super.onDetach();
	}

    /**
     * Expects arguments made by newInstance: mPicInfo is read unguarded for mIsMyComputerConv, and
     * getActivity must already be non-null for the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
		if (args != null)
		{
			mPicInfo = (PicInfo) args.getSerializable(IMAGE_DATA_EXTRA);			
		}
        // Without a message, imageMsg and mImageId stay at null and 0.
        if (mPicInfo != null && mPicInfo.mYWMessage != null){
            imageMsg = (Message) mPicInfo.mYWMessage;
        }
        mIsMyComputerConv = mPicInfo.mIsMyComputerConv;
        if(null != imageMsg) {
            mImageId = imageMsg.getMsgId();
        }
        handler = new Handler(this.getActivity().getMainLooper());

		// Must run before try2SetupVideo, which decides whether to build a presenter by checking
		// the videoPath it sets.
		try2findVideoPath();

		try2SetupVideo();
	}


	/**
	 * Runs only when a video path was found. The video path, thumbnail path, file size and message
	 * id go as Intent extras through Nav.resolveActivitySafe, and the resulting extras Bundle
	 * starts the presenter. File.length() gives 0 for a missing file, so videoSize can be 0.
	 */
	private void try2SetupVideo()
	{
		if (!TextUtils.isEmpty(videoPath))
		{
			mVideoDetailPresenter = new VideoDetailPresenter(this);
			Uri uri = Uri.parse("http://svideo.example/av/implayer.html");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.putExtra("videoPath", videoPath);
			intent.putExtra("framePicPath", mPicInfo.mThumnailPath);
			File videoFile = new File(videoPath);
			long videoSize = videoFile.length();
			intent.putExtra("videoSize", videoSize);
			// Reads the message id from the PicInfo directly, so a video page needs a message.
			intent.putExtra("msgId", mPicInfo.mYWMessage.getMsgId());
			Bundle bundle = Nav.resolveActivitySafe(
					getActivity(), getActivity().getPackageManager(), intent).getExtras();
			mVideoDetailPresenter.onCreate(bundle);
		}
	}

	/**
	 * A VideoInfo supplies its own videoPath. Otherwise PhotoChooseHelper's video items are
	 * scanned and the first one whose thumbnail path equals mPicInfo.mThumnailPath wins. For
	 * example, a thumbnail path "/x/t1.jpg" matching an item gives that item's video path. With no
	 * match, or an empty thumbnail path, videoPath stays "".
	 */
	private void try2findVideoPath()
	{
		videoPath = "";
		if (mPicInfo == null || !(mPicInfo instanceof VideoInfo))
		{
			List<VideoItem> videoItems = PhotoChooseHelper.getHelper()
					.getVideoItemList();
			for (Iterator<VideoItem> iterator = videoItems.iterator(); iterator
					.hasNext();)
			{
				VideoItem videoItem = iterator.next();
				if (!TextUtils.isEmpty(mPicInfo.mThumnailPath)
						&& mPicInfo.mThumnailPath.equals(videoItem
								.getThumbnailPath()))
				{
					videoPath = videoItem.getVideoPath();
					return;
				}
			}
			return;
		}
		videoPath = ((VideoInfo) mPicInfo).videoPath;
	}

	/**
	 * Inflates the page, wires the image view's touch and load listeners, styles the progress
	 * wheel, and chooses between the placeholder and a real load.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
	{
        View layout = inflater.inflate(R.layout.aliwx_image_detail_fragment,
                container, false);

		allFindViewById(layout);

        mImageView.setTouchCallBack(this);
        mImageView.setLoadFeatureType(2);
        // onSuccess is the only path that moves nextShowingType into currentShowingType.
        mImageView.setSuccListener(this);

        // 保证发生错误的时候能够拿到错误的信息
        mImageView.setFailListener(this);

        // 以下这句必须有。否则下载进度无法刷新
        mImageView.setProgressListener(this);
        // A tap on the page container falls through to the default branch of onClick and reaches
        // mCallback.onSingleTouch.
        layout.findViewById(R.id.image_detail_layout).setOnClickListener(this);

        // Download progress bar
        final float density = getResources().getDisplayMetrics().density;
        mDownloadProgressBar.setBarColor(getResources().getColor(android.R.color.white));
        mDownloadProgressBar.setBarLength((int) (20 * density));
        mDownloadProgressBar.setBarWidth((int) (2 * density));
        mDownloadProgressBar.setCircleColor(getResources().getColor(R.color.aliwx_circle_color));
        mDownloadProgressBar.setRimColor(getResources().getColor(R.color.aliwx_rim_color));
        mDownloadProgressBar.setRimWidth((int) (2 * density));
        mDownloadProgressBar.setSpinSpeed((int) (3 * density));
        mDownloadProgressBar.setText("Click\none of the\nbuttons");
        mDownloadProgressBar.setTextColor(0x222222);

        // No message: only the default placeholder shows, and the touch, load and video setup
        // below are skipped.
        if (imageMsg == null){
            mImageView.setVisibility(View.GONE);
            mDefaultImageView.setVisibility(View.VISIBLE);
            mDownloadProgressBar.setVisibility(View.GONE);
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mLoadFailedImageView.setVisibility(View.GONE);
            mLoadFailedTextView.setVisibility(View.GONE);

            mBottomButton.setOnClickListener(this);
            // Both content and preview URL are empty, so nothing can be fetched and the
            // placeholder stays.
            if (TextUtils.isEmpty(imageMsg.getContent())
                    && TextUtils.isEmpty(imageMsg.getImagePreUrl())){
                mImageView.setVisibility(View.GONE);
                mDefaultImageView.setVisibility(View.VISIBLE);
                mDownloadProgressBar.setVisibility(View.GONE);
            } else {
                // 显示缩略图
                if (imageMsg.getSubType() != 4 && currentShowingType == -1) {
                    showThumnail();
                }
            }

            // Subtype 4 messages get a TouchFeature built with the extra true flag; both kinds
            // route touches to this fragment's onSingleTouch and onLongTouch.
            if (imageMsg.getSubType() != 4) {
                TouchFeature feature = new TouchFeature(mImageView);
                feature.setOnImageTouchListener(this);
                mImageView.addFeature(feature);
            } else {
                TouchFeature feature = new TouchFeature(mImageView, true);
                feature.setOnImageTouchListener(this);
                mImageView.addFeature(feature);
            }
            // A value of 0 means setUserVisibleHint(true) arrived before this view existed, so the
            // deferred load runs now. At -1 the load waits for the next visible hint.
            if (isViewShown == 0) {
                setImageIfCurrentShowing(imageMsg, CurrentImageId);
            }
            // Video setup happens only on the message branch, after the image views are wired.
            setupAbutVideo(layout);
        }
		return layout;
	}

	/**
	 * Binds every view field from aliwx_image_detail_fragment. All later view access depends on
	 * this running first in onCreateView.
	 */
	private void allFindViewById(View layout)
	{
		mImageView = (WXNetworkImageView) layout.findViewById(R.id.image_detail_view);
        mDefaultImageView = (ImageView) layout.findViewById(R.id.image_detail_default_view);
        mDownloadProgressBar = (ProgressWheel) layout.findViewById(R.id.image_detail_progress);
        mLoadFailedImageView = (ImageView) layout.findViewById(R.id.image_detail_download_fail_view);
        mLoadFailedTextView = (TextView) layout.findViewById(R.id.image_detail_download_fail_textview);
        mDownloadOriginal = (TextView) layout.findViewById(R.id.download_original);
        mBottomButton = (RelativeLayout) layout.findViewById(R.id.bottom_button);

        videoPlayLayout = (RelativeLayout) layout.findViewById(R.id.video_play_layout);
        mVideoView = (VideoView) layout.findViewById(R.id.aliwx_video_view);
        mVideoView2 = (android.widget.VideoView) layout.findViewById(R.id.aliwx_video_view2);
        mPlayBtn = (ImageView) layout.findViewById(R.id.aliwx_play_button);
        mVideoCover = (WXNetworkImageView) layout.findViewById(R.id.aliwx_video_cover);
        mDownloadFailImageView = (ImageView) layout.findViewById(R.id.aliwx_download_fail);
        mTextureView = (com.alibaba.mobileim.kit.mediaplayer.RotateVideoView) layout.findViewById(R.id.aliwx_video_textureView);
		mDownloadingPro = (SectorProgressWheel) layout.findViewById(R.id.aliwx_download_ing);
	}
	
	/**
	 * With a presenter, a tap on the video area goes to the presenter first and becomes a single
	 * touch only if the presenter returns false. A long press is consumed only when a callback
	 * exists. The media controller is anchored to the video layout and starts disabled and hidden
	 * until the presenter enables it. Without a presenter the video layout is hidden.
	 */
	private void setupAbutVideo(View view)
	{
		if (mVideoDetailPresenter != null)
		{
			mVideoDetailPresenter.onCreateView();
			
			videoPlayLayout.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
                public void onClick(View v)
				{
					if (!mVideoDetailPresenter.videoPlayLayoutClick(v))
					{
						if (mCallback != null)
						{
							mCallback.onSingleTouch();
						}
					}
					
				}
			});
			videoPlayLayout.setOnLongClickListener(new View.OnLongClickListener()
			{
				
				@Override
                public boolean onLongClick(View v)
				{
					boolean handled = false;
					if (mCallback != null)
					{
						mCallback.onLongTouch();
						handled = true;
					}
					return handled;
				}
			});
			
			mPlayBtn.setOnClickListener(this);
			
			mMediaController = new IMMediaController(getContext());
			
			mMediaController.setAnchorView(videoPlayLayout);
            // 根据不同版本使用不同播放组件播放
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mMediaController.setMediaPlayer(mVideoView);
                mVideoView2.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                mTextureView.setVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mMediaController.setMediaPlayer(mTextureView);
                mVideoView2.setVisibility(View.GONE);
                mVideoView.setVisibility(View.GONE);
                mTextureView.setVisibility(View.VISIBLE);
            } else {
                mMediaController.setMediaPlayer(mVideoView2);
                mVideoView2.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
                mTextureView.setVisibility(View.GONE);
            }
			mMediaController.setParent((ViewGroup)view);
			mMediaController.setEnabled(false);
			mMediaController.hide();
			// The activity's listener is added before the presenter's, so both receive control bar
			// events when the host implements ControllBarListener.
			if (getActivity() instanceof IMMediaController.ControllBarListener)
            {
                mMediaController.addControllBarListener((IMMediaController.ControllBarListener) getActivity());
            }
			mMediaController.addControllBarListener(mVideoDetailPresenter);
		} else
		{
			videoPlayLayout.setVisibility(View.GONE);
		}
	}

	public long getImageId() {
		return mImageId;
	}
	private PicInfo mPicInfo;
	/**
	 * Set on every successful load to the local file behind the loaded URL. saveImage and both
	 * addImageAsApplication variants copy from it, and it stays null until the first success.
	 */
	private String localImageFilePath;
	/**
	 * Directory that saved pictures go to; it is also appended to the success toast.
	 */
	private String imageSavePath = StorageConstant.getThumbRootPath();
	/**
	 * Type of the image actually shown: -1 before any success, then 2/3 for thumbnail, 0/4 for
	 * big, or 1 for original. The failure and progress handlers branch on it.
	 */
	private int currentShowingType = -1;
	private OnImageFragmentListener mCallback;
	/**
	 * Type of the request in flight. setImage writes it before calling setImageUrl, and
	 * onGlideLoadBitmap copies it into currentShowingType.
	 */
	private int nextShowingType = -1;
	private IMMediaController mMediaController;
	private VideoDetailPresenter mVideoDetailPresenter;
	
	private void showThumnail()
	{
	}

	@Override
    public void onDestroyView()
	{
		super.onDestroyView();
		if (mAlertDialog != null && mAlertDialog.isShowing())
		{
			mAlertDialog.dismiss();
		}
		mAlertDialog = null;
		super.onDestroyView();
	}

	/**
	 * -1 means not yet visible, 0 means visible before the view was created (onCreateView then
	 * loads), and 1 means visible with a view and already loaded.
	 */
	private int isViewShown = -1; // 0:可见但视图尚未创建，1:已显示
	
    /**
     * Only the visible transition acts. It loads at once when the view exists, or marks the load
     * as deferred for onCreateView. Becoming invisible changes nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser)
		{
			if (getView() != null)
			{
				isViewShown = 1;
				setImageIfCurrentShowing(imageMsg, CurrentImageId);
			} else
			{
				isViewShown = 0;
			}
		}
	}
	
	/**
	 * 根据消息，将图片或者GIF设置到ImageView.
	 * 
	 * @param ywMsg
	 *            消息
	 */
	private void setImage(final YWMessage ywMsg)
	{
		if (ywMsg.getMessageBody() instanceof YWImageMessageBody)
		{
			String localOriginFilePath = OriginalImageRelatedProcesser
					.getLocalOriginalImageFilePath((YWImageMessageBody) ywMsg
							.getMessageBody());
			// 如果本地原图已下载或者是gif，则展示原图
			if (localOriginFilePath != null
					|| ywMsg.getSubType() == 4)
			{
				setImage(ywMsg, 1);

			} else
			{
				setImage(ywMsg, getBigImageType());
			}
		} else
		{
			WxLog.w(TAG,
                    "setImage: YWImageMessageBody != (msg.getMessageBody = "
							+ ywMsg.getMessageBody() + ")");
		}
	}

    /**
     * @param ywMsg
     * 消息
     * @param type
     * 设置图片显示的类型
     */

	private void setImage(final YWMessage ywMsg, int type)
	{
		String thumnailImageUrl = null;
		// 大图的url
		String bigImageUrl = null;
		String originImageUrl = null;

		if (ywMsg != null) {
            if (ywMsg.getMessageBody() instanceof YWImageMessageBody)
            {
                YWImageMessageBody imageBody = (YWImageMessageBody) ywMsg
                        .getMessageBody();
                thumnailImageUrl = getThumnailImageUrl(ywMsg);
                // In a MyComputer conversation the thumbnail and big URLs are both the preview
                // URL, so those two types fetch the same address.
                if (IMChannel.DEBUG)
                {
                    WxLog.d(TAG + "@OriginalPic",
                            "缩略图URL " + thumnailImageUrl);
                }

                bigImageUrl = getBigImageUrl(ywMsg);
                if (IMChannel.DEBUG)
                {
                    WxLog.d(TAG + "@OriginalPic", "大图URL " + bigImageUrl);
                }

                originImageUrl = imageBody
                        .getContent(YWEnum.ShowImageResolutionType.ORIGINAL_IMAGE);
                if (IMChannel.DEBUG)
                {
                    WxLog.d(TAG + "@OriginalPic", "原图URL " + originImageUrl);
                }
            }
        }
		
		// Set when the message id is 0 or the chosen URL is empty. It hides the image, placeholder
		// and wheel, but not the failure views.
		boolean hideAllViews = false;
		
        // 静态map可能尚未初始化
		if (MultiImageFragment.mFailImageMap == null) {
			MultiImageFragment.mFailImageMap = new HashMap<Long, Boolean>();
		}

		// A true value was stored by showDownloadFailView, possibly by another page for the same
		// message, so this page goes straight to the failure view.
		if (MultiImageFragment.mFailImageMap.containsKey(mImageId))
		{
			if (MultiImageFragment.mFailImageMap.get(mImageId))
			{

				showDownloadFailView();
				hideAllViews = true;
			} else
			{
                MultiImageFragment.mFailImageMap.put(mImageId, false);
				//设置成它的缩略图类型
				IMImageViewConfig imageViewConfig = new IMImageViewConfig(thumnailImageUrl);
                HighDefinitionInnerData innerData = new HighDefinitionInnerData();
				innerData.id = ywMsg.getMsgId();
				innerData.type = getThumnailImageType();
				nextShowingType = getThumnailImageType();
				innerData.longUserId = mPicInfo.mLongUserId;
				imageViewConfig.extra = innerData;
				if (innerData.id == 0 || TextUtils.isEmpty(thumnailImageUrl))
				{
					hideAllViews = true;
				} else {
					mImageView.setImageUrl(imageViewConfig);
				}
			}
		} else if (type == getThumnailImageType())
		{
            MultiImageFragment.mFailImageMap.put(mImageId, false);
			IMImageViewConfig imageViewConfig = new IMImageViewConfig(thumnailImageUrl);
            HighDefinitionInnerData innerData = new HighDefinitionInnerData();
			innerData.id = ywMsg.getMsgId();
			innerData.type = getThumnailImageType();
			nextShowingType = getThumnailImageType();
			innerData.longUserId = mPicInfo.mLongUserId;
			imageViewConfig.extra = innerData;
			if (innerData.id == 0 || TextUtils.isEmpty(thumnailImageUrl))
			{
				hideAllViews = true;
			} else {
				mImageView.setImageUrl(imageViewConfig);
			}
		} else if (type == getBigImageType())
		{
            IMImageViewConfig imageViewConfig = new IMImageViewConfig(bigImageUrl);
            HighDefinitionInnerData innerData = new HighDefinitionInnerData();
			innerData.id = ywMsg.getMsgId();
			innerData.type = getBigImageType();
			nextShowingType = getBigImageType();
			innerData.longUserId = mPicInfo.mLongUserId;
			imageViewConfig.extra = innerData;
			if (innerData.id == 0 || TextUtils.isEmpty(bigImageUrl))
			{
				hideAllViews = true;
			} else {
				mImageView.setImageUrl(imageViewConfig);
			}
		} else if (type == 1)
		{
            IMImageViewConfig imageViewConfig = new IMImageViewConfig(originImageUrl);
            HighDefinitionInnerData innerData = new HighDefinitionInnerData();
			innerData.id = ywMsg.getMsgId();
			innerData.type = 1;
			nextShowingType = 1;
			innerData.longUserId = mPicInfo.mLongUserId;
			imageViewConfig.extra = innerData;
			if (innerData.id == 0 || TextUtils.isEmpty(originImageUrl))
			{
				hideAllViews = true;
			} else
			{
                if (ywMsg.getSubType() == 4)
                {
                    resizeGifImageView();
                    mImageView.setImageUrl(imageViewConfig.setImageType(2));
                }
				else
				{
					mImageView.setImageUrl(imageViewConfig);
				}
			}
		}
		
		if (hideAllViews)
		{
			mImageView.setVisibility(View.GONE);
			mDefaultImageView.setVisibility(View.GONE);
			mDownloadProgressBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 检查原图下载情况并更新底纹条的显示
	 * 
	 * @param currMsg
	 *            图片消息
	 */
	private void checkAndUpdate(YWMessage currMsg)
	{
		YWImageMessageBody imageBody;
		boolean hasOriginImage = false;
		String localOriginImagePath = null;
		if (currMsg.getMessageBody() instanceof YWImageMessageBody)
		{
			imageBody = (YWImageMessageBody) currMsg.getMessageBody();
			hasOriginImage = imageBody.hasOriginalImageAtServer();
			localOriginImagePath = OriginalImageRelatedProcesser
					.getLocalOriginalImageFilePath(imageBody);
		}
		if (hasOriginImage && localOriginImagePath == null
				&& currMsg.getSubType() != 4)
		{
			mBottomButton.setVisibility(View.VISIBLE);
			mBottomButton.setOnClickListener(this);
			mDownloadOriginal.setText(getDownloadOriginalShowText(currMsg));
		} else
		{
			mBottomButton.setVisibility(View.GONE);
			mBottomButton.setOnClickListener(null);
		}
	}
	

	
	/**
	 * 获取原图下载提示信息
	 * 
	 * @param currMsg
	 *            图片消息
	 * @return 显示信息
	 */
	private String getDownloadOriginalShowText(YWMessage currMsg)
	{
		String hint = null;
		YWImageMessageBody imageBody = (YWImageMessageBody) currMsg
				.getMessageBody();
		int fileSize = imageBody.getFileSize();
		if (fileSize == 0)
		{
			hint = IMChannel.getApplication().getString(
					R.string.aliyw_chat_download_original_image);
		} else
		{
			String hintSize = IMUtil.bytes2KOrM(fileSize);
			if (IMChannel.DEBUG)
			{
				WxLog.d(TAG + "@OriginalPic", "可下载原图大小" + hintSize + "("
						+ fileSize + ")");
			}
			hint = String.format(
					this.getString(R.string.aliwx_download_real_msg), hintSize);
		}
		return hint;
	}
	
	/**
	 * 更新目前下载原图进度
	 * 
	 * @param downloadProgress
	 *            已下载百分比
	 */
	private void updateProgress(int downloadProgress)
	{
		mBottomButton.setVisibility(View.VISIBLE);
		mBottomButton.setOnClickListener(null);
		mDownloadOriginal.setText(downloadProgress + "%");
		if (downloadProgress >= 100 && getActivity() != null
				&& !getActivity().isFinishing())
		{
			try
			{
				mDownloadOriginal.setText(this
						.getString(R.string.aliwx_download_original_success));
				disapperBottomButton();
			} catch (Throwable e)
			{

			}
		}
	}
	
	/**
	 * 显示原图下载错误
	 */
	private void updateError()
	{
		mBottomButton.setVisibility(View.VISIBLE);
		mBottomButton.setOnClickListener(null);
		mDownloadOriginal.setText(IMChannel.getApplication().getString(
				R.string.aliwx_download_original_fail));
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
			{
				if (getActivity() == null || getActivity().isFinishing())
				{
					return;
				}
				checkAndUpdate(imageMsg);
			}
		}, 500);
	}
	
	/**
	 * 延迟1秒隐藏原图下载提示条
	 */
	private void disapperBottomButton()
	{
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
			{
				mBottomButton.setVisibility(View.GONE);
			}
		}, 1000);
	}

    @Override
	public void onResume()
	{
		super.onResume();
		if (mVideoDetailPresenter != null)
		{
			mVideoDetailPresenter.onResume();
		}
	}
	
	/**
	 * Starts video on every registered page, not only this one, so with three pages attached each
	 * onStart makes three startVideoSelf calls. Pages without a presenter ignore it.
	 */
	@Override
    public void onStart()
	{
		super.onStart();
		List<ImageDetailFragment> instanceList = getInstanceList();
		if (instanceList != null)
		{
			for (ImageDetailFragment imageDetailFragment : instanceList)
			{
				imageDetailFragment.startVideoSelf();
			}
		}
	}


	@Override
    public void onPause()
	{
		super.onPause();
	}


	/**
	 * Mirrors onStart and stops video on every registered page.
	 */
	@Override
    public void onStop()
	{
        super.onStop();
		List<ImageDetailFragment> instanceList = getInstanceList();
		if (instanceList != null)
		{
			for (ImageDetailFragment imageDetailFragment : instanceList)
			{
				imageDetailFragment.stopVideoSelf();
			}
		}
	}

	
    @Override
	public void onDestroy()
	{
        super.onDestroy();
        // Hands the fragment to LeakCanaryHandler before the presenter is destroyed.
        LeakCanaryHandler.getInstance().watch(this);
		if (mVideoDetailPresenter != null)
		{
			mVideoDetailPresenter.onDestroy();
		}
	}

    /**
     * The bottom bar starts the original download: updateProgress(0) first makes the bar
     * unclickable, then a type 1 load is requested. The play button goes to the video presenter.
     * Any other registered view counts as a single tap.
     */
    @Override
    public void onClick(View v)
	{
        if (v.getId() == R.id.bottom_button)
        {
            updateProgress(0);
            System.gc();
            setImage(imageMsg, 1);
        } else if (v.getId() == R.id.aliwx_play_button)
		{
			videoPlayBtnClick();
        } else
        {
            if (mCallback != null)
            {
                mCallback.onSingleTouch();
            }
        }
	
    }
	
	/**
	 * Records a UT click event first, then delegates if a presenter exists.
	 */
	private void videoPlayBtnClick()
	{
		UTWrapper.controlClick("ShowImageActivity", "ShortVideo_Play");
		
		if (mVideoDetailPresenter != null)
		{
			mVideoDetailPresenter.videoPlayBtnClick();
		}
	}
	
	/**
	 * Reads imageMsg, the message that every caller in this class passes to setImage.
	 * ImageMsgPacker.getPreImageSize computes a display size from the body's width and height,
	 * which is written into the existing layout params before the GIF load.
	 */
	private void resizeGifImageView()
	{
		ImageMsgPacker imgPacker = new ImageMsgPacker(IMChannel.getApplication());
        YWImageMessageBody imageBody = (YWImageMessageBody) imageMsg.getMessageBody();
		Rect preSize = imgPacker.getPreImageSize(new Rect(0, 0, imageBody.getWidth(), imageBody.getHeight()));
		
		int finalWidth = preSize.width();
		int finalHeight = preSize.height();
		mImageView.getLayoutParams().width = finalWidth;
		mImageView.getLayoutParams().height = finalHeight;
	}

	/**
	 * 
	 * @param url
	 *            加载失败的图片URL
	 * @param targetType
	 *            加载失败的图片类型
	 */
    private void onLoadImageOrGifFail(final String url, final int targetType)
	{
		handler.post(new Runnable()
		{
			
			@Override
            public void run()
			{
				// In a MyComputer conversation the big URL equals the preview URL, so a big-image
				// failure there goes straight to the failure view.
				if (!TextUtils.isEmpty(url) && url.equals(imageMsg.getImagePreUrl()))
				{
					showDownloadFailView();
				}
				else
				{				
					// 下载大图失败
					if (currentShowingType == -1
							&& targetType == getBigImageType())
					{
						// 下载缩略图
						setImage(imageMsg, getThumnailImageType());
					} else if (currentShowingType == getBigImageType()
							&& targetType == 1)
					{
						// 原图下载失败，恢复原图下载提示条
						checkAndUpdate(imageMsg);
                        IMNotificationUtils.getInstance().showToast(
								R.string.aliyw_chat_show_original_img_fail,
								getActivity());
					} else if ((currentShowingType == -1)
							&& targetType == 1)
					{
						setImage(imageMsg, getBigImageType());
                        IMNotificationUtils.getInstance().showToast(
								R.string.aliyw_chat_show_original_img_fail,
								getActivity());
					} else if (currentShowingType == -1)
					{
						// 下载缩略图出错
						showDownloadFailView();
					}
				}
			}
		});
	}
	
	/**
	 * 下载进度通知
	 * 
	 * @param progress
	 *            进度百分比
	 * @param url
	 *            图片URL
	 */

    public void notfiyProgress(int progress, String url)
	{
		WxLog.d("image", "j.doe progress == " + progress);
		int degreeProgress = (int) (progress * 3.6);
		if (currentShowingType == -1)
		{
			mLoadFailedImageView.setVisibility(View.GONE);
			mLoadFailedTextView.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			mDefaultImageView.setVisibility(View.VISIBLE);
			mDownloadProgressBar.setVisibility(View.VISIBLE);
			mDownloadProgressBar.setProgress(degreeProgress);
		} else if (currentShowingType == getThumnailImageType())
		{
			mLoadFailedImageView.setVisibility(View.GONE);
			mLoadFailedTextView.setVisibility(View.GONE);
			updateProgress(progress);
		} else if (currentShowingType == getBigImageType())
		{
			mLoadFailedImageView.setVisibility(View.GONE);
			mLoadFailedTextView.setVisibility(View.GONE);
			updateProgress(progress);
		}
	}
	
	/**
	 * 显示图片下载失败提示视图
	 */
	private void showDownloadFailView()
	{
		MultiImageFragment.mFailImageMap.put(mImageId, true);
		mImageView.setVisibility(View.GONE);
		mDefaultImageView.setVisibility(View.GONE);
		mDownloadProgressBar.setVisibility(View.GONE);
		mLoadFailedImageView.setVisibility(View.VISIBLE);
		mLoadFailedTextView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns null until the first successful load.
	 */
	public String getLocalImageFilePath()
	{
		return localImageFilePath;
	}
	
	public Bitmap getBmp()
	{
		return mBmp;
	}
	
	/**
	 * 获取原始数据
	 * 
	 * @return 原始数据
	 */
	private byte[] getData()
	{
		return mData;
	}

	/**
	 * Preview URLs already under StorageConstant.getFilePath() keep their own file name; any other
	 * URL, null included, goes through WXUtil.getMD5FileName. The result is the save name and the
	 * fallback lookup name for copyImage.
	 */
	private String getFileName()
	{
		String md5FileName = null;
		String ywUrl = imageMsg.getImagePreUrl();
		if (ywUrl != null && ywUrl.startsWith(StorageConstant.getFilePath())) {
			md5FileName = WXUtil.getFileName(ywUrl);
		} else {
            md5FileName = WXUtil.getMD5FileName(ywUrl);
        }
		return md5FileName;
	}
	
	/**
	 * Puts the video path text on the clipboard, then shows a success toast.
	 */
	public void copyVideo()
	{
		ClipboardManager cbr = (ClipboardManager) getActivity()
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		cbr.setText(videoPath);
		Toast.makeText(this.getActivity(), R.string.aliwx_copy_success,
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Puts a file path, not image data, on the clipboard. It first tries the local file for the
	 * big URL, then the file named by getFileName under StorageConstant.getFilePath(). Returns
	 * false with a toast when neither exists.
	 */
	public boolean copyImage()
	{
		boolean success = true;
		YWImageMessageBody imageBody = (YWImageMessageBody) imageMsg
				.getMessageBody();
		String ywUrl = getBigImageUrl(imageMsg);
		String originalImagePath = OriginalImageRelatedProcesser
				.getLocalImageFilePath(ywUrl);
		if (!android.text.TextUtils.isEmpty(originalImagePath))
		{
			File f = new File(originalImagePath);
			if (!f.exists())
			{
				String filePath = StorageConstant.getFilePath()
						+ "/"
						+ getFileName();
				f = new File(filePath);
				if (!f.exists())
				{
					success = false;
				} else
				{
					ClipboardManager cbr = (ClipboardManager) getActivity()
							.getSystemService(Activity.CLIPBOARD_SERVICE);
					cbr.setText(f.getAbsolutePath());
				}
			} else
			{
				ClipboardManager cbr = (ClipboardManager) getActivity()
						.getSystemService(Activity.CLIPBOARD_SERVICE);
				cbr.setText(f.getAbsolutePath());
			}
		} else
		{
			String filePath = StorageConstant.getFilePath()
					+ "/"
					+ getFileName();
			File f = new File(filePath);
			if (!f.exists())
			{
				success = false;
			} else
			{
				ClipboardManager cbr = (ClipboardManager) getActivity()
						.getSystemService(Activity.CLIPBOARD_SERVICE);
				cbr.setText(f.getAbsolutePath());
			}
		}
		if (!success)
		{
			Toast.makeText(this.getActivity(), R.string.aliwx_null_image,
					Toast.LENGTH_SHORT).show();
		}
		
		return success;
	}

    /**
     * 保存图片
     */
    public void saveImage()
	{
		String ywUrl = getFileName();
		if (TextUtils.isEmpty(ywUrl))
		{
			IMNotificationUtils.getInstance().showToast(
                    R.string.aliwx_null_image, getActivity());
			return;
		}
		byte[] data = getData();
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state))
		{
			IMNotificationUtils.getInstance().showToast(
                    R.string.aliwx_insert_sdcard, getActivity());
		} else if (data == null && TextUtils.isEmpty(localImageFilePath))
		{
			IMNotificationUtils.getInstance().showToast(
                    R.string.aliwx_null_image, getActivity());
		} else
		{
			String name = null;
			long time = System.currentTimeMillis();
			boolean success = false;


				if (imageMsg.getSubType() == 1)
				{
					name = ywUrl + ".jpg";
					success = addImageAsApplication(imageSavePath, name, null,
							localImageFilePath);
					if (success)
					{
						try
						{
							// Insert can throw UnsupportedOperationException from the content
							// resolver, which counts as a failed save.
							success = saveToDb(time, imageSavePath, name);
						}

						catch (UnsupportedOperationException e)
						{
							success = false;
						}
					}
				}
				else if (imageMsg.getSubType() == 4)
				{
					name = ywUrl + ".gif";
					success = addImageAsApplication(imageSavePath, name, data);
					if (success)
					{
						try
						{
							success = saveToDb(time, imageSavePath, name);
						}

						catch (UnsupportedOperationException e)
						{
							success = false;
						}
					}
				}


			if (success)
			{

				IMNotificationUtils.getInstance().showToast(
						IMChannel.getApplication().getString(
                                R.string.aliwx_image_saved)
                                + imageSavePath, getActivity());
			} else
			{
				IMNotificationUtils.getInstance().showToast(
						R.string.aliyw_chat_image_save_fail,
						getActivity());
			}
		}
	}

    /**
     * 将图片保存到文件系统
     *
     * @param savePath     保存路径
     * @param imageName    保存文件名
     * @param data         图片内容
     * @return 保存成功返回真，失败返回假
     */
	private boolean addImageAsApplication(String savePath, String imageName,
			byte[] data)
	{
		File file = null;
		boolean result = false;
		FileOutputStream fos = null;
		try
		{
			File dir = new File(savePath);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			file = new File(savePath, imageName);
			if (file.createNewFile())
			{
				if (OriginalImageRelatedBasicProcesser
						.isFileExist(localImageFilePath))
				{
					FileUtils.copyFile(new File(localImageFilePath), file);
					result = true;
				}
			} else
			{
				result = true;
			}
		} catch (FileNotFoundException e)
		{
			result = false;
			e.printStackTrace();
		} catch (IOException e)
		{
			result = false;
			e.printStackTrace();
		} catch (OutOfMemoryError oom)
		{
			result = false;
			oom.printStackTrace();
		} finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (Throwable e)
				{

				}
			}
		}
		return result;
	}

	/**
	 * 
	 * @param savePath
	 *            图片保存路径
	 * @param imageName
	 *            保存图片的文件名
	 * @param obj
	 *            bitmap
	 * @param localImageFilePath
	 *            要复制的本地图片路径
	 * @return 保存成功返回真，失败返回假
	 */
	private boolean addImageAsApplication(String savePath, String imageName,
										  Bitmap obj, String localImageFilePath)
	{
		File file = null;
		boolean result = false;
		OutputStream fos = null;
		try
		{
			File dir = new File(savePath);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
			file = new File(savePath, imageName);
			if (file.createNewFile())
			{
				if (OriginalImageRelatedBasicProcesser
							.isFileExist(localImageFilePath))
				{
					FileUtils.copyFile(new File(localImageFilePath), file);
					result = true;
				}
			} else
			{
				result = true;
			}
		} catch (FileNotFoundException e)
		{
			result = false;
			e.printStackTrace();
		} catch (IOException e)
		{
			result = false;
			e.printStackTrace();
		} catch (OutOfMemoryError oom)
		{
			result = false;
			oom.printStackTrace();
		} finally
		{
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (Throwable e)
				{
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 保存图片到数据库
	 * 
	 * @param dateTaken
	 *            保存图片的日期
	 * @param filePath
	 *            图片保存位置
	 * @param fileName
	 *            保存图片的文件名
	 * @return 已存在或插入成功返回真
	 */
	private boolean saveToDb(long dateTaken, String filePath,
			String fileName)
	{
		filePath += "/" + fileName;
		
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATA, filePath);
		
		boolean result = true;
		
		synchronized (ImageDetailFragment.class)
		{
			Cursor cur = null;
			try
			{
				cur = getActivity().getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						null,
						"title =? AND _data=? AND mime_type =?",
						new String[] { fileName, filePath, "image/jpeg" },
						null);
				if (cur != null && cur.getCount() > 0)
				{
					return true;
				}
                Uri url = getActivity()
                        .getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (url != null)
				{
					result = true;
					
				} else
				{
					result = false;
				}
			} catch (IllegalArgumentException e)
			{
				result = false;
			} finally
			{
				if (null != cur)
				{
					cur.close();
				}
			}
			return result;
		}
		
	}
	
	/**
	 * Returns false, so a long click on a view registered with this listener stays unconsumed.
	 */
	@Override
    public boolean onLongClick(View v)
	{
		return false;
	}
	
	/**
	 * Called by the TouchFeature and forwarded to the host when one is attached.
	 */
	@Override
    public void onSingleTouch()
	{
		if (mCallback != null)
		{
			mCallback.onSingleTouch();
		}
	}
	
	@Override
    public void onLongTouch()
	{
		if (mCallback != null)
		{
			mCallback.onLongTouch();
		}
		
	}
	
	@Override
    public void onScaleBegin()
	{
	}
	
	@Override
    public void onDoubleTap()
	{
		
	}
	
	/**
	 * When the shown drawable is a non-recycled bitmap and the TouchFeature is in zoom mode,
	 * ScaleImage is called on it. Any other drawable, or no TouchFeature, leaves the view as it
	 * is.
	 */
	public void pageChanged(long pageId)
	{
		if (mImageView != null && mImageView.getDrawable() != null
				&& BitmapDrawable.class.isInstance(mImageView.getDrawable()))
		{
			Bitmap bmp = ((BitmapDrawable) mImageView.getDrawable())
					.getBitmap();
			if (bmp != null)
			{
				TouchFeature tf = (TouchFeature) mImageView.findIMFeature(TouchFeature.class);
				if (!bmp.isRecycled() && tf != null
						&& ((TouchFeature) mImageView.findIMFeature(TouchFeature.class)).isZOOMMode())
				{
					((TouchFeature) mImageView.findIMFeature(TouchFeature.class)).ScaleImage();
				}
			}
		}
	}

    /**
     * 根据消息 更新显示的图片
     *
     * @param msg 图片消息
     * @param pageId 当前页的图片id
     */

	private void setImageIfCurrentShowing(Message msg, long pageId)
	{
		if (msg != null)
		{
			if (IMChannel.DEBUG)
			{
				WxLog.d(TAG + "@OriginalPic", "content = "
						+ msg.getContent());
			}
			if (IMChannel.DEBUG)
			{
				WxLog.d(TAG + "@OriginalPic", "preview url = "
						+ msg.getImagePreUrl());
			}
			setImage(msg);
		}
	}
	
	/**
	 * Static, so the id is shared by all pages.
	 */
	public static void setCurrentImageId(long pageId)
	{
		CurrentImageId = pageId;
	}
	
	/**
	 * 保存视频
	 */
	public void saveVideo()
	{
		if (mVideoDetailPresenter != null)
		{
			mVideoDetailPresenter.saveVideo();
		}
	}

	/**
	 * Argument payload stored by newInstance. mYWMessage supplies the message; mIsMyComputerConv
	 * and mLongUserId shape the load; mThumnailPath matches a video in try2findVideoPath.
	 */
	public static class PicInfo implements Serializable
    {
        public static final int FROM_CHATTINGUI = 1;
		public static final int FROM_PHOTOGALLERY = 2;
		public int mFromType;
		public YWMessage mYWMessage;
		public boolean mIsMyComputerConv = false;
		public String mLongUserId = null;
		public String mThumnailPath;
	}
	
	/**
	 * A VideoInfo skips the PhotoChooseHelper scan, because try2findVideoPath takes its videoPath
	 * directly.
	 */
	public static class VideoInfo extends PicInfo implements Serializable
	{
		public String videoPath;
	}

    @Override
	public Fragment getFragment()
	{
		return this;
	}

    @Override
	public View getAnchorView()
	{
		return videoPlayLayout;
	}

	/**
	 * API 16 and up returns the kit VideoView, older levels the platform one.
	 */
	@Override
	public MediaController.MediaPlayerControl getMediaPlayerControl()
	{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return mVideoView;
        } else {
            return mVideoView2;
        }
	}
	
	@Override
	public VideoView getVideoView()
	{
		return mVideoView;
	}

    @Override
	public android.widget.VideoView getVideoView2()
	{
		return mVideoView2;
	}
	
	/**
	 * Created at field initialisation on the main looper, so unlike handler it exists before
	 * onCreate. The presenter-facing methods post through it and can be called from any thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Posts only while attached to an activity; the Runnable also checks that the button has been
	 * bound.
	 */
	@Override
	public void showPlayBtn()
	{
		if (getActivity() != null)
		{
			uiHandler.post(new Runnable()
			{
				
				@Override
                public void run()
				{
					if (mPlayBtn != null)
					{
						mPlayBtn.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}
	
	@Override
	public boolean isPlayBtnShowing()
	{
		return (mPlayBtn != null && mPlayBtn.getVisibility() == View.VISIBLE);
	}
	
	@Override
	public void hidePlayBtn()
	{
		if (mPlayBtn != null)
		{
			mPlayBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The parameter is used as the cover image URL, and enabling the cover view comes before
	 * setting it.
	 */
	@Override
	public void setVideoCoverUrl(String videoPath)
	{
		if (mVideoCover != null)
		{
			mVideoCover.setEnable(true);
			mVideoCover.setIMImageUrl(videoPath);
		}
	}

    /**
     * Posts only while attached. An exception while showing the icon is reported to
     * AppMonitorWrapper with a fixed code.
     */
    @Override
	public void showDownloadFailImageView()
	{
		if(getActivity() != null)
		{
			uiHandler.post(new Runnable()
			{
				
				@Override
                public void run()
				{
					try {
						if (mDownloadFailImageView != null)
						{
							mDownloadFailImageView.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						AppMonitorWrapper.alarmCommitFailWithNetStatus("init_VideoDetailPresenter", "play", "-102","video init fail,null point");
					}
				}
			});
		}
	}

    @Override
	public void showVideoCover()
	{
        uiHandler.post(new Runnable()
		{
			
			@Override
            public void run()
			{
				if (mVideoCover != null)
				{
					mVideoCover.setVisibility(View.VISIBLE);
				}
			}
		});
	}

    /**
     * The media controller helpers do nothing, or report false, before setupAbutVideo has created
     * a controller or on pages without video.
     */
    @Override
	public void hideMediaController()
	{
		if (mMediaController != null)
		{
			mMediaController.hide();
		}
	}

    @Override
	public void showMediaController()
	{
		if (mMediaController != null)
		{
			mMediaController.show();
		}
	}

    @Override
	public boolean IsShowingMediaController()
	{
		return (mMediaController == null)?false:mMediaController.isShowing();
	}

    @Override
	public void setMediaControllerEnabled(boolean enabled)
	{
		if (mMediaController != null)
		{
			mMediaController.setEnabled(enabled);
		}
	}
	
	@Override
	public RotateVideoView getRotateVideoView()
	{
		return mTextureView;
	}
	
	public WXNetworkImageView getmImageView()
	{
		return mImageView;
	}

    /**
     * Called on every registered page from onStart and onStop; no-op without a presenter.
     */
    public void stopVideoSelf()
	{
		if (mVideoDetailPresenter != null)
		{
			mVideoDetailPresenter.stopVideoSelf();
		}
	}
	
	public void startVideoSelf()
	{
		if (mVideoDetailPresenter != null)
		{
			mVideoDetailPresenter.startVideoSelf();
		}
	}

    /**
     * While playing, the button shows the pause image. Nothing happens when the button is unbound
     * or the fragment has no context.
     */
    @Override
    public void playBtnPlayStatus() {
        if (mPlayBtn != null) {
            Context context = getContext();
            if (context != null) {
                mPlayBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.aliwx_player_pausebtn));
            }
        }
    }

    /**
     * While paused, the button shows the play image, with the same null guards as
     * playBtnPlayStatus.
     */
    @Override
    public void playBtnPauseStatus() {
        if (mPlayBtn != null && getContext() != null) {
            Context context = getContext();
            if (context != null) {
                mPlayBtn.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.aliwx_player_playbtn));
            }
        }
    }

    @Override
    public void showDownloadingPro() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDownloadingPro != null) {
                    mDownloadingPro.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hideDownloadingPro() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDownloadingPro != null) {
                    mDownloadingPro.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Posts the value to the main thread before setting it on the sector wheel, so the presenter
     * can call this from its download thread.
     */
    @Override
    public void setDownloadingPro(final float pro) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDownloadingPro != null) {
                    mDownloadingPro.setProgress(pro);
                }
            }
        });
    }

    /**
     * Hides in two steps: it posts to the main thread, then waits another 100 ms on the cover view
     * itself.
     */
    @Override
    public void hideVideCover() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoCover != null) {
                    mVideoCover.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoCover.setVisibility(View.GONE);
                        }
                    }, 100);
                }
            }
        });
    }

    /**
     * Registers with the hosting activity, so unregisterReceiver must be called through the same
     * activity while it is still attached.
     */
    @Override
	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		this.getActivity().registerReceiver(receiver, filter);
	}

    @Override
	public void unregisterReceiver(BroadcastReceiver receiver)
	{
		this.getActivity().unregisterReceiver(receiver);
	}

    /**
     * Ignores the drawable and flags and passes only the URL on.
     */
    @Override
    public void onSuccess(ImageView imageView, String url, Drawable drawable, boolean isBegin, Object... params) {
        onGlideLoadBitmap(url);
    }

    /**
     * Runs on the main handler and does nothing once the activity is gone. It records the local
     * file for the URL, promotes nextShowingType to currentShowingType, shows the image and hides
     * placeholders and failure views. When the URL asks for the original, it marks that an
     * original file exists, then refreshes the bar. The promotion must come before checkAndUpdate.
     */
    public void onGlideLoadBitmap(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                localImageFilePath = OriginalImageRelatedProcesser.getLocalImageFilePath(url);
                currentShowingType = nextShowingType;
                mLoadFailedImageView.setVisibility(View.GONE);
                mLoadFailedTextView.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
                mDefaultImageView.setVisibility(View.GONE);
                mDownloadProgressBar.setVisibility(View.GONE);
                if (url != null) {
                    if (OriginalImageRelatedProcesser.isURLAndMeansWantToShowOriginal(url)) {
                        OriginalImageRelatedProcesser.generateTagHasOriginalImageFile(url);
                    }
                }
                checkAndUpdate(imageMsg);
            }
        });
    }

    /**
     * Passes the failed URL and target type to the fallback logic.
     */
    @Override
    public void onFail(ImageView imageView, String url, int targetType) {
        onLoadImageOrGifFail(url, targetType);
    }

    /**
     * Progress arrives as a percentage and goes straight to notfiyProgress.
     */
    @Override
    public void onProgress(ImageView imageView, String url, int progress) {
        notfiyProgress(progress, url);
    }
    /**
     * 3 in a MyComputer conversation, 2 otherwise. Neither collides with 1 or with the big type,
     * so setImage's branches stay distinct.
     */
    private int getThumnailImageType() {
        return mIsMyComputerConv ? 3 : 2;
    }

    /**
     * 4 in a MyComputer conversation, 0 otherwise.
     */
    private int getBigImageType() {
        return mIsMyComputerConv ? 4 : 0;
    }
    /**
     * MyComputer conversations use the preview URL of a Message; others use the body's BIG_IMAGE
     * content. Returns null when neither applies.
     */
    private String getBigImageUrl(YWMessage ywMsg) {
        String bigImageUrl = null;
        if (mIsMyComputerConv) {
            if (ywMsg != null && ywMsg instanceof Message) {
                bigImageUrl = ((Message) ywMsg).getImagePreUrl();
            }
        } else if (ywMsg != null && ywMsg.getMessageBody() instanceof YWImageMessageBody) {
            YWImageMessageBody imageBody = (YWImageMessageBody) ywMsg.getMessageBody();
            bigImageUrl = imageBody.getContent(YWEnum.ShowImageResolutionType.BIG_IMAGE);
        }
        return bigImageUrl;
    }

    /**
     * Same source rule as getBigImageUrl, but it reads THUMNAIL_IMAGE content outside MyComputer
     * conversations.
     */
    private String getThumnailImageUrl(YWMessage ywMsg) {
        String thumnailImageUrl = null;
        if (mIsMyComputerConv) {
            if (ywMsg != null && ywMsg instanceof Message) {
                thumnailImageUrl = ((Message) ywMsg).getImagePreUrl();
            }
        } else if (ywMsg != null && ywMsg.getMessageBody() instanceof YWImageMessageBody){
            YWImageMessageBody imageBody = (YWImageMessageBody) ywMsg.getMessageBody();
            thumnailImageUrl = imageBody.getContent(YWEnum.ShowImageResolutionType.THUMNAIL_IMAGE);
        }
        return thumnailImageUrl;
    }
}
