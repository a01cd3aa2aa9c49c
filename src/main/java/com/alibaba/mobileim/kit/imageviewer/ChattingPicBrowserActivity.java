/*
 * Shows the chat's pictures and videos, passed as a serializable list, in a four-column grid of
 * square cells built in code, with a video's play time in a corner. A tap ends the activity with
 * RESULT_OK and the tapped item's own position field, which is separate from its grid index.
 * Without the extra, the grid is empty.
 */
package com.alibaba.mobileim.kit.imageviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All pictures and videos of a chat as a grid ("picinfo": a list of BrowserPicInfo). Tapping one
 * returns its "position" to the picture viewer, which pages to it.
 */
public class ChattingPicBrowserActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final int COLUMNS = 4;

    /** A picture of the grid: its url, its position in the viewer, and for a video its length. */
    public static class BrowserPicInfo implements Serializable {
        public String picUrl;
        public int position;
        public boolean isVideo;
        public int playTime;
    }

    /**
     * Stays an empty list when the intent carries no list, so the adapter shows nothing.
     */
    private List<BrowserPicInfo> mPicInfos = new ArrayList<BrowserPicInfo>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable extra = getIntent().getSerializableExtra("picinfo");
        // Only the list type is checked; the elements are cast to BrowserPicInfo when they are
        // read.
        if (extra instanceof List) {
            mPicInfos = (List<BrowserPicInfo>) extra;
        }
        GridView gridView = new GridView(this);
        gridView.setNumColumns(COLUMNS);
        // Two density-independent pixels, for example 6 px at density 3.
        int spacing = (int) (2 * getResources().getDisplayMetrics().density);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setAdapter(new PicAdapter());
        gridView.setOnItemClickListener(this);
        setContentView(gridView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // Returns the item's position field, the index the viewer pages to, rather than the grid
        // index.
        data.putExtra("position", mPicInfos.get(position).position);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPicInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mPicInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                // The cell side is the grid width divided by the column count, for example 1080 px
                // / 4 = 270 px.
                int size = parent.getWidth() / COLUMNS;
                cell = new FrameLayout(ChattingPicBrowserActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                WXNetworkImageView image = new WXNetworkImageView(ChattingPicBrowserActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(size, size));
                TextView time = new TextView(ChattingPicBrowserActivity.this);
                time.setTextColor(0xffffffff);
                cell.addView(time, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM | android.view.Gravity.END));
            }
            // Child 0 is the image and child 1 is the time label, in the order they were added;
            // recycled cells keep that order.
            BrowserPicInfo info = mPicInfos.get(position);
            ((WXNetworkImageView) cell.getChildAt(0)).setImageUrl(info.picUrl);
            TextView time = (TextView) cell.getChildAt(1);
            // The label is hidden for pictures but still filled; a playTime of 125 reads 2:05 (125
            // / 60 = 2, 125 % 60 = 5).
            time.setVisibility(info.isVideo ? View.VISIBLE : View.GONE);
            time.setText(String.format(java.util.Locale.US, "%d:%02d", info.playTime / 60, info.playTime % 60));
            return cell;
        }
    }
}
