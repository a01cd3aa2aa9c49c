/*
 * Confirmation dialog for forwarding a post. It shows a thumbnail and the text of the post, the
 * recipients' names with the first one's avatar, and a field for an extra message. Builder
 * inflates the layout and finds all views in its constructor; its setters fill those views and
 * chain, and create installs the view and returns the dialog. A click on either button copies the
 * field's text into the dialog before calling the given listener and dismissing, so listeners read
 * the message through getEditTextString.
 */
package com.alibaba.android.luffy.biz.sendedit.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.friends.model.FriendBean;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.luffy.widget.URLSpanNoUnderline;
import com.alibaba.android.rainbow_data_remote.model.community.post.PictureContent;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PostforwardDialog extends Dialog{

    /**
     * Null until a button is clicked, then holds the message text as it was at the click.
     */
    private String mEditTextString;

    public PostforwardDialog(@NonNull Context context) {
        super(context);
    }

    public PostforwardDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected PostforwardDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    public void show() {
        // Window attributes are changed after super.show(), so the shown dialog is centred at full
        // width with content height.
        super.show();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    public void setEditTextString(String string) {
        mEditTextString = string;
    }

    public String getEditTextString() {
        return mEditTextString;
    }

    public static class Builder {
        private PostforwardDialog mDialog;
        private View mView;
        private EditText mEditText;
        private TextView mTVFriends;
        private TextView mTVPostText;
        private SimpleDraweeView mSDVAvatar;
        private SimpleDraweeView mSDVPostPic;
        private TextView mTVCancel;
        private TextView mTVSure;

        public Builder(Context context) {
            // The dialog gets the RBDialog style at creation. All view fields are looked up here
            // once, because every setter writes to them directly.
            mDialog = new PostforwardDialog(context, R.style.RBDialog);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 加载布局文件
            mView = inflater.inflate(R.layout.dialog_post_forward, null);
            // 添加到Dialog中
            mDialog.addContentView(mView, new ViewGroup.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mEditText = (EditText) mView.findViewById(R.id.dpf_edit);
            mTVFriends = (TextView) mView.findViewById(R.id.dpf_user_names);
            mTVPostText = (TextView) mView.findViewById(R.id.dpf_post_text);
            mSDVAvatar = (SimpleDraweeView) mView.findViewById(R.id.dpf_avatar);
            mSDVPostPic = (SimpleDraweeView) mView.findViewById(R.id.dpf_post_pic);
            mTVCancel = (TextView) mView.findViewById(R.id.dpf_cancel);
            mTVSure = (TextView) mView.findViewById(R.id.dpf_sure);
        }

        /**
         * A null bean leaves the views untouched. The image is chosen in this order: the first
         * picture of a picture post, then the star image, then the video cover. With none of
         * these, or no detail object, an empty url is passed on for a 40dp thumbnail. Empty post
         * text falls back to a fixed string; otherwise the text goes through handleComment and is
         * shown as plain text.
         */
        public Builder setPostBean(PostBean postBean) {
            if (postBean != null) {
                String url = "";
                if (postBean.getOtherContentDetail() != null) {
                    if (postBean.isPic() && postBean.getOtherContentDetail().getPictureContentLists() != null && postBean.getOtherContentDetail().getPictureContentLists().size() > 0) {
                        url = postBean.getOtherContentDetail().getPictureContentLists().get(0).getPictureURL();
                    } else if (postBean.isStarFace()) {
                        url = postBean.getOtherContentDetail().getStarContent().getStarPostPicUrl();
                    } else if (postBean.getOtherContentDetail().getVideoContent() != null) {
                        url = postBean.getOtherContentDetail().getVideoContent().getVideoCoverImgURL();
                    }
                }
                mSDVPostPic.setImageURI(AliYunPicServerUtils.getThumbnailUrl(url, SystemUtils.dp2px(RBApplication.getInstance(), 40), false));
                if (TextUtils.isEmpty(postBean.getContent())) {
                    mTVPostText.setText("LAN烂烂-有温度的校园社交");
                } else {
                    mTVPostText.setText(URLSpanNoUnderline.handleComment(postBean.getContent()).toString());
                }
            }
            return this;
        }

        /**
         * A null or empty list changes nothing. Only the first friend's avatar is shown. Names are
         * joined with "、", so A, B, C gives "A、B、C" with no separator after the last.
         */
        public Builder setFriends(List<FriendBean> friends) {
            if (friends == null || friends.size() == 0) {
                return this;
            }
            mSDVAvatar.setImageURI(AliYunPicServerUtils.getSmallCircleAvatarUrl(friends.get(0).getAvatar()));
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < friends.size(); i++) {
                builder.append(friends.get(i).getName());
                if (friends.size() != i + 1) {
                    builder.append("、");
                }
            }
            mTVFriends.setText(builder.toString());
            return this;
        }

        /**
         * The listener must not be null, since it is called on every click of the confirm view. It
         * receives the dialog and BUTTON_POSITIVE, and the dialog is dismissed only after it
         * returns.
         */
        public Builder setPositiveListener(final DialogInterface.OnClickListener listener) {
            mTVSure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.setEditTextString(mEditText.getText().toString());
                    listener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
                    mDialog.dismiss();
                }
            });
            return this;
        }

        /**
         * Same flow as the confirm button but reports BUTTON_NEGATIVE. The typed text is still
         * stored, so a cancel listener can read it too.
         */
        public Builder setNegativeListener(final DialogInterface.OnClickListener listener) {
            mTVCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.setEditTextString(mEditText.getText().toString());
                    listener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
                    mDialog.dismiss();
                }
            });
            return this;
        }

        public PostforwardDialog create() {
            // Makes the inflated view the dialog's content and returns the single dialog this
            // builder owns, so calling create again returns the same instance.
            mDialog.setContentView(mView);
            return mDialog;
        }
    }
}
