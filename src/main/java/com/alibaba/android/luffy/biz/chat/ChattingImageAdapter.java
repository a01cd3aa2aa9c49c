/*
 * Holds the local photos and videos shown as selectable rows, draws each preview with Fresco, and
 * tracks which items the user has picked and in what order. Selection state is kept in three
 * pieces that change together: the list of picked positions, a map from position to its 1-based
 * pick order (-1 once unpicked), and a counter of the highest order given out. toggleSelection
 * updates all three, calls the item listener and redraws every row so the order badges stay
 * correct. clearSelectList resets all three. addImageList appends or replaces items and then calls
 * the media-list listener.
 */
package com.alibaba.android.luffy.biz.chat;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.widget.ChattingMediaData;
import com.alibaba.android.rainbow_infrastructure.kpswitch.util.KeyboardUtil;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * 聊天弹窗中图片选择相关的adapter
 */
public class ChattingImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Cap on picked items: once nine are selected, toggleSelection refuses another pick and shows
     * a toast.
     */
    private static final int MAX_SELECT_COUNT = 9;
    /**
     * Read once when the class loads, from the application context. It is used as both sides of
     * the Fresco resize target, so decoded previews are sized to this square.
     */
    private static final int DEFAULT_IMAGE_HEIGHT = KeyboardUtil.getKeyboardHeight(RBApplication.getInstance());
    /**
     * Bounds on a row's width after the loaded image's aspect ratio is applied in
     * onBindViewHolder. They are converted to pixels once, at class load.
     */
    private static final int MIN_IMAGE_WIDTH = DisplayUtils.dp2px(80.0f);
    private static final int MAX_IMAGE_WIDTH = DisplayUtils.dp2px(300.0f);

    private Context context;
    /**
     * Items in display order. Adapter positions and the keys of selectOrders are indexes into this
     * list.
     */
    private List<ChattingMediaData> mediaList;
    //选择的照片
    private List<Integer> selectedPositions;
    //key: 图片选中对应的position ， value: 是该图片选中的顺序
    private HashMap<Integer, Integer> selectOrders;
    //当前点击图片选中的索引
    private int selectCounter;
    /**
     * Optional listener, called on every pick and unpick and on preview taps. Each call is
     * null-checked.
     */
    private ItemSelectionListener itemListener;

    private MediaListListener mediaListListener;

    public ChattingImageAdapter(Context context) {
        this.context = context;
        mediaList = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        selectOrders = new HashMap<>();
    }

    /**
     * 设置时长
     * @param view
     * @param durationMilliseconds
     */
    private void showDuration(TextView view, long durationMilliseconds) {
        // Zero means the length is unknown, and the text is then left as it was.
        if (durationMilliseconds == 0) {
            return;
        }
        // Rounds to whole seconds, then splits into minutes and seconds. For example, 125400 ms is
        // 125.4 s, which rounds to 125 and shows as 2:05.
        int durationSecond = Math.round(durationMilliseconds / 1000f);
        int minutes = durationSecond / 60;
        int second = durationSecond % 60;
        view.setText(String.format("%d:%02d", minutes, second));
    }

    /**
     * either select or unselect the item located at position.
     */
    void toggleSelection(int position, View view){
        if (position < 0) {
            return;
        }
        // An item counts as picked only when its map value is present and not -1. A value of -1
        // marks an item that was picked and later dropped, so getSelectOrder returns -1 for it and
        // 0 for an item never touched.
        if (selectOrders.get(position) != null && selectOrders.get(position) != -1) {
            //unselect
            int index = selectOrders.get(position);
            // On unpick, the counter drops by one and the position is marked -1. The position is
            // also removed from selectedPositions by value, because the Integer cast selects
            // remove(Object) rather than remove(int index).
            selectCounter--;
            selectOrders.put(position, -1);
            //reorder
            selectedPositions.remove((Integer)position);
            if (this.itemListener != null) {
                this.itemListener.onItemSelected(false, position, view);
            }
            // Closes the gap left in the numbering. If A, B and C hold 1, 2 and 3, dropping B
            // (order 2) moves C to 2 and the counter to 2, so the next pick gets 3.
            shiftOrdersAfter(index);
        } else {
            //select
            if(selectedPositions.size() >= MAX_SELECT_COUNT){
                //最多一次选择9张图片
                ToastUtils.show(context.getApplicationContext(),
                        context.getString(R.string.chat_choose_picture_max_size), Toast.LENGTH_SHORT);
                // The cap is checked before anything is written, so a refused pick changes no
                // state.
                return;
            }
            // The new order is one past the counter, which stays equal to the number of picked
            // items.
            selectCounter++;
            selectOrders.put(position, selectCounter);
            selectedPositions.add(position);
            if (this.itemListener != null) {
                this.itemListener.onItemSelected(true, position, view);
            }
        }
        // Redraws every row, not just this one, because an unpick can renumber badges anywhere in
        // the list.
        notifyDataSetChanged();
    }

    /**
     * pull the select order of the deselected item.
     * @param index the select order of the deselected item.
     */
    private void shiftOrdersAfter(int index) {
        // Only values change, through put on keys that already exist, so writing during the
        // entrySet loop does not change the map's structure.
        for (Map.Entry<Integer, Integer> entry : selectOrders.entrySet()) {
            Integer key = entry.getKey();
            Integer value = entry.getValue();

            // Entries marked -1, and entries at or below the removed order, keep their value.
            if (value != null && value != -1) {
                if (index < value) {
                    selectOrders.put(key, value - 1);
                }
            }
        }
    }

    /**
     * With clear set, the old items are dropped and the whole list is redrawn. Otherwise the new
     * items are reported as inserted after the old end, len0. A null list adds nothing but still
     * notifies the listener. Selection state is not touched here.
     */
    public void addImageList(List<ImageBean> list, boolean clear) {
        int len0 = mediaList.size();
        if (clear) {
            mediaList.clear();
        }
        int len1 = 0;
        if (list != null) {
            len1 = list.size();
            for (ImageBean bean : list) {
                mediaList.add(ChattingMediaData.toMediaData(bean));
            }
        }
        if (clear) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(len0, len1);
        }
        if (this.mediaListListener != null) {
            this.mediaListListener.onMediaListChanged();
        }
    }

    /**
     * Resets the counter, the order map and the picked list together, redraws, and then calls the
     * media-list listener.
     */
    public void clearSelectList() {
        selectCounter = 0;
        selectOrders.clear();
        selectedPositions.clear();
        notifyDataSetChanged();
        if (this.mediaListListener != null) {
            this.mediaListListener.onMediaListChanged();
        }
    }

    List<ChattingMediaData> getMediaList() {
        return mediaList;
    }

    /**
     * Returns 0 for a position never picked and -1 for one that was picked and then dropped.
     */
    int getSelectOrder(int index) {
        Integer order = selectOrders.get(index);
        return order == null ? 0 : order;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Returns the field itself, in pick order, so callers see later changes and clearSelectList
     * empties it.
     */
    public List<Integer> getSendPictureList(){
        return selectedPositions;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        ChattingMediaData item = mediaList.get(position);
        if (item == null) {
            return;
        }
        ImageViewHolder holder = (ImageViewHolder) viewHolder;

        //绑定预览图
        String url = "";
        // Videos preview their cover image and show the video flag and duration. Images preview
        // their own URL.
        if(item.isVideo()) {
            url = item.getCoverUrl();
            holder.videoFlag.setVisibility(View.VISIBLE);
            showDuration(holder.durationText, item.getDuration());
        } else {
            url = item.getMediaUrl();
            holder.videoFlag.setVisibility(View.GONE);
        }
        // With no URL, a thumbnail path is looked up from the file path and duration. It is stored
        // back on the item as its cover URL so later binds reuse it.
        if (TextUtils.isEmpty(url)) {
            //从本地拉取视频封面
            url = ImageUtil.getVideoThumbnailPath(item.getPath(), item.getDuration());
            item.setCoverUrl(url);
        }
        // If there is still no URL, the image is blanked first so a reused row does not keep an
        // old picture. A bitmap is then built asynchronously and set only if one comes back.
        if (TextUtils.isEmpty(url)) {
            holder.image.setImageURI("");
            ImageUtil.getVideoThumbnailBitmap(item.getPath(), item.getDuration(), (bitmap, md5) -> {
                if (bitmap  != null) {
                    holder.image.setImageBitmap(bitmap);
                }
            });
        } else {
            // Paths without the file scheme get it prepended, so Uri.parse yields a local file URI
            // for Fresco.
            if (!url.startsWith("file://")) {
                url = "file://" + url;
            }
            // Decoding is resized to the DEFAULT_IMAGE_HEIGHT square, with progressive rendering
            // on.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                    .setResizeOptions(new ResizeOptions(DEFAULT_IMAGE_HEIGHT, DEFAULT_IMAGE_HEIGHT))
                    .setProgressiveRenderingEnabled(true)
                    .build();
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setImageRequest(request)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            // After the final image is set, the row is sized. Its height is the
                            // current keyboard height less 44 dp, and its width follows the
                            // image's aspect ratio, clamped between the min and max widths.
                            View itemView = viewHolder.itemView.findViewById(R.id.item_view);
                            ViewGroup.LayoutParams params = itemView.getLayoutParams();
                            int targetHeight = KeyboardUtil.getKeyboardHeight(context) - DisplayUtils.dp2px(44);
                            params.height = targetHeight;
                            int imageWidth;
                            if (imageInfo == null) {
                                imageWidth = MIN_IMAGE_WIDTH;
                            } else {
                                // Example at density 3 (min 240 px, max 900 px): a target height
                                // of 600 and a 4000 by 3000 image give 600 / 3000 * 4000 = 800 px.
                                // A 1000 by 4000 image gives 150 px, which is raised to 240.
                                imageWidth = (int) (targetHeight / (float) imageInfo.getHeight() * imageInfo.getWidth());
                            }
                            if (imageWidth < MIN_IMAGE_WIDTH) {
                                imageWidth = MIN_IMAGE_WIDTH;
                            } else if (imageWidth > MAX_IMAGE_WIDTH) {
                                imageWidth = MAX_IMAGE_WIDTH;
                            }
                            params.width = imageWidth;
                            itemView.setLayoutParams(params);
                        }
                    })
                    .setAutoPlayAnimations(true)
                    .setOldController(holder.image.getController());
            // The old controller passed in above lets Fresco reuse the holder's existing
            // controller.
            holder.image.setController(builder.build());
        }
        // The badge shows the 1-based pick order and is activated only for a picked item.
        if (selectOrders.get(position) != null && selectOrders.get(position) != -1) {
            holder.chooseButton.setText(String.valueOf(selectOrders.get(position)));
            holder.chooseButton.setActivated(true);
        } else {
            holder.chooseButton.setText("");
            holder.chooseButton.setActivated(false);
        }
        // Stored for the image click handler, which reads this bound value. The choose button
        // instead reads the layout position at tap time.
        holder.position = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_chat_custom_image, viewGroup, false);
        return new ImageViewHolder(view);
    }

    void setMediaListListener(MediaListListener listener) {
        this.mediaListListener = listener;
    }

    void setItemListener(ItemSelectionListener listener) {
        this.itemListener = listener;
    }

    /**
     * Holds one row's views and wires its two taps. The choose button toggles selection at its
     * current layout position, passing the image view as the anchor. The image tap reports the
     * bound position to the item listener.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        public int position;
        private SimpleDraweeView image;
        private TextView chooseButton;
        private View videoFlag;
        private TextView durationText;

        ImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_item_chat_image);
            chooseButton = itemView.findViewById(R.id.tv_item_chat_image_choose);
            videoFlag = itemView.findViewById(R.id.iv_item_chat_image_video_flag);
            durationText = itemView.findViewById(R.id.iv_item_chat_image_video_duration);
            //click listeners
            chooseButton.setOnClickListener(v -> {
                int position = getLayoutPosition();
                toggleSelection(position, image);
            });
            image.setOnClickListener((v) -> {
                if (itemListener != null) {
                    itemListener.onItemClicked(position, itemView);
                }
            });
        }
    }

    /**
     * onItemSelected receives the image view for badge taps, or whatever view the caller of
     * toggleSelection passes, which may be null.
     */
    public interface ItemSelectionListener {
        void onItemSelected(boolean selected, int position, View itemView);

        void onItemClicked(int position, View itemView);
    }

    public interface MediaListListener {
        void onMediaListChanged();
    }
}
