/*
 * Privacy settings screen. A switch turns "found by face" on and off through a
 * FaceDetectPresenter, and rows open the list pages and the publish limits page. The presenter
 * reports back through the two FaceDetectView methods. One fills the switch from the server value;
 * the other reports whether a change was saved. bindingSetting is set around every programmatic
 * setChecked so that those calls do not send an update back.
 */
package com.alibaba.android.luffy.biz.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.setting.blacklist2.FaceDetectPresenter;
import com.alibaba.android.luffy.biz.setting.blacklist2.FaceDetectView;
import com.alibaba.rainbow.commonui.ToastUtils;

/**
 * Privacy settings: whether others may find me by face, the black list, the label black list, the
 * shield list and the publish limits page.
 */
@Route(path = "/rainbow/setting/privacy")
public class PrivacySettingActivity extends TopBarActivity implements View.OnClickListener, FaceDetectView {

    private FaceDetectPresenter presenter;
    private CompoundButton faceDetectSwitch;
    /** Set while the switch shows the server value, so no update is sent back. */
    private boolean bindingSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_setting);
        setTitle(R.string.privacy_setting_title);

        faceDetectSwitch = findViewById(R.id.privacy_face_detect_switch);
        findViewById(R.id.privacy_black_list).setOnClickListener(this);
        findViewById(R.id.privacy_mask_off_list).setOnClickListener(this);
        findViewById(R.id.privacy_shield_list).setOnClickListener(this);
        findViewById(R.id.privacy_publish_limits).setOnClickListener(this);
        // The switch is on when face detection is enabled.
        faceDetectSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (!bindingSetting) {
                // Sends !checked, the same inverted sense that requestFaceDetectSettingView reads
                // as isDisabled.
                presenter.setFaceDetectSettingView(!checked);
            }
        });

        // Created after the listener is attached, which is fine because the listener only uses the
        // presenter when the user taps. The first request then fills the switch while
        // bindingSetting is set.
        presenter = new FaceDetectPresenter(this);
        presenter.requestFaceDetectSetting();
    }

    /**
     * All list rows open the same block list route; the int extra picks which list it loads.
     */
    private void openList(int type) {
        ARouter.getInstance().build("/rainbow/setting/blacklist")
                .withInt("extra_setting_get_black_or_maskoff_list", type)
                .navigation(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.privacy_black_list) {
            openList(BlackListActivity.TYPE_BLACKLIST);
        } else if (id == R.id.privacy_mask_off_list) {
            openList(BlackListActivity.TYPE_MASKOFF_LIST);
        } else if (id == R.id.privacy_shield_list) {
            openList(2);
        } else if (id == R.id.privacy_publish_limits) {
            ARouter.getInstance().build("/rainbow/setting/privacy/publish").navigation(this);
        }
    }

    @Override
    public void setFaceDetectSettingView(boolean isSuccess) {
        // On success nothing changes, because the switch already shows the new state. On failure
        // the switch is flipped back, which assumes it still shows the change that failed.
        if (!isSuccess) {
            // The change did not reach the server: the switch goes back.
            bindingSetting = true;
            faceDetectSwitch.setChecked(!faceDetectSwitch.isChecked());
            bindingSetting = false;
            ToastUtils.show(this, R.string.no_network_error, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void requestFaceDetectSettingView(boolean isDisabled) {
        bindingSetting = true;
        faceDetectSwitch.setChecked(!isDisabled);
        bindingSetting = false;
    }
}
