/*
 * Screen with two rows. Each opens the block list route with a different list type in the same int
 * extra that the privacy screen uses.
 */
package com.alibaba.android.luffy.biz.setting;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;

/**
 * Publish limits: the users whose posts I don't see and the users I hid my posts from, each opened
 * in the block list screen.
 */
@Route(path = "/rainbow/setting/privacy/publish")
public class PublishLimitsActivity extends TopBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_limits);
        setTitle(R.string.publish_limits_title);
        findViewById(R.id.publish_limits_uninteresting_users).setOnClickListener(this);
        findViewById(R.id.publish_limits_uninteresting_posts).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only these two rows have this listener, so any click that is not the users row opens the
        // hidden-posts list.
        int type = v.getId() == R.id.publish_limits_uninteresting_users
                ? BlackListActivity.TYPE_UNINTERESTING_LIST : BlackListActivity.TYPE_UNINTERESTING_POST_LIST;
        ARouter.getInstance().build("/rainbow/setting/blacklist")
                .withInt("extra_setting_get_black_or_maskoff_list", type)
                .navigation(this);
    }
}
