/*
 * Loads chat-screen images and menus for a view and reports the results back through the view's
 * callbacks. Image requests go to the shared HighDefinitionImageLoader with a LoadImageCallback
 * tagged by load type. That callback later routes each bitmap or error to the matching success or
 * failure method on the view, which it holds only weakly. Self-help menu and custom-background
 * loading are handed to TaskReceiverMgr as numbered tasks, while initSelfHelpMenu reads the shop
 * menu at once and passes it to the view.
 */
package com.alibaba.mobileim.kit.chat.presenter;

import android.graphics.Bitmap;

import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.kit.chat.ChattingDetailContract;
import com.alibaba.mobileim.kit.chat.view.ILoadBigImageView;
import com.alibaba.mobileim.kit.imageviewer.HighDefinitionImageLoader;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.utility.UserContext;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 聊天界面UI相关的presenter.包括：加载聊天界面背景图，加载自定义菜单图标，加载自定义菜单，加载定制化聊天背景
 */
public class ChattingUIPresenter implements ChattingDetailContract.Presenter {
    //加载自定义菜单图标
    private static final int LOAD_MENU_ICON_TYPE = 1;
    //加载聊天界面背景
    private static final int LOAD_CHAT_BG_TYPE = 0;

    //私有属性
    private ChattingDetailContract.BaseView baseView;
    private HighDefinitionImageLoader imageLoader;
    private UserContext mUserContext;
    /**
     * Each load replaces the stored callback, so these two fields keep only the most recent
     * request of each kind.
     */
    private LoadImageCallback loadChatBgCallback;
    private LoadImageCallback loadMenuIconCallback;

    public ChattingUIPresenter(ChattingDetailContract.BaseView baseView, UserContext userContext) {
        this.baseView = baseView;
        this.imageLoader = HighDefinitionImageLoader.getInstance();
        this.mUserContext = userContext;

    }

    @Override
    public void loadChattingBgImage(final String bgImageUrl) {
        // A fresh callback per request carries the load type, so its later result reaches the
        // background methods of the view.
        loadChatBgCallback = new LoadImageCallback(baseView, LOAD_CHAT_BG_TYPE);
        // The URL's hashCode is the request key, passed with the URL and the current user's id;
        // when bind returns null and a view is set, failure is reported at once instead of through
        // a callback.
        if (imageLoader.bind(loadChatBgCallback,
                bgImageUrl.hashCode(),
                bgImageUrl,
                0,
                mUserContext.getLongUserId()) == null && baseView != null) {
            baseView.onLoadChattingBgImageFailed(bgImageUrl);
        }
    }

    @Override
    public void loadMenuItemIcon(final String menuIconUrl, int pos) {
        loadMenuIconCallback  = new LoadImageCallback(baseView, LOAD_MENU_ICON_TYPE);
        // The position travels with the callback so the result is reported for the same menu slot,
        // e.g. an icon requested for pos 2 is delivered as onLoadMenuItemIconSuccess(bitmap, 2).
        loadMenuIconCallback.setIndex(pos);
        if (imageLoader.bind(loadMenuIconCallback ,
                menuIconUrl.hashCode(),
                menuIconUrl,
                0,
                mUserContext.getLongUserId()) == null && baseView != null) {
            baseView.onLoadMenuItemIconFailed(menuIconUrl, pos);
        }
    }

    /**
     * The runnable and author id are handed to TaskReceiverMgr unchanged; this presenter does not
     * run the runnable itself.
     */
    @Override
    public void loadSelfHelpMenu(String msgAuthorId, Runnable runnable) {
        // 7: 加载自定义菜单任务
        TaskReceiverMgr.getInstance().beginTask(7, msgAuthorId, runnable);
    }

    @Override
    public void loadCustomChatBg(String msgAuthorId, Runnable runnable) {
        // 8: 加载定制化聊天背景任务
        TaskReceiverMgr.getInstance().beginTask(8, msgAuthorId, runnable);

    }

    @Override
    public void initSelfHelpMenu(ISelfHelpMenuManager selfHelpMenuManager, String authorId) {
        // With no manager nothing is reported to the view; otherwise the view receives whatever
        // getMenuForShop returns for the author, without checks.
        if (selfHelpMenuManager != null) {
            SelfHelpMenu undoSelfHelpMenu = selfHelpMenuManager.getMenuForShop(authorId);
            if (baseView != null) {
                baseView.onInitSelfHelpMenuFinished(undoSelfHelpMenu);
            }
        }
    }

    /**
     * Adapter between the image loader's callback interface and the view; loadType picks which
     * pair of view methods receives each result.
     */
    class LoadImageCallback implements ILoadBigImageView {
        /**
         * Menu slot position, used only for LOAD_MENU_ICON_TYPE; it stays 0 unless setIndex is
         * called.
         */
        int index;
        //View有可能对应页面销毁或者重建，不持有强引用
        WeakReference<ChattingDetailContract.BaseView> baseViewWeakReference;
        int loadType;
        public LoadImageCallback(ChattingDetailContract.BaseView baseView, int type) {
            baseViewWeakReference = new WeakReference<ChattingDetailContract.BaseView>(baseView);
            loadType = type;
        }
        public void setIndex(int position) {
            index = position;
        }

        /**
         * 图片加载完毕回调
         */
        @Override
        public void onLoadImage(Bitmap bitmap, String uri, int errorCode, boolean fromCache, int type) {
            // A null bitmap counts as failure even when the loader calls this method rather than
            // notifyError; once the view has been collected, the result is dropped.
            switch (loadType) {
                case LOAD_CHAT_BG_TYPE:
                    if (baseViewWeakReference.get() != null) {
                        if (bitmap == null) {
                            baseViewWeakReference.get().onLoadChattingBgImageFailed(uri);
                        } else {
                            baseViewWeakReference.get().onLoadChattingBgImageSuccess(bitmap, uri);
                        }
                    }
                    break;
                case LOAD_MENU_ICON_TYPE:
                    if (baseViewWeakReference.get() != null) {
                        if (bitmap == null) {
                            baseViewWeakReference.get().onLoadMenuItemIconFailed(uri, index);
                        } else {
                            baseViewWeakReference.get().onLoadMenuItemIconSuccess(bitmap, index);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * GIF frames and progress updates are ignored; only still bitmaps and errors reach the
         * view.
         */
        @Override
        public void onLoadGif(List<GifFrame> frames, byte[] data, String uri, int type) {

        }

        @Override
        public void notfiyProgress(int percent, String uri) {

        }

        @Override
        public void notifyError(String uri, int errorCode) {
            // Routing matches the failure branches of onLoadImage, so a loader error and a null
            // bitmap reach the view through the same method.
            switch (loadType) {
                case LOAD_CHAT_BG_TYPE:
                    if (baseViewWeakReference.get() != null) {
                        baseViewWeakReference.get().onLoadChattingBgImageFailed(uri);
                    }
                    break;
                case LOAD_MENU_ICON_TYPE:
                    if (baseViewWeakReference.get() != null) {
                        baseViewWeakReference.get().onLoadMenuItemIconFailed(uri, index);
                    }
                    break;
                default:
                    break;
            }

        }
    }
}
