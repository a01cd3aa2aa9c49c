/*
 * Backs a chat picture picker: it shows local images and videos with a thumbnail, marks videos
 * with a play flag and a duration, and lets the user pick up to nine items, each numbered in the
 * order it was picked. Three pieces of state stay in step: selectMap maps an adapter position to
 * its 1-based pick number, or -1 once deselected; sendList holds the picked positions in pick
 * order; mCurrentPosition counts the current picks. A click on an item's image updates all three,
 * and a deselect renumbers the later picks. clearSelectList resets everything after sending, while
 * setImageList swaps the data but keeps selections keyed by position.
 */
package com.alibaba.android.luffy.biz.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.face.verify.BitmapLoader;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChattingPictureAdapter extends RecyclerView.Adapter{
    /**
     * The cap is checked against sendList's size, so the ninth pick is allowed and a tenth shows a
     * toast instead.
     */
    private static final int MAX_SELECT_SIZE = 9;
    private Context mContext;
    private List<ImageBean> mImageList;
    private Point mPoint;
    // 保存选择的position
    private HashMap<Integer, Integer> selectMap;
    // 选择图片计数
    private int mCurrentPosition;
    // 保存要发送图片的list
    private List<Integer> sendList;

    /**
     * 初始化相关参数
     * @param context 
     */
    public ChattingPictureAdapter(Context context) {
        mContext = context;
        // 120 by 163 dp is converted to pixels for this screen's density.
        int width = DensityUtil.dip2px(context, 120);
        int height = DensityUtil.dip2px(context, 163);
        mPoint = new Point(width, height);
        
        mImageList = new ArrayList<>();
        sendList = new ArrayList<>();
        selectMap = new HashMap<>();
    }

    /**
     * 设置数据
     * @param list
     */
    public void setImageList(List<ImageBean> list){
        // The list is kept as given, and selections are not cleared, so the positions stored in
        // selectMap and sendList now index the new list.
        mImageList = list;
        notifyDataSetChanged();
    }
    
    /**
     * 发送完消息后，清空选择和对应的map
     */
    public void clearSelectList(){
        // The counter is reset so the next pick is numbered 1 again, and the full rebind clears
        // every visible badge.
        mCurrentPosition = 0;
        selectMap.clear();
        sendList.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取要发送图片的list
     * @return
     */
    public List<Integer> getSendPictureList(){
        // Returns the live list rather than a copy, in pick order, so a later clearSelectList also
        // empties what the caller holds.
        return sendList;
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_custom_image, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // A null entry returns before any view is touched, so binding is skipped for that row.
        final ImageBean bean = mImageList.get(position);
        if (bean == null) {
            return;
        }

        final ImageHolder imageHolder = (ImageHolder) holder;
        // The bean is tagged on the view so the asynchronous thumbnail callback can tell whether
        // this holder has since been rebound to another item.
        imageHolder.image.setTag(bean);

        String thumbnailPath = null;
        //显示视频特殊标示
        if (bean.isVideo()) {
            thumbnailPath = bean.getThumbnail();
            //设置视频播放标示
            imageHolder.videoFlag.setVisibility(View.VISIBLE);
            imageHolder.duration.setVisibility(View.VISIBLE);
            onMetaDataUpdate(imageHolder.duration, bean.getDuration());
        } else {
            thumbnailPath = bean.getPath();
            imageHolder.videoFlag.setVisibility(View.GONE);
            imageHolder.duration.setVisibility(View.GONE);
        }
        // When no thumbnail or path is known, a bitmap is derived from the bean's original path in
        // the background.
        if (TextUtils.isEmpty(thumbnailPath)) {
            //加载原视频路径的缩略图
            ImageUtil.getVideoThumbnailBitmap(bean.getPath(), new BitmapLoader.OnImageLoadedListener() {
                @Override
                public void onImageLoader(Bitmap bitmap, String path) {
                    // 判空，数据存在不确定性
                    if(bitmap != null && imageHolder.image.getTag() == bean) {
                        imageHolder.image.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            if (thumbnailPath.startsWith("file://")) {
                imageHolder.image.setImageURI(thumbnailPath);
            } else {
                imageHolder.image.setImageURI("file://" + thumbnailPath);
            }
        }


        // 选择样式判断
        if(selectMap.get(position) != null && selectMap.get(position) != -1){
            imageHolder.choose.setText(String.valueOf(selectMap.get(position)));
            imageHolder.choose.setActivated(true);
        }else{
            imageHolder.choose.setText("");
            imageHolder.choose.setActivated(false);
        }
    }


    /**
     * 设置时间
     * @param mMetaDataTextView 视频时长
     * @param duration 
     */
    private void onMetaDataUpdate(TextView mMetaDataTextView, long duration) {
        // Duration is treated as milliseconds and rounded to whole seconds, so 125400 gives 125 s,
        // which is 2 minutes and 5 seconds, shown as "2:05". A zero duration leaves the text as it
        // was.
        if (0 != duration) {
            // mm:ss
            int time = Math.round(duration / 1000f);
            int minute = time / 60;
            int second = time % 60;
            mMetaDataTextView.setText(String.format(String.format("%d:%02d", minute, second)));
        }
    }

    /**
     * A non-static inner class, so its click handler changes the adapter's selection state
     * directly.
     */
    private class ImageHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView image;
        private TextView duration; // 视频时长
        private TextView choose;
        private ImageView videoFlag; // 视频播放标记

        public ImageHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_chat_image);
            choose = (TextView) itemView.findViewById(R.id.tv_item_chat_image_choose);
            videoFlag = (ImageView) itemView.findViewById(R.id.iv_item_chat_image_video_flag);
            duration = (TextView) itemView.findViewById(R.id.iv_item_chat_image_video_duration);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is -1 while the holder is not laid out, and such clicks
                    // are ignored.
                    int posiion = getLayoutPosition();
                    if(posiion >= 0) {
                        if (selectMap.get(posiion) != null && selectMap.get(posiion) != -1) {
                            // The removed pick number is kept so that every later pick can be
                            // shifted down by one.
                            int del = selectMap.get(posiion);
                            // 修改选择计数
                            mCurrentPosition--;
                            // 移除选择
                            selectMap.put(posiion, -1);
                            // Integer.valueOf makes this remove the matching value rather than the
                            // element at that index.
                            sendList.remove(Integer.valueOf(posiion));
                            // 重新排列选择
                            sortSelectItemIndex(del);

                            choose.setText("");
                            choose.setActivated(false);
                            // A full rebind refreshes the badges of other items whose numbers
                            // changed during renumbering.
                            notifyDataSetChanged();

                        } else {
                            if (sendList.size() >= MAX_SELECT_SIZE) {
                                Toast.makeText(mContext, mContext.getString(R.string.chat_choose_picture_max_size), Toast.LENGTH_SHORT).show();
                            } else {
                                // 修改选择计数
                                mCurrentPosition++;
                                // 保存选择
                                selectMap.put(posiion, mCurrentPosition);
                                sendList.add(posiion);

                                // Only the clicked item changes on a new pick, so this holder is
                                // updated directly without notifying the adapter.
                                choose.setText(String.valueOf(mCurrentPosition));
                                choose.setActivated(true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 选择图片时排列已选择图片的顺序
     * @param del 要删除的顺序值
     */
    private void sortSelectItemIndex(int del){
        // With picks A=1, B=2 and C=3, deselecting B (del=2) leaves B at -1, moves C from 3 to 2
        // and leaves A unchanged. Only existing keys are overwritten, so the map's structure does
        // not change while it is being iterated.
        for (Map.Entry<Integer, Integer> integerIntegerEntry : selectMap.entrySet()) {
            Integer key = integerIntegerEntry.getKey();
            Integer value = integerIntegerEntry.getValue();
            if(value != null && value != -1) {
                if (del < value) {
                    selectMap.put(key, value - 1);
                }
            }
        }
    }
}
