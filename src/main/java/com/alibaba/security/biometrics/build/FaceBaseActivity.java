package com.alibaba.security.biometrics.build;

import android.os.Bundle;
import android.view.Menu;

import com.alibaba.security.biometrics.log.LogUtil;
import com.alibaba.security.biometrics.params.FaceParamsHelper;

/**
 * <pre>
 *
 * @tips 活体Activity基类
 */
public class FaceBaseActivity extends AuthActivity {
    private FaceParamsHelper params;

    public FaceParamsHelper getParamsHelper() {
        return this.params;
    }

    protected void initParams() {
        this.params = FaceParamsHelper.explain(this.getAuthParams());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failure in super.onCreate or in parsing is logged, reported and turned into
        // onError(200). params stays null in that case.
        try {
            super.onCreate(savedInstanceState);
            this.initParams();
        } catch (Throwable e) {
            LogUtil.error("FaceBaseActivity", e);
            CrashReporter.getInstance().reportError(e);
            this.onError(200);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything shows an empty options menu.
        return true;
    }
}
