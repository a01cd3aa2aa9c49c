/*
 * Shows custom emotions from EmotionManager in a seven-column vertical grid, with an optional
 * recent section before them. initView installs a StaggeredGridLayoutManager and an
 * EmotionAdapter, then refreshEmotions copies the manager's two lists into fields, scrolls to the
 * top and tells the adapter to redraw. The adapter works out item count, view type and the emotion
 * at each position from those two fields alone. Taps on a cell go to the listener set by
 * setOnItemListener, and title rows are stretched across every column when attached.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;

public class CustomEmotionFragment extends BaseFragment {

    private static final int spanCount = 7;

    /**
     * Cell side in pixels is the screen width less 30 dp, split over seven columns with integer
     * division: if dp2px(30) gave 90 on a 1080 px screen, (1080 - 90) / 7 = 141. Being static, it
     * is computed once, when the class is initialized.
     */
    public static final int emotionWidth = (DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(30.0F)) / spanCount;

    /**
     * The adapter reads only these two lists. They start empty so the adapter can run before the
     * first refresh, and they change only in refreshEmotions.
     */
    private ArrayList<CustomEmotion> allEmotions = new ArrayList<CustomEmotion>();
    private ArrayList<CustomEmotion> recentEmotions = new ArrayList<CustomEmotion>();

    private RecyclerView recyclerView;

    private CustomEmotionListener listener;


    private EmotionAdapter adapter;

    @Override
    protected void initView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.custom_emotion_recycler);

        StaggeredGridLayoutManager linearLayoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new EmotionAdapter();
        recyclerView.setAdapter(adapter);
        // This must run after the adapter is set, since refreshEmotions uses both recyclerView and
        // adapter.
        refreshEmotions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies the manager's lists into the fields. A null list from the manager leaves the matching
     * field with its previous contents instead of clearing it.
     */
    void refreshEmotions() {
        ArrayList<CustomEmotion> allEmotion = EmotionManager.getInstance().getEmotionList();
        ArrayList<CustomEmotion> recentEmotion = EmotionManager.getInstance().getRecentEmotions();

        if (allEmotion != null) {
            allEmotions.clear();
            allEmotions.addAll(allEmotion);
        }

        if (recentEmotion != null) {
            recentEmotions.clear();
            recentEmotions.addAll(recentEmotion);
        }
        recyclerView.scrollToPosition(0);

        adapter.notifyDataSetChanged();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fg_custom_emotion_grid;
    }


    /**
     * Returns this so calls can be chained; with no listener set, taps on cells do nothing.
     */
    public CustomEmotionFragment setOnItemListener(CustomEmotionListener listener) {
        this.listener = listener;
        return this;
    }

    public void setVerticalSpacing(int space) {
    }

    /**
     * When recent emotions exist the list is: title, recent emotions, title, all emotions.
     */
    class EmotionAdapter extends RecyclerView.Adapter {

        /**
         * Title rows appear only when recentEmotions is non-empty.
         */
        private static final int TYPE_TITLE = 2;
        private static final int TYPE_EMOTION = 1;

        /**
         * Holds the emotion last bound by bindEmotion, which the click handler reads on a tap.
         */
        class EmotionViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            CustomEmotion emotion;

            EmotionViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.custom_emotion_icon);
                iconView.setOnClickListener(v -> {
                    if (listener != null) {
                        // An id of Integer.MAX_VALUE is reported as backspace and an id of -1 is
                        // ignored. Any other id goes to the listener and then into the manager's
                        // recent list, and the grid does not change until refreshEmotions runs
                        // again.
                        if (emotion.getId() == Integer.MAX_VALUE) {
                            listener.onCustomEmotionBackSpace();
                        } else if (emotion.getId() != -1) {
                            listener.onCustomEmotionClicked(emotion);
                            EmotionManager.getInstance().pushRecentEmotion(emotion);
                        }
                    }
                });
            }
        }


        private class TitleViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public TitleViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.emotion_title);
            }
        }

        /**
         * Maps a list position to an emotion. With 3 recents and 10 emotions, position 0 is a
         * title, 1 to 3 give recentEmotions[position - 1], 4 is a title, and 5 to 14 give
         * allEmotions[position - 5]. With no recents, the position indexes allEmotions directly.
         */
        private void bindEmotion(EmotionViewHolder holder, int position) {
            if (recentEmotions.isEmpty()) {
                holder.emotion = allEmotions.get(position);

            } else if (position <= recentEmotions.size()) {
                holder.emotion = recentEmotions.get(position - 1);
            } else {
                holder.emotion = allEmotions.get(position - recentEmotions.size() - 2);
            }

            holder.iconView.setImageBitmap(EmotionManager.getInstance().getBitmap(holder.emotion));
        }

        /**
         * Position 0 gets the recent heading; the only other title position, recentEmotions.size()
         * + 1, gets the all-emotions heading.
         */
        private void bindTitle(TitleViewHolder holder, int position) {
            if (position == 0) {
                holder.titleView.setText(R.string.recent_emotions);
            } else {
                holder.titleView.setText(R.string.all_emotions);
            }
        }

        /**
         * Adds two for the headings when recents exist, for example 3 + 10 + 2 = 15.
         */
        @Override
        public int getItemCount() {
            if (recentEmotions.isEmpty()) {
                return allEmotions.size();
            } else {
                return recentEmotions.size() + allEmotions.size() + 2;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (recentEmotions.isEmpty()) {
                return TYPE_EMOTION;
            }
            if (position == 0 || position == recentEmotions.size() + 1) {
                return TYPE_TITLE;
            }
            return TYPE_EMOTION;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Picks the bind method by the holder class that onCreateViewHolder chose for the view
            // type.
            if (holder instanceof EmotionViewHolder) {
                bindEmotion((EmotionViewHolder) holder, position);
            } else {
                bindTitle((TitleViewHolder) holder, position);
            }
        }

        @Override
        public @NonNull
        RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMOTION) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_chat_custom_emotion, parent, false);
                // Emotion cells are forced square at emotionWidth, while title rows keep their
                // inflated size.
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = emotionWidth;
                layoutParams.height = emotionWidth;
                return new EmotionViewHolder(view);
            } else {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.emtion_title, parent, false);
                return new TitleViewHolder(view);
            }
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Reads the type at the holder's layout position and marks title rows full-span, so a
            // heading takes a whole grid row instead of one column.
            int position = holder.getLayoutPosition();
            if (getItemViewType(position) == TYPE_TITLE) {
                // titles span the whole row
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                    sglp.setFullSpan(true);
                }
            }
        }
    }

}
