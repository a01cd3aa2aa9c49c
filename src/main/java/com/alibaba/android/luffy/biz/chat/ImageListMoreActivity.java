/*
 * Shows the string list passed as "photo_list" in a four-column grid with a back button, handing
 * ImageListAdapter a fixed cell width computed once from the screen width. A missing list closes
 * the screen before any views are set up.
 */
package com.alibaba.android.luffy.biz.chat;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.emotion.GridSpacingItemDecoration;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;

@Route(path = "/rainbow/image/list/more")
public class ImageListMoreActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ArrayList<String> photoList;
    private ImageListAdapter photoAdapter;

    private static final int SPAN_COUNT = 4;
    private static final int SPACING = DisplayUtils.dp2px(5.0F);
    /**
     * Screen width minus the three gaps between four columns, split evenly with integer division:
     * with a 1080 px screen and 15 px spacing, (1080 - 45) / 4 = 258.
     */
    private static final int itemWidth = (DisplayUtils.getScreenWidthPx() - SPACING * (SPAN_COUNT - 1)) / SPAN_COUNT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list_more);
        setWhiteStatusBar();

        readPhotoList();
        // Without a list there is nothing for the adapter to show, so the activity finishes before
        // the back button and grid are initialised.
        if (photoList == null) {
            finish();
            return;
        }

        initBackButton();
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.image_list_more_recycler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Uses the same spacing and column count as the item width calculation, so the cells and
        // gaps fill the screen width.
        GridSpacingItemDecoration spacingItemDecoration = new GridSpacingItemDecoration(SPACING, SPAN_COUNT);
        recyclerView.addItemDecoration(spacingItemDecoration);
        photoAdapter = new ImageListAdapter(this, photoList, itemWidth);
        recyclerView.setAdapter(photoAdapter);
    }

    private void initBackButton() {
        findViewById(R.id.iv_image_list_more_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void readPhotoList() {
        photoList = (ArrayList<String>) getIntent().getSerializableExtra("photo_list");
    }
}
