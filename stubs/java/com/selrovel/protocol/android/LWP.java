// Stand-in for the LWP Android library (the long connection to the IM server). Nothing goes over a
// network: the app's connection to the in-process IM server stand-in (com.selrovel.server.ImServer)
// answers requests on the connection's own thread, and the server's pushes reach the receivers
// subscribed to their topic.
package com.selrovel.protocol.android;

import android.content.Context;

import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Request;
import com.selrovel.protocol.core.Response;
import com.selrovel.protocol.statistics.IMonitorProvider;
import com.selrovel.server.ImServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LWP {
    private static final Map<String, Receive<Request, Response>> SUBSCRIBERS = new ConcurrentHashMap<>();
    private static final List<NetworkListener> NETWORK_LISTENERS = new CopyOnWriteArrayList<>();
    private static final ExecutorService CONNECTION = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "lwp");
        t.setDaemon(true);
        return t;
    });

    private static final ImServer.Connection SERVER = ImServer.getInstance().connect(LWP::push);

    private static volatile Context context;
    private static volatile Extension extension;
    private static volatile boolean connected;
    private static volatile IMonitorProvider monitorProvider;

    private LWP() {
    }

    public static void initialize(Context cxt) {
        initializeWithoutService(cxt, null);
    }

    public static void initializeWithoutService(Context cxt, Extension ext) {
        context = cxt;
        extension = ext;
        if (!connected) {
            connected = true;
            for (NetworkListener listener : NETWORK_LISTENERS) {
                listener.onConnected();
            }
        }
    }

    public static void subscribe(String topic, Receive<Request, Response> receive) {
        SUBSCRIBERS.put(topic, receive);
    }

    public static void addNetworkListener(NetworkListener listener) {
        NETWORK_LISTENERS.add(listener);
        if (connected) {
            listener.onConnected();
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    /** Sends a request with the registered token; the reply comes on the connection thread. */
    public static void ask(final Request request, final Reply<Response> reply) {
        CONNECTION.execute(() -> {
            Response response = connected
                    ? SERVER.ask(request)
                    : Response.response(request, Constants.Status.NETWORK_BROKEN).build();
            if (reply != null) {
                reply.on(response);
            }
        });
    }

    /** Registers the access token on the connection; the server answers OK or UNAUTHORIZED. */
    public static void tokenChanged(final String newToken, final Reply<Response> reply) {
        CONNECTION.execute(() -> {
            Response response = SERVER.register(newToken);
            if (reply != null) {
                reply.on(response);
            }
        });
    }

    public static void logout() {
        CONNECTION.execute(SERVER::unregister);
    }

    /** The server's clock; the server runs in this process. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static IMonitorProvider getMonitorProvider() {
        return monitorProvider;
    }

    public static void setMonitorProvider(IMonitorProvider provider) {
        monitorProvider = provider;
    }

    /** A server push: handed to the receiver subscribed to the topic, on the connection thread. */
    public static void push(final String topic, final byte[] payload) {
        CONNECTION.execute(() -> {
            Receive<Request, Response> receive = SUBSCRIBERS.get(topic);
            if (receive != null) {
                Request request = Request.request(topic).header("dt", "p").payload(payload).build();
                receive.apply(request, response -> { });
            }
        });
    }
}
