/*
 * Client for the sync RPC service: each method rejects a null state by reporting "101002" to the
 * callback, otherwise converts the state with toRecord and calls the matching SyncService method
 * obtained from ServiceFactory. fetchDiff and ackDiff use RPCBaseRequestHandler typed to their
 * result, while fetchState turns the returned TopicSyncPayload back into a SyncState before the
 * callback sees it.
 */
package com.alibaba.wukong.auth;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.base.RPCBaseRequestHandler;
import com.alibaba.wukong.base.RPCRequestHandler;
import com.alibaba.wukong.idl.sync.client.SyncService;
import com.selrovel.idl.client.ServiceFactory;

/**
 * 同步接口实现类
 *
 */
public class SyncApi {

    public void fetchDiff(SyncState param, final Callback<SyncStatusPayload> callback) {
        // With a null callback as well, a null param makes the call a silent no-op.
        if (null == param) {
            if (null != callback) {
                callback.onException("101002", "PARAMETER_ERR param is null");
            }
            return;
        }

        RPCBaseRequestHandler handler = new RPCBaseRequestHandler<SyncStatusPayload>(callback) {

        };
        SyncService rpc = ServiceFactory.get(SyncService.class);
        rpc.getDiff(param.toRecord(), handler);
    }

    public void fetchState(SyncState param, final Callback<SyncState> callback) {
        if (null == param) {
            if (null != callback) {
                callback.onException("101002", "PARAMETER_ERR param is null");
            }
            return;
        }

        RPCRequestHandler handler = new RPCRequestHandler(callback) {

            public SyncState toSyncState(TopicSyncPayload result) {
                // convert
                return SyncState.fromRecord(result);
            }

            @Override
            public Object convertDo(Object result) {
                return toSyncState((TopicSyncPayload) result);
            }

        };
        SyncService rpc = ServiceFactory.get(SyncService.class);
        rpc.getState(param.toRecord(), handler);
    }

    public void ackDiff(SyncState param, final Callback<Void> callback) {
        if (null == param) {
            if (null != callback) {
                callback.onException("101002", "PARAMETER_ERR param is null");
            }
            return;
        }

        RPCBaseRequestHandler handler = new RPCBaseRequestHandler<Void>(callback) {

        };
        SyncService rpc = ServiceFactory.get(SyncService.class);
        rpc.ackDiff(param.toRecord(), handler);
    }
}
