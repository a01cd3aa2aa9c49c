// Stand-in for the IM server (the far end of the LWP long connections), which can't be had. It runs in
// this process and keeps everything in memory: accounts and tokens, user profiles, conversations with
// their members and messages, and each user's sync log. It reads and writes the same wire form as the
// client's "p" codec (JSON whose models are objects keyed by their field ids), answers the RPC paths
// "/r/<Service>/<operation>" below on each client's connection (the app's LWP, or another phone's),
// and pushes what it logs for a user to that user's connections. Uploaded files are copied into a
// local folder and answered with their URL.
package com.selrovel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Request;
import com.selrovel.protocol.core.Response;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class ImServer {

    private static final ImServer INSTANCE = new ImServer();

    public static ImServer getInstance() {
        return INSTANCE;
    }

    /** One RPC operation: the decoded argument list and the caller's open id (0 before login). */
    interface Op {
        JsonElement apply(JsonArray args, long openId) throws ServerError;
    }

    static final class ServerError extends Exception {
        final String code;

        ServerError(String code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    /** Where a connection's pushes go: the client's receivers of the topic. */
    public interface PushSink {
        void push(String topic, byte[] body);
    }

    /**
     * One client's long connection: its requests go with the token registered on it, and what the
     * server pushes to the token's user comes to its sink.
     */
    public final class Connection {
        private final PushSink sink;
        private volatile String token;

        Connection(PushSink sink) {
            this.sink = sink;
        }

        public Response ask(Request request) {
            return handle(request, token);
        }

        /** Registers an access token: OK for an issued token, else 401. */
        public Response register(String newToken) {
            synchronized (ImServer.this) {
                Long owner = newToken == null ? null : accessTokens.get(newToken);
                token = owner == null ? null : newToken;
                if (owner == null) {
                    return Response.response(null, Constants.Status.UNAUTHORIZED)
                            .payload("token invalid".getBytes(StandardCharsets.UTF_8)).build();
                }
                store.pushNewest(owner);
                return Response.response(null, Constants.Status.OK).build();
            }
        }

        /** The session ends; the token stays valid until it is refreshed, as a server keeps it. */
        public void unregister() {
            token = null;
        }

        long owner() {
            String t = token;
            Long owner = t == null ? null : accessTokens.get(t);
            return owner == null ? 0 : owner;
        }
    }

    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Map<String, Op> ops = new HashMap<>();
    private final Map<String, Op> openOps = new HashMap<>();

    final Map<String, Long> openIdByBizUser = new HashMap<>();
    final Map<String, Long> accessTokens = new HashMap<>();
    final Map<String, Long> refreshTokens = new HashMap<>();
    final AtomicLong nextOpenId = new AtomicLong(100000);
    private final Store store = new Store(this);

    private ImServer() {
        openOps.put("/r/OuterI/login", this::login);
        openOps.put("/r/OAuthI/refreshToken", this::refreshToken);
        store.register(ops);
    }

    // ---- connection --------------------------------------------------------------------------

    synchronized Response handle(Request request, String token) {
        String url = request.url();
        Op op = openOps.get(url);
        long openId = 0;
        if (op == null) {
            op = ops.get(url);
            Long owner = token == null ? null : accessTokens.get(token);
            if (op != null && owner == null) {
                return error(request, Constants.Status.UNAUTHORIZED, "401", "unauthorized");
            }
            openId = owner == null ? 0 : owner;
        }
        if (op == null) {
            return error(request, Constants.Status.NOT_FOUND, "404", "no such operation " + url);
        }
        try {
            JsonArray args = request.payload() == null ? new JsonArray()
                    : JsonParser.parseString(new String(request.payload(), StandardCharsets.UTF_8)).getAsJsonArray();
            JsonElement result = op.apply(args, openId);
            return Response.response(request, Constants.Status.OK)
                    .payload(result == null || result instanceof JsonNull ? null : bytes(result)).build();
        } catch (ServerError e) {
            return error(request, Constants.Status.INTERNAL_SERVER_ERROR, e.code, e.getMessage());
        } catch (RuntimeException e) {
            return error(request, Constants.Status.BAD_REQUEST, "400", String.valueOf(e));
        }
    }

    /** Opens a client connection whose pushes go to the sink. */
    public Connection connect(PushSink sink) {
        Connection connection = new Connection(sink);
        connections.add(connection);
        return connection;
    }

    /** Copies an uploaded file into the server's media folder and answers the copy's URL. */
    public String storeMedia(File file) throws IOException {
        File dir = new File(System.getProperty("java.io.tmpdir"), "im-server-media");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File copy = new File(dir, UUID.randomUUID() + (dot == -1 ? "" : name.substring(dot)));
        Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return copy.toURI().toString();
    }

    /** Pushes a model to a topic on every connection where the user is logged in. */
    void push(long openId, String topic, JsonElement body) {
        for (Connection connection : connections) {
            if (connection.owner() == openId) {
                connection.sink.push(topic, bytes(body));
            }
        }
    }

    // ---- auth --------------------------------------------------------------------------------

    /** OuterI.login(?, ClientAuthParams{1 clientId, 2 token, 3 scope, 4 redirectUri}) -> UserAuthInfo. */
    private JsonElement login(JsonArray args, long ignored) throws ServerError {
        JsonObject params = obj(args, 1);
        String bizUserId = str(params, 1);
        String loginToken = str(params, 2);
        if (isEmpty(bizUserId) || isEmpty(loginToken)) {
            throw new ServerError("101002", "bizUserId and token are required");
        }
        if (isEmpty(str(params, 3))) {
            throw new ServerError("101002", "channel is required");
        }
        long openId = openIdFor(bizUserId);
        String nick = str(params, 4);
        if (!isEmpty(nick)) {
            store.setNick(openId, nick);
        }
        JsonObject info = new JsonObject();
        info.addProperty("1", openId);
        info.addProperty("2", newToken(accessTokens, openId));
        info.addProperty("3", newToken(refreshTokens, openId));
        info.addProperty("4", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        return info;
    }

    /** OAuthI.refreshToken(AppAuthInfo{1 authCode = refresh token}) -> TokenRequest{1 access, 2 refresh}. */
    private JsonElement refreshToken(JsonArray args, long ignored) throws ServerError {
        String refresh = str(obj(args, 0), 1);
        Long openId = refresh == null ? null : refreshTokens.remove(refresh);
        if (openId == null) {
            throw new ServerError("401", "refresh token invalid");
        }
        JsonObject tokens = new JsonObject();
        tokens.addProperty("1", newToken(accessTokens, openId));
        tokens.addProperty("2", newToken(refreshTokens, openId));
        tokens.addProperty("3", System.currentTimeMillis() + 7L * 24 * 3600 * 1000);
        tokens.addProperty("5", System.currentTimeMillis());
        return tokens;
    }

    long openIdFor(String bizUserId) {
        Long openId = openIdByBizUser.get(bizUserId);
        if (openId == null) {
            try {
                openId = Long.parseLong(bizUserId);
            } catch (NumberFormatException e) {
                openId = nextOpenId.incrementAndGet();
            }
            openIdByBizUser.put(bizUserId, openId);
        }
        return openId;
    }

    private static String newToken(Map<String, Long> tokens, long openId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, openId);
        return token;
    }

    // ---- wire helpers ------------------------------------------------------------------------

    private static Response error(Request request, Constants.Status status, String code, String reason) {
        JsonObject error = new JsonObject();
        error.addProperty("1", code);
        error.addProperty("2", reason);
        return Response.response(request, status).payload(bytes(error)).build();
    }

    static byte[] bytes(JsonElement json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    static JsonObject obj(JsonArray args, int index) {
        JsonElement e = index < args.size() ? args.get(index) : null;
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonElement arg(JsonArray args, int index) {
        return index < args.size() ? args.get(index) : JsonNull.INSTANCE;
    }

    static String str(JsonObject o, int id) {
        JsonElement e = o.get(String.valueOf(id));
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, int id, long def) {
        JsonElement e = o.get(String.valueOf(id));
        return e == null || e.isJsonNull() ? def : e.getAsLong();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static JsonPrimitive prim(Object v) {
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        return new JsonPrimitive(String.valueOf(v));
    }
}
