/*
 * Shows the cached splash image full screen with a seconds countdown, then hands off to the
 * activity ActivityLaunchHelper chooses. onCreate loads the cached resource, builds the view and
 * records the show count and time through SplashResourceManager. initView starts a main-thread
 * handler that runs countDownRunnable once per second until the count reaches zero. Tapping the
 * skip area cancels the pending tick and launches at once, and onDestroy removes any tick still
 * pending.
 */
package com.alibaba.android.luffy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.modules.account.common.ActivityLaunchHelper;
import com.alibaba.android.luffy.tools.SplashResourceManager;
import com.alibaba.android.rainbow_data_remote.model.bean.SplashResourceBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;

@Route(path = "/rainbow/main/splash")
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private final static String tag = "SplashActivity";

    private TextView countDownText;// 倒计时
    private LinearLayout cancelLayout;//跳过点击区域

    /**
     * Bound to the main looper so each tick runs on the UI thread and may update countDownText.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private int remainingSeconds;// 剩余的秒数
    private static final long countDownInterval = 1000;// 计时间隔（单位为毫秒）
    private static final int DEFAULT_SECONDS = 3;// 默认展示时长（单位为秒）

    private SplashResourceBean splashResource;// 闪屏资源对象

    private void initView() {
        SimpleDraweeView showImageView = findViewById(R.id.iv_splash_image);
        countDownText = findViewById(R.id.tv_splash_count_down);
        cancelLayout = findViewById(R.id.ll_splash_cancel);

        showImageView.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        showImageView.setImageURI(splashResource.getResourceUrl());

        // A duration of zero or less falls back to DEFAULT_SECONDS, so the splash shows for 3
        // seconds.
        if (splashResource.getDuration() > 0) {
            remainingSeconds = splashResource.getDuration();
        } else {
            remainingSeconds = DEFAULT_SECONDS;
        }

        // 显示倒计时
        countDownText.setText(String.valueOf(remainingSeconds));
        // 开启倒计时
        handler.postDelayed(countDownRunnable, countDownInterval);
    }

    /**
     * Decrements, shows the new count, then either reposts itself or launches. Example with
     * duration 3: the screen shows 3, then 2 after one second, 1 after two, and after three
     * seconds shows 0 and launches.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            countDownText.setText(String.valueOf(remainingSeconds));

            if (remainingSeconds > 0) {
                // 继续倒计时
                handler.postDelayed(countDownRunnable, countDownInterval);

            } else {
                // 时间到，启动下一个页面
                launchNextActivity();
            }
        }
    };

    private void launchNextActivity() {
        int launchResult = ActivityLaunchHelper.launchActivityResult(false);
        LogUtils.e(tag, "launchResult = " + launchResult);
        ActivityLaunchHelper.launchActivityByResult(this, launchResult);
    }

    // 保存当前闪屏展示次数和时间
    private void saveSplashShown() {
        SplashResourceManager.getInstance().saveSplashShowTimes();
        SplashResourceManager.getInstance().saveSplashShowTimestamp(System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        setFullScreen(true);

        // Loaded before initView, which reads its image URL and duration.
        splashResource = SplashResourceManager.getInstance().getSplashResourceCache();
        LogUtils.i(tag, "mSplashResource = " + JSON.toJSONString(splashResource));

        initView();

        saveSplashShown();
    }

    @Override
    public void onClick(View v) {
        // The image view also sends its clicks here, but only the skip area has a case, so tapping
        // the image does nothing.
        switch (v.getId()) {
            case R.id.ll_splash_cancel:
                cancelLayout.setEnabled(false);// 防止二次点击
                // Removing the pending tick keeps the countdown from launching the next activity a
                // second time.
                handler.removeCallbacks(countDownRunnable);
                launchNextActivity();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending tick so launchNextActivity cannot run once the activity is destroyed.
        handler.removeCallbacks(countDownRunnable);
        super.onDestroy();
    }
}
