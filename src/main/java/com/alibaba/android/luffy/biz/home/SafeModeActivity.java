/*
 * Safe-mode screen offering two actions from click handlers: fix, which deletes the user data
 * cache (and also the shared preferences when the safe-mode clear flag is set), or ignore. Both
 * reset the crash count and start InitActivity.
 */
package com.alibaba.android.luffy.biz.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.InitActivity;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

/**
 * Safe mode page: lets the user clear local data or continue to the app.
 *
 */
@Route(path = "/rainbow/main/safeModeActivity")
public class SafeModeActivity extends TopBarActivity implements View.OnClickListener {

    /**
     * The first fix deletes only the user data cache; it then sets the clear flag, so a later fix
     * also clears the shared preferences. The crash count is reset before launching.
     */
    private void fixSafeMode() {
        PreferenceUtils pref = PreferenceUtils.getInstance();
        if(pref.getSafeModeClearFlag()){
            PreferenceUtils.cleanSharedPreference(getApplicationContext());
            UserDataCache.deleteAllData();
        }
        else {
            UserDataCache.deleteAllData();
        }
        pref.clearSafeModeCrashCount();
        pref.setSafeModeClearFlag(true);

        launchMain();
    }

    /**
     * Resets the crash count on both paths, then opens InitActivity; this screen is not finished
     * here.
     */
    private void launchMain() {
        PreferenceUtils.getInstance().clearSafeModeCrashCount();
        Intent toMain = new Intent(getApplicationContext(), InitActivity.class);
        startActivity(toMain);
    }

    @Override
    public void onClick(View v) {
        // Only the fix and ignore ids act; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.asm_fix:
                fixSafeMode();
                break;
            case R.id.asm_ignore:
                launchMain();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.common_divider_color));
        setContentView(R.layout.activity_safe_mode);
        setBackMenuVisible(false);
        setLightStatusBar(true);
    }
}
