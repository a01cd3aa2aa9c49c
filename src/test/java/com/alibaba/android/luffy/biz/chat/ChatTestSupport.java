package com.alibaba.android.luffy.biz.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.android.luffy.NativeHost;
import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.r2.privacy.PrivacyPolicyDialogHelper;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selrovel.protocol.core.Request;
import com.selrovel.server.ImServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Chat over the in-process IM server: user 1001 logs in and the IM login runs as MainActivity starts it;
 * other users are other phones (connections of the server) that log in and send.
 */
public final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** The app's login (answered from the reply folder) as user 1001, then the IM login. */
    static void logIn(File replies) throws Exception {
        appLogIn(replies);
        UserManager.getInstance().imPaaSLogin();
        waitFor(() -> RBMsgManager.getInstance().isLogined());
    }

    /** The app's login (answered from the reply folder) as user 1001. */
    static void appLogIn(File replies) throws Exception {
        System.setProperty("mtop.replies", replies.getPath());
        reply(replies, "mtop.lw.rainbow.oauth.token.result.getWithParam", "{\"accessToken\":\"at\",\"uid\":\"1001\","
                + "\"refreshToken\":\"rt\",\"accessTokenExpiresTime\":9999999999999,\"refreshTokenExpiresTime\":9999999999999}");
        reply(replies, "mtop.lw.rainbow.im.impaas.getImpaasLoginToken", "{\"loginToken\":\"lt\",\"expire\":9999999999999}");
        Application app = NativeHost.startApp();
        PrivacyPolicyDialogHelper.setPrivacyPolicyDialogShow();
        RBApplication.getInstance().initSecondAliServiceSDK();
        UserManager.getInstance().login(app, "13800000000", "1234", null);
        waitFor(() -> "1001".equals(UserManager.getInstance().getUid()));
    }

    /** A phone of the user: logged in on its own connection; pushes to it are kept as text when asked. */
    static ImServer.Connection phone(String uid, String nick, List<String> pushes) {
        ImServer.Connection phone = ImServer.getInstance().connect((topic, body) -> {
            if (pushes != null) {
                pushes.add(new String(body, StandardCharsets.UTF_8));
            }
        });
        String token = ask(phone, "/r/OuterI/login", "[null,{\"1\":\"" + uid + "\",\"2\":\"t\",\"3\":\"phone\""
                + (nick == null ? "" : ",\"4\":\"" + nick + "\"") + "}]").getAsJsonObject().get("2").getAsString();
        phone.register(token);
        return phone;
    }

    static JsonElement ask(ImServer.Connection phone, String url, String args) {
        byte[] body = phone.ask(Request.request(url).payload(args.getBytes(StandardCharsets.UTF_8)).build()).payload();
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    static void reply(File dir, String api, String result) throws Exception {
        Files.write(new File(dir, api + ".json").toPath(),
                ("{\"data\":{\"isSuccess\":\"true\",\"result\":" + result + "}}").getBytes(StandardCharsets.UTF_8));
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
