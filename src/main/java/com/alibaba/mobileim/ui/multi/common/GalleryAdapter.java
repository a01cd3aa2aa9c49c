/*
 * Backs a four-column grid of local images and videos. Each ImageItem is drawn as a square
 * thumbnail with a selection badge, and videos also get a duration strip. A tap on an item's hot
 * region reaches onClick, which reads the position stored in the view's tag and calls
 * changeSelection. That method toggles the item's path in the selection list obtained from
 * PhotoChooseHelper, after a chain of checks that can refuse the pick with a toast, and then
 * refreshes the grid. The registered OnCheckChangedListener runs after each such tap, and the
 * limit setters take effect on the next tap.
 */
package com.alibaba.mobileim.ui.multi.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.TimeUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * GalleryAdapter继承BaseAdapter
 *
 */
public class GalleryAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Side length in pixels of every thumbnail. It is the screen width divided by four, so a
	 * 1080-pixel-wide screen gives 270 and each row holds four cells.
	 */
	private int mItemWidth;
	private List<ImageItem> mImageItemList;
	/**
	 * Selections are tracked by image path, not by ImageItem. List order is the order of picking
	 * and drives the numbers shown on the badges.
	 */
	private List<String> mSelectedList;
	private LayoutInflater infalter;
    private String mMaxToast;

    private OnCheckChangedListener mOnCheckChangedListener;

    private boolean mIsAddCustomExpressionAction = false;
    /**
     * Zero or negative means no limit, because changeSelection only enforces it when it is greater
     * than zero; it starts at 0.
     */
    private int mMaxCount;
    private Context mContext;

    private final static String TAG = GalleryAdapter.class.getSimpleName();

	public GalleryAdapter(Context context, List<ImageItem> imageitemlist) {
		infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageItemList = imageitemlist;
		// The adapter keeps this list object and adds or removes paths on it in place;
		// getSelectedSet hands the same reference back.
		mSelectedList = PhotoChooseHelper.getHelper().getSelectedList();
	 	    
	 	//获取手机分辨率，设置每个item的宽度，每行展示4张图
	 	mItemWidth = context.getResources().getDisplayMetrics().widthPixels / 4;
         mContext = context;
	}



    public void setIsAddCustomExpressionAction(boolean isAddCustomExpressionAction) {
        this.mIsAddCustomExpressionAction = isAddCustomExpressionAction;
    }

    private boolean canChooseVideo = true;

    public void setCanChooseVideo(boolean canChooseVideo) {
        this.canChooseVideo = canChooseVideo;
    }

    /**
     * Replaces the reference rather than copying it, so a later clear() empties whichever list was
     * passed in last.
     */
    public void updateDataAndNotify(List<ImageItem>  albumItemList){
		mImageItemList = albumItemList;
		notifyDataSetChanged();
	}
	
	
	public int getCount() {
		return mImageItemList.size();
	}

	public ImageItem getItem(int position) {
		return mImageItemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

    public void changeSelection(View v, int pos) {
        ImageItem item = mImageItemList.get(pos);

        // Deselection is never blocked: a selected path is removed without running any of the
        // checks below.
        if (mSelectedList.contains(item.getImagePath())) {
            //已选的，反选
            mSelectedList.remove(item.getImagePath());
        } else {
            // The checks run in this order and only the first match shows its toast; the item
            // stays unselected, but the grid is still refreshed.
            if (checkIfVideoExist(item)) {
                IMNotificationUtils.getInstance().showToast(mContext.getString(R.string.video_not_exist), mContext);
            } else if (checkMaxSizeIfVideo(item)) {
                IMNotificationUtils.getInstance().showToast(mContext.getString(R.string.video_size_limit), mContext);
            } else if (checkMaxSizeIfExpression(item)) {
                IMNotificationUtils.getInstance().showToast(mContext.getString(R.string.face_size_limit), mContext);
            } else if (checkVideoIfExpression(item)){
                IMNotificationUtils.getInstance().showToast(mContext.getString(R.string.face_video_limit), mContext);
            } else if (checkVideoIfAmp(item)){
                IMNotificationUtils.getInstance().showToast(mContext.getString(R.string.amp_video_limit), mContext);
            }else {
                //未选的，选中
                if (mMaxCount > 0 && mSelectedList.size() >= mMaxCount) {
                    if (!TextUtils.isEmpty(mMaxToast)) {
                        String txt = String.format(mMaxToast, String.valueOf(mMaxCount));
                        IMNotificationUtils.getInstance().showToast(txt, mContext);
                    }
                    return;
                }
                mSelectedList.add(item.getImagePath());    //加入set集合
            }
        }

		// 通知数据变化了
        notifyDataSetChanged();
	}

    /**
     * True only for a VideoItem found in the helper's video list whose video file is missing on
     * disk; image items never match.
     */
    private boolean checkIfVideoExist(ImageItem item) {
        return PhotoChooseHelper.getHelper().getVideoItemList().contains(item) && (item instanceof VideoItem)
                && !new File(((VideoItem) item).getVideoPath()).exists();
    }

    /**
     * 视频文件不存在或超过25M
     */
    private boolean checkMaxSizeIfVideo(ImageItem item) {
        // Items outside the helper's video list are never limited here. A missing file also
        // counts, and 26214400 bytes is 25 × 1024 × 1024, the 25 MB limit.
        if (PhotoChooseHelper.getHelper().getVideoItemList().contains(item) && (item instanceof VideoItem)) {
            File file = new File(((VideoItem) item).getVideoPath());
            return !file.exists() || file.length() > 26214400L;
        }
        return false;
    }

    private boolean checkMaxSizeIfExpression(ImageItem item) {
        // Applies only when picking custom expressions, with a limit of 2097152 bytes (2 × 1024 ×
        // 1024). A missing file has length 0, so it passes this check.
        return mIsAddCustomExpressionAction && new File(item.getImagePath()).length() > 2097152;
    }

    private boolean checkVideoIfExpression(ImageItem item) {
        // In expression mode any video is refused, whatever its size.
        return mIsAddCustomExpressionAction && VideoItem.class.isInstance(item);
    }

    private boolean checkVideoIfAmp(ImageItem item) {
        // Videos are refused whenever setCanChooseVideo(false) was called.
        return !canChooseVideo && VideoItem.class.isInstance(item);
    }


    /**
     * 判断当前选择的列表是否已有视频
     */
    private boolean isContainVideo() {
        // Only the first selected path is compared, against the image path of each entry in the
        // helper's video list.
        if (mSelectedList != null &&  !mSelectedList.isEmpty()) {
            List<VideoItem> videoList = PhotoChooseHelper.getHelper().getVideoItemList();
            for (VideoItem videoItem : videoList) {

                if (!TextUtils.isEmpty(mSelectedList.get(0)) && mSelectedList.get(0).equals(videoItem.getImagePath())) {

                    return true;
                }

            }
        }
        return false;
    }



    private boolean containPhotoAndVideoBoth(ImageItem item) {
        boolean mixed = false;
        if (mSelectedList != null &&  !mSelectedList.isEmpty()) {
             List<VideoItem> videoList = PhotoChooseHelper.getHelper().getVideoItemList();
            boolean isChoosePhoto = videoList.contains(item);
            boolean isChooseVideo = false;
            for (VideoItem videoItem : videoList) {

                if (!TextUtils.isEmpty(mSelectedList.get(0)) && mSelectedList.get(0).equals(videoItem.getImagePath())) {

                    isChooseVideo = true;
                }

            }
            // True when exactly one holds: the item is in the video list, or the first selected
            // path belongs to a video.
            mixed = isChoosePhoto ^ isChooseVideo;
        }

        return mixed;
    }



	//每个item展示的内容，回调触发
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewTag;
        // Recycled views already carry a ViewHolder in their tag, so only fresh inflations look up
        // children and size the thumbnail.
        if (convertView == null) {
            //为view绑定布局模版，获取显示组件，并绑定到viewTag上
            convertView = infalter.inflate(R.layout.aliwx_multi_pick_gallery_item, null);

            viewTag = new ViewHolder();
            viewTag.imageItem = (WXNetworkImageView) convertView.findViewById(R.id.image_item);

            //设置组件显示大小
            ViewGroup.LayoutParams params = viewTag.imageItem.getLayoutParams();
            // Set once per inflated view; recycled cells keep the square size.
            params.height = mItemWidth;             //高度和宽度一样
            params.width = mItemWidth;

            viewTag.imageCheck = (TextView) convertView.findViewById(R.id.image_check);
            viewTag.hotRegionRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.hot_region);

            viewTag.videoTipLayout = (RelativeLayout) convertView.findViewById(R.id.video_tip_layout);
            viewTag.videoDurationTextView = (TextView) convertView.findViewById(R.id.video_duration);

            convertView.setTag(viewTag);

        } else {
            //复用ViewHolder
            viewTag = (ViewHolder) convertView.getTag();
        }
		
        ImageItem item = mImageItemList.get(position);
        String image = item.getImagePath();
      //java 里面进行组件赋值设置
        viewTag.imageItem.setEnable(true);
        viewTag.imageItem.setDefaultWidth(mItemWidth);
        viewTag.imageItem.setDefaultImageResId(R.drawable.aliwx_default_image);
        viewTag.imageItem.setIMErrorImageResId(R.drawable.aliwx_default_image);
        viewTag.imageItem.setImageUrl(new IMImageViewConfig(image).setAnimated(true));

        viewTag.imageCheck.setTag(position);

        //判断当前图片是否被选中，以展示不同的图标
        if(mSelectedList.contains(item.getImagePath())) {
            // The badge shows the 1-based selection order, so the third path picked shows "3".
            viewTag.imageCheck.setText(""+(mSelectedList.indexOf(item.getImagePath()) + 1));
            viewTag.imageCheck.setBackgroundResource(R.drawable.aliwx_chatting_quick_pick_blue_circle_bg);
        } else {
            viewTag.imageCheck.setText("");
            viewTag.imageCheck.setBackgroundResource(R.drawable.aliwx_common_checkbox_normal_20);
        }

        // The listener and position tag are reset on every bind because a recycled cell may have
        // shown another position before.
        viewTag.hotRegionRelativeLayout.setOnClickListener(this);
        viewTag.hotRegionRelativeLayout.setTag(position);

        if (item instanceof VideoItem) {
            viewTag.videoTipLayout.setVisibility(View.VISIBLE);
            // The duration is read in milliseconds and formatted by TimeUtils.
            viewTag.videoDurationTextView.setText(TimeUtils.strToFormatTime(((VideoItem) item).getDuration(), TimeUnit.MILLISECONDS));
        } else {
            viewTag.videoTipLayout.setVisibility(View.GONE);
        }

		return convertView;
	}

	/**
	 * ViewHolder  用来形象的帮助我们展示卡片View,
     * 复用视图时View 中放置更多信息
   	 */
	public class ViewHolder {
        WXNetworkImageView imageItem;
		TextView imageCheck;
        RelativeLayout hotRegionRelativeLayout;
        RelativeLayout videoTipLayout;
        TextView videoDurationTextView;
	}
	
	public void clearCache() {
	}
	
	//清除数据
	public void clear(){
		// Empties the list object passed in, so the caller's list is cleared too.
		this.mImageItemList.clear();
        notifyDataSetChanged();
	}
	
	public void recycle(){
	}
	
	public void setMaxCount(int count){
		mMaxCount = count;
	}

    public List<String> getSelectedSet() {
        // Returns the live list, so edits made by the caller change what the grid shows after its
        // next refresh.
        return mSelectedList;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id and type; both branches run the same code.
        if (v.getId() == R.id.image_check && v instanceof Button) {

            checkBtnClick(v);
        } else if (v.getId() == R.id.hot_region && v instanceof RelativeLayout) {
            checkBtnClick(v);
        }
    }

    private void checkBtnClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
            changeSelection(v, (Integer) tag);
            // Fires after every tap with an Integer tag, even when the selection was refused or
            // unchanged.
            if (mOnCheckChangedListener != null) {
                mOnCheckChangedListener.OnCheckChanged();
            }
        }
    }

    public void setOnCheckChangedListener(OnCheckChangedListener onCheckedChangedLisener) {
        this.mOnCheckChangedListener = onCheckedChangedLisener;
    }

    public void setMaxToast(String maxToast) {
        this.mMaxToast = maxToast;
    }
}
