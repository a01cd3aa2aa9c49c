/*
 * Shows a grid of custom emotion images and reports taps to one listener. The array from setData
 * is read once in init to build the adapter, so it must be set before the view is created. Each
 * cell's image is the bitmap EmotionManager returns for that item. A cell tap passes the tapped
 * CustomEmotion to onCustomEmotionClicked, and the separate backspace view calls
 * onCustomEmotionBackSpace. Both do nothing while no listener is set.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;

public class CustomEmotionGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private CustomEmotion[] mData;
    private OnCustomEmotionClickListener mEmotionClickListener;

    public void setData(CustomEmotion[] data) {
        mData = data;
    }

    /**
     * Returns this so the call can be chained right after construction; passing null makes taps do
     * nothing.
     */
    public CustomEmotionGridFragment setOnItemListener(OnCustomEmotionClickListener onItemListener) {
        mEmotionClickListener = onItemListener;
        return this;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fg_custom_emotion_grid;
    }

    @Override
    protected void init(View v) {
        GridView gridView = (GridView) v.findViewById(R.id.custom_emotion_gridView);
        // mData is captured here, so a later setData call does not change a grid that is already
        // shown.
        gridView.setAdapter(new EmotionAdapter(v.getContext(), mData));
        gridView.setOnItemClickListener(this);
        v.findViewById(R.id.custom_emotion_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEmotionClickListener != null) {
                    mEmotionClickListener.onCustomEmotionBackSpace();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if (mEmotionClickListener != null) {
            // The adapter's item at this position is the CustomEmotion drawn in the tapped cell,
            // so the cast matches the adapter's element type.
            Object o = adapterView.getItemAtPosition(position);
            mEmotionClickListener.onCustomEmotionClicked((CustomEmotion) o);
        }
    }

    class EmotionAdapter extends ArrayAdapter<CustomEmotion> {

        public EmotionAdapter(Context context, CustomEmotion[] data) {
            super(context, R.layout.item_chat_emotion, data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            // A new cell is inflated only when there is no recycled view; its holder is kept in
            // the tag, so reused views skip the findViewById lookup.
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_custom_emotion, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) v.findViewById(R.id.custom_emotion_icon);
                v.setTag(holder);
            }

            CustomEmotion e = getItem(position);
            holder = (ViewHolder) v.getTag();
            holder.icon.setImageBitmap(EmotionManager.getInstance().getBitmap(e));
            return v;
        }

        class ViewHolder {
            ImageView icon;
        }
    }
}
