/*
 * Shows one picked image full screen before it is sent, either from a content Uri (album mode) or
 * a file path (photo mode), chosen by the ACTION argument. In album mode a background AsyncTask
 * reads the whole stream and then decodes GIFs into frames, cuts them down to one frame, or
 * thumbnails and compresses still images. Each album branch that succeeds calls createImageMessage
 * to store the paths, sizes and type that the send button returns as the activity result. The edit
 * button starts a photo editing activity found by reflection and passes its result back the same
 * way. The task, send and back handlers synchronize on the fragment so the stored fields are read
 * whole.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.fundamental.widget.ImageSwitcher;
import com.alibaba.mobileim.fundamental.widget.TouchImageView;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.utility.Cache;
import com.alibaba.mobileim.utility.DiskBasedCache;
import com.alibaba.mobileim.utility.IMFileTools;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.IMImageUtils;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMThumbnailUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.R;
import com.alibaba.util.IMLanguageUtil;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.UIHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageViewerFragment extends IMBaseFragment implements View.OnClickListener,TouchImageView.OnImageTouchListener{

	/**
	 * Argument keys read in onCreateView: with ACTION_SHOW_ALBUM, EXTRA_DATA holds a Uri
	 * parcelable; with ACTION_SHOW_PHOTO, it holds a file path string.
	 */
	public static final String ACTION = "action";
	public static final String ACTION_SHOW_ALBUM = "action_show_album";
	public static final String ACTION_SHOW_PHOTO = "action_show_photo";
	public static final String EXTRA_DATA = "data";
	public static final String RequestCode = "requestCode";
    public static final String NeedRoundChattingImg = "needRoundChattingImg";
    public static final String RoundPixels = "roundPixels";
	/**
	 * Screen bounds measured in onCreate; the height has the status bar subtracted, and both bound
	 * the full-size thumbnail.
	 */
	private int widthpixels = 0;
	private int heightpixels = 0;

	private TouchImageView imageView;
	private ZoomControls zoomControls;
	
	/**
	 * Display bitmap built by the background task. onPostExecute shows it when it is non-null and
	 * otherwise falls back to the movie view. onDestroy recycles it only when needRecycle is set.
	 */
	private Bitmap origin;
	private WXNetworkImageView gifView;
	/**
	 * Frames from a full GIF decode; their bitmaps are recycled on decode failure and in
	 * onDestroy.
	 */
	private List<GifFrame> gifFrames;
	
	/**
	 * The arguments bundle starts empty; without an ACTION, onCreateView loads nothing and only
	 * binds the bars.
	 */
	public static ImageViewerFragment newInstance(){
		ImageViewerFragment fragment = new ImageViewerFragment();
		Bundle arguments = new Bundle();
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		widthpixels = dm.widthPixels;
		// Example: a 1920 px tall screen with a 72 px status bar gives heightpixels 1848.
		heightpixels = dm.heightPixels - IMUtility.getStatusBarHeight(getContext());
        HandlerThread handlerThread = new HandlerThread("asyn");
        handlerThread.start();
        asynHandler = new Handler(handlerThread.getLooper());
		mImageService = new ImageMsgPacker(getActivity());
		mIMAnimatorUtil = new IMAnimatorUtil();
	}
	
	/**
	 * Looks up the dimension by name at runtime; getIdentifier returns 0 when nothing matches, so
	 * the method then returns 0.
	 */
	public int getTitleBarHeight(){
		int dimensionPixelSize = 0;
		int barResId = getResources().getIdentifier("aliwx_title_bar_height", "dimen", "R");
		if(barResId > 0 ){
			dimensionPixelSize = getResources().getDimensionPixelSize(barResId);
		}
		return dimensionPixelSize;
	}

	public int getBottomBarHeight(){
		int dimensionPixelSize = 0;
		int barResId = getResources().getIdentifier("aliwx_bottom_bar_height", "dimen", "R");
		if(barResId > 0 ){
			dimensionPixelSize = getResources().getDimensionPixelSize(barResId);
		}
		return dimensionPixelSize;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.aliwx_imageviewer, container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			String action = bundle.getString(ACTION);
			mRequestCode = bundle.getInt(RequestCode);
            mNeedRoundChattingImg = bundle.getBoolean(NeedRoundChattingImg);
            mRoundPixels = bundle.getFloat(RoundPixels);
			if (ACTION_SHOW_ALBUM.equals(action)) {
				initSurround(ACTION_SHOW_ALBUM, "", view);
				Uri uri = bundle.getParcelable(EXTRA_DATA);
				if (uri != null) {
					showAlbum(uri);
					try {
						// The stream's available() is taken as the byte size. Any exception leaves
						// fileSizeL at 0, so the original-image label shows no size.
						fileSizeL = getActivity().getContentResolver().openInputStream(uri).available();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (ACTION_SHOW_PHOTO.equals(action)) {
				initSurround(ACTION_SHOW_PHOTO, "", view);
				String path = bundle.getString(EXTRA_DATA);
				if (!TextUtils.isEmpty(path)) {
					showPhoto(path);
					// File.length returns 0 for a missing file, which has the same effect on the
					// label.
					fileSizeL = new File(path).length();
				}
			}
		}
		initTopBottomLayout(view);
		return view;
	}
	
	/**
	 * Binds the bars hidden and shown by onSingleTouch, plus the original-image toggle and edit
	 * button, which both route to onClick.
	 */
	private void initTopBottomLayout(View view) {
		titleBarLayout = view.findViewById(R.id.title);
		bottomBarLayout = view.findViewById(R.id.bottom_original_image_layout);
		originalImageCheck = view.findViewById(R.id.original_image_check_layout);
		originalImageCheck.setOnClickListener(this);
		originalImageCheckImage = (ImageView)  view.findViewById(R.id.send_original_check);
		originalImageCheckText = (TextView)  view.findViewById(R.id.send_original);
		editBtn = (TextView) view.findViewById(R.id.edit_btn);
		editBtn.setOnClickListener(this);
		initEditBtn();
	}

	private void initEditBtn() {
		// App id 3 hides editing when there is no user context or config disables it for the user.
		// App id 8 always hides it. Every other app hides it when PhotoDealActivity cannot be
		// loaded or album editing is off in the global config.
		if (IMChannel.getAppId() == 3 && (mUserContext == null || ConfigUtils.disableTaoBaoEditPhoto(mUserContext.getLongUserId()))){
			editBtn.setVisibility(View.GONE);
		} else if (IMChannel.getAppId() == 8){
			editBtn.setVisibility(View.GONE);
		} else { //其他app根据图片编辑功能开关设置
			try {
				Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
			} catch (ClassNotFoundException e) {
				WxLog.i("MultiPickGalleryActivity","不支持图片编辑功能");
				editBtn.setVisibility(View.GONE);
				return;
			}
			if(!YWAPI.getYWSDKGlobalConfig().enableAlbumEdit()) {
				editBtn.setVisibility(View.GONE);
				return ;
			}
		}
	}
	
	/**
	 * Stores the chosen original and compressed paths, sizes as rectangles at the origin, and the
	 * type; sendBtnClick reads these. fileSize is set only when the original file exists, from its
	 * length narrowed to int.
	 */
	private void createImageMessage(String conversationId, String oriUrl, int oriWidth,
			int oriHeight, String compUrl, int compWidth, int compHeight,
			String type) {
		oriImageUrl = oriUrl;
		oriImageSize = new Rect();
		oriImageSize.set(0, 0, oriWidth, oriHeight);
		compImageUrl = compUrl;
		compImageSize = new Rect();
		compImageSize.set(0, 0, compWidth, compHeight);
		imageType = type;
        File file = new File(oriUrl);
        if(file != null && file.exists()){
            fileSize = Long.valueOf(file.length()).intValue();
        }

	}
	
	/**
	 * Caches the bitmap under imagePath in the image cache for the storage directory. When
	 * rounding is asked for with a positive radius, the rounded copy is cached instead of the
	 * given bitmap.
	 */
	private void addCache(String imagePath, Bitmap bitmap){
		IMImageCache imageCache = IMImageCache.findOrCreateCache(mContext, StorageConstant.getFilePath());
        if(mNeedRoundChattingImg && mRoundPixels > 0){
            long time = System.currentTimeMillis();
            bitmap = IMImageUtils.getRoundBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), mRoundPixels);
            imageCache.putBitmap(imagePath, bitmap);
            WxLog.d(TAG,"单图浏览Fragment,裁减出圆角的Time Cost："+(System.currentTimeMillis()-time)+"ms");
        } else {
            imageCache.putBitmap(imagePath, bitmap);
        }
	}
	
	/**
	 * Handler on the HandlerThread started in onCreate; onDestroy quits its looper and drops it.
	 */
	private Handler asynHandler;
	private String oriImageUrl;
	private Rect oriImageSize;
	private String compImageUrl;
	private Rect compImageSize;
	/**
	 * Toggled by changeSendOrignalState and sent as its inverse in need_compress.
	 */
	private boolean mUseOriginal;
	private String cvsId;
	private ImageMsgPacker mImageService;
	private String imageType;
    private int fileSize;
    private long fileSizeL;
    private boolean mNeedRoundChattingImg;
    private float mRoundPixels;
    private static final String TAG = "ImageView";
    /**
     * When true, every generated file name gets the suffix _tribe.
     */
    private boolean mIsTribe;

    /**
     * Editor input preferred over oriImageUrl; showPhoto sets it.
     */
    private String rotatedOriginPath = null;
	
	private int mRequestCode;
	
	/**
	 * Handles GIFs shown by a single frame. From the temp file it builds a screen-bounded
	 * thumbnail as origin and a smaller one sized by mImageService. Only the smaller one is
	 * cached, and the result is recorded as jpg under new random names in the storage directory.
	 */
	private void showGif(File file) {
		int oriWidth = 0, oriHeight = 0, oriCompWidth = 0, oriCompHeight = 0;
		String oriFileName = UUID.randomUUID().toString();
        if(mIsTribe){
            oriFileName += "_tribe";
        }
		
		origin = IMThumbnailUtils.getImageThumbnail(file,
				widthpixels, heightpixels, oriFileName, false);
		
		if (origin != null) {
			oriWidth = origin.getWidth();
			oriHeight = origin.getHeight();
		}
		
		// Held while the fields are written so a concurrent send or back press, which lock the
		// same object, sees them whole.
		synchronized (this) {
			Rect compImageSize = mImageService.getPreImageSize(mImageService.getOriImageSize());
			String compFileName = UUID.randomUUID().toString() + "_comp";
            if(mIsTribe){
				compFileName += "_tribe";
            }
			Bitmap imageThumbnail = IMThumbnailUtils.getImageThumbnail(
					file, compImageSize.width(), compImageSize.height(), compFileName, false);
			if (imageThumbnail != null) {
				oriCompWidth = imageThumbnail.getWidth();
				oriCompHeight = imageThumbnail.getHeight();
			}
			if (imageThumbnail != null) {
				addCache(StorageConstant.getFilePath()+File.separator+compFileName, imageThumbnail);
			}
			createImageMessage(cvsId, StorageConstant.getFilePath()+File.separator+oriFileName, oriWidth, oriHeight, StorageConstant.getFilePath()+File.separator+compFileName, oriCompWidth, oriCompHeight, "jpg");
		}
		// The temp frame file is removed once both thumbnails are made; the recorded paths use the
		// new names, not this file.
		file.delete();
	}

	private void initSurround(String action, String path, View view) {
		
		imageView = (TouchImageView)view.findViewById(R.id.image);
		movieLayout = view.findViewById(R.id.movieLayout);
		gifView = (WXNetworkImageView) view.findViewById(R.id.movieView);
		initZoomControl(view);

		view.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Takes the fragment lock so finishing waits for a background record in progress
                // to complete.
                synchronized (ImageViewerFragment.this){
                    getActivity().finish();
                }
			}
		});
		
		view.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendBtnClick();
			}
		});
	}
	
	private TextView editBtn;
	private View originalImageCheck;
	private ImageView originalImageCheckImage;
	private TextView originalImageCheckText;
	private View titleBarLayout;
	private View bottomBarLayout;
	private Context mContext;
	private IMAnimatorUtil mIMAnimatorUtil;
	private View movieLayout;
	
	/**
	 * Returns the recorded image to the caller: result_list holds one path, and both image_ori and
	 * image_comp carry oriImageUrl. need_compress is true unless the original-image toggle is on.
	 */
	private void sendBtnClick(){
        synchronized (ImageViewerFragment.this){
            Intent intent = new Intent();
            ArrayList<String> paths = new ArrayList<String>();
            paths.add(oriImageUrl);
            intent.putStringArrayListExtra("result_list", paths);
            intent.putExtra("need_compress", !mUseOriginal);
            intent.putExtra("image_ori", oriImageUrl);
            intent.putExtra("image_comp", oriImageUrl);
            intent.putExtra("image_ori_rect", oriImageSize);
            intent.putExtra("image_type", imageType);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
	}
	
	/**
	 * Request code 26, matched in onActivityResult.
	 */
	private static final int PHOTO_EDIT_REQUESTCODE = 0X1A;
	/**
	 * Prefers rotatedOriginPath and falls back to oriImageUrl. It returns quietly when neither is
	 * set or the editor class cannot be loaded; otherwise it starts the editor for a result with
	 * the path, language and app id.
	 */
	private void editBtnClick() {
		String photoPath = "";
		if (!TextUtils.isEmpty(rotatedOriginPath)) {
			photoPath = rotatedOriginPath;
		} else if (!TextUtils.isEmpty(oriImageUrl)) {
			photoPath = oriImageUrl;
		}

		if (TextUtils.isEmpty(photoPath)) {
			return;
		}
		Class c;
		try {
			c = Class.forName("com.alibaba.mobileim.kit.photodeal.PhotoDealActivity");
			if (c == null) return;
		} catch (ClassNotFoundException e) {
			WxLog.i("MultiPickGalleryActivity","不支持图片编辑功能");
			return;
		}

		Intent intent = new Intent(mContext, c);
		intent.putExtra("path", photoPath);
		intent.putExtra("language", IMLanguageUtil.getCurLanguage());
		intent.putExtra("fromapp", IMChannel.getAppId());
		startActivityForResult(intent, PHOTO_EDIT_REQUESTCODE);
	}
	
	/**
	 * doInBackground does the loading and recording off the UI thread. onPostExecute then runs on
	 * the UI thread, picks the view to show and closes the progress dialog.
	 */
	private class AsyncShowAlbumTask extends AsyncTask<Uri, Void, Void>{
		private Uri currentUri;
		@Override
		protected Void doInBackground(Uri... params) {
			Uri uri = params[0];
			currentUri = uri;
			// Base name of the original; the compressed copy is named from it (GIF) or from a
			// fresh UUID (still image).
			String fileName = UUID.randomUUID().toString();
			if(mIsTribe){
				fileName += "_tribe";
			}
			String type = "";
			InputStream is = null;
			byte[] data = null;
			try {
				is = mContext.getContentResolver().openInputStream(uri);
				// The whole stream is read into data. If opening, reading or allocation fails, data
				// stays null and type stays "", so the image falls into the still-image branch.
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				data = bos.toByteArray();
				type = IMThumbnailUtils.getType(data);
			} catch (FileNotFoundException e) {
				WxLog.w(TAG,"doInBackground", e);
			} catch (IOException e) {
				WxLog.w(TAG,"doInBackground", e);
			} catch (OutOfMemoryError e) {
				WxLog.w(TAG,"doInBackground", e);
			} finally{
				if(is != null){
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			
			// GIF bytes are handled only when ImageSwitcher.useWxGifView is set. Otherwise nothing
			// is recorded, origin stays as it was, and onPostExecute hands the Uri to gifView when
			// origin is null.
			if("GIF".equals(type)){
				if(ImageSwitcher.useWxGifView){
					if (data != null) {
						// The first frame is used when the data exceeds the non-Wi-Fi limit and
						// either the device is not on Wi-Fi or the data also exceeds the Wi-Fi
						// limit. For example, a file above the non-Wi-Fi limit but within the
						// Wi-Fi limit is fully decoded on Wi-Fi and cut to one frame on mobile
						// data.
						if (data.length > getResources().getInteger(R.integer.aliwx_max_gif_not_wifi_size) 
								&& (!YWChannel.getInstance().getNetWorkState().isWifiNetWork() 
								|| data.length > getResources().getInteger(R.integer.aliwx_max_gif_in_wifi_size))) {
							getFisrtFrame(data);
						} else {
							GifDecoder gifDecoder = new GifDecoder();
							try {
								gifDecoder.read(new ByteArrayInputStream(data));
							} catch (OutOfMemoryError e) {
								WxLog.e(TAG, e.getMessage(), e);
								gifFrames = gifDecoder.getFrames();
								if (gifFrames != null) {
									for (GifFrame gifFrame : gifFrames) {
										if (gifFrame != null && gifFrame.getImage() != null) {
											gifFrame.getImage().recycle();
										}
									}
									gifFrames.clear();
								}
								getFisrtFrame(data);
								return null;
							}
							gifFrames = gifDecoder.getFrames();
							// The sizes stay -1 when no first frame image exists, giving
							// rectangles of (0, 0, -1, -1).
							int oriWidth = -1, oriHeight = -1, oriCompWidth = -1, oriCompHeight = -1;
							// The same GIF bytes are written twice, once as the original and once
							// as the _comp copy.
							IMFileTools.writeFile(StorageConstant.getFilePath(), fileName, data);
							
							String compFileName = fileName + "_comp";
							IMFileTools.writeFile(StorageConstant.getFilePath(), compFileName, data);
							
							if (gifFrames != null && gifFrames.size() > 0) {
								Bitmap image = gifFrames.get(0).getImage();
								if (image != null) {
									oriCompWidth = image.getWidth();
									oriCompHeight = image.getHeight();
								}
							}
							// The original size equals the compressed size because both files hold
							// identical bytes.
							oriWidth = oriCompWidth;
							oriHeight = oriCompHeight;
							Cache.Entry entry = new Cache.Entry();
							// Both TTLs are set to Long.MAX_VALUE so the cached bytes never expire
							// by time.
							entry.ttl = Long.MAX_VALUE;
							entry.softTtl = Long.MAX_VALUE;
							entry.data = data;
							DiskBasedCache.getInstance().put(StorageConstant.getFilePath()+File.separator+compFileName, entry);
							createImageMessage(cvsId, StorageConstant.getFilePath()+File.separator+fileName, oriWidth, oriHeight, StorageConstant.getFilePath()+File.separator+compFileName, oriCompWidth, oriCompHeight, "gif");
						}
					}else{
						// Reached when reading the stream failed and left data null.
						IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_support_photo, mContext);
					}
				}
			}else{
				// The orientation read from the Uri is passed to the thumbnail builder along with
				// the screen bounds.
				int orientation = IMImageUtils.getOrientation(null, mContext, uri);
				origin = IMThumbnailUtils.getImageThumbnailFromAlbum(mContext, uri, widthpixels, heightpixels, fileName, orientation);
				
				if (origin != null) {
					synchronized (ImageViewerFragment.this) {
                    	IMThumbnailUtils.getResizedDimensionOfThumbnailForImageView(origin.getWidth(), origin.getHeight());
						String compFileName = UUID.randomUUID().toString() + "_comp";
	                    if(mIsTribe){
							compFileName += "_tribe";
	                    }
						// The four values are passed in order to getCropAndScaledBitmap to produce
						// the compressed image.
						int[] compressSize = IMThumbnailUtils.getResizedDimensionOfThumbnailForImageView(origin.getWidth(), origin.getHeight());
						
						int oriWidth = origin.getWidth(), oriHeight = origin.getHeight();
						Bitmap compImage = IMThumbnailUtils.getCropAndScaledBitmap(origin, compressSize[0], compressSize[1], compressSize[2], compressSize[3], false);
						// When the crop returns origin itself, the same object goes on to
						// addCache, so needRecycle stays false and onDestroy leaves it alone. A
						// separate bitmap sets needRecycle to true.
						if (compImage == origin) {
							needRecycle  = false;
						} else {
							needRecycle = true;
						}
						
						String compFilePath = StorageConstant.getFilePath()+File.separator+compFileName;
						
						FileOutputStream scaleFileOutputStream = null;
						try {
							scaleFileOutputStream = new FileOutputStream(compFilePath);
							// Written as JPEG at quality 70. If the file cannot be opened, writing
							// is skipped, but the bitmap is still cached and recorded under
							// compFilePath.
							compImage.compress(Bitmap.CompressFormat.JPEG, 70, scaleFileOutputStream);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (scaleFileOutputStream != null) {
								try {
									scaleFileOutputStream.close();
								} catch (IOException e) {}
							}
						}
						addCache(compFilePath, compImage);
						createImageMessage(cvsId, StorageConstant.getFilePath()+File.separator+fileName, oriWidth, oriHeight, compFilePath, compImage.getWidth(), compImage.getHeight(), "jpg");
					}
				}else{
					IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_support_photo, mContext);
				}
			}
			return null;
		}
		
        /**
         * Decodes the bytes into one bitmap and writes it as PNG to a fresh file in the storage
         * directory, creating the directory if needed. showGif then thumbnails and records that
         * file. If decoding yields nothing, a toast is shown instead.
         */
        private void getFisrtFrame(byte[] data) {
			Bitmap decodeBitmap = IMFileTools.decodeBitmap(data);
			if(decodeBitmap != null){
				File baseDir = new File(StorageConstant.getFilePath());
				if (!baseDir.exists()) {
					baseDir.mkdirs();
				} 
				String fileName = StorageConstant.getFilePath() + File.separator + UUID.randomUUID().toString();
				if(mIsTribe){
					fileName += "_tribe";
				}
				File imageFile = new File(fileName);
				if (!imageFile.exists()) {
					try {
						imageFile.createNewFile();
					} catch (IOException e) {
						WxLog.w(TAG,"getFisrtFrame", e);
					}
				}
				
				FileOutputStream imageOutputStream = null;
				try {
					imageOutputStream = new FileOutputStream(imageFile);
				} catch (FileNotFoundException e) {
					WxLog.w(TAG,"getFisrtFrame", e);
				}
				if(imageOutputStream != null){
					// The stream is flushed and closed, and the decoded bitmap recycled, only when
					// compress reports success.
					if(decodeBitmap.compress(Bitmap.CompressFormat.PNG, 80, imageOutputStream)){
						try {
							imageOutputStream.flush();
							imageOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						decodeBitmap.recycle();
					}
				}
				
				showGif(imageFile);
				
			}else{
				IMNotificationUtils.getInstance().showToast(R.string.aliwx_no_support_photo, mContext);
			}

		}

		@Override
		protected void onPostExecute(Void result) {
			if(origin != null){
				movieLayout.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(origin);
				imageView.invalidate();
				initImageView();
			}else{
				movieLayout.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				if(ImageSwitcher.useWxGifView){
					gifView.setIMImageUrl(currentUri.toString());
				}else{
					gifView.setIMImageUrl(currentUri.toString());
				}
			}
			// Runs on both branches, so the dialog opened by showAlbum is always closed here
			// unless the activity is finishing.
			cancelProgress();
			super.onPostExecute(result);
		}
		
	};
	
	
	private boolean needRecycle;
	/**
	 * Called only from onPostExecute, so touch callbacks, and with them bar toggling, are
	 * registered only for album images that produced origin.
	 */
	private void initImageView(){
		if(origin != null && getActivity() != null && mContext !=null){
			imageView.setOnImageTouchListener(this);
			
		}
	}
	
	/**
	 * The zoom controls start with both directions enabled but are hidden.
	 */
	private void initZoomControl(View view) {
		
		zoomControls = (ZoomControls) view.findViewById(R.id.zoom);
		zoomControls.setIsZoomInEnabled(true);
		zoomControls.setIsZoomOutEnabled(true);
		zoomControls.hide();
	}
	
	
	
	private ProgressDialog dialog;
	/**
	 * An empty path is logged but still stored. The image is loaded into imageView from a posted
	 * runnable, so it runs after onCreateView returns; it skips the load when the view or URL is
	 * missing.
	 */
	private void showPhoto(String path){
		if(TextUtils.isEmpty(path)){
			WxLog.e(TAG, "showPhoto imagePath为Null");
		}

		oriImageUrl = path;
		rotatedOriginPath = path;
		UIHandler.handler.post(new Runnable() {
			@Override
			public void run() {
				if (imageView != null && !TextUtils.isEmpty(oriImageUrl)) {
					imageView.setImageViewUrl(oriImageUrl);
				}
			}
		});
	}
	
	/**
	 * Shows the loading dialog, then starts the album task on AsyncTask's default executor.
	 */
	private void showAlbum(Uri uri){
		if(uri != null){
			launchLoadProgress();
			AsyncShowAlbumTask asyncShowPhotoTask = new AsyncShowAlbumTask();
			asyncShowPhotoTask.execute(uri);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(origin != null){
			if(needRecycle){
				origin.recycle();
			}
			origin = null;
		}
		if(asynHandler != null){
			asynHandler.getLooper().quit();
			asynHandler = null;
		}
		if(gifFrames != null){
			for (GifFrame gifFrame : gifFrames) {
				if(gifFrame != null && gifFrame.getImage() != null){
					gifFrame.getImage().recycle();
				}
			}
			gifFrames.clear();
		}
		
		if(dialog != null){
			dialog.dismiss();
		}
	}
	
	/**
	 * Builds the dialog lazily: it can be cancelled with back but not by a touch outside. It is
	 * shown only when the activity is not finishing and the dialog is not already up.
	 */
	public void launchLoadProgress() {
		if(dialog == null){
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getResources().getString(R.string.aliwx_loading));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}
		if (!getActivity().isFinishing() && !dialog.isShowing()) {
			dialog.show();
		}

	}

	/**
	 * Nulls the dialog after cancelling so the next launch builds a new one. While the activity is
	 * finishing the dialog is kept for onDestroy to dismiss.
	 */
	public void cancelProgress() {
		if (getActivity() != null && !getActivity().isFinishing() && dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog = null;
		}
	}

	@Override
	public boolean onBackPressed() {
		getActivity().finish();
		return true;
	}

	@Override
	public void onShow() {
	}
	
	/**
	 * Acts only while the toggle layout is visible. Each call flips mUseOriginal and switches the
	 * text colour and icon between the on and off looks.
	 */
	private void changeSendOrignalState(){
		if(originalImageCheck.getVisibility() == View.VISIBLE && !mUseOriginal){
            originalImageCheckText.setText(getCurrentTotalPicSize());
			originalImageCheckText.setTextColor(getActivity().getResources().getColor(R.color.aliwx_color_white));
			originalImageCheckImage.setImageResource(R.drawable.aliwx_send_original_btn_on);
			mUseOriginal = true;
		} else if(originalImageCheck.getVisibility() == View.VISIBLE && mUseOriginal){
            originalImageCheckText.setText(getCurrentTotalPicSize());
			originalImageCheckText.setTextColor(getActivity().getResources().getColor(R.color.aliwx_color_gray_02));
			originalImageCheckImage.setImageResource(R.drawable.aliwx_send_original_btn_off);
			mUseOriginal = false;
		}
	}
	
	/**
	 * With a positive fileSizeL the label is the original-image text followed, in parentheses, by
	 * the together text and IMUtil.bytes2KOrM(fileSizeL). With 0 the parentheses are left out.
	 */
	private String getCurrentTotalPicSize(){
        if(fileSizeL > 0){
            StringBuilder b = new StringBuilder();
            b.append(getResources().getString(R.string.aliyw_chat_original_image)).append("(")
                    .append(getResources().getString(R.string.aliwx_together)).append(IMUtil.bytes2KOrM(fileSizeL)).append(")");
            return b.toString();
        } else {
            return getResources().getString(R.string.aliyw_chat_original_image);
        }
	}

	@Override
	public void onClick(View view) {
		if (view.equals(originalImageCheck)) {
			changeSendOrignalState();
		} else if(view.getId() == R.id.edit_btn) {
			editBtnClick();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK != resultCode) {
			return;
		}
		switch(requestCode){
			case PHOTO_EDIT_REQUESTCODE:
				Intent intent = new Intent();
				ArrayList<String> paths = new ArrayList<String>();
				String imagePath = data.getStringExtra("resultPath");
				paths.add(imagePath);
				intent.putStringArrayListExtra("result_list", paths);
				intent.putExtra("need_compress", !mUseOriginal);
				intent.putExtra("image_ori", imagePath);
				intent.putExtra("image_comp", imagePath);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Bounds-only decoding reads the dimensions without allocating pixels; for an
				// unreadable file BitmapFactory reports -1, which goes into the rectangle.
				options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
				intent.putExtra("image_ori_rect", new Rect(0, 0, options.outWidth, options.outHeight));
				intent.putExtra("image_type", "jpg");

                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
				break;
		}
	}

	@Override
	public void onScaleBegin() {
	}

	@Override
	public void onSingleTouch() {
		if(titleBarLayout != null && titleBarLayout.getVisibility() != View.VISIBLE){
			mIMAnimatorUtil.showLayout(titleBarLayout,mIMAnimatorUtil.getDefaultUpInAnimator(titleBarLayout));
		}else{
			mIMAnimatorUtil.hideLayout(titleBarLayout,mIMAnimatorUtil.getDefaultUpOutAnimator(titleBarLayout));
		}

		if(bottomBarLayout != null && bottomBarLayout.getVisibility() != View.VISIBLE){
			mIMAnimatorUtil.showLayout(bottomBarLayout,mIMAnimatorUtil.getDefaultBottomInAnimator(bottomBarLayout));
		}else{
			mIMAnimatorUtil.hideLayout(bottomBarLayout,mIMAnimatorUtil.getDefaultBottomOutAnimator(bottomBarLayout));
		}
	}

	@Override
	public void onDoubleTap() {
	}

	@Override
	public void onLongTouch() {
		onSingleTouch();
	}
	

}
