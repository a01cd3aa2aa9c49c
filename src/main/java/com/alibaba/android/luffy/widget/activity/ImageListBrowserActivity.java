/*
 * Shows a list of image URIs from the launching Intent in a swipeable pager, opening at a given
 * index. onCreate reads every extra before building any view, because the inner pager adapter
 * reads photoList and the square and matchScreen flags straight from the activity fields. A
 * missing list makes the activity finish at once. Tapping any page closes the screen. An optional
 * "more" view either closes it or opens another screen with the same list, depending on the
 * can_back extra. Each close skips the exit animation.
 */
package com.alibaba.android.luffy.widget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

@Route(path = "/rainbow/widget/activity/imagebrowser")
public class ImageListBrowserActivity extends TopBarActivity {
    /**
     * Intent extra keys; the image list itself is read under the literal key "photo_list", not
     * under a constant.
     */
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_SQUARE = "square";
    public static final String EXTRA_CAN_BACK = "can_back";
    public static final String EXTRA_NEED_MORE = "need_more";
    public static final String EXTRA_MATCH_SCREEN = "match_screen";
    private ArrayList<String> photoList;
    private int initialPosition;
    private boolean square;

    private boolean canBack;

    private ViewPager photoPager;
    private ImagePagerAdapter pagerAdapter;

    private boolean needMore;
    private boolean matchScreen;

    /**
     * Present in the layout at all times; initViews either wires it or hides it, depending on
     * needMore.
     */
    private View moreView;

    private void initViews() {
        photoPager = (ViewPager) findViewById(R.id.photo_wall_pager);
        pagerAdapter = new ImagePagerAdapter();
        photoPager.setAdapter(pagerAdapter);
        // Must run after setAdapter, because the pager can only move to a page once it knows the
        // page count.
        photoPager.setCurrentItem(initialPosition);

        moreView = findViewById(R.id.iv_image_browser_more);
        if (needMore) {
            moreView.setOnClickListener(moreClickListener);
        } else {
            moreView.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // canBack defaults to true, so unless the caller passes can_back=false, the "more"
            // button just closes the browser.
            if (canBack) {
                finish();
            } else {
                RBActivityLauncherUtils.enterImageMoreActivity(getBaseContext(), photoList);
            }
        }
    };

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Unchecked cast: the extra has to be an ArrayList of URI strings, or null, in which case
        // onCreate finishes.
        photoList = (ArrayList<String>) intent.getSerializableExtra("photo_list");
        initialPosition = intent.getIntExtra(EXTRA_POSITION, 0);
        square = intent.getBooleanExtra(EXTRA_SQUARE, false);
        canBack = intent.getBooleanExtra(EXTRA_CAN_BACK, true);
        needMore = intent.getBooleanExtra(EXTRA_NEED_MORE, false);
        matchScreen = intent.getBooleanExtra(EXTRA_MATCH_SCREEN, false);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations drops the exit transition, and this covers every close
        // path, including the system back key, which ends in finish().
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_list_browser);
        // Must run after setContentView so the layout exists, and before readIntentExtras, which
        // touches no views.
        setLayoutFullScreen(true);
        setBackMenuVisible(false);
        readIntentExtras();

        // Guards the adapter, whose getCount would otherwise dereference a null list.
        if (photoList == null) {
            finish();
            return;
        }

        initViews();
    }

    /**
     * Click handler for page taps; the clicked view is ignored and the browser always closes.
     */
    public void onViewClicked(View view) {
        finish();
    }

    class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager drop and re-instantiate every page on each
            // notifyDataSetChanged, instead of keeping cached pages.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The square flag picks between the square layout and the zoomable layout; both must
            // contain a SimpleDraweeView with id image.
            View itemView = View.inflate(
                    ImageListBrowserActivity.this,
                    square ? R.layout.pager_item_photo_square : R.layout.pager_item_zoomable_photo,
                    null);
            SimpleDraweeView photoView = itemView.findViewById(R.id.image);

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            // Tap-to-retry lets a failed load be retried by tapping. Passing the old controller
            // lets Fresco reuse it instead of allocating a new one.
            builder.setTapToRetryEnabled(true)
                    .setUri(photoList.get(position))
                    .setOldController(photoView.getController())
                    .setAutoPlayAnimations(true);
            photoView.setController(builder.build());

            // Replaces the whole hierarchy from the layout with a plain FIT_CENTER one, so any
            // placeholder or scale type set in XML is lost.
            if (matchScreen) {
                GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                        .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                        .build();
                photoView.setHierarchy(hierarchy);
            }

            // The whole page is clickable, so a tap anywhere on it reaches onClick and closes the
            // browser.
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
            container.addView(itemView);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the inflated views themselves, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void onClick(View view) {
            onViewClicked(view);
        }
    }
}
