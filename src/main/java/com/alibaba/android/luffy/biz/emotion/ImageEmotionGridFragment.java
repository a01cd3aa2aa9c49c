/*
 * Shows a grid of image emotions from the array passed to setData. A tap hands the item to the
 * registered listener, and a long press asks the top chatting activity to preview the emotion
 * under the finger. The adapter is created in onViewCreated if data is already set, or in setData
 * once the view exists, so the two can be called in either order. Rows are recycled through a
 * holder stored as each cell's tag, which the long-press code reads back.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.chat.AbstractChattingActivity;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ScrollFlingUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.ImageEmotion;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageEmotionGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private final String LOG_TAG = "ImageEmotionGridFragment";
    private LongPressableGridView gridView;
    private OnImageEmotionClickListener itemClickListener;

    /**
     * Stays null until setData is called, and no adapter is set while it is null.
     */
    private ImageEmotion emotions[];


    /**
     * A call with 0, 0 and a null string dismisses the preview. This covers a cancelled press, no
     * cell under the finger, and a cell with no bound emotion. Any exception, such as a top
     * activity that is not an AbstractChattingActivity, is logged and ignored.
     */
    private void showLongPressPreview(boolean outSide, float x, float y) {
        try {
            AbstractChattingActivity chattingActivity = (AbstractChattingActivity) ActivityStack.getInstance().getTopActivity();
            // cancel the preview popup when long press and cancel
            if (outSide) {
                chattingActivity.showGifPreview(0, 0, (String) null);
                return;
            }
            View selectView = ScrollFlingUtils.findChildViewUnder(gridView, x, y);
            if (selectView == null) {
                chattingActivity.showGifPreview(0, 0, (String) null);
                return;
            }
            // getView puts the holder on each cell as its tag; its emotion field is the item last
            // bound to that cell.
            ImageEmotionAdapter.ImageEmotionViewHolder holder = (ImageEmotionAdapter.ImageEmotionViewHolder) selectView.getTag();
            ImageEmotion bean = holder.emotion;
            if (bean == null) {
                chattingActivity.showGifPreview(0, 0, (String) null);
                return;
            }

            // Offsets the grid-relative touch point by the grid's screen position. For example, a
            // grid at (0, 900) and a touch at (40, 60) give (40, 960).
            int[] pos = new int[2];
            gridView.getLocationOnScreen(pos);
            pos[0] += x;
            pos[1] += y;
            chattingActivity.showGifPreview(pos[0], pos[1], bean);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "handle long press error: " + e);
        }
    }

    @Override
    protected void onViewCreated(View view) {
        gridView = (LongPressableGridView) view.findViewById(R.id.image_emotion_gridView);
        // When setData ran before the view existed, the stored array is applied here.
        if (emotions != null) {
            gridView.setAdapter(new ImageEmotionAdapter(view.getContext(), emotions));
        }
        gridView.setOnItemClickListener(this);
        gridView.setLongPressListener(new LongPressableGridView.LongPressListener() {
            @Override
            public void onLongPressCancelled() {
                showLongPressPreview(true, 0, 0);
            }

            @Override
            public void onLongPressed(float x, float y) {
                showLongPressPreview(false, x, y);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_image_emotion_grid;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null) {
            // Returns the array element at this position through the adapter.
            ImageEmotion emotion = (ImageEmotion) parent.getItemAtPosition(position);
            itemClickListener.onImageEmotionClicked(emotion);
        }
    }

    public interface OnImageEmotionClickListener {
        void onImageEmotionClicked(ImageEmotion emotion);
    }

    /**
     * A null array leaves any existing adapter in place. Before the view is created, the array is
     * only stored for onViewCreated.
     */
    public void setData(ImageEmotion[] emotions) {
        this.emotions = emotions;
        if(emotions != null && gridView != null) {
            gridView.setAdapter(new ImageEmotionAdapter(gridView.getContext(), this.emotions));
        }
    }

    public ImageEmotionGridFragment setOnItemListener(OnImageEmotionClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    class ImageEmotionAdapter extends ArrayAdapter<ImageEmotion> {

        public class ImageEmotionViewHolder {
            SimpleDraweeView imageView;
            ImageEmotion emotion;
        }

        public ImageEmotionAdapter(Context context, ImageEmotion emotions[]) {
            super(context, R.layout.item_chat_image_emotion, emotions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a cell and its holder only when there is no recycled view; recycled views
            // reuse the holder from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_image_emotion, parent, false);
                ImageEmotionViewHolder holder = new ImageEmotionViewHolder();
                holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.image_emotion_item);
                convertView.setTag(holder);
            }
            ImageEmotionViewHolder holder = (ImageEmotionViewHolder) convertView.getTag();
            ImageEmotion emotion = getItem(position);
            // The emotion is assigned even when it is null, so a long press on such a cell finds
            // no bean and dismisses the preview.
            holder.emotion = emotion;
            if (emotion != null) {
                // An emoji id of "-1" gets the local image_emotion_edit drawable; every other
                // emotion is loaded from its URL.
                if (emotion.getEmojiId().equals("-1")) {
                    holder.imageView.setImageResource(R.drawable.image_emotion_edit);
                } else {
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                    // Passing the recycled view's current controller lets Fresco reuse it instead
                    // of allocating a new one.
                    controllerBuilder.setUri(emotion.getEmojiUrl())
                            .setOldController(holder.imageView.getController());
                    controllerBuilder.setAutoPlayAnimations(true);
                    holder.imageView.setController(controllerBuilder.build());
                }
            }
            return convertView;
        }

    }
}
