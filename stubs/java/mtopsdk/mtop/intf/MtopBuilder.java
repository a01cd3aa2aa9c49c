// Stand-in for the mtop SDK's mtopsdk.mtop.intf.MtopBuilder: sends nothing over a network. The reply
// to API "a.b.c" is the file "a.b.c.json" in the folder named by the system property mtop.replies
// (the response body, retCode SUCCESS); each request is appended as one JSON line to requests.log
// in that folder. With no folder or no file the answer is a failed response,
// retCode FAIL_SYS_SERVICE_NOT_FOUND.
package mtopsdk.mtop.intf;

import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;

/**
 * The ttid, the timeouts, the retry count and the method's effect on the reply are stored but
 * never used. A request is logged only when the reply folder exists, so a missing reply file is
 * still logged, but a missing folder is not.
 */
public class MtopBuilder {
    private static final String TAG = "mtopsdk.MtopBuilder";
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final MtopRequest request;
    private final String ttid;
    private MethodEnum method = MethodEnum.POST;
    private Map<?, ?> headers;
    private int connectTimeout;
    private int socketTimeout;
    private int retryTimes;

    MtopBuilder(MtopRequest request, String ttid) {
        this.request = request;
        this.ttid = ttid;
    }

    public MtopBuilder setConnectionTimeoutMilliSecond(int timeout) {
        connectTimeout = timeout;
        return this;
    }

    public MtopBuilder setSocketTimeoutMilliSecond(int timeout) {
        socketTimeout = timeout;
        return this;
    }

    public MtopBuilder retryTime(int retryTimes) {
        this.retryTimes = retryTimes;
        return this;
    }

    public MtopBuilder headers(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        this.method = method;
        return this;
    }

    public MtopResponse syncRequest() {
        String api = request.getApiName();
        String v = request.getVersion();
        String folder = System.getProperty("mtop.replies");
        File dir = folder == null ? null : new File(folder);
        if (dir == null || !dir.isDirectory()) {
            return notFound(api, v, "no reply folder (system property mtop.replies)");
        }
        log(dir);
        File reply = new File(dir, api + ".json");
        if (!reply.isFile()) {
            return notFound(api, v, "no reply file " + reply.getName());
        }
        try {
            // Any reply file that can be read gives HTTP status 200 and retCode SUCCESS, whatever
            // its contents.
            return new MtopResponse(api, v, "SUCCESS", "SUCCESS", 200, Files.readAllBytes(reply.toPath()));
        } catch (IOException e) {
            return notFound(api, v, e.toString());
        }
    }

    private static MtopResponse notFound(String api, String v, String why) {
        Log.w(TAG, api + ": " + why);
        // Every failure gives status 404 and a null body, so callers see no difference between a
        // missing folder, a missing file and a read error, except in retMsg.
        return new MtopResponse(api, v, "FAIL_SYS_SERVICE_NOT_FOUND", why, 404, null);
    }

    private void log(File dir) {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("api", request.getApiName());
        line.put("v", request.getVersion());
        line.put("method", String.valueOf(method));
        line.put("headers", headers);
        line.put("data", request.getData());
        synchronized (MtopBuilder.class) {
            try (OutputStream out = new FileOutputStream(new File(dir, "requests.log"), true)) {
                out.write((MAPPER.writeValueAsString(line) + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.w(TAG, "requests.log: " + e);
            }
        }
    }
}
