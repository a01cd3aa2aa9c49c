/*
 * Shows the media list passed as a serializable "photo_list" extra as a four-column grid of square
 * thumbnails, and opens a full-screen pager overlay when a cell is tapped. onCreate reads the
 * list, builds the grid, then inflates a ChattingMediaPagerContainer and adds it over the root
 * content. A tap sends the cell's on-screen bounds and position to showMediaDetailView, which
 * enters full screen and records the list in currentMediaList so the download and long-press
 * callbacks can index into it. Back press and the pager's close and more actions hide the overlay,
 * and the completion action then leaves full screen.
 */
package com.alibaba.android.luffy.biz.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.emotion.GridSpacingItemDecoration;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.luffy.widget.ChattingMediaPagerContainer;
import com.alibaba.android.luffy.widget.MediaData;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

@Route(path = "/rainbow/media/list/more")
public class GalleryActivity extends TopBarActivity {

    private static final int SPAN_COUNT = 4;
    private static final int ITEM_SPACING = DisplayUtils.dp2px(5);
    /**
     * Computed once, when the class loads, from the screen width at that moment. With a 1080 px
     * screen and an ITEM_SPACING of 15 px, the three gaps take 45 px, and integer division gives
     * (1080 - 45) / 4 = 258 px per cell.
     */
    private static final int ITEM_SIZE = (DisplayUtils.getScreenWidthPx() - ITEM_SPACING * (SPAN_COUNT - 1)) / SPAN_COUNT;

    private RecyclerView recyclerView;
    private MediaAdapter adapter;
    private ArrayList<MediaData> mediaList;
    private ChattingMediaPagerContainer mediaPagerContainer;
    private ArrayList<MediaData> currentMediaList;

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.image_list_more_recycler);

        GridLayoutManager layoutManager = new GridLayoutManager(this, SPAN_COUNT);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(ITEM_SPACING, SPAN_COUNT));

        adapter = new MediaAdapter(this, mediaList, ITEM_SIZE);
        recyclerView.setAdapter(adapter);
    }

    private void setupTitle() {
        setTitle(R.string.chat_media_title);
    }

    /**
     * The container is null when onCreate returned early for a missing list, so a back press then
     * falls through to normal handling instead of failing.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isMediaDetailShowing() {
        if (mediaPagerContainer == null) {
            return false;
        }

        return mediaPagerContainer.getVisibility() == View.VISIBLE;
    }

    private void loadMediaList() {
        Intent intent = getIntent();
        mediaList = (ArrayList<MediaData>) intent.getSerializableExtra("photo_list");
    }

    /**
     * Passes a completion action that leaves full screen to the two-argument overload, along with
     * the given alpha.
     */
    public void hideMediaDetailView(float alpha) {
        hideMediaDetailView(alpha, new Runnable() {
            @Override
            public void run() {
                setFullScreen(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (isMediaDetailShowing()) {
            hideMediaDetailView(1f);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        setupTitle();
        loadMediaList();

        // Stops before setupRecyclerView, whose adapter copies the list with addAll and would fail
        // on null; in that case the pager container is never created.
        if (mediaList == null) {
            finish();
            return;
        }

        setupRecyclerView();

        mediaPagerContainer = (ChattingMediaPagerContainer) View.inflate(this, R.layout.chatting_media_pager, null);
        mediaPagerContainer.setMediaActionCallback(new ChattingMediaPagerContainer.MediaActionCallback() {
            @Override
            public void onMore() {
                hideMediaDetailView(1f);
            }

            @Override
            public void onClose(float alpha) {
                hideMediaDetailView(alpha);
            }

            @Override
            public void downLoadMedia(int position) {
                // Positions from the pager index into currentMediaList, the list given to the last
                // showMediaDetailView call, not into the adapter's copy.
                AbstractChattingActivity.downLoadMedia(GalleryActivity.this, currentMediaList.get(position), mediaPagerContainer);
            }

            @Override
            public void onMediaLongClicked(int position) {
                MediaData mediaData = currentMediaList.get(position);
                AbstractChattingActivity.showMenuDialog(GalleryActivity.this, mediaData, mediaPagerContainer);
            }
        });

        // Added as the last child of the root content so it draws over the grid; its visibility is
        // left to the container's show and hide calls.
        getRootContent().addView(mediaPagerContainer);
    }

    public void showMediaDetailView(ArrayList<MediaData> mediaList,
                                    int left,
                                    int top,
                                    int width,
                                    int height,
                                    int position) {
        // A null or empty list returns before full screen is entered, so the screen state is left
        // unchanged.
        if (mediaList == null || mediaList.isEmpty()) {
            return;
        }

        setFullScreen(true);

        currentMediaList = mediaList;
        mediaPagerContainer.show(mediaList, left, top, width, height, position, false, true);
    }

    public void hideMediaDetailView(float alpha, Runnable completeAction) {
        mediaPagerContainer.animateHideThenExecute(alpha, completeAction);
    }

    /**
     * A non-static inner class, so its click listener can reach the activity's mediaList and
     * showMediaDetailView.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView thumbnail;
        public View videoMarker;
        public TextView durationText;

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped cell's screen position and size are passed along with the adapter
                // position read at click time, so the pager opens on the item the cell currently
                // shows.
                int location[] = new int[2];
                v.getLocationOnScreen(location);
                showMediaDetailView(mediaList, location[0], location[1], v.getWidth(), v.getHeight(), getAdapterPosition());
            }
        };

        public MediaViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_image_list_item);
            videoMarker = view.findViewById(R.id.gallery_video_marker);
            durationText = view.findViewById(R.id.gallery_video_duration);

            view.setOnClickListener(clickListener);
        }
    }

    private class MediaAdapter extends RecyclerView.Adapter {
        private Context context;
        /**
         * The adapter keeps its own copy of the items. The click path passes the activity's list,
         * which holds the same items in the same order after setup.
         */
        ArrayList<MediaData> mediaList = new ArrayList<>();
        private int itemSize;

        public MediaAdapter(Context context, ArrayList<MediaData> mediaList, int itemSize) {
            this.context = context;
            this.mediaList.addAll(mediaList);
            this.itemSize = itemSize;
        }

        @Override
        public int getItemCount() {
            return mediaList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;

            MediaData mediaPathBean = mediaList.get(position);
            // A type of "v" marks a video, and its thumbnail uses the cover URL instead of the
            // preview or media URL chosen on the next line.
            boolean isVideo = mediaPathBean.getType().equals("v");
            String previewUrl = FrescoUtils.shouldShowPreview(mediaPathBean) ? mediaPathBean.getPreviewUrl() : mediaPathBean.getMediaUrl();
            // Both branches set the marker's visibility because a recycled holder keeps whatever
            // the previous item left.
            if (isVideo) {
                mediaViewHolder.videoMarker.setVisibility(View.VISIBLE);
                mediaViewHolder.durationText.setText(TimeUtils.getFormattedDurationTimeInClockFormat(mediaPathBean.getDuration()));
                previewUrl = mediaPathBean.getCoverUrl();
            } else {
                mediaViewHolder.videoMarker.setVisibility(View.GONE);
            }

            // Decoding is capped at an ITEM_SIZE square, and passing the old controller lets
            // Fresco reuse it when a holder is rebound.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(previewUrl))
                    .setResizeOptions(new ResizeOptions(ITEM_SIZE, ITEM_SIZE))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setOldController(mediaViewHolder.thumbnail.getController())
                    .build();
            mediaViewHolder.thumbnail.setController(controller);

            // Each bind forces the cell to itemSize by itemSize, which the activity passes in as
            // ITEM_SIZE.
            ViewGroup.LayoutParams p = mediaViewHolder.itemView.getLayoutParams();
            p.width = itemSize;
            p.height = itemSize;
            mediaViewHolder.itemView.setLayoutParams(p);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.gallery_item, parent, false);
            return new MediaViewHolder(view);
        }
    }
}
