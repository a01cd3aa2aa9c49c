// Stand-in for the LWP IDL library's client factory: a call on a service interface becomes a request
// "/r/<interface name without Service>/<method>" whose body is the encoded argument list, sent with
// LWP.ask; the reply body is decoded as the type of the call's RequestHandler.
package com.selrovel.idl.client;

import com.selrovel.idl.service.ResultError;
import com.selrovel.pack.common.Cast;
import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Request;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(final Class<T> service) {
        return (T) SERVICES.computeIfAbsent(service, c -> Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        switch (method.getName()) {
                            case "equals":
                                return proxy == args[0];
                            case "hashCode":
                                return System.identityHashCode(proxy);
                            default:
                                return c.getName() + "@lwp";
                        }
                    }
                    send(c, method, args == null ? new Object[0] : args);
                    return null;
                }));
    }

    private static String path(Class<?> service, String operation) {
        String name = service.getSimpleName();
        int cut = name.lastIndexOf("Service");
        return "/r/" + (cut == -1 ? name : name.substring(0, cut)) + "/" + operation;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void send(Class<?> service, Method method, Object[] args) {
        int last = args.length - 1;
        final RequestHandler handler = last >= 0 && args[last] instanceof RequestHandler ? (RequestHandler) args[last] : null;
        Object[] params = handler == null ? args : Arrays.copyOf(args, last);
        Type[] types = method.getGenericParameterTypes();
        final Type resultType = handler == null ? Void.class : resultType(types[last]);
        final Cast cast = CastFactory.getCast("p");
        Request.Builder builder = Request.request(path(service, method.getName())).header("dt", "p");
        try {
            builder.payload(cast.cast(params, false));
        } catch (Exception e) {
            if (handler != null) {
                handler.caught(null, e);
            }
            return;
        }
        if (handler instanceof BaseRequestHandler) {
            ((BaseRequestHandler) handler).prepare(builder);
        }
        LWP.ask(builder.build(), response -> {
            if (handler == null) {
                return;
            }
            Object result;
            try {
                if (response.status() != Constants.Status.OK) {
                    ResultError error = null;
                    if (response.payload() != null) {
                        try {
                            error = (ResultError) cast.cast(response.payload(), ResultError.class);
                        } catch (Exception ignored) {
                            error = new ResultError(String.valueOf(response.status().code),
                                    new String(response.payload(), StandardCharsets.UTF_8));
                        }
                    }
                    if (error == null) {
                        error = new ResultError(String.valueOf(response.status().code), response.status().name());
                    }
                    handler.caught(error, null);
                    return;
                }
                result = cast.cast(response.payload(), resultType);
            } catch (Exception e) {
                handler.caught(null, e);
                return;
            }
            handler.onSuccess(result);
        });
    }

    private static Type resultType(Type handlerType) {
        if (handlerType instanceof ParameterizedType) {
            return ((ParameterizedType) handlerType).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
