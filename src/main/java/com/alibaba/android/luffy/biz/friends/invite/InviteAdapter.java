/*
 * Drives a RecyclerView of invite codes. The list has an optional header row that holds a
 * horizontal nested list of face light codes, then a title row and one row per normal invitation
 * code; once both lists have loaded empty, a single empty page replaces them all. Data arrives
 * through refreshLightCode, addLightCodeList, setNormalCodeList and removeLightCode, and the
 * header buttons follow setInviteCount and setInviteRewardState. The header holder writes itself
 * and its inner adapter into outer fields when it is built, so updates reach the header only after
 * that row has been created. Rows offer clipboard copies of codes, a delete dialog, camera
 * launches and more light codes when the user scrolls to the end.
 */
package com.alibaba.android.luffy.biz.friends.invite;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.CustomToast;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.android.rainbow_data_remote.model.bean.HasJoinInviteRewardBean;
import com.alibaba.android.rainbow_data_remote.model.bean.InvitationCodeBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.BottomDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw adapter type. Holders are told apart by instanceof in onBindViewHolder, not by the view
 * type.
 */
public class InviteAdapter extends RecyclerView.Adapter {

    /**
     * onRefresh runs when the inner list settles with no items, onLoadMore when its last item is
     * visible at idle, and onDelete when the delete dialog's positive button is pressed.
     */
    public interface InviteActionListener{
        void onRefresh();
        void onLoadMore();
        void onDelete(FaceLightBean item);
    }

    /**
     * Holds the nested horizontal list of light codes and the invite and reward buttons above it.
     */
    private class LightHeaderViewHolder extends RecyclerView.ViewHolder {

        /**
         * Reads the outer lightCodes list directly instead of keeping its own copy, so any change
         * to lightCodes must be followed by a notify on this adapter.
         */
        private class LightCodeAdapter extends RecyclerView.Adapter{

            /**
             * Picks one of three actions by the bean stored in the view tag: the placeholder opens
             * the camera, an entry without a lighted uid opens the face link screen with its face
             * id and avatar, and any other entry opens the face register screen for its lighted
             * uid.
             */
            private View.OnClickListener itemClickListener = v -> {
                FaceLightBean bean = (FaceLightBean) v.getTag();
                if(PLACEHOLDER_CODE.equals(bean.getInviteCode())){
                    openCamera();
                }else if(TextUtils.isEmpty(bean.getLightedUid())){
                    RBActivityLauncherUtils.enterFaceLinkOtherActivity(bean.getLightedFaceId(), bean.getAvatar(), 1, false);
                }else {
                    RBActivityLauncherUtils.enterFaceRegisterActivity(ActivityStack.getInstance().getTopActivity(), bean.getLightedUid(), true, 0);
                }
            };
            /**
             * A placeholder entry opens the camera. An entry that already has a lighted uid
             * ignores the tap. Only the remaining entries copy their code.
             */
            private View.OnClickListener copyClickListener = v -> {
                FaceLightBean bean = (FaceLightBean) v.getTag();
                if(PLACEHOLDER_CODE.equals(bean.getInviteCode())){
                    openCamera();
                    return;
                }else if(!TextUtils.isEmpty(bean.getLightedUid())){
                    return;
                }
                ClipboardManager manager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                // The code is inserted into the string resource pattern. If the result is empty,
                // nothing is copied and no toast is shown.
                String content = String.format(v.getContext().getString(R.string.invite_code_copy_content_text), bean.getInviteCode());
                if(TextUtils.isEmpty(content))
                    return;
                if (manager != null) {
                    // Any exception from the clipboard is printed and swallowed, so a failed write
                    // shows no toast and does not crash.
                    try {
                        manager.setPrimaryClip(ClipData.newPlainText(null, content));
                        CustomToast.showToast(v.getContext(), v.getContext().getString(R.string.chatting_operation_copy_success), v.getContext().getString(R.string.customize_toast_message), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            @Override
            public int getItemCount() {
                // Follows the size of the shared outer list, so it changes as soon as that list is
                // modified.
                return lightCodes.size();
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                LightCodeViewHolder lightHolder = (LightCodeViewHolder) holder;
                FaceLightBean bean = lightCodes.get(position);
                // An entry with no avatar shows the local scan icon. Otherwise a circular avatar
                // URL is built at avatarSize, which is 80dp in pixels.
                if (TextUtils.isEmpty(bean.getAvatar())) {
                    lightHolder.avatarView.setImageResource(R.drawable.icon_face_invite_scan);
                } else {
                    lightHolder.avatarView.setImageURI(OssImageUrlBuilder.getCircleAvatarUrlForUserInviteCode(bean.getAvatar(), avatarSize));
                }
                lightHolder.codeText.setText(bean.getInviteCode());
                // There are three styles: placeholder, lighted and copyable. For the placeholder,
                // the hint text set below replaces the code text set just above.
                if (PLACEHOLDER_CODE.equals(bean.getInviteCode())) {
                    lightHolder.codeText.setTextColor(0xff2e3033);
                    lightHolder.copyText.setTextColor(0xff2e3033);
                    lightHolder.copyText.setText(R.string.invite_code_goto_light);
                    lightHolder.copyText.setBackgroundResource(R.drawable.shape_green_corner_button_14dp);
                    lightHolder.codeText.setText(R.string.scan_invite_hint);
                    // Every branch sets its own long-press listener, because a recycled holder may
                    // still carry the delete listener of an earlier copyable bean. Here the press
                    // is consumed with no action.
                    lightHolder.avatarView.setLongClickable(true);
                    lightHolder.avatarView.setOnLongClickListener(v -> {
                        return true;
                    });
                }else if (!TextUtils.isEmpty(bean.getLightedUid())) {
                    lightHolder.codeText.setTextColor(0xffc9ccd1);
                    lightHolder.copyText.setTextColor(0xffaaacb3);
                    lightHolder.copyText.setText(R.string.invite_code_lighted);
                    lightHolder.copyText.setBackgroundResource(R.drawable.shape_invite_code_ligthable);
                    lightHolder.avatarView.setLongClickable(true);
                    lightHolder.avatarView.setOnLongClickListener(v -> {
                        return true;
                    });
                } else {
                    lightHolder.codeText.setTextColor(0xff2e3033);
                    lightHolder.copyText.setTextColor(0xff2e3033);
                    lightHolder.copyText.setText(R.string.copy);
                    lightHolder.copyText.setBackgroundResource(R.drawable.shape_invite_code_copy);
                    lightHolder.avatarView.setLongClickable(true);
                    // Only copyable entries, those neither placeholder nor lighted, offer deletion
                    // on long press.
                    lightHolder.avatarView.setOnLongClickListener(v -> {
                        showDeleteDialog(bean);
                        return true;
                    });
                }
                // Both click listeners are attached once in the holder and read the bean back from
                // these tags, so the tags must be reset on every bind.
                lightHolder.avatarView.setTag(bean);
                lightHolder.copyText.setTag(bean);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_code_item_light, parent, false);
                LightCodeViewHolder holder = new LightCodeViewHolder(item);
                return holder;
            }

            /**
             * Click listeners are attached once per holder, not per bind. They find the current
             * bean through the view tags.
             */
            private class LightCodeViewHolder extends RecyclerView.ViewHolder {
                SimpleDraweeView avatarView;
                TextView codeText;
                TextView copyText;

                public LightCodeViewHolder(View itemView) {
                    super(itemView);
                    avatarView = itemView.findViewById(R.id.iicil_avatar);
                    codeText = itemView.findViewById(R.id.iicil_invite_code);
                    copyText = itemView.findViewById(R.id.iicil_invite_code_copy);
                    avatarView.setOnClickListener(itemClickListener);
                    copyText.setOnClickListener(copyClickListener);
                }
            }

            /**
             * Redraws every inner row from the current contents of lightCodes.
             */
            public void setData() {
                notifyDataSetChanged();
            }
        }

        LinearLayout inviteLayout;
        TextView inviteCountText;
        TextView inviteRewardText;
        RecyclerView recyclerView;
        LightCodeAdapter lightAdapter;

        /**
         * Constructing the header has side effects on the outer adapter. It sets headerHolder and
         * the outer lightAdapter, which addLightCodeList, removeLightCode and the setters depend
         * on.
         */
        public LightHeaderViewHolder(View itemView) {
            super(itemView);
            inviteLayout = itemView.findViewById(R.id.iicl_invite_view);
            inviteCountText = itemView.findViewById(R.id.iicl_invite_count);
            inviteRewardText = itemView.findViewById(R.id.iicl_invite_reward);
            recyclerView = itemView.findViewById(R.id.iicl_recyclerview);
            // If the header row is ever recreated, the outer field points to the newest inner
            // adapter.
            InviteAdapter.this.lightAdapter = lightAdapter = new LightCodeAdapter();
            headerHolder = this;
            LinearLayoutManager manager = new LinearLayoutManager(itemView.getContext());
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(lightAdapter);
            // scrollListener is a field initializer, and those run before the constructor body, so
            // it is already non-null here.
            recyclerView.addOnScrollListener(scrollListener);
            inviteLayout.setOnClickListener(v -> {
                RBActivityLauncherUtils.enterUserFaceLightActivity(ActivityStack.getInstance().getTopActivity(), UserManager.getInstance().getUid(), 0);
            });
            inviteRewardText.setOnClickListener(v -> {
                // inviteReward is read when the user clicks, not when the listener is created, so
                // a later setInviteRewardState is picked up.
                RBActivityLauncherUtils.enterUserInviteRewardActivity(ActivityStack.getInstance().getTopActivity(), inviteReward);
            });
        }

        /**
         * A positive lightRangeUpdate asks for one range change over all count items and is then
         * set to -1. Any value of zero or less gives a full inner refresh. The invite buttons are
         * updated in both cases.
         */
        public void notifyDataSetChange() {
            int count = lightCodes.size();
            if (lightAdapter != null) {
                if (lightRangeUpdate <= 0) {
                    lightAdapter.notifyDataSetChanged();
                } else {
                    lightAdapter.notifyItemRangeChanged(0, count);
                    lightRangeUpdate = -1;
                }
            }
            updateInviteButtonState();
        }

        private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // Acts only when scrolling stops and a listener exists. For example, with 5 items and
            // last visible position 4, 4 + 1 equals 5, so onLoadMore fires. An empty inner list
            // asks for a refresh instead.
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (listener != null){
                        // The cast holds because the constructor installed a LinearLayoutManager.
                        // If nothing is visible the position is -1, so 0 never matches a non-zero
                        // count.
                        int position = ((LinearLayoutManager)rv.getLayoutManager()).findLastVisibleItemPosition();
                        if(lightAdapter.getItemCount() == 0) {
                            listener.onRefresh();
                        } else {
                            if (position + 1 == lightAdapter.getItemCount()) {
                                LogUtils.i("asd", "loadMore");
                                listener.onLoadMore();
                            }
                        }
                    }
                }
            }
        };

        /**
         * A joined reward takes priority: the reward text shows and the invite layout hides
         * whatever the count is. A null reward counts as not joined. The invite layout then shows
         * only for a positive inviteCount, with that count formatted into the text.
         */
        public void updateInviteButtonState(){
            if (inviteReward != null && inviteReward.isHasJoined()){
                inviteRewardText.setVisibility(View.VISIBLE);
                inviteLayout.setVisibility(View.GONE);
            }else{
                inviteRewardText.setVisibility(View.GONE);
                if(inviteCount > 0){
                    inviteLayout.setVisibility(View.VISIBLE);
                    inviteCountText.setText(inviteCountText.getContext().getString(R.string.invite_count, inviteCount));
                }else{
                    inviteLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only codes whose status is "init" are copied; used, locked and any other status ignore the
     * tap.
     */
    private class InviteCodeViewHolder extends RecyclerView.ViewHolder {
        TextView codeText;
        TextView copyText;

        public InviteCodeViewHolder(View itemView) {
            super(itemView);
            this.codeText = itemView.findViewById(R.id.iicn_code);
            this.copyText = itemView.findViewById(R.id.iicn_copy);
            copyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bean comes from the tag set by bindCodeHolder.
                    InvitationCodeBean bean = (InvitationCodeBean) v.getTag();
                    if (STATUS_INIT.equals(bean.getStatus())) {
                        ClipboardManager manager = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                        String content = String.format(v.getContext().getString(R.string.invite_code_copy_content_text), bean.getCode());
                        // A missing clipboard service ends in the caught NullPointerException, and
                        // a failed write may end in the caught IllegalStateException. Either way
                        // the stack trace is printed and no toast is shown.
                        try {
                            //noinspection ConstantConditions
                            manager.setPrimaryClip(ClipData.newPlainText(null, content));
                            ToastUtils.show(v.getContext(), v.getContext().getString(R.string.chatting_operation_copy_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Its text is chosen by bindTitleHolder from normalCodeType.
     */
    private class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView hintText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            this.hintText = itemView.findViewById(R.id.iicnt_invite_hint);
        }
    }

    /**
     * Its icon, text and colors are fixed when the holder is created, so onBindViewHolder needs no
     * branch for it.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder{
        TextView messageText;
        ImageView iconView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            messageText = itemView.findViewById(R.id.ifmnp_null_text);
            messageText.setTextColor(0xff2e3033);
            iconView = itemView.findViewById(R.id.ifmnp_null_icon);
            iconView.setImageResource(R.drawable.icon_invite_code_empty);
            messageText.setText(R.string.invite_code_null_hint);
            itemView.findViewById(R.id.ifmnp_main).setBackgroundColor(0xffffffff);
        }
    }

    /**
     * Set once in the constructor and used as the pixel size of every inner avatar URL.
     */
    private int avatarSize;
    /**
     * These are constant variables, so onCreateViewHolder can use them as switch case labels.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_TITLE = 1;
    private final int TYPE_CODE = 2;
    private final int TYPE_EMPTY = 3;
    /**
     * Marks an inner entry that prompts the user to scan, not a real code.
     */
    private final String PLACEHOLDER_CODE = "****";
    /**
     * Status strings matched against InvitationCodeBean.getStatus() when copying and binding.
     */
    private final String STATUS_INIT = "init";
    private final String STATUS_LOCKED = "locked";
    private final String STATUS_USED = "used";
    /**
     * Null until the header row has been created. The setters check it before updating the
     * buttons.
     */
    private LightHeaderViewHolder headerHolder;
    private InviteActionListener listener;

    public InviteAdapter(InviteActionListener listener) {
        this.listener = listener;
        // Measured in pixels from the application context, so it does not depend on any activity.
        avatarSize = SystemUtils.dp2px(RBApplication.getInstance(), 80.0F);
    }

    /**
     * The empty page appears only after both refreshLightCode and setNormalCodeList have run.
     * Before that, two empty lists give zero rows.
     */
    private boolean lightLoaded = false;
    private boolean normalLoaded = false;
    /**
     * Set by refreshLightCode and cleared by refreshHeader, so each refresh redraws the inner list
     * once, at the next header bind.
     */
    private boolean lightDirty = false;
    /**
     * Shared with the inner adapter, which has no list of its own.
     */
    private List<FaceLightBean> lightCodes = new ArrayList<>();
    private List<InvitationCodeBean> normalCodes = new ArrayList<>();
    /**
     * Chooses the title hint; values other than "whiteList" and "increment" leave the hint
     * unchanged.
     */
    private String normalCodeType = null;
    private HasJoinInviteRewardBean inviteReward;

    /**
     * Starts at 0, so the header's next refresh is a full one unless this is set to a positive
     * value first.
     */
    private int lightRangeUpdate = 0;
    /**
     * Defaults to 0, which keeps the invite layout hidden until a positive count arrives.
     */
    private int inviteCount;

    /**
     * A null or empty list is ignored.
     */
    public void addLightCodeList(List<FaceLightBean> codes){
        if(codes != null && codes.size() > 0){
            // Only the inner list is notified here; the outer row count and view types are not
            // recalculated. With 3 existing codes and 2 added, the call passes start 3 and count
            // 2.
            int start = lightCodes.size();
            lightCodes.addAll(codes);
            if(lightAdapter != null) {
                lightAdapter.notifyItemRangeInserted(start, codes.size());
            }
        }
    }

    // Rows: light code header (only when light codes exist), then the title and the normal codes
    @Override
    public int getItemCount() {
        // Only after both loads: for example, 0 light codes and 0 normal codes give one empty row,
        // while before both loads they give 0 rows.
        if (lightLoaded && normalLoaded && lightCodes.size() + normalCodes.size() == 0) {
            return 1;
        }
        if (lightCodes.size() == 0) {
            if (normalCodes.size() == 0) {
                return 0;
            } else{
                return 1 + normalCodes.size();
            }
        } else {
            // For example, 3 light codes and 4 normal codes give 6 rows: header, title and 4
            // codes. 3 light codes and 0 normal codes give the header alone, with no title.
            return normalCodes.size() == 0 ? 1 : 2 + normalCodes.size() ;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with getItemCount and with the offset used in onBindViewHolder. With light
        // codes, position 0 is the header, 1 is the title and 2 onward are codes.
        if (lightLoaded && normalLoaded && lightCodes.size() + normalCodes.size() == 0) {
            return TYPE_EMPTY;
        }
        if (lightCodes.size() == 0) {
            return position == 0 ? TYPE_TITLE : TYPE_CODE;
        } else {
            if (position == 0) {
                return TYPE_HEADER;
            } else {
                return position == 1 ? TYPE_TITLE : TYPE_CODE;
            }
        }
    }

    /**
     * Assigned by the header holder's constructor, so it is null before the header exists.
     */
    private LightHeaderViewHolder.LightCodeAdapter lightAdapter;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LightHeaderViewHolder) {
            // The position is not used. The header only redraws when lightDirty is set.
            refreshHeader((LightHeaderViewHolder) holder, position);
        } else if (holder instanceof InviteCodeViewHolder) {
            // For example, with 3 light codes, position 4 minus offset 2 gives normal index 2.
            // Without light codes, position 4 gives index 3.
            int offset = lightCodes.size() == 0 ? 1 : 2;
            int p = position - offset;
            bindCodeHolder((InviteCodeViewHolder) holder, p);
        } else if (holder instanceof TitleViewHolder) {
            bindTitleHolder((TitleViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for any type other than the four that getItemViewType returns.
        RecyclerView.ViewHolder holder = null;
        View item;
        switch (viewType) {
            case TYPE_HEADER: {
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_code_light, parent, false);
                holder = new LightHeaderViewHolder(item);
            }
            break;
            case TYPE_TITLE: {
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_code_normal_title, parent, false);
                holder = new TitleViewHolder(item);
            }
            break;
            case TYPE_CODE: {
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_code_normal, parent, false);
                holder = new InviteCodeViewHolder(item);
            }
            break;
            case TYPE_EMPTY:{
                item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_face_msg_null_page, parent, false);
                holder = new EmptyViewHolder(item);
                break;
            }
            default:
                break;
        }
        return holder;
    }

    /**
     * A null or empty list leaves lightCodes empty. The full notify rebinds the header, and
     * lightDirty makes that bind refresh the inner list.
     */
    public void refreshLightCode(List<FaceLightBean> lights) {
        lightCodes.clear();
        lightDirty = true;
        lightLoaded = true;
        if (lights != null && lights.size() > 0) {
            lightCodes.addAll(lights);
        }
        notifyDataSetChanged();
    }

    /**
     * If the header does not exist yet, the value is stored. It is applied when the header is
     * first bound after refreshLightCode, through notifyDataSetChange.
     */
    public void setInviteCount(int inviteCount){
        this.inviteCount = inviteCount;
        if(headerHolder != null){
            headerHolder.updateInviteButtonState();
        }
    }

    public void setInviteRewardState(HasJoinInviteRewardBean inviteRewardBean){
        this.inviteReward = inviteRewardBean;
        if (headerHolder != null){
            headerHolder.updateInviteButtonState();
        }
    }

    /**
     * A null or empty list leaves the normal codes empty. The type is stored for the title row,
     * and rebinding the header then skips the inner list unless lightDirty is set.
     */
    public void setNormalCodeList(List<InvitationCodeBean> codes, String type) {
        normalCodes.clear();
        this.normalCodeType = type;
        normalLoaded = true;
        if (codes != null && codes.size() > 0) {
            normalCodes.addAll(codes);
        }
        notifyDataSetChanged();
    }

    /**
     * Only forwards the bean. The adapter's lists change here only if the listener calls back into
     * them.
     */
    private void dispatchDelete(FaceLightBean item) {
        if (listener != null) {
            listener.onDelete(item);
        }
    }

    void removeLightCode(FaceLightBean code) {
        // Removes the first element equal to code. The outer rows are refreshed only when the
        // last light code is removed.
        lightCodes.remove(code);
        if (lightCodes.isEmpty()) {
            notifyDataSetChanged();
        }
        // The inner list is fully redrawn after every removal, whether or not any light codes are
        // left.
        if (lightAdapter != null) {
            lightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Because of the guard, outer refreshes that do not follow refreshLightCode, such as
     * setNormalCodeList, leave the inner list and buttons as they are.
     */
    private void refreshHeader(LightHeaderViewHolder holder, int position) {
        if (!lightDirty) {
            return;
        }
        holder.notifyDataSetChange();
        lightDirty = false;
    }

    /**
     * A position outside the normal list returns before any view or tag is touched.
     */
    private void bindCodeHolder(InviteCodeViewHolder holder, int position) {
        if (position < 0 || position >= normalCodes.size())
            return;
        InvitationCodeBean bean = normalCodes.get(position);
        holder.codeText.setText(bean.getCode());
        // Used and locked share one grey style but show different labels. Any other status keeps
        // the previous bind's styles and only updates the code text and tag.
        switch (bean.getStatus()) {
            case STATUS_USED: {
                holder.codeText.setTextColor(0xffc9ccd1);
                holder.copyText.setTextColor(0xffaaacb3);
                holder.copyText.setText(R.string.invite_code_used_text);
                holder.copyText.setBackgroundResource(R.drawable.shape_invite_code_ligthable);
                break;
            }
            case STATUS_INIT: {
                holder.codeText.setTextColor(0xff2e3033);
                holder.copyText.setTextColor(0xff2e3033);
                holder.copyText.setText(R.string.copy);
                holder.copyText.setBackgroundResource(R.drawable.shape_invite_code_copy);
                break;
            }
            case STATUS_LOCKED: {
                holder.codeText.setTextColor(0xffc9ccd1);
                holder.copyText.setTextColor(0xffaaacb3);
                holder.copyText.setText(R.string.invite_code_locked);
                holder.copyText.setBackgroundResource(R.drawable.shape_invite_code_ligthable);
            }
            break;
        }
        holder.copyText.setTag(bean);
    }

    /**
     * Any other normalCodeType leaves the hint text as it was.
     */
    private void bindTitleHolder(TitleViewHolder holder) {
        if ("whiteList".equals(normalCodeType)) {
            holder.hintText.setText(R.string.invite_code_tips_text);
        }else if ("increment".equals(normalCodeType)){
            holder.hintText.setText(R.string.send_invite_code_to_invite_hint);
        }
    }

    /**
     * Deletion is only reported through dispatchDelete. The dialog does not change lightCodes.
     */
    private void showDeleteDialog(FaceLightBean bean) {
        new BottomDialog.Builder(ActivityStack.getInstance().getTopActivity())
                .setPositiveButton(R.string.delete_invite,
                        v -> dispatchDelete(bean)).build().show();
    }

    /**
     * Checks the permission against the current top activity. If it is denied, the request flow
     * starts; otherwise the camera opens for a result with the same arguments the permission
     * callback uses.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(ActivityStack.getInstance().getTopActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED) {
            requestCameraPermission(ActivityStack.getInstance().getTopActivity());
        } else {
            RBActivityLauncherUtils.enterCameraActivityForResult(ActivityStack.getInstance().getTopActivity(),
                    0, 4, 6, null);
        }
    }

    /**
     * The same request code, 32, is given to the permission request and to the settings dialog.
     */
    private void requestCameraPermission(Activity activity) {
        AndPermission.with(ActivityStack.getInstance().getTopActivity())
                .requestCode(32)
                .permission(Permission.CAMERA)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        RBActivityLauncherUtils.enterCameraActivityForResult(ActivityStack.getInstance().getTopActivity(),
                                0, 4, 6, null);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // If the user has chosen never to be asked again, the settings dialog is
                        // opened instead of the short failure message.
                        if (AndPermission.hasAlwaysDeniedPermission(activity, deniedPermissions)) {
                            AndPermission.defaultSettingDialog(activity, 32).show();
                        } else {
                            ToastUtils.show(activity.getApplicationContext(),
                                    R.string.permission_title_permission_failed, Toast.LENGTH_LONG);
                        }
                    }
                })
                .rationale((requestCode, rationale) -> {
                    // The rationale dialog is shown only while the activity is still alive.
                    // Otherwise no rationale is shown.
                    if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                        AndPermission.rationaleDialog(activity, rationale).show();
                    }
                }).start();
    }
}
