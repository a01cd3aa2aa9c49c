/*
 * Request filter that copies every header stored through setHeader onto the request builder, and
 * applies a timeout once one above zero has been set.
 */
package com.alibaba.wukong.base;

import android.text.TextUtils;

import com.selrovel.idl.client.RequestContext;
import com.selrovel.idl.client.RequestFilter;
import com.selrovel.protocol.core.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RPCRequestFilter implements RequestFilter {

    private Map<String, String> mHeaderMap = new HashMap<String, String>();
    private long mTimeout = 0;
    @Override
    public void filter(RequestContext context) {
        Request.Builder builder = context.getRequestBuilder();
        if (!mHeaderMap.isEmpty()) {
            Set<Map.Entry<String, String>> set = mHeaderMap.entrySet();
            for (Map.Entry<String, String> entry : set) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        // A timeout of zero or less leaves the builder's timeout untouched.
        if (mTimeout > 0) {
            builder.timeout(mTimeout);
        }

    }

    public void setHeader(String key, String value) {
        // Pairs with an empty key or value are dropped, and setting an existing key again replaces
        // its value.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mHeaderMap.put(key, value);
        }

    }

    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }

}
