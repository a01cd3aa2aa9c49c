/*
 * Shows a list of featured videos whose title and content come from intent extras. Each row shows
 * a cover from a bundled resource or a thumbnail URL, a description with an optional icon on its
 * right, and a play button only when the entry has a video URL. Tapping such a row routes to the
 * full-screen player path with the row's cover and video URLs.
 */
package com.alibaba.android.luffy.biz.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 *  Used to display featured videos
 *
 */
@Route(path = "/rainbow/home/guidance/video")
public class VideoListActivity extends TopBarActivity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_VIDEO_LIST = "video_list";

    private ListView listView;
    private ListAdapter adapter;
    /**
     * Replaced by the intent's list in parseIntent; the empty default stays only when there is no
     * intent.
     */
    private ArrayList<RBUrlUtils.VideoContent> videos = new ArrayList<>();
    private String title;

    private void applyTitle() {
        setTitle(title);
    }

    private void parseIntent() {
        Intent i = getIntent();
        if (i != null) {
            title = i.getStringExtra(EXTRA_TITLE);
            // The list extra must be present, because getSerializableExtra gives null when it is
            // absent and the adapter then calls size() on null.
            videos = (ArrayList<RBUrlUtils.VideoContent>) i.getSerializableExtra(EXTRA_VIDEO_LIST);
        }
    }

    private void setupListView() {
        adapter = new VideoAdapter();
        listView = (ListView) findViewById(R.id.vla_list);
        listView.setAdapter(adapter);
        // The blank header and footer rows add list positions but do not shift clicks, which are
        // handled on the row views using the adapter position kept in each holder.
        listView.addHeaderView(new View(this));
        listView.addFooterView(new View(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is read and applied before the layout is set.
        parseIntent();
        applyTitle();

        setContentView(R.layout.activity_video_list);

        setupListView();

        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.friends_search_bg_color));
    }

    private class VideoAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return videos.size();
        }

        @Override
        public Object getItem(int position) {
            return videos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are reused, so every field is reset on each bind, including the right-hand drawable
         * and the stored position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(VideoListActivity.this).inflate(R.layout.vla_video_item_layout, parent, false);
                vh = new ViewHolder();
                vh.cover = (SimpleDraweeView) convertView.findViewById(R.id.vla_video_cover);
                vh.description = (TextView) convertView.findViewById(R.id.vla_video_dis);
                vh.playButton = convertView.findViewById(R.id.vla_playbutton);
                convertView.setTag(vh);
                convertView.setClickable(true);
                convertView.setOnClickListener(this);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            RBUrlUtils.VideoContent video = videos.get(position);

            // A non-zero bundled cover resource takes priority over the cover URL.
            if (video.coverResourceId != 0) {
                vh.cover.setImageResource(video.coverResourceId);
            } else {
                vh.cover.setImageURI(OssImageUrlBuilder.getThumbnailUrl(video.coverUrl));
            }
            // The play button shows only for entries with a video URL; onClick also ignores
            // entries without one.
            vh.playButton.setVisibility(video.videoUrl == null ? View.GONE : View.VISIBLE);
            vh.description.setText(video.description);
            if (video.rightDrawableId > 0) {
                Drawable fire = ContextCompat.getDrawable(convertView.getContext(), video.rightDrawableId);
                // setCompoundDrawables uses the drawable's bounds, so they are set here to 30 by
                // 16 dp before it is attached.
                fire.setBounds(0, 0, DisplayUtils.dp2px(30), DisplayUtils.dp2px(16));
                vh.description.setCompoundDrawables(null, null, fire, null);
            } else {
                // Clearing is needed because a reused row may still carry the icon from an earlier
                // item.
                vh.description.setCompoundDrawables(null, null, null, null);
            }

            vh.position = position;
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The holder's position is the item last bound to this row, so the tap opens that
            // video.
            ViewHolder vh = (ViewHolder) v.getTag();
            RBUrlUtils.VideoContent video = videos.get(vh.position);
            if (video.videoUrl != null) {
                // This path is the route declared on FullScreenVideoPlayer, and the extras use its
                // keys.
                ARouter.getInstance().build("/rainbow/home/videoplayer")
                        .withString(FullScreenVideoPlayer.EXTRA_COVER, video.coverUrl)
                        .withString(FullScreenVideoPlayer.EXTRA_VIDEO, video.videoUrl)
                        .navigation(v.getContext());
            }
        }

        private class ViewHolder {
            public int position;
            public SimpleDraweeView cover;
            public TextView description;
            public View playButton;
        }

    }
}
