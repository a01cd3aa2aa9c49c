/*
 * Batches the ids of list rows that still lack data, asks the IM services for that data, then
 * redraws the list. refreshAdapterWwUser and refreshAdapterHead share one cycle. takeBatch picks
 * ids that are not yet loading and marks them as loading, a service call fetches them, and finish
 * drops them from both the queue and the loading set on the UI thread, whatever the outcome.
 * refreshAdapterOnlineStatus empties its set into fixed-size requests without a loading set, and
 * refreshTribeHeadInfo clears its set and asks for all tribes.
 */
package com.alibaba.mobileim.kit.common;

import android.app.Activity;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.utility.UserContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Fetches, in batches, what the rows of a list still lack (profiles for heads and names, online
 * states, tribe heads) and redraws the list when it arrives. The id sets are the lists' queues
 * of long user ids: an id leaves its queue once its fetch has ended; the loading set keeps an id
 * from being asked for twice at once.
 */
public class IMAdapterRefreshUtils {

    /**
     * Batch size used whenever a caller passes a size of zero or less.
     */
    private static final int DEFAULT_BATCH = 10;

    /** Fetches the profiles of up to maxVisibleCount queued users, then redraws the adapter. */
    public static void refreshAdapterWwUser(UserContext userContext, final Set<String> noHeadSet,
                                            final Set<String> loadingSet, final IWwAsyncBaseAdapter adapter,
                                            final Activity context, int maxVisibleCount) {
        if (userContext == null || context == null) {
            return;
        }
        // The batch is marked as loading before the fetch starts, so a second call made before the
        // answer arrives picks other ids or none.
        final List<String> batch = takeBatch(noHeadSet, loadingSet, maxVisibleCount);
        if (batch.isEmpty()) {
            return;
        }
        YWIMKit imKit = YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());
        if (imKit == null || imKit.getContactService() == null) {
            // With no contact service the ids still leave the queue and the loading set, so they
            // are not left stuck as loading; nothing is redrawn.
            finish(context, batch, noHeadSet, loadingSet, null);
            return;
        }
        // The service is asked with short ids, while the sets and finish keep working on the
        // batch's long ids.
        List<String> userIds = new ArrayList<String>();
        for (String longUserId : batch) {
            userIds.add(AccountUtils.getShortUserID(longUserId));
        }
        imKit.getContactService().fetchUserProfiles(userIds, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                finish(context, batch, noHeadSet, loadingSet, adapter);
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                // On error the batch is dropped all the same, without a redraw; an id is only
                // fetched again if the caller queues it once more.
                finish(context, batch, noHeadSet, loadingSet, null);
            }
        });
    }

    /** Has the contact manager fetch the profiles of up to batchSize queued users; tells the callback. */
    public static void refreshAdapterHead(final Set<String> noHeadSet, final Set<String> loadingSet,
                                          final IWxCallback callback, IContactManager contactManager,
                                          final Activity context, int batchSize) {
        if (contactManager == null || context == null) {
            return;
        }
        final List<String> batch = takeBatch(noHeadSet, loadingSet, batchSize);
        if (batch.isEmpty()) {
            return;
        }
        // This path never redraws an adapter; the caller's callback has to.
        contactManager.syncContactsInfo(batch, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // finish only posts its clearing when it is called off the UI thread, so the
                // caller's callback may run while the batch still looks queued.
                finish(context, batch, noHeadSet, loadingSet, null);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
                finish(context, batch, noHeadSet, loadingSet, null);
                if (callback != null) {
                    callback.onError(code, info);
                }
            }
        });
    }

    /** Has the contact manager fetch the online states of the queued users, batchSize at a time. */
    public static void refreshAdapterOnlineStatus(Set<String> onlineSet, int batchSize,
                                                  IContactManager contactManager, IWxCallback callback) {
        if (contactManager == null || onlineSet == null) {
            return;
        }
        // The set is copied and emptied before any request, so ids added while requests are out go
        // to the next call, and each copied id lands in exactly one request.
        List<String> all = new ArrayList<String>(onlineSet);
        onlineSet.clear();
        int size = batchSize > 0 ? batchSize : DEFAULT_BATCH;
        // For example, 23 ids with size 10 go out as three requests of 10, 10 and 3 ids; each
        // slice is copied because subList is only a view of the list.
        for (int i = 0; i < all.size(); i += size) {
            contactManager.syncContactsOnlineStatus(new ArrayList<String>(all.subList(i, Math.min(all.size(), i + size))), callback);
        }
    }

    /** Fetches the account's tribes (names and heads) once tribe heads are missing, then redraws. */
    public static void refreshTribeHeadInfo(UserContext userContext, final Set<Long> noHeadTribeSet,
                                            final IWwAsyncBaseAdapter adapter) {
        if (userContext == null || noHeadTribeSet == null || noHeadTribeSet.isEmpty()) {
            return;
        }
        // The set is cleared before the request, so its ids are gone even when there is no tribe
        // service or the fetch fails, and the request covers all of the account's tribes, not just
        // these ids.
        noHeadTribeSet.clear();
        YWIMKit imKit = YWAPI.getIMKitInstance(userContext.getShortUserId(), userContext.getAppkey());
        IYWTribeService tribeService = imKit != null ? imKit.getTribeService() : null;
        if (tribeService == null) {
            return;
        }
        tribeService.getAllTribesFromServer(new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if (adapter != null) {
                    adapter.notifyDataSetChangedWithAsyncLoad();
                }
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onError(int code, String info) {
            }
        });
    }

    /**
     * Walks the queue in the set's iteration order and takes up to count ids that are not already
     * loading, or ten when count is zero or less; null sets give an empty batch. With iteration
     * order a, b, c, d, where b is loading and count is 2, the batch is [a, c].
     */
    private static List<String> takeBatch(Set<String> queue, Set<String> loadingSet, int count) {
        List<String> batch = new ArrayList<String>();
        if (queue == null || loadingSet == null) {
            return batch;
        }
        int max = count > 0 ? count : DEFAULT_BATCH;
        for (String id : queue) {
            if (batch.size() >= max) {
                break;
            }
            if (!loadingSet.contains(id)) {
                batch.add(id);
            }
        }
        loadingSet.addAll(batch);
        return batch;
    }

    private static void finish(Activity context, final List<String> batch, final Set<String> queue,
                               final Set<String> loadingSet, final IWwAsyncBaseAdapter adapter) {
        // Both sets are changed and the adapter is redrawn on the UI thread; runOnUiThread runs
        // the work at once when already on that thread and posts it otherwise.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                queue.removeAll(batch);
                loadingSet.removeAll(batch);
                if (adapter != null) {
                    adapter.notifyDataSetChangedWithAsyncLoad();
                }
            }
        });
    }
}
