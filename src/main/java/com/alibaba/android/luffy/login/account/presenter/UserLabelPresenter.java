/*
 * Loads the label list and saves the user's selected labels, allowing one request of each kind at
 * a time. Two AtomicBoolean flags act as in-flight guards: getAndSet(true) lets only the first
 * caller through. The flag is cleared on the main thread when the response arrives, and only then
 * is the view told whether the request succeeded.
 */
package com.alibaba.android.luffy.login.account.presenter;

import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.account.AddUserLabelApi;
import com.alibaba.android.rainbow_data_remote.api.account.GetUserLabelApi;
import com.alibaba.android.rainbow_data_remote.model.BaseVO;
import com.alibaba.android.rainbow_data_remote.model.account.AddUserLabelVO;
import com.alibaba.android.rainbow_data_remote.model.account.GetUserLabelVO;
import com.alibaba.android.rainbow_data_remote.model.bean.UserSelectLabelBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserLabelPresenter {

    private UserLabelView view;
    private AtomicBoolean isLoadingLabels;
    private AtomicBoolean isSavingLabels;

    public UserLabelPresenter(UserLabelView view) {
        isLoadingLabels = new AtomicBoolean(false);
        isSavingLabels = new AtomicBoolean(false);
        this.view = view;
    }

    /**
     * A call made while a save is still in flight returns at once and is not queued.
     */
    public void userLabelAddRequest(List<Long> userLabels, int fav) {
            if(isSavingLabels.getAndSet(true)){
                return;
            }
            if (null != userLabels && userLabels.size() != 0) {
                Observable.fromCallable(() -> {
                    Map<String, String> params = new HashMap<>();
                    // Ids are sent in the list's toString form; for example, ids 3 and 7 from an
                    // ArrayList become "[3, 7]".
                    params.put("tagIds", userLabels.toString());
                    params.put("fav", String.valueOf(fav));
                    return (AddUserLabelVO) ApiRequestProxy.acquireVO(new AddUserLabelApi(), params, null);
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(addUserLabelVO -> {
                            boolean isSuccess = BaseVO.isVOSuccess(addUserLabelVO);
                            // The guard is cleared before the view is notified, so the view may
                            // start another save from inside its callback.
                            isSavingLabels.set(false);
                            if(null != view){
                                view.requestUserLabelSelectAdd(isSuccess);
                            }
                        });
            } else {
                // An empty or null selection sends nothing, but the guard must still be released
                // or every later save would be refused.
                isSavingLabels.set(false);
            }

    }

    public void userLabelListRequest() {
        // Repeated list requests are dropped while one is loading.
        if(isLoadingLabels.getAndSet(true)){
            return;
        }
        Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            // fav is fixed at 1 for this listing, while a save sends whatever value the caller
            // passes.
            params.put("fav", String.valueOf(1));
            return (GetUserLabelVO) ApiRequestProxy.acquireVO(new GetUserLabelApi(), params, null);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getUserLabelVO -> {
                    boolean isSuccess = BaseVO.isVOSuccess(getUserLabelVO);
                    isLoadingLabels.set(false);
                    if(null != view){
                        // The label list is passed only on success; a failed response gives null,
                        // so callers should not read the list when isSuccess is false.
                        view.requestUserLabelLoaded(isSuccess,isSuccess ? getUserLabelVO.getSelectLabelList() : null);
                    }
                });
    }

    public interface UserLabelView {

        void requestUserLabelLoaded(boolean isSuccess, List<UserSelectLabelBean> userSelectLabelList);

        void requestUserLabelSelectAdd(boolean isSuccess);
    }
}
