/*
 * Shows one page of emotion items in a grid and reports the tapped item to a listener. The item
 * array travels in the fragment arguments under the key "extra_emotion_data": newInstance writes
 * it before the fragment is shown, and init reads it back. Without arguments, the page falls back
 * to Emotion.DATA_FIRST. init builds an EmotionAdapter over the array, and onItemClick passes the
 * adapter's item at the tapped position to the listener set through setOnItemListener.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;

import java.util.Arrays;

public class EmotionGridFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private EmotionItem[] mData;
    private OnEmotionClickListener mEmotionClickListener;

    /**
     * This instance method writes data into the given fragment's arguments, not into this one. It
     * must run before that fragment is attached, because init reads the arguments.
     */
    public void newInstance(EmotionGridFragment fragment, EmotionItem[] data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_emotion_data", data);
        fragment.setArguments(bundle);
    }

    /**
     * Returns this so the call can be chained; with no listener set, taps do nothing.
     */
    public EmotionGridFragment setOnItemListener(OnEmotionClickListener listener) {
        this.mEmotionClickListener = listener;
        return this;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fg_emotion_grid;
    }

    @Override
    protected void init(View rootView) {
        GridView gridView = (GridView) rootView.findViewById(R.id.emotion_gridView);
        Bundle bundle = getArguments();
        if (bundle == null) {
            mData = Emotion.DATA_FIRST;
        }
        else {
            // The stored array is read back as Object[] and copied into a new EmotionItem[] of the
            // same length. A bundle without the key leaves temps null, and reading its length
            // throws.
            Object[] temps = (Object[]) bundle.getSerializable("extra_emotion_data");
            mData = Arrays.asList(temps).toArray(new EmotionItem[temps.length]);
        }

        EmotionAdapter adapter = new EmotionAdapter(rootView.getContext(), mData);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("extra_emotion_data", mData);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mEmotionClickListener != null) {
            mEmotionClickListener.onEmotionItemClick((EmotionItem) parent.getItemAtPosition(position));
        }
    }

    class EmotionAdapter extends ArrayAdapter<EmotionItem> {

        public EmotionAdapter(Context context, EmotionItem[] objects) {
            super(context, R.layout.item_chat_emotion, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered. Its holder tag caches
                // the TextView, so reused rows skip findViewById.
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_emotion, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.icon = (TextView) convertView.findViewById(R.id.emotion_icon);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            EmotionItem item = getItem(position);
            holder.icon.setText(item.getEmotion());
            return convertView;
        }

        class ViewHolder {
            TextView icon;
        }
    }
}
