/*
 * Shows the account's phone number in masked form and opens the change-mobile screen when its row
 * is tapped. The number is re-read on every resume, so a change made there appears on return.
 */
package com.alibaba.android.luffy.biz.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.UserManager;

@Route(path = "/rainbow/setting/accountsafe")
public class AccountSafeActivity extends TopBarActivity implements View.OnClickListener {

    private TextView mobileText;


    private void initView() {
        findViewById(R.id.aas_mobile).setOnClickListener(this);
        mobileText = (TextView) findViewById(R.id.aas_mobile_text);
    }

    // Drops a country-code prefix and hides the middle four digits
    private String maskPhone(String origin) {
        // Only the text after the first hyphen is kept. Example: 86-13812345678 becomes
        // 13812345678, and the regex then yields 138****5678; any run of eleven digits is masked
        // this way.
        int idx = origin.indexOf("-");
        if (idx >= 0) {
            origin = origin.substring(idx + 1);
        }
        return origin.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
    }

    private void initTitle() {
        setTitle(R.string.account_and_safe);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aas_mobile) {
            ARouter.getInstance().build("/rainbow/setting/accountsafe/mobilechange")
                    .navigation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initTitle();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mobileText.setText(maskPhone(UserManager.getInstance().getAccount()));
    }
}
