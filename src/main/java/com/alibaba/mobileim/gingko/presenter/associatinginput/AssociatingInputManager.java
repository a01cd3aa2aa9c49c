/*
 * Asks the server's site app for suggestion words for a target nick and keyword, and caches the
 * raw response text under "nick|keyword" for the current account. initCache must be called with
 * the logged-in account first; until then asyncRequest does nothing, and switching to another
 * account empties the cache. Results arrive later on the channel's callback, so asyncRequest
 * returns at once and only fills the cache.
 */
package com.alibaba.mobileim.gingko.presenter.associatinginput;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.util.WxLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The words associated with what the user types: asked from the server's site app for the
 * logged-in account (its channel account, set by initCache), and kept by contact and keyword.
 */
public class AssociatingInputManager implements IAssociatingInputManager {

    private static final String TAG = "AssociatingInputManager";
    private static final AssociatingInputManager sInstance = new AssociatingInputManager();

    private volatile EgoAccount mAccount;
    private final Map<String, String> mCache = new ConcurrentHashMap<String, String>();

    public static AssociatingInputManager getInstance() {
        return sInstance;
    }

    public void initCache(EgoAccount account) {
        // Accounts are compared by reference: passing the same account object keeps the cache,
        // while passing null clears it and stops further requests.
        if (mAccount != account) {
            mCache.clear();
        }
        mAccount = account;
    }

    @Override
    public void asyncRequest(String targetNick, String keyword) {
        // The volatile field is read once so that a concurrent initCache cannot swap the account
        // mid-call.
        final EgoAccount account = mAccount;
        final String key = targetNick + "|" + keyword;
        // A key that has already been answered is not asked again; a request still in flight is
        // not tracked, so repeated calls made before the answer each send one.
        if (account == null || mCache.containsKey(key)) {
            return;
        }
        JSONObject data = new JSONObject();
        try {
            data.put("target", targetNick);
            data.put("keyword", keyword);
        } catch (JSONException e) {
            WxLog.e(TAG, "asyncRequest", e);
            return;
        }
        SocketChannel.getInstance().reqCascSiteApp(account, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (result != null && result.length > 0 && result[0] instanceof CascRspSiteApp) {
                    mCache.put(key, ((CascRspSiteApp) result[0]).getRspData());
                }
            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG, "asyncRequest error " + code + " " + info);
            }

            @Override
            public void onProgress(int progress) {
            }
        }, data.toString(), "associatinginput", 10);
    }
}
