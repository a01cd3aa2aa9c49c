/*
 * Scans the device MediaStore for images and videos and keeps the results in a process-wide
 * singleton that a photo picker pages through. The paging methods query the image or video DAO
 * with a date/id cursor and turn each row into an ImageItem or VideoItem. Each new item is
 * registered once in the id maps, the flat lists and a per-folder ImageBucket, and later pages
 * reuse cached items instead of rebuilding them. getImageAndVideoBucketList builds the folder list
 * and seeds each new folder with one item through those same paging methods. Every video goes into
 * one shared bucket, the loaders lock on the singleton, and reset or recycle clear the caches
 * before a fresh scan.
 */
package com.alibaba.mobileim.ui.multi.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.multi.media.ImageBucketDAO;
import com.alibaba.mobileim.ui.multi.media.ImageDAO;
import com.alibaba.mobileim.ui.multi.media.MediaDAOManager;
import com.alibaba.mobileim.ui.multi.media.MediaDAOType;
import com.alibaba.mobileim.ui.multi.media.VideoBucketDAO;
import com.alibaba.mobileim.ui.multi.media.VideoDAO;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.SysUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描sd卡全部图片视频文件
 */
public class PhotoChooseHelper {
	/**
	 * Key of the single bucket that getVideoListPage and testGetAllVideos file every video under,
	 * whatever folder the video file is in.
	 */
	public static final String VIDEO_BUCKET_ID = "wx_video_bucket";
	/**
	 * Resolved once when the class loads, so the application must already be reachable through
	 * SysUtil before this class is first used.
	 */
	public static final String VIDEO_BUCKET_NAME = SysUtil.getApplication().getString(R.string.aliwx_video);
	/**
	 * Cache for createImageThumbnailSql. It is static, so the projection chosen by the first probe
	 * is reused for the rest of the process, even across reset and recycle.
	 */
	private static String ImageThumbnailSql = "";
	/**
	 * Table name used inside the image thumbnail subquery; it must match the provider's table so
	 * the correlated column resolves.
	 */
	public static String IMAGE_TABLE_NAME = "images";

	/**
	 * Sorts newest first by dateAdded. On equal dates a video comes before an image, and two items
	 * of the same kind fall back to descending id. Example: image(date 100, id 7), video(date 100,
	 * id 3), image(date 100, id 9) sorts to video 3, image 9, image 7. Items whose date fell back
	 * to Long.MAX_VALUE sort to the front.
	 */
	public static final Comparator<ImageItem> orderComparator = new Comparator<ImageItem>() {
		public int compare(ImageItem object1, ImageItem object2) {
			int compare = Long.valueOf(object2.dateAdded).compareTo(
					object1.dateAdded);
			if (compare == 0) {
				if (object1 instanceof VideoItem
						&& !(object2 instanceof VideoItem)) {
					compare = -1;
				} else if (object2 instanceof VideoItem
						&& !(object1 instanceof VideoItem)) {
					compare = 1;
				} else {
					compare = Long.valueOf(object2.getImageId()).compareTo(
							object1.getImageId());
				}
			}
			return compare;
		}
	};
	final String TAG = getClass().getSimpleName();
	/**
	 * Filled with path-to-image-path pairs by both image loaders.
	 */
	private HashMap<String, String> originPicMap = new HashMap<String, String>();
	/**
	 * Eager singleton: the constructor runs during class initialisation and captures IMChannel's
	 * application at that moment.
	 */
	private static PhotoChooseHelper instance = new PhotoChooseHelper();
	/**
	 * 扫描到的全部文件夹，包括"视频"
	 */
	private List<ImageBucket> bucketList = new ArrayList<ImageBucket>();
	/**
	 * 扫描到的全部图片
	 */
	private List<ImageItem> imageItemList = new ArrayList<ImageItem>();
	/**
	 * 扫描到的全部视频，所有视频放到"视频"这个文件夹下
	 */
	private List<VideoItem> videoItemList = new ArrayList<VideoItem>();
	/**
	 * Bucket id to bucket, kept in step with bucketList so each folder appears once; iteration
	 * follows the order in which buckets were discovered.
	 */
	private Map<String, ImageBucket> bucketMap = new LinkedHashMap<String, ImageBucket>();
	/**
	 * 视频 path-VideoItem表
	 */
	private HashMap<String, VideoItem> videoItemPicList = new HashMap<String, VideoItem>();
	/**
	 * 图片 id-ImageItem表
	 */
	private HashMap<Long, ImageItem> imageItemMap = new HashMap<Long, ImageItem>();
	/**
	 * 视频id-VideoItem表
	 */
	private HashMap<Long, ImageItem> videoItemMap = new HashMap<Long, ImageItem>();

	/**
	 * 选中的图片
	 */
	private List<String> mSelectedList = new ArrayList<String>();

	public static PhotoChooseHelper getHelper() {
		return instance;
	}

	/**
	 * Null if IMChannel had no application at class init; isTableNameImagesValid then assumes the
	 * images table name is usable.
	 */
	private Context applicationContext;

	private PhotoChooseHelper() {
		applicationContext = IMChannel.getApplication();
	}

	/**
	 * Clears the scan results but keeps mSelectedList, so a rescan can run without losing the
	 * current selection. videoItemPicList and originPicMap are not cleared here.
	 */
	public synchronized void reset() {
		bucketList.clear();
		videoItemList.clear();
		imageItemList.clear();
		bucketMap.clear();
		imageItemMap.clear();
		videoItemMap.clear();
	}

	/**
	 * Same clearing as reset, plus the selection list.
	 */
	public synchronized void recycle() {
		mSelectedList.clear();
		bucketList.clear();
		bucketMap.clear();
		imageItemList.clear();
		videoItemList.clear();
		imageItemMap.clear();
		videoItemMap.clear();
	}

	/**
	 * Removes the bucket from both the map and the list so they stay consistent; an unknown key
	 * changes nothing. Unlike the loaders, this does not lock.
	 */
	public void removeBucketbyId(String key) {
		ImageBucket remove = bucketMap.remove(key);
		if (remove != null) {
			bucketList.remove(remove);
		}
	}

	/**
	 * Inserts into the list at index, which must be 0..size or ArrayList throws, and into the map.
	 * If the key is already present, the map entry is replaced while the list gains a second
	 * entry.
	 */
	public void addBucketbyId(int index, String key, ImageBucket value) {
		bucketList.add(index, value);
		bucketMap.put(key, value);
	}

	public ImageBucket getImageBucket(String key) {
		if (bucketMap != null) {
			return bucketMap.get(key);
		}
		return null;
	}

	/**
	 * Returns the live list rather than a copy, so callers see later pages appended to it.
	 */
	public List<VideoItem> getVideoItemList() {
		return videoItemList;
	}

	public List<String> getSelectedList() {
		return mSelectedList;
	}

	/**
	 * Maps a displayed path back to its video. The keys are a video's thumbnail path, or its id as
	 * a string when no thumbnail could be made. Returns null while videoItemList is empty, even if
	 * the path map still holds entries from before a reset.
	 */
	public VideoItem isVideoItem(String key) {
		if (videoItemList != null && !videoItemList.isEmpty()
				&& videoItemPicList != null && !videoItemPicList.isEmpty()) {
			if (videoItemPicList.containsKey(key)) {
				return videoItemPicList.get(key);
			}
		}
		return null;
	}

	/**
	 * Builds a correlated subquery column that picks one stored thumbnail path for each video row,
	 * aliased as thumbnailpath so the VideoVO mapping can read it. It assumes the provider's
	 * tables are named videothumbnails and video.
	 */
	private String createVideoThumbnailSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("(").append("SELECT ").append("th").append(".")
				.append(MediaStore.Video.Thumbnails.DATA).append(" FROM ")
				.append("videothumbnails").append(" as ")
				.append("th").append(" where ").append("th").append(".")
				.append(MediaStore.Video.Thumbnails.VIDEO_ID).append("=")
				.append("video").append(".")
				.append(MediaStore.Video.Media._ID).append(" limit 1")
				.append(") as ")
				.append("thumbnailpath");
		return sql.toString();
	}

	/**
	 * Returns the path of an existing thumbnail file for the video, or an empty string on every
	 * failure path, including a null cursor caught as an exception; it never returns null.
	 */
	public String createThumbnailForVideo(VideoVO vo) {
		WxLog.i(TAG, "开始缩略图创建,path=" + vo.path);
		Bitmap bitmap = null;
		String path = "";
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Cursor cursor = null;
		try {
			// These container formats are skipped and get no thumbnail.
			if (!TextUtils.isEmpty(vo.path)
					&& (vo.path.endsWith(".m4v") || vo.path.endsWith(".VOB")
							|| vo.path.endsWith(".vob") || vo.path
							.endsWith(".M4V"))) {
				return "";
			}
			// Called for its side effect: MediaStore creates and stores the micro thumbnail if it
			// is missing. The returned bitmap is only recycled in finally.
			bitmap = MediaStore.Video.Thumbnails.getThumbnail(
					applicationContext.getContentResolver(), vo.id,
					MediaStore.Video.Thumbnails.MICRO_KIND, options);

			// Reads back the stored thumbnail row. The limit is appended to the sort order because
			// this query signature has no separate limit argument.
			cursor = applicationContext.getContentResolver().query(
							MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Video.Thumbnails.DATA },
							MediaStore.Video.Thumbnails.VIDEO_ID + "=" + vo.id,
							null,
							MediaStore.Video.Thumbnails.VIDEO_ID + " desc limit 1");

			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA));
				// A row whose file has been deleted still counts as a failure, so the caller keys
				// the video by its id instead.
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					Log.i(TAG, Thread.currentThread().getName() + "缩略图创建成功 "
							+ path);
					return path;
				}
			}
			WxLog.i(TAG, "缩略图创建失败,path=" + vo.path);
			return "";
		} catch (Exception e) {
			WxLog.i(TAG, "缩略图创建失败,e=" + e.toString() + ",path=" + vo.path);
			return "";
		} catch (Error e) {
			WxLog.i(TAG, "缩略图创建失败,e=" + e.toString() + ",path=" + vo.path);
			return "";
		} finally {
			// Runs on every return path, including the early return for skipped formats.
			if (bitmap != null) {
				bitmap.recycle();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Decides once how image rows get a thumbnailpath column. When images._id can be queried, it
	 * uses a correlated subquery against the thumbnails table; otherwise it aliases _id as
	 * thumbnailpath so the projection still contains that column.
	 */
	@WorkerThread
	private String createImageThumbnailSql() {
		if (!TextUtils.isEmpty(ImageThumbnailSql)) {
			return ImageThumbnailSql;
		}
		if (isTableNameImagesValid()) {
			String tableName = IMAGE_TABLE_NAME;
			StringBuilder sql = new StringBuilder();
			sql.append("(").append("SELECT ").append("th").append(".")
					.append(Media.DATA).append(" FROM ")
					.append("thumbnails").append(" as ")
					.append("th").append(" where ").append("th").append(".")
					.append(MediaStore.Images.Thumbnails.IMAGE_ID).append("=")
					.append(tableName).append(".").append(Media._ID)
					.append(" limit 1").append(") as ")
					.append("thumbnailpath");
			ImageThumbnailSql = sql.toString();
		} else {
			ImageThumbnailSql = Media._ID + " as "
					+ "thumbnailpath";
		}
		WxLog.i(TAG, "createImageThumbnailSql ImageThumbnailSql="
				+ ImageThumbnailSql);
		return ImageThumbnailSql;
	}

	/**
	 * Probes the images provider with the qualified column images._id. It returns true only when
	 * the query yields at least one row, so an empty library and a failed query both give false,
	 * and that answer is then frozen in ImageThumbnailSql.
	 */
	@WorkerThread
	private boolean isTableNameImagesValid() {
		if (applicationContext == null) {
			// Without a context no probe can run, so the subquery form is assumed.
			return true;
		}
		Cursor cursor = null;
		try {
			cursor = applicationContext.getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { "images." + Media._ID },
					null, null, Media._ID + " limit 1");
			if (cursor != null && cursor.getCount() > 0) {
				WxLog.i(TAG,
						"createImageThumbnailSql isTableNameImagesValid=true");
				return true;
			} else {
				WxLog.i(TAG,
						"createImageThumbnailSql isTableNameImagesValid=false");
			}
		} catch (Exception e) {
			WxLog.i(TAG,
					"createImageThumbnailSql isTableNameImagesValid=false");
		} catch (Error e) {
			WxLog.i(TAG,
					"createImageThumbnailSql isTableNameImagesValid=false");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * With refresh false, returns the cached list without locking or querying. With refresh, one
	 * grouped query gives every image folder with its count; unseen folders are registered and
	 * seeded with one image, and known folders only get their count updated. With isVideo, a
	 * single count of all videos becomes one more bucket, seeded with one video.
	 */
	public List<ImageBucket> getImageAndVideoBucketList(boolean refresh,
			boolean isVideo) {
		if (!refresh) {
			return bucketList;
		}
		// The monitor is reentrant, so the seeding calls below, which lock on this again, do not
		// block.
		synchronized (this) {

			// 视频和图片拼接
			String[] projection = new String[] { Media.BUCKET_ID,
					Media.BUCKET_DISPLAY_NAME, "count(" + Media._ID + ") as "
							+ "count" };
			ImageBucketDAO dao = (ImageBucketDAO) MediaDAOManager.getInstance()
					.getDAO(applicationContext, MediaDAOType.IMAGEBUCKET);

			// The parentheses rely on the provider wrapping the selection in parentheses, so the
			// WHERE clause becomes bucket_id IS NOT NULL) GROUP BY (bucket_id and the count column
			// is computed per folder.
			List<ImageBucket> imageFolderDB = dao.queryList(projection,
					Media.BUCKET_ID + " IS NOT NULL" + ") GROUP BY ("
							+ Media.BUCKET_ID, null);

			if (imageFolderDB != null) {
				for (ImageBucket imageBucket : imageFolderDB) {
					// The bucket goes into the map first, so getImageListPage finds it and appends
					// the seed image to this same object instead of creating a second bucket.
					if (bucketMap.get(imageBucket.getBucketId()) == null) {
						bucketMap.put(imageBucket.getBucketId(), imageBucket);
						bucketList.add(imageBucket);
						// 新文件夹先加载一张图片
						getImageListPage(
								new PhotoSelector(1, Long.MAX_VALUE, 0,
										Long.MAX_VALUE, imageBucket
												.getBucketId()), null);
					} else {
						bucketMap.get(imageBucket.getBucketId()).setCount(
								imageBucket.getCount());
					}
				}
			}
			if (isVideo) {
				// 视频
				projection = new String[] { "count(*) as count" };
				final VideoBucketDAO videoDao = (VideoBucketDAO) MediaDAOManager
						.getInstance().getDAO(applicationContext,
								MediaDAOType.VIDEOBUCKET);
				ImageBucket videoImageBucket = videoDao.queryOne(
						projection, null, null);
				// The seed call below files videos under VIDEO_BUCKET_ID, whatever id this count
				// bucket carries.
				if (bucketMap.get(videoImageBucket.getBucketId()) == null) {
					bucketMap.put(videoImageBucket.getBucketId(),
							videoImageBucket);
					bucketList.add(videoImageBucket);
					// 新文件夹先加载一个视频
					getVideoListPage(new PhotoSelector(1, Long.MAX_VALUE, 0,
							Long.MAX_VALUE, "photochoose_all_bucket"), null);
				} else {
					bucketMap.get(videoImageBucket.getBucketId()).setCount(
							videoImageBucket.getCount());
				}
			}
			return bucketList;
		}

	}

	/**
	 * Loads the newest n images across all folders into dest. dest must not be null, because its
	 * size is logged.
	 */
	@WorkerThread
	public void getNewestNImages(int n, List<ImageItem> dest) {
		synchronized (this) {
			PhotoSelector selector = new PhotoSelector(n, Long.MAX_VALUE, 0,
					Long.MAX_VALUE, "photochoose_all_bucket");
			getImageListPage(selector, dest);
			WxLog.i(TAG, "getNewestNImages n=" + n + ",result count="
					+ dest.size());
		}
	}

	/**
	 * Loads one page of images older than the selector's cursor. It appends them to dest, which
	 * may be null, and registers new ones in the caches.
	 */
	@WorkerThread
	public void getImageListPage(PhotoSelector selector, List<ImageItem> dest) {
		synchronized (this) {
			long start = System.currentTimeMillis();

			// 全部图片
			String[] selectionArgs = null;
			String[] projection;
			String selection;
			String order;
			String limit;

			projection = new String[] { Media._ID, Media.BUCKET_ID,
					Media.DATA, Media.DISPLAY_NAME, Media.BUCKET_DISPLAY_NAME,
					Media.ORIENTATION, Media.DATE_ADDED, createImageThumbnailSql() };
			ImageDAO dao = (ImageDAO) MediaDAOManager.getInstance()
					.getDAO(applicationContext, MediaDAOType.MEDIA_ALL);

			List<MediaVO> mediaVOList;
			// Keyset paging: a row qualifies if it has the cursor date and a smaller id, or an
			// older date. With the order date desc, id desc, this resumes exactly after the last
			// item. Example: a page ending at date 1000, id 57 continues with date 1000, ids 56
			// and below, then dates under 1000. SQL precedence groups the and before the or.
			if (TextUtils.equals("photochoose_all_bucket", selector.getBucketId())) {
				selection = Media.DATE_ADDED + "=? and " + Media._ID + "<? or "
						+ Media.DATE_ADDED + "<?";
				selectionArgs = new String[] { selector.getStartTime() + "",
						selector.getStartId() + "",
						selector.getStartTime() + ""};
				order = Media.DATE_ADDED + " desc," + Media._ID + " desc";
				limit = " limit " + selector.getPageCount();

				mediaVOList = dao.queryList(projection, selection,
						selectionArgs, order + limit);
			} else {
				// Same cursor, parenthesised so the bucket filter applies to both branches.
				selection = Media.BUCKET_ID + "=? and (" + Media.DATE_ADDED
						+ "=? and " + Media._ID + "<? or " + Media.DATE_ADDED
						+ "<?)";
				selectionArgs = new String[] { selector.getBucketId(),
						selector.getStartTime() + "",
						selector.getStartId() + "",
						selector.getStartTime() + "" };
				order = Media.DATE_ADDED + " desc," + Media._ID + " desc";
				limit = " limit " + selector.getPageCount();

				mediaVOList = dao.queryList(projection, selection,
						selectionArgs, order + limit);
			}

			if (mediaVOList != null && !mediaVOList.isEmpty()) {

				for (MediaVO mediaVO : mediaVOList) {
					// Already-built items are reused as the same object and skip bucket
					// registration, so repeated or overlapping pages do not duplicate folder
					// contents.
					if (imageItemMap.get(mediaVO.id) != null) {
						if (dest != null) {
							dest.add(imageItemMap.get(mediaVO.id));
						}
						continue;
					}

					ImageItem imageItem = new ImageItem();
					imageItem.setImageId(mediaVO.id);
					imageItem.setImagePath(mediaVO.path);
					imageItem.setOrientation(mediaVO.orientation);

					// A zero date falls back to the file's modification time, converted from
					// milliseconds to seconds: 1500000000123 becomes 1500000000. With no file on
					// disk it becomes Long.MAX_VALUE.
					if (mediaVO.dateAdded != 0) {
						imageItem.setDateAdded(mediaVO.dateAdded);
					} else {
						if (!TextUtils.isEmpty(mediaVO.path)
								&& new File(mediaVO.path).exists()) {
							imageItem.setDateAdded(new File(mediaVO.path)
									.lastModified() / 1000);
						} else {

							imageItem.setDateAdded(Long.MAX_VALUE);

						}
					}

					// Without a stored thumbnail, the full image path is used as the thumbnail.
					if (!TextUtils.isEmpty(mediaVO.thumbnailPath)) {
						imageItem.setThumbnailPath(mediaVO.thumbnailPath);
					} else {
						imageItem.setThumbnailPath(mediaVO.path);
					}

					originPicMap.put(mediaVO.path, imageItem.getImagePath());

					// Rows with no bucket id are still cached and returned, but belong to no
					// folder.
					if (!TextUtils.isEmpty(mediaVO.bucketId)) {

						if (bucketMap.get(mediaVO.bucketId) == null) {
							ImageBucket bKb = new ImageBucket();
							bKb.setBucketId(mediaVO.bucketId);
							bKb.setImageList(new ArrayList<ImageItem>());
							bKb.setBucketName(mediaVO.bucketName);

							bucketMap.put(mediaVO.bucketId, bKb);
							bucketList.add(bKb);
						}
						bucketMap.get(mediaVO.bucketId).getImageList()
								.add(imageItem);
					}

					if (dest != null) {
						dest.add(imageItem);
					}
					imageItemMap.put(imageItem.getImageId(), imageItem);

					imageItemList.add(imageItem);

				}
			}
			long end = System.currentTimeMillis();
			WxLog.i(TAG, "getImageListPage spend=" + (end - start)
					+ ",selectot=" + selector + ",result size="
					+ (dest == null ? 0 : dest.size()));
		}
	}

	/**
	 * 无论图片还是视频,都是按添加时间降序
	 */
	@WorkerThread
	public void getVideoListPage(PhotoSelector selector, List<VideoItem> dest) {
		synchronized (this) {
			long start = System.currentTimeMillis();

			String[] projection;
			String selection;
			String order;
			String limit;

			// 视频
			projection = new String[] { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM,
					MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
					Media.DATE_ADDED, createVideoThumbnailSql() };
			VideoDAO dao = (VideoDAO) MediaDAOManager.getInstance()
					.getDAO(applicationContext, MediaDAOType.VIDEO);

			List<VideoVO> videoVOList;
			String[] selectionArgs;
			if (TextUtils.equals("photochoose_all_bucket", selector.getBucketId())) {
				// The date cursor works as it does for images. However, the lower bound from
				// getEndTime applies only to the strictly-older branch, because and binds tighter
				// than or. The size limit, and in the bucket case the bucket filter, apply to both
				// branches through the outer and.
				selection = "(" + Media.DATE_ADDED + "=? and " + Media._ID + "<? or " + Media.DATE_ADDED + "<? and "
						+ Media.DATE_ADDED + ">=?)" + " and " + MediaStore.Video.Media.SIZE + "<?";
				selectionArgs = new String[] { selector.getStartTime() + "",
						selector.getStartId() + "",
						selector.getStartTime() + "",
						selector.getEndTime() + "",
						selector.getMaxSize() + "" };
				order = Media.DATE_ADDED + " desc," + Media._ID + " desc";
				limit = " limit " + selector.getPageCount();

				videoVOList = dao.queryList(projection, selection,
						selectionArgs, order + limit);
			} else {
				selection = "(" + Media.DATE_ADDED + "=? and " + Media._ID + "<? or " + Media.DATE_ADDED + "<? and "
						+ Media.DATE_ADDED + ">=?)" + " and " + MediaStore.Video.Media.SIZE + "<?" + " and "
						+ Media.BUCKET_ID + "=?";
				selectionArgs = new String[] { selector.getStartTime() + "",
						selector.getStartId() + "",
						selector.getStartTime() + "",
						selector.getEndTime() + "",
						selector.getMaxSize() + "", selector.getBucketId() };
				order = Media.DATE_ADDED + " desc," + Media._ID + " desc";
				limit = " limit " + selector.getPageCount();

				videoVOList = dao.queryList(projection, selection,
						selectionArgs, order + limit);
			}

			if (videoVOList != null && !videoVOList.isEmpty()) {

				for (VideoVO videoVO : videoVOList) {
					if (videoItemMap.get(videoVO.id) != null) {
						if (dest != null) {
							dest.add((VideoItem) videoItemMap.get(videoVO.id));
						}
						continue;
					}
					// A missing or deleted thumbnail is regenerated here, which can be slow; an
					// empty result means none could be made.
					if (TextUtils.isEmpty(videoVO.thumbnailPath)
							|| !new File(videoVO.thumbnailPath).exists()) {
						videoVO.thumbnailPath = createThumbnailForVideo(videoVO);
					}
					VideoItem selectedVideo = new VideoItem();

					// Registers the video for isVideoItem under the key the picker will show: the
					// thumbnail path, or the id string when there is none.
					if (!TextUtils.isEmpty(videoVO.thumbnailPath)) {
						videoItemPicList.put(videoVO.thumbnailPath,
								selectedVideo);
					} else {
						videoItemPicList.put(videoVO.id + "", selectedVideo);
					}

					selectedVideo.setImageId(videoVO.id);
					// The image path is set to the thumbnail so videos display like images; the
					// playable file is kept separately as the video path.
					selectedVideo.setImagePath(videoVO.thumbnailPath);
					selectedVideo.setThumbnailPath(videoVO.thumbnailPath);

					selectedVideo.setVideoPath(videoVO.path);
					selectedVideo.setDuration(videoVO.duration);
					selectedVideo.setSize(videoVO.size);

					if (videoVO.dateAdd != 0) {
						selectedVideo.setDateAdded(videoVO.dateAdd);
					} else {
						if (!TextUtils.isEmpty(videoVO.path)
								&& new File(videoVO.path).exists()) {
							selectedVideo.setDateAdded(new File(videoVO.path)
									.lastModified() / 1000);
						} else {

							selectedVideo.setDateAdded(Long.MAX_VALUE);

						}
					}

					if (dest != null) {
						dest.add(selectedVideo);
					}

					// Every video goes into the one video bucket, regardless of the selector's
					// bucket.
					if (bucketMap.get(VIDEO_BUCKET_ID) == null) {
						ImageBucket bKb = new ImageBucket();
						bKb.setBucketId(VIDEO_BUCKET_ID);
						bKb.setImageList(new ArrayList<ImageItem>());
						bKb.setBucketName(VIDEO_BUCKET_NAME);

						bucketMap.put(VIDEO_BUCKET_ID, bKb);
						bucketList.add(bKb);
					}
					bucketMap.get(VIDEO_BUCKET_ID).getImageList().add(
							selectedVideo);

					videoItemList.add(selectedVideo);
					videoItemMap.put(selectedVideo.getImageId(), selectedVideo);
				}

			}
			long end = System.currentTimeMillis();
			WxLog.i(TAG, "getVideoListPage spend=" + (end - start)
					+ ",selectot=" + selector + ",result size="
					+ (dest == null ? 0 : dest.size()));
		}
	}

	/**
	 * Loads a page of images, then loads videos using a selector built from this selector's start
	 * time and the date of the last image loaded, which is 0 when none was found. The two lists
	 * are then merged newest first into dest.
	 */
	@WorkerThread
	public void getImagesAndVideoListPage(PhotoSelector selector,
			List<ImageItem> dest) {
		synchronized (this) {
			long start = System.currentTimeMillis();
			List<ImageItem> tempImages = new ArrayList<ImageItem>();
			List<VideoItem> tempVideos = new ArrayList<VideoItem>();

			getImageListPage(selector, tempImages);
			if (dest != null) {
				dest.addAll(tempImages);
			}
			long videotEndTime = 0;
			// The last image is the oldest one, since the image query sorts by date descending and
			// cached items are appended in query order.
			if (!tempImages.isEmpty()) {
				videotEndTime = (Long) tempImages.get(tempImages.size() - 1)
						.getDateAdded();
			}
			getVideoListPage(new PhotoSelector(Integer.MAX_VALUE, selector
					.getStartTime(), videotEndTime, 0,
					"photochoose_all_bucket"), tempVideos);
			if (dest != null) {
				dest.addAll(tempVideos);
			}

			if (dest != null) {
				// Sorting after the merge interleaves images and videos by date using
				// orderComparator.
				Collections.sort(dest, orderComparator);
			}
			long end = System.currentTimeMillis();
			WxLog.i(TAG, "getImagesAndVideoListPage spend=" + (end - start)
					+ ",selectot=" + selector + ",result size="
					+ (dest == null ? 0 : dest.size()));
		}
	}

	/**
	 * Loads every image and video into dest without paging and sorts the whole list. Because the
	 * caches are shared, items already built by paging are reused.
	 */
	@VisibleForTesting
	@WorkerThread
	public  synchronized void testGetAllImagesAndVideo(List<ImageItem> dest) {
		testGetAllImages(dest);
		testGetAllVideos(dest);
		Collections.sort(dest, orderComparator);
	}

	@VisibleForTesting
	@WorkerThread
	public  void testGetAllImages(List<ImageItem> dest) {
		// Same row handling as getImageListPage, but with no selection, order or limit, so every
		// image is loaded at once. dest must not be null, because it is sorted at the end.
		synchronized (this) {
			// 全部图片
			String[] projection;

			projection = new String[] { Media._ID, Media.BUCKET_ID,
					Media.DATA, Media.DISPLAY_NAME, Media.BUCKET_DISPLAY_NAME,
					Media.ORIENTATION, Media.DATE_ADDED,
					createImageThumbnailSql() };

			ImageDAO dao = (ImageDAO) MediaDAOManager.getInstance()
					.getDAO(applicationContext, MediaDAOType.MEDIA_ALL);

			List<MediaVO> mediaVOList = dao.queryList(projection, null,
					null, null);

			if (mediaVOList != null && !mediaVOList.isEmpty()) {

				for (MediaVO mediaVO : mediaVOList) {
					if (imageItemMap.get(mediaVO.id) != null) {
						if (dest != null) {
							dest.add(imageItemMap.get(mediaVO.id));
						}
						continue;
					}

					ImageItem imageItem = new ImageItem();
					imageItem.setImageId(mediaVO.id);
					imageItem.setImagePath(mediaVO.path);
					imageItem.setOrientation(mediaVO.orientation);

					if (mediaVO.dateAdded != 0) {
						imageItem.setDateAdded(mediaVO.dateAdded);
					} else {
						if (!TextUtils.isEmpty(mediaVO.path)
								&& new File(mediaVO.path).exists()) {
							imageItem.setDateAdded(new File(mediaVO.path)
									.lastModified() / 1000);
						} else {

							imageItem.setDateAdded(Long.MAX_VALUE);

						}
					}

					if (!TextUtils.isEmpty(mediaVO.thumbnailPath)) {
						imageItem.setThumbnailPath(mediaVO.thumbnailPath);
					} else {
						imageItem.setThumbnailPath(mediaVO.path);
					}

					originPicMap.put(mediaVO.path, imageItem.getImagePath());

					if (!TextUtils.isEmpty(mediaVO.bucketId)) {

						if (bucketMap.get(mediaVO.bucketId) == null) {
							ImageBucket bKb = new ImageBucket();
							bKb.setBucketId(mediaVO.bucketId);
							bKb.setImageList(new ArrayList<ImageItem>());
							bKb.setBucketName(mediaVO.bucketName);

							bucketMap.put(mediaVO.bucketId, bKb);
							bucketList.add(bKb);
						}
						bucketMap.get(mediaVO.bucketId).getImageList()
								.add(imageItem);
					}

					if (dest != null) {
						dest.add(imageItem);
					}
					imageItemMap.put(imageItem.getImageId(), imageItem);

					imageItemList.add(imageItem);

				}
			}
			Collections.sort(dest, orderComparator);
		}
	}

	/**
	 * 无论图片还是视频,都是按添加时间降序
	 */
	@VisibleForTesting
	@WorkerThread
	public void testGetAllVideos(List<ImageItem> dest) {
		// Same row handling as getVideoListPage, without any date, size or bucket filter.
		synchronized (this) {
			String[] projection;

			// 视频
			projection = new String[] { MediaStore.Video.Media._ID,
					MediaStore.Video.Media.TITLE, MediaStore.Video.Media.ALBUM,
					MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME,
					MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA,
					MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE,
					Media.DATE_ADDED, createVideoThumbnailSql() };

			VideoDAO dao = (VideoDAO) MediaDAOManager.getInstance()
					.getDAO(applicationContext, MediaDAOType.VIDEO);

			List<VideoVO> videoVOList;
			videoVOList = dao.queryList(projection, null, null);

			if (videoVOList != null && !videoVOList.isEmpty()) {

				for (VideoVO videoVO : videoVOList) {
					if (videoItemMap.get(videoVO.id) != null) {
						if (dest != null) {
							dest.add((VideoItem) videoItemMap.get(videoVO.id));
						}
						continue;
					}
					if (TextUtils.isEmpty(videoVO.thumbnailPath)
							|| !new File(videoVO.thumbnailPath).exists()) {
						videoVO.thumbnailPath = createThumbnailForVideo(videoVO);
					}
					VideoItem selectedVideo = new VideoItem();

					if (!TextUtils.isEmpty(videoVO.thumbnailPath)) {
						videoItemPicList.put(videoVO.thumbnailPath,
								selectedVideo);
					} else {
						videoItemPicList.put(videoVO.id + "", selectedVideo);
					}

					selectedVideo.setImageId(videoVO.id);
					selectedVideo.setImagePath(videoVO.thumbnailPath);
					selectedVideo.setThumbnailPath(videoVO.thumbnailPath);

					selectedVideo.setVideoPath(videoVO.path);
					selectedVideo.setDuration(videoVO.duration);
					selectedVideo.setSize(videoVO.size);

					if (videoVO.dateAdd != 0) {
						selectedVideo.setDateAdded(videoVO.dateAdd);
					} else {
						if (!TextUtils.isEmpty(videoVO.path)
								&& new File(videoVO.path).exists()) {
							selectedVideo.setDateAdded(new File(videoVO.path)
									.lastModified() / 1000);
						} else {

							selectedVideo.setDateAdded(Long.MAX_VALUE);

						}
					}

					if (dest != null) {
						dest.add(selectedVideo);
					}

					if (bucketMap.get(VIDEO_BUCKET_ID) == null) {
						ImageBucket bKb = new ImageBucket();
						bKb.setBucketId(VIDEO_BUCKET_ID);
						bKb.setImageList(new ArrayList<ImageItem>());
						bKb.setBucketName(VIDEO_BUCKET_NAME);

						bucketMap.put(VIDEO_BUCKET_ID, bKb);
						bucketList.add(bKb);
					}
					bucketMap.get(VIDEO_BUCKET_ID).getImageList().add(
							selectedVideo);

					videoItemList.add(selectedVideo);
					videoItemMap.put(selectedVideo.getImageId(), selectedVideo);
				}

			}
			// Sorting here and in testGetAllImages leaves the combined list ordered even before
			// testGetAllImagesAndVideo sorts it again.
			Collections.sort(dest, orderComparator);
		}
	}
}
