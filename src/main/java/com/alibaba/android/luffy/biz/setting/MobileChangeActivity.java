/*
 * Shows the signed-in account and offers a button that opens the login route with isWhite set and
 * extra_login_path 5, then closes this screen. A second button goes back the same way the system
 * back key does. Both buttons share one click listener that switches on the view id.
 */
package com.alibaba.android.luffy.biz.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.UserManager;

@Route(path = "/rainbow/setting/accountsafe/mobilechange")
public class MobileChangeActivity extends BaseActivity {

    public void initView() {
        TextView mobile = (TextView) findViewById(R.id.amc_mobile);
        mobile.setText(UserManager.getInstance().getAccount());
        findViewById(R.id.amc_button).setOnClickListener(clickListener);
        findViewById(R.id.amc_back).setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_change);
        this.setWhiteStatusBar();
        initView();
    }

    /**
     * Shared by both buttons; any other id does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.amc_button:
                    ARouter.getInstance().build("/rainbow/account/login")
                            .withBoolean("isWhite", true)
                            .withInt("extra_login_path", 5)
                            .navigation(MobileChangeActivity.this);
                    // Finishing right after navigation removes this screen from the back stack, so
                    // backing out of login skips it.
                    MobileChangeActivity.this.finish();
                    break;

                case R.id.amc_back:
                    MobileChangeActivity.this.onBackPressed();
                    break;

                default:
                    break;
            }

        }
    };
}
