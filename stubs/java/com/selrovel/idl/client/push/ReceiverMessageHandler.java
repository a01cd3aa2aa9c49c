// Stand-in for the LWP IDL library's push handler: a handler subscribes to its topic when made and
// gets each pushed body decoded to its model type.
package com.selrovel.idl.client.push;

import com.selrovel.pack.common.CastFactory;
import com.selrovel.protocol.android.LWP;
import com.selrovel.protocol.core.Constants;
import com.selrovel.protocol.core.Request;
import com.selrovel.protocol.core.Response;

public abstract class ReceiverMessageHandler {

    public interface AckCallback {
        void success();

        void failed(String reason);
    }

    private final String topic;
    private final Class<?> modelType;

    public ReceiverMessageHandler(String topic, Class<?> modelType) {
        this.topic = topic;
        this.modelType = modelType;
        LWP.subscribe(topic, (request, callback) -> {
            Object model;
            try {
                model = CastFactory.getCast("p").cast(request.payload(), modelType);
            } catch (Exception e) {
                callback.apply(Response.response(request, Constants.Status.BAD_REQUEST).build());
                return;
            }
            onReceived(model, new AckCallback() {
                @Override
                public void success() {
                    callback.apply(Response.response(request, Constants.Status.OK).build());
                }

                @Override
                public void failed(String reason) {
                    callback.apply(Response.response(request, Constants.Status.INTERNAL_SERVER_ERROR)
                            .payload(reason == null ? null : reason.getBytes(java.nio.charset.StandardCharsets.UTF_8))
                            .build());
                }
            });
        });
    }

    public abstract void onReceived(Object data, AckCallback callback);
}
