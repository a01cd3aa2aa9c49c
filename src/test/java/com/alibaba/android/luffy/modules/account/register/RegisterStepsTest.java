/*
 * Walks through the registration steps of a new user on their own screens. The steps are name and
 * birthday with the registration request, the location step, and the label choice. Every test
 * starts with a valid stored login. Each test checks which screen is started next and what the
 * recorded requests carried.
 */
package com.alibaba.android.luffy.modules.account.register;

import static com.alibaba.android.luffy.modules.account.AccountTestSupport.atWestLake;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.nextStarted;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.open;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.reply;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.sent;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.startApp;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.storeLogin;
import static com.alibaba.android.luffy.modules.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.account.ui.RegisterInfoActivity;
import com.alibaba.android.luffy.biz.account.ui.UserLabelSelectActivity;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.permission.LocationRequestActivity;
import com.alibaba.android.map.AMapManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;

/** A new user's steps after the avatar: name and birthday, location, labels, then home. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RegisterStepsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept from startApp so that the location test can build the map manager with the application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = startApp(tmp);
        // The registration screens are reached only after a login, so every test starts with one
        // stored.
        storeLogin();
    }

    @Test
    public void nameBirthdayWithItsSignAndUploadedAvatarAreRegisteredThenLocationIsAsked() throws Exception {
        // The avatar step hands on the URL its upload answered (the upload stand-in's file: URL).
        File uploads = tmp.newFolder("uploads");
        // The avatar file is put in the folder that the upload.folder property names, and its file
        // URI is handed on as the remote avatar URL.
        System.setProperty("upload.folder", uploads.getPath());
        File avatar = new File(uploads, "face.jpg");
        // The content is arbitrary; only the file's URL matters to the steps.
        Files.write(avatar.toPath(), new byte[]{1, 2, 3});
        reply("mtop.lw.rainbow.user.profile.checkForbiddenWord", "true");
        reply("mtop.lw.rainbow.user.register", "{\"faceId\":\"f-1\"}");
        // The screen opens on the name step, with the avatar from the step before it passed as
        // extras.
        RegisterInfoActivity info = open(ARouter.getInstance().build("/rainbow/account/register/info")
                .withInt("extra_face_identify", 10).withString("extra_remote_face_url", avatar.toURI().toString()));

        ((EditText) info.findViewById(R.id.ed_register_name)).setText("Ann");
        info.findViewById(R.id.btn_register_name_next).performClick();
        waitFor(() -> info.findViewById(R.id.register_constellation_date_picker) != null);
        DatePicker picker = info.findViewById(R.id.register_constellation_date_picker);
        TextView sign = info.findViewById(R.id.tv_register_constellation);
        // The birthday step cannot go on before a date is picked.
        assertFalse(info.findViewById(R.id.btn_register_constellation_next).isEnabled());
        // DatePicker months count from zero, so month 11 is 25 December 1990, which falls under
        // Capricorn.
        picker.updateDate(1990, 11, 25);
        assertEquals("Capricorn", sign.getText().toString());
        // Month 2 is 7 March 1990, which falls under Pisces. This is the date that gets
        // registered.
        picker.updateDate(1990, 2, 7);
        assertEquals("Pisces", sign.getText().toString());
        info.findViewById(R.id.btn_register_constellation_next).performClick();

        assertEquals(LocationRequestActivity.class.getName(), nextStarted().getComponent().getClassName());
        JSONObject sent = JSON.parseObject(sent("mtop.lw.rainbow.user.register").get(0));
        assertEquals("Ann", sent.getString("name"));
        // The birthday is sent with a one-based month and no zero padding, so 7 March 1990 becomes
        // "1990-3-7".
        assertEquals("1990-3-7", sent.getString("birthday"));
        // Only checks that some avatar URL was sent, not which one.
        assertFalse(sent.getString("avatar").isEmpty());
    }

    @Test
    public void allowedLocationShowsTheGuideAndGoesOnToHome() throws Exception {
        // The phone is already located at an AOI, whose people the guide asks for.
        atWestLake();
        // atWestLake cleared the map manager, so it is rebuilt here with the application and asked
        // for a fresh fix. The AOI lookup then returns B0001.
        AMapManager.getInstance(app).refreshLocation(null);
        // The location step is opened only once the AOI is known, because the guide asks about
        // that AOI's people.
        waitFor(() -> "B0001".equals(AMapManager.getInstance().getAoiID()));
        LocationRequestActivity location = open(ARouter.getInstance().build("/rainbow/permission/location")
                .withBoolean("app_first_run", true).withBoolean("extra_is_enter_from_register", true));

        // The guide asks for the people nearby; with none found the step goes on.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The people-nearby request may still be on its way after home starts, so the test waits
        // for it.
        waitFor(() -> !sent("mtop.lw.rainbow.community.aoiMeet.seeAllAoiMeetByPage").isEmpty());
        // Exactly one page was asked for.
        assertEquals(1, sent("mtop.lw.rainbow.community.aoiMeet.seeAllAoiMeetByPage").size());
        // The location step finishes itself after starting home.
        assertTrue(location.isFinishing());
    }

    @Test
    public void fourPickedLabelsAreSentAndHomeOpens() throws Exception {
        // Five labels with ids 11 to 15.
        reply("mtop.lanlan.community.userfavposttag.queryUserSelectPostTag", "[{\"id\":11,\"name\":\"Food\"},"
                + "{\"id\":12,\"name\":\"Sky\"},{\"id\":13,\"name\":\"Pets\"},{\"id\":14,\"name\":\"Art\"},{\"id\":15,\"name\":\"Run\"}]");
        reply("mtop.lanlan.community.userfavposttag.addUserFavPostTagByUser", "true");
        UserLabelSelectActivity labels = open(ARouter.getInstance().build("/rainbow/account/userlabel/select")
                .withBoolean("extra_is_enter_from_register", true));
        RecyclerView list = labels.findViewById(R.id.recycler_label_select);
        // The test waits until the list holds more than four items, so that four can be picked.
        waitFor(() -> list.getAdapter().getItemCount() > 4);

        // Each of the first four rows is scrolled to and waited for before it is clicked, because
        // a row has no view holder until it is laid out.
        for (int i = 0; i < 4; i++) {
            int position = i;
            list.scrollToPosition(position);
            waitFor(() -> list.findViewHolderForLayoutPosition(position) != null);
            list.findViewHolderForLayoutPosition(position).itemView.performClick();
        }
        labels.findViewById(R.id.btn_label_select_next).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        waitFor(() -> !sent("mtop.lanlan.community.userfavposttag.addUserFavPostTagByUser").isEmpty());
        // The ids of the first four rows, in the order they were picked, compared as the string
        // the request carried.
        assertEquals("[11, 12, 13, 14]", JSON.parseObject(sent("mtop.lanlan.community.userfavposttag.addUserFavPostTagByUser")
                .get(0)).getString("tagIds"));
    }

    @Test
    public void pickedLabelsStayThePickedOnesAfterScrollingTheList() throws Exception {
        // Thirty labels, ids 11 to 40 and names L11 to L40, so that the list is longer than the
        // screen. Only the first entry has no leading comma.
        StringBuilder many = new StringBuilder("[");
        for (int id = 11; id <= 40; id++) {
            many.append(id == 11 ? "" : ",").append("{\"id\":").append(id).append(",\"name\":\"L").append(id).append("\"}");
        }
        reply("mtop.lanlan.community.userfavposttag.queryUserSelectPostTag", many.append("]").toString());
        reply("mtop.lanlan.community.userfavposttag.addUserFavPostTagByUser", "true");
        UserLabelSelectActivity labels = open(ARouter.getInstance().build("/rainbow/account/userlabel/select")
                .withBoolean("extra_is_enter_from_register", true));
        RecyclerView list = labels.findViewById(R.id.recycler_label_select);
        waitFor(() -> list.getAdapter().getItemCount() > 30);

        // The first four rows are at the top of a list that has not scrolled yet, so no scrolling
        // is needed before clicking them.
        for (int i = 0; i < 4; i++) {
            int position = i;
            waitFor(() -> list.findViewHolderForLayoutPosition(position) != null);
            list.findViewHolderForLayoutPosition(position).itemView.performClick();
        }
        // down to the end and back, so the picked items' views are bound to other labels and back
        list.scrollToPosition(30);
        // Row 30 has to be laid out before scrolling back, so that the top rows' views really are
        // recycled.
        waitFor(() -> list.findViewHolderForLayoutPosition(30) != null);
        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForLayoutPosition(0) != null);
        labels.findViewById(R.id.btn_label_select_next).performClick();

        waitFor(() -> !sent("mtop.lanlan.community.userfavposttag.addUserFavPostTagByUser").isEmpty());
        // The ids sent are still those of the four picked labels, even though their views were
        // bound to other labels in between.
        assertEquals("[11, 12, 13, 14]", JSON.parseObject(sent("mtop.lanlan.community.userfavposttag.addUserFavPostTagByUser")
                .get(0)).getString("tagIds"));
    }
}
