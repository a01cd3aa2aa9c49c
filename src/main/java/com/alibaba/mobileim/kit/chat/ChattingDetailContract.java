/*
 * Pairs the chat screen's presenter, which loads the background picture, the menu item icons and
 * the self-help menu, with the view it reports to. The image loads are answered through the view's
 * success and failure callbacks, which carry back the url or menu position they were asked for.
 */
package com.alibaba.mobileim.kit.chat;

import android.graphics.Bitmap;

import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;

/**
 * What the chat screen's UI presenter (background, self-help menu) and its view say to each other.
 */
public interface ChattingDetailContract {

    interface Presenter {

        void loadChattingBgImage(String bgImageUrl);

        /**
         * pos names the menu item the icon is for; both icon callbacks carry it back so the view
         * can put the bitmap on that item.
         */
        void loadMenuItemIcon(String menuIconUrl, int pos);

        void loadSelfHelpMenu(String msgAuthorId, Runnable runnable);

        void loadCustomChatBg(String msgAuthorId, Runnable runnable);

        void initSelfHelpMenu(ISelfHelpMenuManager selfHelpMenuManager, String authorId);
    }

    interface BaseView {

        void onLoadChattingBgImageSuccess(Bitmap bitmap, String url);

        void onLoadChattingBgImageFailed(String url);

        void onLoadMenuItemIconSuccess(Bitmap bitmap, int pos);

        void onLoadMenuItemIconFailed(String url, int pos);

        void onInitSelfHelpMenuFinished(SelfHelpMenu selfHelpMenu);
    }
}
