/*
 * Shows the current user's invitation codes in a vertical list whose first row is a header of lit
 * faces. On create, the list is filled at once from codes held by MessageDataManager, then
 * replaced by the server's list, which is fetched on an IO thread and applied on the main thread
 * only when the response succeeds. Separately, a FaceLightListPresenter loads the face list for
 * the user's uid and reports back through refreshList, which stores it in faceLightList and
 * rebinds only the header row. The inner adapter keeps its own copy of the codes, shifted by one
 * position for the header.
 */
package com.alibaba.android.luffy.biz.friends.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.home.conversation.MessageDataManager;
import com.alibaba.android.luffy.biz.userhome.feedsender.FaceLightListPresenter;
import com.alibaba.android.luffy.biz.userhome.feedsender.FaceLightListView;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.account.InvitationCodeListApi;
import com.alibaba.android.rainbow_data_remote.model.account.InvitationCodeListVO;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.android.rainbow_data_remote.model.bean.InvitationCodeBean;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/friends/invite/list")
public class InviteCodeListActivity extends TopBarActivity implements FaceLightListView {

    public static final String EXTRA_INVITE_CODE_LIST = "extra_invite_code_list";

    private RecyclerView inviteCodeRecycler;

    /**
     * Codes most recently received by the activity; the adapter copies from this list, so changes
     * made here only appear after setAdapterData is called.
     */
    private List<InvitationCodeBean> inviteCodeList = new ArrayList<>();
    private FaceLightListPresenter faceLightPresenter;
    /**
     * Stays null until the presenter's first refreshList; the header binds whatever is here, and
     * LightedFaceRecyclerView draws placeholders for a null list.
     */
    private List<FaceLightBean> faceLightList;


    /**
     * Each call creates a new presenter with this activity as its view, so results arrive through
     * refreshList; paged results through loadMoreList are ignored.
     */
    private void loadFaceLightList() {
        faceLightPresenter = new FaceLightListPresenter();
        faceLightPresenter.setView(this);
        faceLightPresenter.refreshFaceLightList(UserManager.getInstance().getUid());
    }

    private void initView() {
        setTitle(R.string.invite_code_title_text);
        inviteCodeRecycler = findViewById(R.id.invite_code_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        inviteCodeRecycler.setLayoutManager(layoutManager);
        // initView has to run before loadInviteCodeList, because that method uses
        // inviteCodeAdapter straight away.
        inviteCodeAdapter = new InviteCodeAdapter(this);
        inviteCodeRecycler.setAdapter(inviteCodeAdapter);
    }

    private InviteCodeAdapter inviteCodeAdapter;

    private void loadInviteCodeList() {

        // The stored codes are shown immediately; fetchInviteCodeList then replaces them only if
        // the server request succeeds.
        List<InvitationCodeBean> inviteListStr = MessageDataManager.getInstance().getInviteCodeList();
        inviteCodeList = inviteListStr;
        inviteCodeAdapter.setAdapterData(inviteCodeList);

        fetchInviteCodeList();
    }

    public void fetchInviteCodeList() {
        // The blocking API call runs on an IO-scheduler thread, and the subscriber that touches
        // the list and adapter runs on the main thread.
        Observable.fromCallable((Func0<InvitationCodeListVO>) () -> {
            InvitationCodeListApi inviteCodeApi = new InvitationCodeListApi();
            return (InvitationCodeListVO) ApiRequestProxy.acquireVO(inviteCodeApi, null, null);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(inviteCodeListVO -> {
            // Both the transport flag and the business flag must be true; on any other response
            // the list shown from the stored codes is left unchanged.
            if (inviteCodeListVO != null && inviteCodeListVO.isMtopSuccess() && inviteCodeListVO.isBizSuccess()) {
                List<InvitationCodeBean> inviteCodes = inviteCodeListVO.getResult();
                inviteCodeList.clear();
                inviteCodeList.addAll(inviteCodes);
                inviteCodeAdapter.setAdapterData(inviteCodeList);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the layout must be set before initView looks up views, and initView
        // must create the adapter before the load methods use it.
        setContentView(R.layout.activity_invite_code_list);
        setWhiteStatusBar();
        initView();
        loadInviteCodeList();
        loadFaceLightList();
    }

    @Override
    public void refreshList(List<FaceLightBean> list, boolean hasNext) {
        faceLightList = list;
        // notifyItemChanged(0) rebinds only the header, whose bindHeader passes the new
        // faceLightList to the inner face list; hasNext is not used.
        inviteCodeAdapter.notifyItemChanged(0);
    }

    @Override
    public void loadMoreList(List<FaceLightBean> list, boolean hasNext) {
        //empty
    }

    /**
     * Position 0 is always the header and position p from 1 upward shows inviteCodes[p - 1]; for
     * example three codes give four rows, and row 2 shows inviteCodes[1].
     */
    public class InviteCodeAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<InvitationCodeBean> inviteCodes;

        private static final int TYPE_HEADER = 16;
        private static final int TYPE_ITEM = 17;

        public InviteCodeAdapter(Context context) {
            this.context = context;
            inviteCodes = new ArrayList<>();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // the header occupies the first position
            return inviteCodes.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                bindHeader(holder, position);
            } else {
                bindInviteCode(holder, position);
            }
        }

        private void bindHeader(RecyclerView.ViewHolder viewHolder, int position) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;
            headerHolder.faceRecycler.updateFaceList(faceLightList);
        }


        private void bindInviteCode(RecyclerView.ViewHolder viewHolder, int position) {
            // Subtracts one for the header, so the first code sits at adapter position 1.
            InvitationCodeBean inviteCode = inviteCodes.get(position - 1);
            if (inviteCode != null) {
                InviteCodeViewHolder holder = (InviteCodeViewHolder) viewHolder;
                String code = inviteCode.getCode();
                holder.codeText.setText(code);

                // Only the exact status "init" enables the code text and the copy button labelled
                // as copy; any other status disables both and shows the inactive label. Both
                // branches set every state because holders are recycled between rows.
                if (inviteCode.getStatus().equals("init")) {
                    //有效
                    holder.codeText.setEnabled(true);
                    holder.copyButton.setEnabled(true);
                    holder.copyButton.setText(context.getString(R.string.copy));
                } else {
                    //已失效
                    holder.codeText.setEnabled(false);
                    holder.copyButton.setEnabled(false);
                    holder.copyButton.setText(context.getString(R.string.invite_code_unactive));
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_HEADER:
                    return createHeader(parent);
                default:
                    return createInviteCodeHolder(parent);
            }
        }

        private RecyclerView.ViewHolder createHeader(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_invite_code_header, parent, false);
            return new HeaderViewHolder(view);
        }

        private RecyclerView.ViewHolder createInviteCodeHolder(ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_invite_code_layout, parent, false);
            return new InviteCodeViewHolder(view);
        }

        /**
         * Clears and refills the adapter's own list from the argument, then redraws every row,
         * header included.
         */
        public void setAdapterData(List<InvitationCodeBean> inviteCodes) {
            this.inviteCodes.clear();
            this.inviteCodes.addAll(inviteCodes);
            notifyDataSetChanged();
        }


        private class HeaderViewHolder extends RecyclerView.ViewHolder {
            LightedFaceRecyclerView faceRecycler;
            private final View lightButton;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                faceRecycler = itemView.findViewById(R.id.lighted_face_recycler);
                lightButton = itemView.findViewById(R.id.tv_go_light);
                // Opens the camera screen for a result with this activity as the caller; the
                // numeric arguments are passed on as given.
                lightButton.setOnClickListener(v -> {
                    RBActivityLauncherUtils.enterCameraActivityForResult(InviteCodeListActivity.this,
                            0,
                            4,
                            6,
                            null);
                });
            }
        }

        private class InviteCodeViewHolder extends RecyclerView.ViewHolder {
            private TextView codeText;
            private TextView copyButton;

            public InviteCodeViewHolder(View itemView) {
                super(itemView);
                codeText = itemView.findViewById(R.id.tv_invite_code);
                copyButton = itemView.findViewById(R.id.tv_invite_code_button);
                copyButton.setOnClickListener(v -> {
                    // getLayoutPosition is negative when the holder is not laid out, so the click
                    // is ignored; otherwise position - 1 maps the row back to its code.
                    int position = getLayoutPosition();
                    if (position < 0)
                        return;
                    String code = inviteCodes.get(position - 1).getCode();
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
                    // The code is placed into the share text through the format specifier in the
                    // string resource.
                    String content = String.format(context.getString(R.string.invite_code_copy_content_text), code);
                    if (TextUtils.isEmpty(content))
                        return;

                    // If either caught exception is thrown, it is only printed and the success
                    // toast is skipped.
                    try {
                        ClipData clipData = ClipData.newPlainText(null, content);
                        clipboard.setPrimaryClip(clipData);
                        ToastUtils.show(context, context.getString(R.string.chatting_operation_copy_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }
}
