/*
 * Confirmation dialog for forwarding a post to chosen contacts, built through its Builder. The
 * Builder inflates the layout once, fills the preview picture, text and recipients from the post
 * and contact list, and wires the two buttons. Each button copies the typed message into the
 * dialog before calling the caller's listener and dismissing, so the listener can read it with
 * getEditTextString. show sizes the window to full width and content height, centred, and does
 * nothing when there is no window or the owning activity is finishing or destroyed.
 */
package com.alibaba.android.luffy.biz.sendedit.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.sendedit.bean.SendContactBean;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.SubMixContent;
import com.alibaba.android.rainbow_infrastructure.contact.RBMsgManager;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ForwardDialog extends Dialog {

    public static final String SAMPLE_TEXT = "good,【】";

    private Context context;
    /**
     * Text of the edit box, captured when either button is tapped; null until then.
     */
    private String editTextString;

    public ForwardDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public String getEditTextString() {
        return editTextString;
    }

    public void setEditTextString(String editTextString) {
        this.editTextString = editTextString;
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity)context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        super.show();
    }

    /**
     * Each setter returns the same Builder so calls can chain, and create returns the one dialog
     * made in the constructor.
     */
    public static class Builder {
        private View contentView;
        private ForwardDialog dialog;
        private EditText editText;
        private TextView userNamesView;
        private TextView postTextView;
        private SimpleDraweeView avatarView;
        private SimpleDraweeView postPicView;
        private TextView cancelView;
        private TextView sureView;

        public Builder(Context context) {
            // The dialog exists from construction, so the click handlers attached later can refer
            // to it directly.
            dialog = new ForwardDialog(context, R.style.RBDialog);
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = layoutInflater.inflate(R.layout.dialog_post_forward, null);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            editText = contentView.findViewById(R.id.dpf_edit);
            userNamesView = contentView.findViewById(R.id.dpf_user_names);
            postTextView = contentView.findViewById(R.id.dpf_post_text);
            avatarView = contentView.findViewById(R.id.dpf_avatar);
            postPicView = contentView.findViewById(R.id.dpf_post_pic);
            cancelView = contentView.findViewById(R.id.dpf_cancel);
            sureView = contentView.findViewById(R.id.dpf_sure);
        }

        public ForwardDialog create() {
            // Sets the already-attached view as the whole content and makes the dialog
            // non-cancelable, so back presses and outside taps do not close it.
            dialog.setContentView(contentView);
            dialog.setCancelable(false);
            return dialog;
        }

        /**
         * An empty text shows the default share title. Otherwise, handleComment's result is
         * flattened with toString, so any spans it adds are dropped and only plain text is shown.
         */
        public Builder setContent(String text) {
            if(TextUtils.isEmpty(text)) {
                postTextView.setText(R.string.post_share_title);
            } else {
                postTextView.setText(URLSpanNoUnderline.handleComment(text).toString());
            }
            return this;
        }

        public Builder setFriends(String names, String avatar) {
            avatarView.setImageURI(avatar);
            userNamesView.setText(names);
            return this;
        }

        /**
         * Prefills the message box and places the cursor just before the last character; for
         * SAMPLE_TEXT the cursor lands between 【 and 】. An empty hint leaves the box untouched.
         */
        public Builder setHint(String hint) {
            if(!TextUtils.isEmpty(hint)) {
                editText.setText(hint);
                editText.setSelection(hint.length() - 1);
            }
            return this;
        }

        /**
         * Hides the picture when there is no URL. Otherwise it shows a thumbnail URL sized to 40
         * dp, passing isGif through to the URL builder.
         */
        public Builder setImageUrl(String imageUrl, boolean isGif) {
            if(TextUtils.isEmpty(imageUrl)) {
                postPicView.setVisibility(View.GONE);
            } else {
                postPicView.setVisibility(View.VISIBLE);
                imageUrl = OssImageUrlBuilder.getThumbnailUrl(imageUrl, SystemUtils.dp2px(RBApplication.getInstance(), 40), isGif);
                postPicView.setImageURI(imageUrl);
            }
            return this;
        }

        /**
         * The listener is called without a null check, so it must be non-null. The text is stored
         * before the callback, and the dialog is dismissed after it.
         */
        public Builder setNegativeListener(final DialogInterface.OnClickListener listener) {

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setEditTextString(editText.getText().toString());
                    listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    dialog.dismiss();
                }
            });
            return this;
        }

        public Builder setPositiveListener(final DialogInterface.OnClickListener listener) {
            sureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.setEditTextString(editText.getText().toString());
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    dialog.dismiss();
                }
            });
            return this;
        }

        /**
         * Picks the preview image by post kind in a fixed order. Picture posts use the picture
         * URL, star-face posts the star picture, type "g" the GIF cover and "v" the video cover.
         * Type "m" uses the first mixed item: its URL when that item's type is "p", else its
         * cover. When nothing matches or there is no detail, the URL stays empty, which hides the
         * picture; a bean without a post object changes nothing.
         */
        public Builder setPostBean(FeedPostBean data, int type) {
            if (data == null || data.getPost() == null) {
                return this;
            }
            String imageUrl = "";
            PostContentDetail detail = data.getPost().getPostDetail();
            if (detail != null) {
                if (data.getPost().isPic()) {
                    imageUrl = detail.getPictureURL();
                } else if (data.getPost().isStarFace()) {
                    imageUrl = detail.getStarPostPicURL();
                } else if ("g".equals(data.getType())) {
                    imageUrl = detail.getGifCoverURL();
                } else if ("v".equals(data.getType())) {
                    imageUrl = detail.getVideoCoverURL();
                } else if ("m".equals(data.getType())) {
                    List<SubMixContent> subContentList = detail.getSubMixContentList();
                    if (subContentList != null && !subContentList.isEmpty()) {
                        SubMixContent subMixContent = subContentList.get(0);
                        if ("p".equals(subMixContent.getType())) {
                            imageUrl = subMixContent.getUrl();
                        } else {
                            imageUrl = subMixContent.getCoverUrl();
                        }
                    }
                }
            }
            setImageUrl(imageUrl, false);
            // 12: repost of a story
            if (type == 12) {
                // A story repost that has story details shows the formatted share string with the
                // sender's name and the story name. Without details, it falls back to the post
                // content like every other type.
                if (data.getStoryDetail() != null && dialog != null) {
                    String shareStoryContent = String.format(dialog.getContext().getResources().getString(R.string.story_share_to_friend),
                            data.getPost().getSenderName(), data.getStoryDetail().getName());
                    setContent(shareStoryContent);
                } else {
                    setContent(data.getPost().getContent());
                }
            } else {
                setContent(data.getPost().getContent());
            }
            return this;
        }

        /**
         * Sets the avatar from the first contact only and lists every nickname joined by "、", so
         * nicknames A, B, C read "A、B、C". A null or empty list leaves the views unchanged.
         */
        public Builder setFriends(List<SendContactBean> list) {
            if(list == null || list.size() == 0) {
                return this;
            }
            StringBuilder builder = new StringBuilder();
            SendContactBean firstBean = list.get(0);
            if (firstBean.isTribe() && RBMsgManager.getInstance().isOfficalTribe(firstBean.getId())) {
                Uri uri = Uri.parse("res://" +
                        avatarView.getContext().getPackageName()+
                        "/" +
                        Integer.toString(R.drawable.icon_msg_tribe_longzhang));
                avatarView.setImageURI(uri);
            } else if (firstBean.isTribe() && RBMsgManager.getInstance().isLanLanFansTribe(firstBean.getId())) {
                Uri uri = Uri.parse("res://" +
                        avatarView.getContext().getPackageName()+
                        "/" +
                        Integer.toString(R.drawable.icon_msg_tribe_lan_fans));
                avatarView.setImageURI(uri);
            } else if (TextUtils.isEmpty(firstBean.getAvatar())) {
                Uri uri = Uri.parse("res://" +
                        avatarView.getContext().getPackageName()+
                        "/" +
                        Integer.toString(R.drawable.icon_limit_tribe_avatar));
                avatarView.setImageURI(uri);
            } else {
                avatarView.setImageURI(OssImageUrlBuilder.getSmallCircleAvatarUrl(firstBean.getAvatar()));
            }
            for(int i = 0; i < list.size(); i++) {
                SendContactBean bean = list.get(i);
                builder.append(bean.getNickName());
                // Appends the separator after every name except the last.
                if(list.size() != i + 1) {
                    builder.append("、");
                }
            }
            userNamesView.setText(builder.toString());
            return this;
        }
    }
}
