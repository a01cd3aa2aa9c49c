/*
 * Sends cloud setting changes to the server and fetches the latest settings through the
 * CloudSettingIService RPC client. updateSettings checks the item, then wraps the caller's
 * callback in a handler that turns the server's numeric reply into a CloudSettingEntry. For the
 * locale language module it also adds a user agent header. fetchLatestSetting passes a version
 * with a Void-typed handler.
 */
package com.alibaba.wukong.auth;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.WKManager;
import com.alibaba.wukong.base.RPCBaseRequestHandler;
import com.alibaba.wukong.base.RPCRequestHandler;
import com.alibaba.wukong.idl.setting.client.CloudSettingIService;
import com.alibaba.wukong.settings.CloudSetting;
import com.alibaba.wukong.utils.Utils;
import com.selrovel.idl.client.BaseRequestHandler;
import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;
import com.selrovel.idl.client.ServiceFactory;

public class CloudSettingRequester {
    /**
     * update cloud setting to server.
     */
    public void updateSettings(final AuthItem item, final Callback<CloudSettingEntry> callback) {
        // Both category and url must be non-empty; otherwise no request is sent, and the callback,
        // if given, gets error code 101002.
        if(item != null && !TextUtils.isEmpty(item.category) && !TextUtils.isEmpty(item.url)) {
            BaseRequestHandler<Long> handler = new RPCRequestHandler(callback) {
                public CloudSettingEntry toEntry(Long entityDo) {
                    CloudSettingEntry cloudSettingEntry = CloudSettingEntry.fromMessage(item);
                    if(cloudSettingEntry != null) {
                        // The server's Long reply becomes the updateTime of an entry built from
                        // the request item; Utils.longValue converts the boxed value.
                        cloudSettingEntry.updateTime = Utils.longValue(entityDo);
                    }
                    return cloudSettingEntry;
                }

                @Override
                public Object convertDo(Object entityDo) {
                    return toEntry((Long) entityDo);
                }
            };
            // Only the locale language module carries the "ua" header, which is filled before the
            // request goes out from the user agent of the app context.
            if(CloudSetting.SettingKey.LOCALE_LANG.getModule().equals(item.category)) {
                handler.addBeforeFiler(new RequestFilter() {
                    @Override
                    public void filter(RequestContext requestContext) {
                        requestContext.getRequestBuilder().header("ua", WKManager.getUserAgent
                                (AuthService.getInstance().mContext));
                    }
                });
            }

            ServiceFactory.get(CloudSettingIService.class).updateCloudSettings(item, handler);
        } else if(callback != null) {
            callback.onException("101002",
                    "PARAMETER_ERRmoduleName or key is null");
        }

    }


    public void fetchLatestSetting(long version, final Callback<Void> callback) {
        // The empty subclass adds no conversion of its own; the callback's result type is Void.
        RPCBaseRequestHandler baseRequestHandler = new RPCBaseRequestHandler<Void>(callback) {

        };
        ServiceFactory.get(CloudSettingIService.class).getLatestSetting(version, baseRequestHandler);
    }

}
