/*
 * Shows step-by-step notification help for one device maker, chosen by the manufacture_name intent
 * extra. loadGuidance parses a JSON list of per-maker entries and keeps the messages and images of
 * the first entry whose maker matches, ignoring case. With no match the screen closes; otherwise a
 * ViewPager shows one page per message-image pair and a dot indicator follows the selected page.
 */
package com.alibaba.android.luffy.biz.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_infrastructure.rbplayer.utils.RBUrlUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.view.DotIndicator;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

@Route(path = "/rainbow/setting/notificationhelper")
public class NotificationGuidance extends BaseActivity {

    /**
     * Intent extra key holding the maker name to look up.
     */
    public static final String MANUFACTURE_NAME = "manufacture_name";

    private ViewPager viewPager;
    private GuidanceAdapter adapter;
    private DotIndicator dotIndicator;

    /**
     * current message data
     */
    private List<String> messages;
    /**
     * Parallel to messages: page n shows messages[n] with images[n].
     */
    private List<String> images;
    private List<GuidanceItem> guidances;

    private void loadGuidance() {
        String json = RBUrlUtils.getNotificationGaidanceJson();
        // The anonymous TypeReference keeps the generic element type, so fastjson builds
        // GuidanceItem objects rather than plain maps.
        guidances = JSON.parseObject(json, new TypeReference<List<GuidanceItem>>() {
        });
        String manufactureName = getIntent().getStringExtra(MANUFACTURE_NAME);
        // The first matching entry wins; "abc" matches "ABC".
        for (int i = 0; i < guidances.size(); i++) {
            if (manufactureName.equalsIgnoreCase(guidances.get(i).manufacturer)) {
                messages = guidances.get(i).messages;
                images = guidances.get(i).images;
                break;
            }
        }
    }

    /**
     * One JSON entry; fastjson fills the public fields by name, and id is not read by this screen.
     */
    public static class GuidanceItem {
        public String manufacturer;
        public int id;
        public List<String> messages;
        public List<String> images;
    }

    private void initViews() {
        adapter = new GuidanceAdapter();
        viewPager = findViewById(R.id.view_pager);
        dotIndicator = findViewById(R.id.indicator);
        // Dot count uses the same page count as the adapter, so dots and pages stay one to one.
        dotIndicator.setCount(getContentCount());
        dotIndicator.setColors(getResources().getColor(R.color.common_button_color),
                getResources().getColor(R.color.common_divider_color));
        int size = DisplayUtils.dp2px(6);
        dotIndicator.setDotSizes(size, size);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDarkStatusBarIcon(true);
        setContentView(R.layout.activity_notification_guidance);
        loadGuidance();
        // No matching maker leaves both lists null, and the screen closes before initViews reads
        // them.
        if (messages == null || images == null) {
            finish();
            return;
        }
        initViews();
    }

    /**
     * Pages stop at the shorter list: 5 messages and 3 images give 3 pages.
     */
    public int getContentCount() {
        return Math.min(messages.size(), images.size());
    }

    private class GuidanceAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return getContentCount();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Each page's key object is its root view, so matching is by identity.
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(NotificationGuidance.this, R.layout.notificaiton_guidance_page, null);
            TextView tvMessage = view.findViewById(R.id.message);
            SimpleDraweeView ivImage = view.findViewById(R.id.image);
            // The second of three pages reads "2/3. " followed by its message.
            tvMessage.setText(position + 1 + "/" + getCount() + ". " + messages.get(position));
            // Loads a thumbnail URL built from the stored image path.
            ivImage.setImageURI(OssImageUrlBuilder.getThumbnailUrl(images.get(position)));
            container.addView(view);
            return view;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the highlighted dot in step with the page the user lands on.
            dotIndicator.check(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Only the view with id as_back closes the screen; other ids are ignored.
     */
    public void onButtonClicked(View view) {
        if (view.getId() == R.id.as_back) {
            finish();
        }
    }
}
