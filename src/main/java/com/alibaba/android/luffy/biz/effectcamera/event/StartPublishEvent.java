package com.alibaba.android.luffy.biz.effectcamera.event;

import com.alibaba.android.luffy.biz.send.PublishRequest;

/**
 * Asks for a post to be published: the main screen hears it and starts a PublishTask with a copy
 * of the request.
 */
public class StartPublishEvent {

    private final PublishRequest request;

    public StartPublishEvent(PublishRequest request) {
        this.request = request;
    }

    public PublishRequest getRequest() {
        return request;
    }
}
