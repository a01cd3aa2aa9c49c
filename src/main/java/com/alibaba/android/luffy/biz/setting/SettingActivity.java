/*
 * Main settings screen. Rows open other routes, clear the cache or log out after a confirm dialog.
 * Two switches send both values together through GeneralSettingPresenter. The presenter is wired
 * to this view before any request, and its results come back through getCacheSize, clearCache and
 * onUserSettingLoaded. bindingSettings wraps the filling of the switches so that loading them
 * sends nothing back.
 */
package com.alibaba.android.luffy.biz.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.setting.blacklist2.CacheAndUserSettingView;
import com.alibaba.android.luffy.biz.setting.blacklist2.GeneralSettingPresenter;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

/**
 * The settings screen: account and privacy pages, message reminder and Wi-Fi-only autoplay
 * switches, cache size and clearing, about, feedback and log out.
 */
@Route(path = "/rainbow/setting/main")
public class SettingActivity extends TopBarActivity implements View.OnClickListener, CacheAndUserSettingView {

    private GeneralSettingPresenter presenter;
    private TextView cacheSizeText;
    private CompoundButton msgRemindSwitch;
    private CompoundButton onlyWifiSwitch;
    /** Set while the switches are being filled from the server, so no update is sent back. */
    private boolean bindingSettings;

    /** Opens the in-app feedback screen. */
    public static void openFeedbackActivity() {
        FeedbackAPI.openFeedbackActivity();
    }

    /** Opens the system page of this app, where its permissions are granted. */
    public static void toPermissionSetting(Context context) {
        // The package URI makes the system open this app's own details page, where its permissions
        // can be changed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets a context that is not an Activity start the page; the two helpers below
        // add it for the same reason.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the system location settings. */
    public static void toLocationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the system Wi-Fi settings. */
    public static void toWifiConnectSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitle(R.string.setting_title);

        cacheSizeText = findViewById(R.id.setting_cache_size);
        msgRemindSwitch = findViewById(R.id.setting_msg_remind_switch);
        onlyWifiSwitch = findViewById(R.id.setting_only_wifi_switch);
        findViewById(R.id.setting_account_safe).setOnClickListener(this);
        findViewById(R.id.setting_privacy).setOnClickListener(this);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
        // One listener serves both switches and always sends both current states, so the server
        // gets the full pair whichever switch changed.
        CompoundButton.OnCheckedChangeListener switchListener = (button, checked) -> {
            if (!bindingSettings) {
                presenter.updateUserSetting(msgRemindSwitch.isChecked(), onlyWifiSwitch.isChecked());
            }
        };
        msgRemindSwitch.setOnCheckedChangeListener(switchListener);
        onlyWifiSwitch.setOnCheckedChangeListener(switchListener);

        presenter = new GeneralSettingPresenter();
        // The view must be set before the requests below, because their results come back through
        // it.
        presenter.setView(this);
        presenter.requestCache(this);
        presenter.requestUserSetting();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_account_safe) {
            ARouter.getInstance().build("/rainbow/setting/accountsafe").navigation(this);
        } else if (id == R.id.setting_privacy) {
            ARouter.getInstance().build("/rainbow/setting/privacy").navigation(this);
        } else if (id == R.id.setting_clear_cache) {
            // The presenter calls clearCache(boolean) when it finishes, which then reads the cache
            // size again.
            presenter.clearCache(this);
        } else if (id == R.id.setting_about) {
            ARouter.getInstance().build("/rainbow/setting/about").navigation(this);
        } else if (id == R.id.setting_feedback) {
            openFeedbackActivity();
        } else if (id == R.id.setting_logout) {
            // Logging out needs a confirmation first; Cancel just closes the dialog.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.setting_logout_confirm)
                    .setPositiveButton(R.string.setting_logout, (dialog, which) -> {
                        // Logs out first, then closes this screen.
                        UserManager.getInstance().logout(this);
                        finish();
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    @Override
    public void getCacheSize(String size) {
        // Shown exactly as given; the presenter does the formatting.
        cacheSizeText.setText(size);
    }

    @Override
    public void clearCache(boolean isEmpty) {
        // Called from the io thread.
        runOnUiThread(() -> presenter.requestCache(this));
    }

    @Override
    public void onUserSettingLoaded(boolean isMsgRemind, boolean isOnlyWifi) {
        // Without the flag, each setChecked here would fire switchListener and send the loaded
        // values straight back to the server.
        bindingSettings = true;
        msgRemindSwitch.setChecked(isMsgRemind);
        onlyWifiSwitch.setChecked(isOnlyWifi);
        bindingSettings = false;
    }
}
