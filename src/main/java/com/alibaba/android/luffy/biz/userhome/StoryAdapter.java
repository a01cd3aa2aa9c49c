/*
 * Feeds a RecyclerView with a user's story cards. When UserManager reports the userId as self, a
 * create slot follows the cards; a visitor who has no stories to see gets a single empty-state row
 * instead. refreshData replaces the list, increaseData appends to it and deleteStory removes from
 * it, each followed by notifyDataSetChanged. getItemCount and getItemViewType must agree on where
 * the extra row falls. Card taps and the owner-only more button report story ids to the
 * UserPostListener, while the create and empty-state buttons both open the story creator.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.FeedStoryDetailModel;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class StoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These three values are the only ones getItemViewType returns, and onCreateViewHolder
     * switches on them.
     */
    private final int TYPE_STORY = 0;
    private final int TYPE_ADD = 1;
    private final int TYPE_EMPTY = 2;
    /**
     * Screen width minus 30dp, in pixels. It is passed to OssImageUrlBuilder as the cover
     * thumbnail width.
     */
    private int thumbnailWidth;

    private List<FeedStoryDetailModel> stories = new ArrayList<>();
    /**
     * Stays false until the first refreshData; while false, the empty-state row is hidden so it
     * does not show before any data has been set.
     */
    private boolean loaded = false;

    private UserPostListener listener;
    private String userId;
    /**
     * Assigned only in the constructor. It decides both the extra create slot and whether the more
     * button shows.
     */
    private boolean isSelf = false;

    public StoryAdapter(UserPostListener listener, String userId) {
        this.listener = listener;
        this.userId = userId;
        isSelf = UserManager.getInstance().isSelf(userId);
        thumbnailWidth = SystemUtils.getScreenWidth() - SystemUtils.dp2px(RBApplication.getInstance(), 30);
    }

    /**
     * Removes only the first story with a matching id. When nothing matches, the list is unchanged
     * but the adapter still notifies.
     */
    public void deleteStory(long storyId) {
        for (int i = 0; i < stories.size(); i++) {
            FeedStoryDetailModel storyDetailModel = stories.get(i);
            if (storyDetailModel.getStoryId() == storyId) {
                stories.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shared by the create slot and the empty-state button. It opens the creator page from
     * whichever activity is on top of ActivityStack, passing request code 33, and does nothing
     * when there is no top activity.
     */
    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //构造参数，启动动态录制器
            if (ActivityStack.getInstance().getTopActivity() != null) {
                RBActivityLauncherUtils.enterFlutterActivityForResult(ActivityStack.getInstance().getTopActivity(), "https://stories.example?select_post=true&un_flutter=true&flutter_path=/userhome/story_creator", 33, true);
            }
        }
    };

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which returns only these three values, so it never
        // reaches the null default.
        switch (viewType) {
            case TYPE_STORY: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_home_story, parent, false);
                return new StoryViewHolder(v);
            }
            case TYPE_ADD: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_home_story_add, parent, false);
                return new AddStoryViewHolder(v);
            }
            case TYPE_EMPTY: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_home_story_empty, parent, false);
                return new EmptyStoryViewHolder(v);
            }
            default: {
                return null;
            }
        }
    }

    private void bindStoryHolder(StoryViewHolder holder, int position) {
        // The range check skips positions that are not story indexes, so a stale position does not
        // read past the list.
        if (position >= 0 && position < stories.size()){
            FeedStoryDetailModel story = stories.get(position);
            if (story == null) {
                return;
            }
            // Tagging both views with the model lets the click listeners, which are set once per
            // holder, read whichever story the recycled holder shows now.
            holder.itemView.setTag(story);
            holder.moreButton.setTag(story);
            String coverUrl = OssImageUrlBuilder.getThumbnailUrl(story.getCoverUrl(), thumbnailWidth,false);
            holder.coverImage.setImageURI(coverUrl);
            holder.daysText.setText(Long.toString(story.getDays()));
            holder.nameText.setText(story.getName());
            holder.infoText.setText(RBApplication.getInstance().getString(R.string.user_home_story_info_simple, story.getDays()));
            // Only the last position gets a bottom margin equal to its top margin; every other
            // card gets zero. Both branches write the margin because holders are recycled between
            // positions, and setLayoutParams, which requests a new layout, runs only when the
            // value changes. For the owner, the last position is the create slot, so every story
            // card gets zero.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemParent.getLayoutParams();
            if (position == getItemCount() - 1) {
                if (lp.bottomMargin != lp.topMargin) {
                    lp.bottomMargin = lp.topMargin;
                    holder.itemParent.setLayoutParams(lp);
                }
            } else {
                if (lp.bottomMargin != 0) {
                    lp.bottomMargin = 0;
                    holder.itemParent.setLayoutParams(lp);
                }
            }
        }
    }

    private void bindEmptyHolder(EmptyStoryViewHolder holder) {
        // Hidden until refreshData has run at least once, so the empty message appears only after
        // a load that returned no stories.
        if (loaded) {
            holder.parentView.setVisibility(View.VISIBLE);
        } else {
            holder.parentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, leaving the row as it was last
        // bound. Add holders have nothing to bind.
        try {
            if (holder instanceof StoryViewHolder) {
                bindStoryHolder((StoryViewHolder) holder, position);
            } else if (holder instanceof EmptyStoryViewHolder) {
                bindEmptyHolder((EmptyStoryViewHolder) holder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // For the owner, the count is one more than the list, the extra row being the create slot:
        // 3 stories give 4 rows. For a visitor, it is the list size, or 1 for the empty-state row
        // when the list is empty.
        if (isSelf) {
            return stories.size() + 1;
        } else {
            if (stories.size() == 0) {
                return 1;
            } else {
                return stories.size();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Emptiness is checked first, so an owner with no stories gets one empty-state row at
        // position 0 rather than a create slot. A position equal to the list size occurs only for
        // the owner.
        if (stories.size() == 0) {
            return TYPE_EMPTY;
        } else if (position == stories.size()) {
            return TYPE_ADD;
        } else {
            return TYPE_STORY;
        }
    }

    public void refreshData(List<FeedStoryDetailModel> stories) {
        // Sets loaded even for null or empty input, so the empty-state row becomes visible. A null
        // list leaves the adapter empty.
        loaded = true;
        this.stories.clear();
        if (stories != null) {
            this.stories.addAll(stories);
        }
        notifyDataSetChanged();
    }

    public void increaseData(List<FeedStoryDetailModel> stories) {
        // Appends without changing loaded. Null input is ignored and triggers no notify.
        if (stories != null) {
            this.stories.addAll(stories);
            notifyDataSetChanged();
        }
    }

    private class StoryViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView coverImage;
        private TextView nameText;
        private TextView infoText;
        private TextView daysText;
        private ImageView moreButton;
        private View itemParent;

        public StoryViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.iuhs_story_cover);
            nameText = view.findViewById(R.id.iuhs_story_name);
            infoText = view.findViewById(R.id.iuhs_story_info);
            daysText = view.findViewById(R.id.iuhs_story_days);
            moreButton = view.findViewById(R.id.iuhs_more);
            itemParent = view.findViewById(R.id.iuhs_parent);
            // The more button is owner-only, and visibility is set once per holder because isSelf
            // does not change after construction.
            if (!isSelf) {
                moreButton.setVisibility(View.GONE);
            }
            // Reads the story from the tag set in bindStoryHolder; a view with no tag is ignored.
            moreButton.setOnClickListener(v -> {
                if (listener != null) {
                    FeedStoryDetailModel storyDetailModel = (FeedStoryDetailModel) v.getTag();
                    if (storyDetailModel != null) {
                        listener.onMoreClick(storyDetailModel.getStoryId());
                    }
                }
            });
            view.setOnClickListener(v -> {
                if (listener != null) {
                    FeedStoryDetailModel storyDetailModel = (FeedStoryDetailModel) v.getTag();
                    if (storyDetailModel != null) {
                        // Passes the cover image view to the listener along with the story id.
                        listener.onItemClick(coverImage, storyDetailModel.getStoryId());
                    }
                }
            });
        }
    }

    private class AddStoryViewHolder extends RecyclerView.ViewHolder {
        private TextView addButton;

        public AddStoryViewHolder(View view) {
            super(view);
            addButton = view.findViewById(R.id.iuhsa_create);
            addButton.setOnClickListener(addClickListener);
        }
    }

    private class EmptyStoryViewHolder extends RecyclerView.ViewHolder {
        private TextView createButton;
        private View parentView;

        public EmptyStoryViewHolder(View view) {
            super(view);
            createButton = view.findViewById(R.id.iuhse_create);
            createButton.setOnClickListener(addClickListener);
            parentView = view.findViewById(R.id.iuhse_parent);
        }
    }
}
