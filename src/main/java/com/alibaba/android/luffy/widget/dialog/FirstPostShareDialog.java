/*
 * Shows a centered, wrap-content, non-cancelable dialog that previews a newly posted item and
 * offers four share targets plus a close button. The Builder holds the post, the preview path and
 * an optional dismiss callback, and onCreateView binds them to the layout. A share click asks the
 * server for a share URL and dismisses the dialog right away. When the URL arrives, the clicked
 * button is mapped to a numeric share item and either a link share or a download-and-jump is
 * started. Only the close button runs the dismiss callback.
 */
package com.alibaba.android.luffy.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.share.ShareActionUtil;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.rainbow.commonui.dialog.BaseDialog;
import com.facebook.drawee.view.SimpleDraweeView;

public class FirstPostShareDialog extends BaseDialog {

    public FirstPostShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public static class Builder extends BaseDialog.Builder {
        /**
         * Set in onCreateView; the share listener uses it to dismiss the dialog.
         */
        private BaseDialog dialog;
        private Runnable dismissCallback;
        private PostModel post;
        private String previewPath;
        private View.OnClickListener shareClickListener = v -> {
            // With no post set, a share click does nothing and the dialog stays open.
            if (post == null) {
                return;
            }
            // The server callback reads only the url; the clicked view v is captured so the target
            // can be resolved once the response arrives.
            ShareActionUtil.requestShareUrlFromServer(post.getPostId(), (errorCode1, errorMessage1, url) -> {
                // Map the clicked view to its share item
                int theItem = v.getId();
                // QQ Zone becomes 4, Weibo 5 and DingTalk 6; any other view, in practice the
                // circle button, becomes 2.
                if (theItem == R.id.dfps_share_qq_zone) {
                    theItem = 4;
                } else if (theItem == R.id.dfps_share_weibo) {
                    theItem = 5;
                } else if (theItem == R.id.dfps_share_dingtalk) {
                    theItem = 6;
                } else {
                    theItem = 2;
                }
                String content = post.getContent();
                String pic = ShareActionUtil.getThumbUrlFrom(post, 0);
                // The display name is the sender name followed by the s_lanlan string. Empty or
                // null content is replaced by the lanlan_brief string.
                String senderName = post.getSenderName() + context.getResources().getString(R.string.s_lanlan);
                content = TextUtils.isEmpty(content) ? context.getResources().getString(R.string.lanlan_brief) : content;
                // Items 4 and 6 share a link through ShareActionUtil with a PostShareCallback;
                // items 2 and 5 download the post and jump to the app instead.
                if (theItem == 6 || theItem == 4) {
                    ShareActionUtil.shareLink(ActivityStack.getInstance().getTopActivity(), url, pic, senderName, content, ShareActionUtil.getPlatFor(theItem), new PostShareCallback(this));
                } else {
                    ShareActionUtil.downloadAndJumpToWeiXinOrWeiBoSafely(ActivityStack.getInstance().getTopActivity(), post, theItem, url, "", post.getOtherContentType());
                }
            });
            // Runs as soon as the request is issued, so the dialog is gone before the share URL
            // comes back.
            dialog.dismiss();
        };

        public Builder(Context context) {
            super(context);
        }

        @Override
        public int getLayoutResource() {
            return R.layout.dialog_first_post_share_layout;
        }

        private String resolvePreviewUrl() {
            if (TextUtils.isEmpty(previewPath)) {
                return previewPath;
            }
            return previewPath.startsWith("http") ? OssImageUrlBuilder.getFeedPicUrl(previewPath) : ("file://" + previewPath);
        }

        @Override
        public BaseDialog newInstance(Context context) {
            return new FirstPostShareDialog(context, R.style.RBDialog);
        }

        @Override
        public void onCreateView(BaseDialog dialog, View contentView) {
            super.onCreateView(dialog, contentView);
            ((SimpleDraweeView) contentView.findViewById(R.id.dfps_post_content)).setImageURI(resolvePreviewUrl());
            contentView.findViewById(R.id.dfps_close).setOnClickListener(
                    v -> {
                        dialog.dismiss();
                        // The callback runs only on this close path, after the dialog is
                        // dismissed.
                        if (dismissCallback != null) {
                            dismissCallback.run();
                        }
                    }
            );
            contentView.findViewById(R.id.dfps_share_circle).setOnClickListener(shareClickListener);
            contentView.findViewById(R.id.dfps_share_weibo).setOnClickListener(shareClickListener);
            contentView.findViewById(R.id.dfps_share_qq_zone).setOnClickListener(shareClickListener);
            contentView.findViewById(R.id.dfps_share_dingtalk).setOnClickListener(shareClickListener);
            this.dialog = dialog;
            // Back and outside touch are turned off, leaving close and the share buttons as the
            // only exits.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }

        public Builder setDismissCallback(Runnable dismissCallback) {
            this.dismissCallback = dismissCallback;
            return this;
        }

        public Builder setPost(PostModel post) {
            this.post = post;
            return this;
        }

        public Builder setPreview(String path) {
            this.previewPath = path;
            return this;
        }

        @Override
        public FirstPostShareDialog build() {
            return (FirstPostShareDialog) super.build();
        }
    }
}
