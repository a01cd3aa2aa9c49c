/*
 * Runs real API classes against reply files. Setup points the mtop.replies property at a temporary
 * folder and initialises the request utilities. reply writes the body an API name should get, and
 * requests reads the log of what was sent. The tests cover a parsed success, a business failure, a
 * non-JSON body that also logs an exception request, a last feed page with no cursor, and an API
 * with no reply file, which reads as a 404 transport failure.
 */
package com.alibaba.android.rainbow_data_remote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.rainbow_data_remote.api.community.CommunityFeedSeeByPageApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.community.CommunityFeedSeeByPageVO;
import com.alibaba.android.rainbow_data_remote.model.lbs.SearchAoiVO;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * An API class's acquireVO, answered by a reply file of the mtop stand-in, gives its VO: the
 * parsed result, a business failure with its error code, or, for a body that is no JSON, an empty
 * VO and an exception log sent to the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiReplyParsingTest {
    private static final String SEARCH_AOI = "mtop.lanlan.lbs.map.searchAoi";
    private static final String EXCEPTION_LOG = "mtop.lw.rainbow.log.exceptionlog.record";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Must be set before any request; each test gets its own folder, so replies and the
        // request log never carry over between tests.
        System.setProperty("mtop.replies", folder.getRoot().getAbsolutePath());
        ApiRequestUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Cleared so that later tests do not read this test's deleted folder.
        System.clearProperty("mtop.replies");
    }

    private void reply(String api, String body) throws Exception {
        // The file is named after the API plus .json, e.g. mtop.lanlan.lbs.map.searchAoi.json.
        Files.write(new File(folder.getRoot(), api + ".json").toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    private String requests() throws Exception {
        File log = new File(folder.getRoot(), "requests.log");
        // Gives an empty string when nothing has been logged yet, so the contains checks fail
        // instead of throwing.
        return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    private SearchAoiVO search(String keyword) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // The keyword is the only parameter, and the second argument is null in every test.
        return new SearchAoiApi().acquireVO(params, null);
    }

    @Test
    public void successfulReplyIsParsedIntoTheVO() throws Exception {
        reply(SEARCH_AOI, "{\"data\":{\"isSuccess\":\"true\",\"result\":"
                + "[{\"aoiId\":\"B0FFG1\",\"aoiName\":\"West Lake\",\"city\":\"Hangzhou\",\"lat\":30.25,\"lng\":120.15}]}}");

        SearchAoiVO vo = search("lake");

        assertTrue(vo.isMtopSuccess());
        assertTrue(vo.isBizSuccess());
        assertEquals(1, vo.getList().size());
        assertEquals("B0FFG1", vo.getList().get(0).getAoiId());
        assertEquals("West Lake", vo.getList().get(0).getAoiName());
        // The request went out with the defaults that SearchAoiApi leaves to BaseApi.
        String sent = requests();
        // Passing the log as the message prints the whole request when a check fails.
        assertTrue(sent, sent.contains("\"api\":\"" + SEARCH_AOI + "\""));
        assertTrue(sent, sent.contains("\"v\":\"1.0\""));
        assertTrue(sent, sent.contains("\"method\":\"POST\""));
        assertTrue(sent, sent.contains("lake"));
    }

    @Test
    public void businessFailureKeepsTheErrorCode() throws Exception {
        reply(SEARCH_AOI, "{\"data\":{\"isSuccess\":\"false\",\"errorCode\":\"20005\",\"errorMsg\":\"too many searches\"}}");

        SearchAoiVO vo = search("lake");

        assertTrue(vo.isMtopSuccess());
        assertFalse(vo.isBizSuccess());
        assertEquals("20005", vo.getErrorCode());
        assertEquals("too many searches", vo.getErrorMsg());
        // 20005 is one of the codes BaseVO treats as a server business error.
        assertTrue(BaseVO.isServerBizErrorCode(vo.getErrorCode()));
        assertNull(vo.getList());
    }

    @Test
    public void bodyThatIsNoJsonGivesAnEmptyVoAndReportsTheError() throws Exception {
        reply(SEARCH_AOI, "<html>gateway error</html>");

        SearchAoiVO vo = search("lake");

        assertNotNull(vo);
        assertTrue(vo.isMtopSuccess());
        assertFalse(vo.isBizSuccess());
        assertNull(vo.getList());
        // The parse failure is reported by a second request, to the exception log API, which shows
        // up in the same log.
        assertTrue(requests().contains("\"api\":\"" + EXCEPTION_LOG + "\""));
    }

    @Test
    public void lastFeedPageWithoutACursorKeepsItsPosts() throws Exception {
        // The result has values but no cursor field, as on the last page.
        reply("mtop.lw.rainbow.community.feed.seeFeedByPage",
                "{\"data\":{\"isSuccess\":\"true\",\"result\":{\"values\":[{\"postId\":7}]}}}");

        // No parameters are needed; an empty map still gets the reply for this API.
        CommunityFeedSeeByPageVO vo = new CommunityFeedSeeByPageApi().acquireVO(new HashMap<>(), null);

        assertTrue(vo.isBizSuccess());
        assertEquals(1, vo.getPostlist().size());
        assertEquals(7L, vo.getPostlist().get(0).getPostId());
    }

    @Test
    public void missingReplyIsATransportFailure() {
        // No reply file is written, so the VO reports a transport failure with error code 404.
        SearchAoiVO vo = search("lake");

        assertFalse(vo.isMtopSuccess());
        assertFalse(vo.isBizSuccess());
        assertEquals("404", vo.getErrorCode());
    }
}
