package com.alibaba.android.rainbow_data_remote.api.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.rainbow_data_remote.api.ExceptionLogRecordApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FriendRelationBean;
import com.alibaba.android.rainbow_data_remote.model.friend.FriendRelationshipRequestVO;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The server path as the app takes it: an API's acquireVO -> ApiRequestUtils -> mtop (answered from
 * the reply folder, system property mtop.replies) -> BaseVO.createVOByMtopResponse -> the VO's
 * fastjson parsing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendRelationshipRequestApiTest {
    private static final String API = "mtop.lw.rainbow.friend.relation.get";

    @Rule
    public TemporaryFolder replies = new TemporaryFolder();

    @Before
    public void setUp() {
        System.setProperty("mtop.replies", replies.getRoot().getPath());
        ApiRequestUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        System.clearProperty("mtop.replies");
    }

    @Test
    public void relationsAreParsedFromTheReplyAndTheRequestIsLogged() throws IOException {
        write(API + ".json", "{\"data\":{\"isSuccess\":\"true\",\"result\":"
                + "[{\"uid\":7,\"friend\":true,\"follow\":false,\"requestFriend\":true}]}}");
        Map<String, String> params = new HashMap<>();
        params.put(FriendRelationshipRequestApi.targetUidsKey, "7");

        FriendRelationshipRequestVO vo = new FriendRelationshipRequestApi().acquireVO(params, null);

        assertTrue(BaseVO.isVOSuccess(vo));
        assertEquals(1, vo.getList().size());
        FriendRelationBean relation = vo.getList().get(0);
        assertEquals(7L, relation.getUid());
        assertTrue(relation.isFriend());
        assertTrue(relation.isRequestFriend());
        assertFalse(relation.isFollow());
        String log = read("requests.log");
        assertTrue(log, log.contains("\"api\":\"" + API + "\""));
        assertTrue(log, log.contains("\"data\":\"{\\\"targetUids\\\":\\\"7\\\"}\""));
    }

    @Test
    public void businessFailureKeepsTheServersErrorCode() throws IOException {
        write(API + ".json", "{\"data\":{\"isSuccess\":\"false\",\"errorCode\":\"20001\",\"errorMsg\":\"busy\"}}");

        FriendRelationshipRequestVO vo = new FriendRelationshipRequestApi().acquireVO(new HashMap<>(), null);

        assertTrue(vo.isMtopSuccess());
        assertFalse(vo.isBizSuccess());
        assertEquals("20001", vo.getErrorCode());
        assertTrue(BaseVO.isServerBizErrorCode(vo.getErrorCode()));
        assertNull(vo.getList());
    }

    @Test
    public void withoutAReplyTheVoIsAGatewayFailure() {
        FriendRelationshipRequestVO vo = new FriendRelationshipRequestApi().acquireVO(new HashMap<>(), null);

        assertFalse(vo.isMtopSuccess());
        assertFalse(BaseVO.isVOSuccess(vo));
        assertNull(vo.getList());
    }

    @Test
    public void aBodyThatIsNoJsonIsReportedToTheServerLog() throws IOException {
        write(API + ".json", "<html>busy</html>");

        FriendRelationshipRequestVO vo = new FriendRelationshipRequestApi().acquireVO(new HashMap<>(), null);

        assertTrue(vo.isMtopSuccess());
        assertFalse(vo.isBizSuccess());
        String log = read("requests.log");
        assertTrue(log, log.contains("\"api\":\"" + new ExceptionLogRecordApi().API_NAME() + "\""));
    }

    private void write(String name, String text) throws IOException {
        Files.write(new File(replies.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(replies.getRoot(), name).toPath()), StandardCharsets.UTF_8);
    }
}
