/*
 * Bottom-anchored dialog that shows a grid of share targets and reports the chosen one as an
 * integer code. Callers create it with newInstance, set the visibility flags and a ShareListener,
 * then call show(). show() turns the flags into parallel text and icon resource lists and hands
 * them to a ShareItemAdapter in a RecyclerView before sizing the window. The adapter reports each
 * tap by the item's text resource id. The click handler maps that id back to a SHARE_* code and
 * then dismisses the dialog.
 */
package com.alibaba.android.luffy.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

/**
 * 分享对话框
 */
public class ShareDialog extends Dialog {

    /**
     * Codes passed to ShareListener.onShareItem. SHARE_TO_FRIEND below has the same value 0, so
     * the listener receives 0 for both the LanLan item and the add-friend item.
     */
    public static final int SHARE_TO_LANLAN = 0;
    public static final int SHARE_TO_FRIEND = 0;
    public static final int SHARE_TO_WEIXIN = 1;
    public static final int SHARE_TO_WEIXIN_CIRCLE = 2;
    public static final int SHARE_TO_QQ = 3;
    public static final int SHARE_TO_QZONE = 4;
    public static final int SHARE_TO_WEIBO = 5;
    public static final int SHARE_TO_DINGTALK = 6;
    /**
     * SHARE_COPY through SHARE_VOTE belong to items that need no installed app and are dispatched
     * without any check.
     */
    public static final int SHARE_COPY = 7;
    public static final int SHARE_SAVE = 8;
    public static final int SHARE_REFRESH = 9;
    public static final int SHARE_OPEN_BROWSER = 10;
    public static final int SHARE_SHORT_MESSAGE = 11;
    public static final int SHARE_VOTE = 12;


    /**
     * 默认显示兰兰选项
     */
    private boolean showLanLan = true;

    /**
     * 加好友 选项
     */
    private boolean showFriend = false;

    /**
     * 是否显示下载。
     */
    private boolean showDownload;

    /**
     * 是否显示Web分享
     */
    private boolean webShare;

    /**
     * 显示复制链接的item
     */
    private boolean copyUrl = false;

    /**
     * 点赞投票
     */
    private boolean showVote;

    /**
     * Parallel lists filled by buildShareItems. Index i of shareTexts and index i of shareIcons
     * describe the same grid cell, so every add to one must be paired with an add to the other in
     * the same order.
     */
    private ArrayList<Integer> shareTexts = new ArrayList<>();
    private ArrayList<Integer> shareIcons = new ArrayList<>();
    /**
     * When true and onlyShowDownload is false, the grid uses four columns. It then offers only
     * WeChat, QQ, DingTalk and short message, and ignores the LanLan, friend, third-party,
     * DingTalk, copy, download, web and vote flags.
     */
    private boolean shareLabel = false;
    /**
     * Takes precedence over every other flag: the grid then holds only the single save item.
     */
    private boolean onlyShowDownload = false;
    /**
     * Gates the WeChat, moments, QQ, Qzone, Weibo and DingTalk cells in the five-column layout.
     * Each cell still needs its app installed and supported.
     */
    private boolean shareToThird = true;
    /**
     * Read only in the label layout; the five-column layout shows WeChat whenever shareToThird and
     * installation allow it.
     */
    private boolean shareToWeChat = true;
    private RecyclerView recyclerView;
    private ShareItemAdapter shareAdapter;

    /**
     * Adds DingTalk from outside the shareToThird block, so it can appear even when third-party
     * sharing is off.
     */
    private boolean showDingTalk = false;

    private Activity activity;
    private View contentView;
    private ShareListener listener;
    /**
     * Set by setFullScreenDialog. show() then applies immersive mode to the dialog window.
     */
    private boolean fullScreen = false;


    /**
     * Inflates and attaches the content view right away. The grid stays empty until show() builds
     * it from the flags.
     */
    public ShareDialog(@NonNull Activity context, int themeResId) {
        super(context, themeResId);
        activity = context;
        onCreateView();
    }

    /**
     * Appends cells in the order the grid displays them. Example with default flags, WeChat and QQ
     * installed, and Weibo and DingTalk absent: LanLan, WeChat, moments, QQ, Qzone, which fills
     * exactly one five-column row.
     */
    private void buildShareItems() {
        if (onlyShowDownload) {
            shareTexts.add(R.string.share_to_save);
            shareIcons.add(R.drawable.ico_share_download);
        } else {
            if (shareLabel) {
                // WeChat is listed only if the Umeng share API reports it both installed and
                // supported. In this layout shareToWeChat must also be true.
                if (shareToWeChat && UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN) && UMShareAPI.get(activity).isSupport(activity, SHARE_MEDIA.WEIXIN)) {
                    shareTexts.add(R.string.share_to_weixin_text);
                    shareIcons.add(R.drawable.ico_share_weixin);
                }
                if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ) && UMShareAPI.get(activity).isSupport(activity, SHARE_MEDIA.QQ)) {
                    shareTexts.add(R.string.share_to_QQ_text);
                    shareIcons.add(R.drawable.ico_share_qq);
                }
                // DingTalk availability comes from the DingTalk share SDK rather than Umeng, and a
                // new API object is created for each check.
                IDDShareApi api = DDShareApiFactory.createDDShareApi(activity, ShareConfig.DINGTALK_APP_ID);
                if (api.isDDAppInstalled() && api.isDDSupportAPI()) {
                    shareTexts.add(R.string.share_to_dingtalk_text);
                    shareIcons.add(R.drawable.ico_share_dingtalk);
                }
                // 增加短信的分享
                shareTexts.add(R.string.share_to_short_message_text);
                shareIcons.add(R.drawable.ico_share_short_message);
            } else {

                if (showLanLan) {
                    shareTexts.add(R.string.app_name_no_lan);
                    shareIcons.add(R.drawable.ico_share_lanlan);
                }

                if (showFriend) {
                    shareTexts.add(R.string.share_to_friend);
                    shareIcons.add(R.drawable.icon_share_addfriend);
                }

                if (shareToThird) {
                    // Each available platform adds two cells: WeChat adds chat and moments, and QQ
                    // adds QQ and Qzone.
                    if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN) && UMShareAPI.get(activity).isSupport(activity, SHARE_MEDIA.WEIXIN)) {
                        shareTexts.add(R.string.share_to_weixin_text);
                        shareIcons.add(R.drawable.ico_share_weixin);

                        shareTexts.add(R.string.share_to_weixin_circle_text);
                        shareIcons.add(R.drawable.ico_share_circle);
                    }
                    if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ) && UMShareAPI.get(activity).isSupport(activity, SHARE_MEDIA.QQ)) {
                        shareTexts.add(R.string.share_to_QQ_text);
                        shareIcons.add(R.drawable.ico_share_qq);

                        shareTexts.add(R.string.share_to_QQ_ZONE_text);
                        shareIcons.add(R.drawable.ico_share_qzone);
                    }
                    if (UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA) && UMShareAPI.get(activity).isSupport(activity, SHARE_MEDIA.SINA)) {
                        shareTexts.add(R.string.share_to_weibo_text);
                        shareIcons.add(R.drawable.ico_share_weibo);
                    }
                    IDDShareApi api = DDShareApiFactory.createDDShareApi(activity, ShareConfig.DINGTALK_APP_ID);
                    if (api.isDDAppInstalled() && api.isDDSupportAPI()) {
                        shareTexts.add(R.string.share_to_dingtalk_text);
                        shareIcons.add(R.drawable.ico_share_dingtalk);
                    }
                }

                if (showDingTalk) {
                    IDDShareApi api = DDShareApiFactory.createDDShareApi(activity, ShareConfig.DINGTALK_APP_ID);
                    if (api.isDDAppInstalled() && api.isDDSupportAPI()) {
                        shareTexts.add(R.string.share_to_dingtalk_text);
                        shareIcons.add(R.drawable.ico_share_dingtalk);
                    }
                }

                if (copyUrl) {
                    shareTexts.add(R.string.share_to_copy_text);
                    shareIcons.add(R.drawable.ico_copy);
                }

                if (showDownload) {
                    shareTexts.add(R.string.share_to_save);
                    shareIcons.add(R.drawable.ico_share_download);
                }

                // Web sharing adds two cells, refresh and open in browser, always together and in
                // that order.
                if (webShare) {
                    shareTexts.add(R.string.refresh);
                    shareIcons.add(R.drawable.ico_refresh);

                    shareTexts.add(R.string.open_in_browser);
                    shareIcons.add(R.drawable.ico_browser);

                }

                // 投票
                if(showVote){
                    shareTexts.add(R.string.share_to_vote);
                    shareIcons.add(R.drawable.icon_main_feed_like_green);
                }
            }
        }

    }

    /**
     * Connects the grid to the lists built by buildShareItems. Tapping the root view dismisses the
     * dialog.
     */
    private void setupRecyclerView(View contentView) {
        View rootView = contentView.findViewById(R.id.share_root_view);
        rootView.setOnClickListener(v -> dismiss());
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_share_dialog);
        // Four columns for the label layout, five otherwise.
        GridLayoutManager manager = shareLabel ? new GridLayoutManager(getContext(), 4) : new GridLayoutManager(getContext(), 5);
        recyclerView.setLayoutManager(manager);
        int top = activity.getResources().getDimensionPixelSize(R.dimen.share_recycler_top_margin);
        // Only a top margin is set. SpacingItemDecoration leaves it off the first five positions.
        SpacingItemDecoration decoration = new SpacingItemDecoration(0, 0, top);
        recyclerView.addItemDecoration(decoration);
        shareAdapter = new ShareItemAdapter(getContext());
        shareAdapter.initShareItem(shareIcons, shareTexts);
        // Receives the tapped item's text resource id and maps it to a SHARE_* code. With no
        // listener set, the tap is ignored and the dialog stays open.
        shareAdapter.setListener(id -> {
            if (listener == null) {
                return;
            }
            if (id == R.string.app_name_no_lan) {
                listener.onShareItem(SHARE_TO_LANLAN);
            } else if (id == R.string.share_to_friend) {
                listener.onShareItem(SHARE_TO_FRIEND);
            } else if (id == R.string.share_to_weixin_text) {
                // Installation is checked again at tap time, without the isSupport test used while
                // building. If WeChat is missing, a toast names the platform and the dialog stays
                // open.
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    String platformName = activity.getString(R.string.share_to_weixin_text);
                    String startStr = String.format(activity.getString(R.string.share_uninstall_third_text), platformName);
                    ToastUtils.show(activity.getApplicationContext(), startStr, Toast.LENGTH_SHORT);
                    return;
                }
                listener.onShareItem(SHARE_TO_WEIXIN);
            } else if (id == R.string.share_to_weixin_circle_text) {
                // Moments depends on WeChat, so the toast names WeChat rather than moments.
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
                    String platformName = activity.getString(R.string.share_to_weixin_text);
                    String startStr = String.format(activity.getString(R.string.share_uninstall_third_text), platformName);
                    ToastUtils.show(activity.getApplicationContext(), startStr, Toast.LENGTH_SHORT);
                    return;
                }
                listener.onShareItem(SHARE_TO_WEIXIN_CIRCLE);
            } else if (id == R.string.share_to_QQ_text) {
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    String platformName = activity.getString(R.string.share_to_QQ_text);
                    String startStr = String.format(activity.getString(R.string.share_uninstall_third_text), platformName);
                    ToastUtils.show(activity.getApplicationContext(), startStr, Toast.LENGTH_SHORT);
                    return;
                }
                listener.onShareItem(SHARE_TO_QQ);
            } else if (id == R.string.share_to_QQ_ZONE_text) {
                // Qzone is reached through QQ, so both the check and the toast use QQ.
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
                    String platformName = activity.getString(R.string.share_to_QQ_text);
                    String startStr = String.format(activity.getString(R.string.share_uninstall_third_text), platformName);
                    ToastUtils.show(activity.getApplicationContext(), startStr, Toast.LENGTH_SHORT);
                    return;
                }
                listener.onShareItem(SHARE_TO_QZONE);
            } else if (id == R.string.share_to_weibo_text) {
                if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.SINA)) {
                    String platformName = activity.getString(R.string.share_to_weibo_text);
                    String startStr = String.format(activity.getString(R.string.share_uninstall_third_text), platformName);
                    ToastUtils.show(activity.getApplicationContext(), startStr, Toast.LENGTH_SHORT);
                    return;
                }
                listener.onShareItem(SHARE_TO_WEIBO);
            } else if (id == R.string.share_to_dingtalk_text) {

                // Only installation is checked here; isDDSupportAPI is not asked again.
                IDDShareApi api = DDShareApiFactory.createDDShareApi(activity, ShareConfig.DINGTALK_APP_ID);
                if (!api.isDDAppInstalled()) {
                    String platformName = activity.getString(R.string.share_to_dingtalk_text);
                    String startStr = String.format(activity.getString(R.string.share_uninstall_third_text), platformName);
                    ToastUtils.show(activity.getApplicationContext(), startStr, Toast.LENGTH_SHORT);
                    return;
                }
                listener.onShareItem(SHARE_TO_DINGTALK);
            } else if (id == R.string.share_to_save) {
                listener.onShareItem(SHARE_SAVE);
            } else if (id == R.string.share_to_copy_text) {
                listener.onShareItem(SHARE_COPY);
            } else if (id == R.string.open_in_browser) {
                listener.onShareItem(SHARE_OPEN_BROWSER);
            } else if (id == R.string.refresh) {
                listener.onShareItem(SHARE_REFRESH);
            } else if (id == R.string.share_to_short_message_text) {
                listener.onShareItem(SHARE_SHORT_MESSAGE);
            }else if(id == R.string.share_to_vote){
                listener.onShareItem(SHARE_VOTE);
            }

            // Reached after a listener call or after an id that matched no branch. The early
            // returns above keep the dialog open.
            dismiss();

        });
        recyclerView.setAdapter(shareAdapter);
    }

    /**
     * Factory using the RBDialog theme. Set the flags and the listener on the result before
     * calling show().
     */
    public static ShareDialog newInstance(Activity context) {
        return new ShareDialog(context, R.style.RBDialog);
    }


    /**
     * Like every flag setter here, this only has an effect if it is called before show(), which
     * reads the flags when it builds the grid.
     */
    public void isCopyUrl(boolean copyUrl) {
        this.copyUrl = copyUrl;
    }

    /**
     * Switches to the four-column label layout described on shareLabel.
     */
    public void isShareLabel(boolean ShareLabel) {
        this.shareLabel = ShareLabel;
    }

    /**
     * 判断分享是否显示分享至微信
     */
    public void isShareToWeChat(boolean value) {
        this.shareToWeChat = value;
    }

    public void isShowShareToFriend(boolean value) {
        this.showFriend = value;
    }

    public void isShowShareToLanLan(boolean value) {
        this.showLanLan = value;
    }


    /**
     * Called from the constructor. Inflates the share layout and adds it to the dialog, filling
     * the window in both directions.
     */
    public void onCreateView() {
        contentView = View.inflate(activity, R.layout.dialog_share_view, null);
        addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 全屏对话框
     *
     */
    public void setFullScreenDialog() {
        this.fullScreen = true;
    }

    public void setIsShareToThird(boolean value) {
        this.shareToThird = value;
    }

    public void setIsShowDingTalk(boolean show) {
        this.showDingTalk = show;
    }


    public void setIsShowDownload(boolean value) {
        this.showDownload = value;
    }

    /**
     * 是否显示投票按钮
     */
    public void setIsShowVote(boolean show){
        this.showVote = show;
    }

    public void setIsWebShare(boolean value) {
        this.webShare = value;
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    public void setOnlyShowDownload(boolean value) {
        this.onlyShowDownload = value;
    }

    /**
     * Builds the grid from the current flags before the window checks run, so the items are built
     * even when the dialog ends up not shown.
     */
    @Override
    public void show() {
        buildShareItems();
        setupRecyclerView(contentView);
        Window dialogWindow = getWindow();
        // With no window, or with a finishing or destroyed activity, the dialog is not shown.
        // Showing a dialog on such an activity can throw.
        if(dialogWindow == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (fullScreen) {
            // In full-screen mode the window is non-focusable while it is first shown, so
            // attaching it does not bring back the system bars. Focus is restored after immersive
            // mode is applied below.
            dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Anchors the dialog to the bottom of the screen at full width, with the height following
        // the grid.
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        super.show();
        if (fullScreen) {
            // Immersive flags go on the decor view only after super.show(), once the window is
            // attached.
            BaseDialog.fullScreenImmersive(getWindow().getDecorView());
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
