/*
 * Collects a new user's name and then constellation in two fragments swapped inside one container,
 * then submits the profile through a RegisterRequester that reports back through the RegisterView
 * callbacks. Face data, avatar and attribute tags come from intent extras read in onCreate.
 * doJumpToActivity starts submission: a local avatar is uploaded first and showUploadAvatarView
 * then submits the profile with the returned url, while a remote or empty avatar is submitted at
 * once. A successful update stores the face id, avatar and name in UserManager, posts the avatar
 * on the EventBus and finishes with RESULT_OK.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.home.feed.event.AvatarInfo;
import com.alibaba.android.luffy.biz.offline.AppStateManager;
import com.alibaba.android.luffy.login.account.presenter.LoginPresenter;
import com.alibaba.android.luffy.modules.account.common.RegisterRequester;
import com.alibaba.android.luffy.modules.account.common.RegisterView;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.RegProcessTrackUtil;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;
import com.alibaba.rainbow.commonui.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Route(path = "/rainbow/account/register/info")
public class RegisterInfoActivity extends BaseActivity
    implements RegisterView {

    /**
     * Sent as the last entry of the profile list; the id stored after a successful update comes
     * from the callback instead.
     */
    private String faceId; // face id
    private String liveFaceUrl;
    /**
     * Either a local path or an http url; the prefix decides whether doJumpToActivity uploads it
     * first and whether showErrorView finishes.
     */
    private String avatarUrl;
    private String userName; // 用户姓名
    private String constellation; // 用户星座
    /**
     * Read with a default of 11; only the value 10 makes finishRegister open the main activity.
     */
    private int faceIdentifyType; // face identify type
    private String eventFrom; // 来源
    /**
     * Used only when it has at least four entries: index 1 gives the province and indexes 2 and 3
     * the city.
     */
    private ArrayList<String> attributeTags; // 标签列表

    private RegisterRequester presenter;
    private RegisterNameFragment nameFragment;
    /**
     * Exactly one of the two fragment fields is non-null after onCreate, since each switch method
     * clears the other; onBackPressed uses them to tell which step is showing.
     */
    private RegisterConstellationFragment constellationFragment;

    /**
     * Builds a positional list of nine strings, so the order of adds is what updateProfile
     * receives; blanks fill the third and fifth slots. For tags [a, b, c, d] the province is b and
     * the city is c,d, with a trailing comma; with null or at most three tags both stay empty.
     */
    private void submitProfile() {
        ArrayList<String> data = new ArrayList<>();
        String provinceName = "";
        String cityName = "";
        if (!(attributeTags == null || attributeTags.size() <= 3)) {
            provinceName = attributeTags.get(1);
            cityName = attributeTags.get(2) + "," + attributeTags.get(3) + ",";
        }
        data.add(avatarUrl);
        data.add(userName);
        data.add("");
        data.add(constellation);
        data.add("");
        data.add(provinceName);
        data.add(cityName);
        data.add(liveFaceUrl);
        data.add(faceId);
        presenter.updateProfile(data, 0);
    }

    private void readIntentExtras() {
        faceId = getIntent().getStringExtra("extra_face_id");
        faceIdentifyType = getIntent().getIntExtra("extra_face_identify", 11);
        eventFrom = getIntent().getStringExtra("extra_user_event_from");
        liveFaceUrl = getIntent().getStringExtra("extra_live_face_url");
        avatarUrl = getIntent().getStringExtra("extra_remote_face_url");
        attributeTags = getIntent().getStringArrayListExtra("extra_register_info_attribute_tags");
    }

    /**
     * Ends the flow with RESULT_OK in every case; the click is tracked only when a source was
     * given, and the main activity is launched only for identify type 10, passing the impression
     * count extra (0 when absent).
     */
    private void finishRegister() {
        if (!TextUtils.isEmpty(eventFrom)) {
            Map<String, String> trackMap = new HashMap<>();
            trackMap.put("From", eventFrom);
            AnalyticsTracker.onUTPageClick("Page_LANHome", "CompleteINFO_Done", trackMap);
        }
        if (faceIdentifyType == 10) {
            RBActivityLauncherUtils.enterMainActivityFromLogin(this, getIntent().getIntExtra("extra_register_impression_count", 0), true, true);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void doJumpToActivity() {
        // a local avatar path has to be uploaded before the profile is updated
        boolean needsUpload = !TextUtils.isEmpty(avatarUrl) && !avatarUrl.startsWith("http");
        if (needsUpload) {
            presenter.uploadAvatar(avatarUrl);
        } else {
            submitProfile();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK return before the super call is reached.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // An OK result for request 18 closes this screen with RESULT_OK as well; super still runs
        // afterwards.
        if (requestCode == 18) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On the name step back closes the activity; on the constellation step it returns to the name
     * step, rebuilt with the stored name.
     */
    @Override
    public void onBackPressed() {
        if (nameFragment != null) {
            finish();
            super.onBackPressed();
        } else if (constellationFragment != null) {
            switchToNameFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_info_new);
        setBlackStatusBar();
        readIntentExtras();
        switchToNameFragment();
        // The presenter is built after the first fragment is shown; it has to exist before
        // doJumpToActivity or submitProfile runs.
        presenter = new LoginPresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStateManager.getInstance().checkNetworkState(true);
    }

    @Override
    public void showErrorView(String errorMsg) {
        // Callbacks can arrive after the activity has begun finishing; they are then dropped, so
        // no toast or second finish happens.
        if (isFinishing()) {
            return;
        }
        ToastUtils.show(this, errorMsg, Toast.LENGTH_SHORT);
        // While the avatar is not an http url, the error leaves the screen open so submission can
        // be started again.
        if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.startsWith("http")) {
            // the avatar is already remote, so registration finishes despite the error
            finishRegister();
        }
    }

    @Override
    public void showUpdateProfileView(String faceId) {
        if (isFinishing()) {
            return;
        }
        // The parameter shadows the field, so the id saved here is the one from the update result,
        // not the intent extra.
        UserManager.getInstance().setFaceId(faceId);
        UserManager.getInstance().setUserAvatarAndName(avatarUrl, userName);
        EventBus.getDefault().post(new AvatarInfo(avatarUrl));
        finishRegister();
    }

    @Override
    public void showUploadAvatarView(String url) {
        if (isFinishing()) {
            return;
        }
        // From here on avatarUrl holds the uploaded url, so submitProfile and later callbacks see
        // it instead of the local path.
        avatarUrl = url;
        submitProfile();
    }

    public void switchToConstellationFragment() {
        nameFragment = null;
        constellationFragment = new RegisterConstellationFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.register_fragment_container, constellationFragment);
        // commitAllowingStateLoss lets the swap run even after the instance state was saved.
        ft.commitAllowingStateLoss();

        RegProcessTrackUtil.getInstance().regProcessTrackByPageName("RBPageBirthday");
    }

    public void switchToNameFragment() {
        constellationFragment = null;
        nameFragment = new RegisterNameFragment();

        Bundle argument = new Bundle();
        // A null or empty name is passed as an empty string, so the fragment always gets a
        // non-null argument; a stored name is handed back when returning from the constellation
        // step.
        if (TextUtils.isEmpty(userName)) {
            argument.putString("argument_register_name", "");
        } else {
            argument.putString("argument_register_name", userName);
        }
        nameFragment.setArguments(argument);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.register_fragment_container, nameFragment);
        ft.commitAllowingStateLoss();

        RegProcessTrackUtil.getInstance().regProcessTrackByPageName("RBPageName");
    }

    /**
     * Stored for the fourth slot of the list built in submitProfile.
     */
    public void updateConstellation(String constellation) {
        this.constellation = constellation;
    }

    /**
     * Kept so submitProfile sends it and switchToNameFragment can restore it.
     */
    public void updateName(String name) {
        userName = name;
    }
}
