package com.alibaba.android.luffy;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.biz.web.WebActivity;
import com.alibaba.rainbow.commonui.ToastUtils;

/**
 * 用于处理 Scheme 跳转到 url 展示
 *
 */
public class SchemeFilterActivity extends Activity {
    @Override
    protected void onResume() {
        // Handled once resumed, when this activity is the top activity the link's screen opens from.
        super.onResume();

        // 首先处理 Uri
        Uri uri = getIntent().getData();
        // A handled uri opens the main screen with item 1 selected.
        boolean success = WebActivity.handleUri(uri, parseUri -> {
            ARouter.getInstance().build("/rainbow/main/main")
                    .withInt("extra_push_main_view_item", 1)
                    .navigation(SchemeFilterActivity.this);
            return true;
        });

        // On failure it still routes to the main screen, and the toast uses the application
        // context because this activity finishes at once.
        if (!success) {
            ARouter.getInstance().build("/rainbow/main/main").navigation(this);
            ToastUtils.show(RBApplication.getInstance(), R.string.url_not_surpport_alert, Toast.LENGTH_LONG);
        }

        // Always finishes, so this activity never stays on screen.
        this.finish();
    }
}
