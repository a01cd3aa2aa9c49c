/*
 * Drives the settings screens against stubbed server replies. Each test starts the app with a
 * stored login, stubs the named server calls with reply or replyBody, and opens a screen by router
 * path or from the intent the previous screen started. It then clicks through the screen and reads
 * back the request bodies recorded by sent. waitFor is used wherever a reply or a change in the UI
 * follows a click, so assertions run only after that work has landed. The helpers
 * openPrivacyFromSettings, openProfileEditor and save are shared steps for the privacy and profile
 * tests.
 */
package com.alibaba.android.luffy.biz.setting;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.replyBody;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.account.ui.LoginActivity;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.UserHomePageBean;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.orange.OrangeConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: the main switches, the privacy switch, changing the mobile number, editing one's profile and the notification guide. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsJobsTest {
    /**
     * API name of the face-detect update, shared by the two privacy tests so the stub and the
     * recorded request always use the same key.
     */
    private static final String FACE_DETECT_UPDATE = "mtop.lw.rainbow.user.setting.updateFaceDetectStatus";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    /**
     * Runs before each test: a fresh app rooted in that test's temporary folder, then a stored
     * login, so every screen below opens as a logged-in user.
     */
    @Before
    public void setUp() throws Exception {
        app = startApp(tmp);
        storeLogin();
    }

    @Test
    public void theSwitchesShowTheServersSettingsAndAChangeIsSent() throws Exception {
        // The stub turns message reminders on (Y) and Wi-Fi-only autoplay off (N); the two
        // switches must mirror exactly those values.
        reply("mtop.lw.rainbow.user.setting.get", "{\"isMsgRemind\":\"Y\",\"onlyWifiAutoplay\":\"N\"}");
        reply("mtop.lw.rainbow.user.setting.update", "true");
        Activity settings = open(ARouter.getInstance().build("/rainbow/setting/main"));
        CompoundButton remind = settings.findViewById(R.id.setting_msg_remind_switch);
        CompoundButton wifiOnly = settings.findViewById(R.id.setting_only_wifi_switch);
        // The reminder switch turns on only once the settings reply has been applied, so waiting
        // on it waits for the load to finish.
        waitFor(remind::isChecked);
        assertTrue(remind.isChecked());
        assertFalse(wifiOnly.isChecked());
        // Showing the server's values sends nothing back.
        assertTrue(sent("mtop.lw.rainbow.user.setting.update").isEmpty());

        // One click flips Wi-Fi-only. The update carries both settings, the untouched reminder
        // still Y and the flipped value now Y, so the whole settings object is sent rather than
        // only the changed field.
        wifiOnly.performClick();
        waitFor(() -> !sent("mtop.lw.rainbow.user.setting.update").isEmpty());
        JSONObject update = JSON.parseObject(sent("mtop.lw.rainbow.user.setting.update").get(0));
        assertEquals("Y", update.getString("isMsgRemind"));
        assertEquals("Y", update.getString("onlyWifiAutoplay"));
    }

    /**
     * Stubs the face-detect query with true, goes from the main settings through the privacy row
     * to the screen that row started, and returns only after the query was sent, so callers see
     * the switch after its state has loaded.
     */
    private PrivacySettingActivity openPrivacyFromSettings() throws Exception {
        reply("mtop.lw.rainbow.user.setting.isFaceDetectDisable", "true");
        Activity settings = open(ARouter.getInstance().build("/rainbow/setting/main"));
        settings.findViewById(R.id.setting_privacy).performClick();
        PrivacySettingActivity privacy = open(nextStarted());
        waitFor(() -> !sent("mtop.lw.rainbow.user.setting.isFaceDetectDisable").isEmpty());
        return privacy;
    }

    @Test
    public void findingMeByFaceIsSwitchedOnFromThePrivacyPage() throws Exception {
        reply(FACE_DETECT_UPDATE, "true");
        PrivacySettingActivity privacy = openPrivacyFromSettings();
        CompoundButton byFace = privacy.findViewById(R.id.privacy_face_detect_switch);
        // A reply of true to isFaceDetectDisable leaves the switch off: the switch shows the
        // inverse of the disabled flag.
        assertFalse(byFace.isChecked());

        byFace.performClick();
        waitFor(() -> !sent(FACE_DETECT_UPDATE).isEmpty());
        // Switching on sends isDisable as the string "false", the same inverse mapping used when
        // loading.
        assertEquals("{\"isDisable\":\"false\"}", sent(FACE_DETECT_UPDATE).get(0));
        // The condition is never true, so waitFor spends its whole wait and the update's reply has
        // time to be handled before the switch state is checked.
        waitFor(() -> false);
        assertTrue(byFace.isChecked());
    }

    @Test
    public void thePrivacySwitchGoesBackWhenTheChangeIsRefused() throws Exception {
        // replyBody stubs the full response body instead of only its data part; here isSuccess is
        // "false", with an error code and the message busy.
        replyBody(FACE_DETECT_UPDATE, "{\"data\":{\"isSuccess\":\"false\",\"errorCode\":\"500\",\"errorMsg\":\"busy\"}}");
        PrivacySettingActivity privacy = openPrivacyFromSettings();
        CompoundButton byFace = privacy.findViewById(R.id.privacy_face_detect_switch);

        byFace.performClick();
        // The refusal is shown with the generic no-network text, not with the server's errorMsg.
        String error = app.getString(R.string.no_network_error);
        waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The switch is set back to off, and the update is not retried: exactly one request was
        // sent.
        assertFalse(byFace.isChecked());
        assertEquals(1, sent(FACE_DETECT_UPDATE).size());
    }

    @Test
    public void aNewMobileNumberIsBoundWithItsCodeAndShownMasked() throws Exception {
        reply("mtop.lw.rainbow.user.setting.get", "{\"isMsgRemind\":\"Y\",\"onlyWifiAutoplay\":\"N\"}");
        reply("mtop.lw.rainbow.oauth.auth.code.send", "true");
        reply("mtop.lw.rainbow.user.siteUid.update", "true");
        Activity settings = open(ARouter.getInstance().build("/rainbow/setting/main"));
        settings.findViewById(R.id.setting_account_safe).performClick();
        // Built with a controller instead of open, so the screen can be paused, stopped and later
        // restarted; the restart is what makes it show the new number.
        ActivityController<AccountSafeActivity> safe = Robolectric.buildActivity(AccountSafeActivity.class, nextStarted()).setup();
        TextView mobile = safe.get().findViewById(R.id.aas_mobile_text);
        // The stored login's number is masked as its first three digits, four stars and its last
        // four digits.
        assertEquals("138****0000", mobile.getText().toString());

        safe.get().findViewById(R.id.aas_mobile).performClick();
        // Stopping the account-safety screen puts it in the background while the change flow runs
        // on top of it.
        safe.pause().stop();
        Activity change = open(nextStarted());
        change.findViewById(R.id.amc_button).performClick();
        Intent loginIntent = nextStarted();
        // The bind is carried out by the login screen, which is told through extra_login_path
        // which flow it serves.
        assertEquals(5, loginIntent.getIntExtra("extra_login_path", 0));
        LoginActivity login = open(loginIntent);
        ((EditText) login.findViewById(R.id.ed_login_phone_number)).setText("13912345678");
        login.findViewById(R.id.btn_login_phone_jump).performClick();
        // The code boxes exist only after the send-code step, so the test waits for the fourth box
        // to appear.
        waitFor(() -> login.findViewById(R.id.ed_v_code_four) != null);
        int[] boxes = {R.id.ed_v_code_one, R.id.ed_v_code_two, R.id.ed_v_code_three, R.id.ed_v_code_four};
        // Filling the boxes with 1 to 4 enters code 1234. No button is pressed: the screen submits
        // on its own once every box is filled, and then finishes.
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) login.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        }
        waitFor(login::isFinishing);

        JSONObject update = JSON.parseObject(sent("mtop.lw.rainbow.user.siteUid.update").get(0));
        assertEquals("mobile", update.getString("site"));
        // The domestic number is sent with "+86-" in front, although it was typed without a
        // country code.
        assertEquals("+86-13912345678", update.getString("siteUid"));
        assertEquals("1234", update.getString("code"));
        // Restarting and resuming the stopped screen refreshes it, and the new number shows with
        // the same masking.
        safe.restart().resume();
        assertEquals("139****5678", mobile.getText().toString());
    }

    /**
     * Opens the profile editor with a user bean, parsed from JSON, passed as the serializable
     * "user" extra; the nickname, brief and gender shown come from it.
     */
    private static Activity openProfileEditor() throws Exception {
        UserHomePageBean me = JSON.parseObject("{\"uid\":1001,\"userName\":\"Ann\",\"userBrief\":\"hello\","
                + "\"userGender\":\"F\"}", UserHomePageBean.class);
        return open(ARouter.getInstance().build("/rainbow/user/setting").withSerializable("user", me));
    }

    /**
     * The save action is the first child of menu_item_container, so clicking that child stands for
     * pressing save.
     */
    private static void save(Activity editor) {
        ((ViewGroup) editor.findViewById(R.id.menu_item_container)).getChildAt(0).performClick();
    }

    @Test
    public void aNewNicknameIsCheckedSavedAndShownOnTheProfile() throws Exception {
        reply("mtop.lw.rainbow.user.profile.checkForbiddenWord", "true");
        reply("mtop.lw.rainbow.user.profile.update", "true");
        Activity profile = openProfileEditor();
        profile.findViewById(R.id.aus_nick).performClick();
        // The editor starts the nickname screen for a result; the captured intent is used again
        // below to deliver that result back.
        ShadowActivity.IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
        Activity nick = open(edit.intent);
        EditText field = nick.findViewById(R.id.aen_edit);
        assertEquals("Ann", field.getText().toString());

        field.setText("Annie");
        save(nick);
        waitFor(nick::isFinishing);
        // The name is first checked for forbidden words and then saved, both requests with the
        // same body.
        assertEquals("{\"name\":\"Annie\"}", sent("mtop.lw.rainbow.user.profile.checkForbiddenWord").get(0));
        assertEquals("{\"name\":\"Annie\"}", sent("mtop.lw.rainbow.user.profile.update").get(0));
        assertEquals(Activity.RESULT_OK, shadowOf(nick).getResultCode());
        // Besides the activity result, the saved name is also written to UserManager.
        assertEquals("Annie", UserManager.getInstance().getUserName());

        // The nickname screen's result code and intent are delivered to the profile screen by
        // hand, as a finished child's result would be, and the profile then shows the new name.
        shadowOf(profile).receiveResult(edit.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("Annie", ((TextView) profile.findViewById(R.id.aus_nick_content)).getText().toString());
    }

    @Test
    public void aBirthdayPickedOnTheProfileIsSavedAndShowsItsStarSign() throws Exception {
        reply("mtop.lw.rainbow.user.profile.update", "true");
        Activity profile = openProfileEditor();
        profile.findViewById(R.id.aus_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is December. The date sent is 1990-12-25, which
        // falls in Capricorn.
        picker.updateDate(1990, 11, 25);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TextView sign = profile.findViewById(R.id.aus_constellation_content);
        waitFor(() -> "Capricorn".equals(sign.getText().toString()));
        // Only the birthday is sent, as yyyy-MM-dd. The reply is just true, so the star sign is
        // worked out on the device.
        assertEquals("{\"birthday\":\"1990-12-25\"}", sent("mtop.lw.rainbow.user.profile.update").get(0));
        assertEquals("Capricorn", sign.getText().toString());
    }

    @Test
    public void aNicknameWithAForbiddenSymbolIsRefusedBeforeAnyRequest() throws Exception {
        // The nickname screen is opened directly, with Ann prefilled through
        // extra_recommend_edit_texts and no profile screen behind it.
        Activity nick = open(ARouter.getInstance().build("/rainbow/user/edit/nick").withString("extra_recommend_edit_texts", "Ann"));
        ((EditText) nick.findViewById(R.id.aen_edit)).setText("Ann<3");
        save(nick);

        // The symbol is rejected on the device: a dialog shows, the screen stays open, and no
        // forbidden-word check is sent.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(nick.isFinishing());
        assertTrue(sent("mtop.lw.rainbow.user.profile.checkForbiddenWord").isEmpty());
    }

    @Test
    public void theNotificationGuideShowsThePhonesStepsAndBackClosesIt() throws Exception {
        // The guide reads its steps from remote config under help_document/notify: a JSON list of
        // manufacturers, each with step messages and matching images.
        OrangeConfig.getInstance().setConfig("help_document", "notify", "[{\"manufacturer\":\"Acme\","
                + "\"messages\":[\"Open Settings\",\"Tap Notifications\"],\"images\":[\"a.png\",\"b.png\"]}]");
        // The manufacturer is passed as "acme" while the config says "Acme", so the lookup must
        // match regardless of case.
        Activity guide = open(ARouter.getInstance().build("/rainbow/setting/notificationhelper").withString("manufacture_name", "acme"));
        // Steps are numbered position/total, so the first of two steps reads 1/2.
        assertEquals("1/2. Open Settings", ((TextView) guide.findViewById(R.id.message)).getText().toString());

        guide.findViewById(R.id.as_back).performClick();
        assertTrue(guide.isFinishing());
    }
}
