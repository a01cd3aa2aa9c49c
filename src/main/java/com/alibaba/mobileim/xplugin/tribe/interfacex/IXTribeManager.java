package com.alibaba.mobileim.xplugin.tribe.interfacex;

import com.alibaba.mobileim.channel.event.ITribeMessageCallback;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.tribe.IYWTribeService;

/**
 * The account's tribes (the kit's tribe service): kept in a cache that is filled on login, and
 * told of tribe system messages.
 */
public interface IXTribeManager extends IYWTribeService {

    ITribeMessageCallback getTribeMsgCallback();

    void initTribeCacheData();

    /** Fetches the tribe's info from the server into the cache; the callback hears the result. */
    void asyncFetchTribeInfo(long tribeId, IWxCallback callback);
}
