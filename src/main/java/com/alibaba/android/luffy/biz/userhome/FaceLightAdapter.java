/*
 * Feeds a RecyclerView with FaceLightBean rows, optionally followed by one footer row. Rows are
 * created by view type in onCreateViewHolder and filled in bindFaceLight. Their click handlers
 * read the shared faceLights list back by layout position, so the list and the positions the
 * adapter reports must stay in step. Entries of type "u" get the registered styling and open a
 * user home on avatar tap; other entries get the unregistered styling and open the avatar image.
 * The operate button goes to an optional FaceLightListener, and the footer button opens the face
 * gallery.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.TimeUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class FaceLightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids; itemType is also what getItemViewType returns for every position that is not
     * the footer.
     */
    private static final int itemType = 0;
    private static final int footerType = 1;

    /**
     * Created empty in the constructor and changed only by refreshDataList, so it is never null
     * inside this adapter.
     */
    private List<FaceLightBean> faceLights;
    //是否有更多
    private boolean hasFooter = false;
    /**
     * May be null; operate-button clicks are dropped until setListener is called.
     */
    private FaceLightListener listener;
    //标签背景，按位置轮流使用
    private int[] labelBackgrounds = {R.drawable.bg_label_share_red, R.drawable.bg_label_share_blue, R.drawable.bg_label_share_orange, R.drawable.bg_label_share_green};

    /**
     * Used for resources and screen launches. The unregistered-avatar tap casts it to Activity to
     * turn off the transition, so that path needs an Activity context.
     */
    private Context context;

    public void setHasFooter(boolean hagMore) {
    }

    public FaceLightAdapter(Context context, boolean showLabel) {
        this.context = context;
        this.showLabel = showLabel;
        faceLights = new ArrayList<>();
    }

    /**
     * Fixed at construction and read on every bind to show or hide the label view.
     */
    private boolean showLabel;//谁点亮了我是否需要显示标签


    /**
     * Views are looked up once per holder. The click listeners resolve the bean at click time from
     * getLayoutPosition, so a recycled holder always acts on the row it currently shows.
     */
    private class FaceLightViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avatarView;

        private TextView nameView;
        private TextView firstLabelView;

        private TextView operateView;//按钮
        private SimpleDraweeView iconView;//图标

        private TextView addLabelView;//添加标签
        private TextView registerTimeView;//注册信息

        public FaceLightViewHolder(View itemView) {
            super(itemView);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.iv_face_light_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_face_light_name);
            firstLabelView = (TextView) itemView.findViewById(R.id.tv_face_light_first_label);
            operateView = (TextView) itemView.findViewById(R.id.tv_face_light_operate);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.tv_face_light_icon);
            addLabelView = (TextView) itemView.findViewById(R.id.tv_face_light_add_label);
            registerTimeView = (TextView) itemView.findViewById(R.id.tv_face_light_register_time);


            operateView.setOnClickListener(v -> {
                int position = getLayoutPosition();
                // Rejects NO_POSITION (-1) and the footer index, which equals faceLights.size().
                if (position >= 0 && position < faceLights.size() && listener != null) {
                    listener.onClickButton(faceLights.get(position));
                }
            });

            avatarView.setOnClickListener(v -> {
                int position = getLayoutPosition();
                if (position >= 0 && position < faceLights.size()) {
                    FaceLightBean bean = faceLights.get(position);
                    if (bean == null) {
                        return;
                    }

                    // A null type falls into the else branch, because equals is called on the
                    // literal.
                    if ("u".equals(bean.getType())) {//已注册
                        RBActivityLauncherUtils.enterUserHomeActivity(context, bean.getLightedUid());
                    } else {//未注册
                        RBActivityLauncherUtils.enterShowImageActivity(context, bean.getAvatar(), false);
                        ((Activity) context).overridePendingTransition(0, 0);
                    }
                }
            });

        }
    }

    private int getLabelBackground(int position) {
        // Cycles the four backgrounds by position; for example, position 5 gives 5 % 4 = 1, the
        // blue background.
        return labelBackgrounds[position % labelBackgrounds.length];
    }


    private void bindFaceLight(RecyclerView.ViewHolder holder, int position) {
        // Guards against the footer position or a list that shrank before binding.
        if (position < 0 || position >= faceLights.size()) {
            return;
        }

        FaceLightBean faceLight = faceLights.get(position);
        FaceLightViewHolder viewHolder = (FaceLightViewHolder) holder;

        // The background depends on position, so labels run red, blue, orange, green down the list
        // whatever their text.
        if (showLabel) {//根据标签显示设置
            viewHolder.firstLabelView.setText(faceLight.getLables());
            viewHolder.firstLabelView.setBackgroundResource(getLabelBackground(position));
            viewHolder.firstLabelView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.firstLabelView.setVisibility(View.GONE);
        }


        viewHolder.avatarView.setImageURI(faceLight.getAvatar());//头像

        if ("u".equals(faceLight.getType())) {//已注册
            viewHolder.nameView.setText(faceLight.getName());

            // The bounds must be set because setCompoundDrawables does not size the drawable
            // itself; without them the icon would not show.
            Drawable drawable = context.getResources().getDrawable(R.drawable.ico_face_light_tip);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.nameView.setCompoundDrawables(null, null, drawable, null);
            viewHolder.nameView.setCompoundDrawablePadding(DisplayUtils.dp2px(2.f));

            // Friend is checked before follow, so a bean that is both shows the talk text.
            // iconView is hidden in every branch.
            if (faceLight.isFriend()) {//friend
                viewHolder.operateView.setText(context.getResources().getString(R.string.user_home_talk));
                viewHolder.iconView.setVisibility(View.GONE);
            } else if (faceLight.isFollow()) {//关注的人
                viewHolder.operateView.setText(context.getResources().getString(R.string.user_home_say_hello));
                viewHolder.iconView.setVisibility(View.GONE);
            } else {
                viewHolder.operateView.setText(context.getResources().getString(R.string.feed_add_friend));
                viewHolder.iconView.setVisibility(View.GONE);
            }


            // The add-label line uses getGmtCreate and the register line uses getLightSuccessTime;
            // both are turned into text by TimeUtils.getLightDateText and put into a format
            // string.
            viewHolder.addLabelView.setText(String.format(context.getResources().getString(R.string.face_add_label_time), TimeUtils.getLightDateText(faceLight.getGmtCreate().getTime())));
            viewHolder.registerTimeView.setText(String.format(context.getResources().getString(R.string.face_add_register_time), TimeUtils.getLightDateText(faceLight.getLightSuccessTime().getTime())));
            viewHolder.registerTimeView.setTextColor(context.getResources().getColor(R.color.contact_register_title_color));
        } else {//未注册
            viewHolder.nameView.setText(context.getResources().getString(R.string.face_light_unregister));

            Drawable drawable = context.getResources().getDrawable(R.drawable.ico_face_light_unregister);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.nameView.setCompoundDrawables(null, null, drawable, null);
            viewHolder.nameView.setCompoundDrawablePadding(DisplayUtils.dp2px(2.f));

            viewHolder.operateView.setText(context.getResources().getString(R.string.face_light_invite));
            viewHolder.iconView.setVisibility(View.GONE);

            viewHolder.addLabelView.setText(String.format(context.getResources().getString(R.string.face_add_label_time), TimeUtils.getLightDateText(faceLight.getGmtCreate().getTime())));
            // Text color is set in both branches on each bind, because a recycled holder may have
            // been styled by the other branch.
            viewHolder.registerTimeView.setText(context.getResources().getString(R.string.face_add_unregister));
            viewHolder.registerTimeView.setTextColor(context.getResources().getColor(R.color.post_state_disable_text_color));

        }
    }

    @Override
    public int getItemCount() {
        // With 3 beans and a footer the count is 4, and position 3 (== size) becomes the footer.
        if (hasFooter) {
            return faceLights.size() + 1;
        } else {
            return faceLights.size();
        }
    }

    /*
     * @return 当前位置的条目类型
     * @param position 当前绘制的位置
     */
    @Override
    public int getItemViewType(int position) {
        if (hasFooter && position == faceLights.size()) {
            return footerType;
        }

        return itemType;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows get no binding; their only behavior is the click handler set when the holder
        // is created.
        if (getItemViewType(position) == itemType) {//item的绑定
            bindFaceLight(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than itemType inflates the footer layout.
        if (viewType == itemType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_light_layout, parent, false);
            return new FaceLightViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_light_footer_layout, parent, false);
            return new FooterViewHolder(view);
        }
    }


    /**
     * With clear false the new beans are appended after the existing ones. notifyDataSetChanged
     * rebinds every row, including the footer position.
     */
    public void refreshDataList(List<FaceLightBean> list, boolean clear) {
        if (clear) {
            faceLights.clear();
        }
        faceLights.addAll(list);
        notifyDataSetChanged();
    }

    public void setListener(FaceLightListener listener) {
        this.listener = listener;
    }

    public interface FaceLightListener {
        void onClickButton(FaceLightBean facelight);
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        private Button inviteButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            inviteButton = (Button) itemView.findViewById(R.id.item_footer_btn_face_light);

            // The footer button does not depend on any row data; it only launches the face
            // gallery.
            inviteButton.setOnClickListener(view -> RBActivityLauncherUtils.enterFaceGalleryActivity(true, false));
        }
    }

}
