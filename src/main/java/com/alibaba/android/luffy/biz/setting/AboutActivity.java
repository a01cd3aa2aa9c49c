/*
 * Backs the About screen: it shows the version name with its build id, opens the store listing,
 * the privacy policy and the service agreement, and reacts to two tap bursts. Both burst handlers
 * shift the same array of eight tap times, so taps on the logo and on the version text move one
 * shared window. A burst on the logo flips the stored api_mode preference and then exits the
 * process. A burst on the version text opens the development screen, or for qualifying versions a
 * password dialog first, and a long press on it uploads logs.
 */
package com.alibaba.android.luffy.biz.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.ChannelConfig;
import com.alibaba.android.luffy.tools.OrangeConfig;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserLogUploader;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/setting/about")
public class AboutActivity extends TopBarActivity {

    private static final String serviceAgreementUrl = "http://static.example/h5/about/profile.html";
    public static final String privacyPolicyUrl = "https://static.example/h5/about/privacy.html";

    private TextView versionText;
    private final static int CLICK_THRESHOLD = 8;
    /**
     * Holds the last eight tap times in uptime milliseconds, oldest at index 0. It starts as zeros
     * and is replaced with a fresh zeroed array after each trigger, so the next burst needs eight
     * new taps.
     */
    long[] clickTimestamps = new long[CLICK_THRESHOLD];

    // Eight taps within three seconds switch the API environment
    private void tapLanlanLogo() {
        // Shifting left drops the oldest time and frees the last slot for this tap. Example: taps
        // every 200 ms from 50000 to 51400 leave 50000 at index 0, and 50000 >= 51400 - 3000 =
        // 48400, so the burst fires.
        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
        long now = SystemClock.uptimeMillis();
        clickTimestamps[clickTimestamps.length - 1] = now;
        if (clickTimestamps[0] >= now - 3000) {
            toggleEnv(true);
            clickTimestamps = new long[CLICK_THRESHOLD];
        }
    }

    // Eight taps within three seconds open developer mode
    private void tapVersion() {
        System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
        long now = SystemClock.uptimeMillis();
        clickTimestamps[clickTimestamps.length - 1] = now;
        if (clickTimestamps[0] >= now - 3000) {
            // When developer mode is already stored as on, the password step is skipped.
            if (PreferenceUtils.getInstance().isDevMode(false)) {
                gotoDevelopmentActivity(AboutActivity.this);
            } else {
                showDevelopmentDialog(AboutActivity.this);
            }
            clickTimestamps = new long[CLICK_THRESHOLD];
        }
    }

    private void initTitle() {
        setTitle(R.string.about_lanlan);
    }

    private void openMarket(String packageName) {
        // An empty package name returns before any intent is built. Any failure, such as no app
        // handling the market scheme, is caught and only printed.
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public static void gotoDevelopmentActivity(Context context) {
        RBActivityLauncherUtils.enterDevelopmentActivity(context);
    }

    private void initView() {
        findViewById(R.id.aa_goto_score).setOnClickListener(clickListener);
        findViewById(R.id.aa_privacy_policy).setOnClickListener(clickListener);
        findViewById(R.id.aa_service_agreement).setOnClickListener(clickListener);
        findViewById(R.id.aa_lanlan).setOnClickListener(clickListener);
        versionText = (TextView) findViewById(R.id.aa_version);
        String build = ChannelConfig.getString("muppBuildId");

        // Shown as the version name followed by the build id in parentheses, then formatted into
        // the version_no string.
        String versionName = SystemUtils.getVersionName(this) + " ( "+ build + " )";

        String text = String.format(getString(R.string.version_no), versionName);
        versionText.setText(text);
        versionText.setOnClickListener(clickListener);
        versionText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UserLogUploader.getInstance().doLogUpload();
                ToastUtils.show(AboutActivity.this, "感谢您的支持，log上传！", Toast.LENGTH_SHORT);
                return false;
            }
        });
    }

    public static void showDevelopmentDialog(Context context) {
        // The dialog is offered only when the version name contains RC or is at least seven
        // characters long, and a null name also returns. For example, 1.2.3 returns early while
        // 1.2.3-RC1 shows the dialog.
        String versionName = SystemUtils.getVersionName(context);
        if (versionName == null) {
            return;
        } else {
            if (!SystemUtils.getVersionName(context).contains("RC") && versionName.length() < 7) {
                return;
            }
        }
        EditText editText = new EditText(context);
        editText.setFocusable(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.confirm_password))
                .setMessage(R.string.enable_developer_mode).setIcon(R.drawable.ic_launcher).setView(editText)
                .setNegativeButton(context.getString(R.string.cancel),
                        null);
        builder.setPositiveButton(context.getString(R.string.confirm), (dialog, which) -> {
            String s = editText.getText().toString();
            // The typed text must equal the remote config password exactly, and empty input is
            // rejected before comparing.
            if (TextUtils.isEmpty(s) || !s.equals(OrangeConfig.developModePassword)) {
                ToastUtils.show(RBApplication.getInstance(), "invalid pwd", Toast.LENGTH_SHORT);
                return;
            } else {
                gotoDevelopmentActivity(context);
            }

        });
        builder.show();
    }

    public static void toggleEnv(boolean exit) {

        // Reads api_mode on an IO thread and maps 0 to 1 and any other value to 0, so the setting
        // alternates between two values.
        Single.fromCallable(() -> {
            int curModle = PreferenceUtils.getInstance().getInt("api_mode", 0);
            return curModle == 0 ? 1 : 0;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(integer -> {
            // The write and the toast run on the main thread. The toast says the change applies
            // after a restart, which is why exit mode ends the process one second later.
            PreferenceUtils.getInstance().putInt("api_mode", integer);
            ToastUtils.show(RBApplication.getInstance(), "已更改为" + (integer == 0 ? "线上环境" : "预发环境") + "，重启后生效", Toast.LENGTH_SHORT);
            if (exit) {
                Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                    System.exit(0);
                });
            }
        });


    }

    private View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. The same listener is attached to all five clickable views in
            // initView.
            switch (v.getId()) {
                case R.id.aa_goto_score:
                    openMarket(getPackageName());
                    break;
                case R.id.aa_privacy_policy:
                    ARouter.getInstance().build("/rainbow/activity/webview")
                            .withString("web_view_url", privacyPolicyUrl).navigation(AboutActivity.this);
                    break;
                case R.id.aa_service_agreement:
                    ARouter.getInstance().build("/rainbow/activity/webview")
                            .withString("web_view_url", serviceAgreementUrl).navigation(AboutActivity.this);
                    break;
                case R.id.aa_lanlan:
                    tapLanlanLogo();
                    break;
                case R.id.aa_version:
                    tapVersion();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitle();
        // The layout must be set before initView, since initView looks up views by id.
        setContentView(R.layout.activity_about);
        initView();
    }
}
