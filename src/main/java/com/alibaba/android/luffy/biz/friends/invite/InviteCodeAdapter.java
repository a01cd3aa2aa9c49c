/*
 * Lists invitation codes in a RecyclerView and lets the user copy an unused one to the clipboard.
 * setAdapterData replaces the adapter's own list and refreshes every row. onBindViewHolder fills
 * each row's code and sets the button's label and enabled state from the entry's status. A click
 * listener, attached once per holder, finds the row by its current position, formats the code into
 * a message, copies it and shows a centered toast.
 */
package com.alibaba.android.luffy.biz.friends.invite;

import android.content.ClipboardManager;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.InvitationCodeBean;

import java.util.ArrayList;
import java.util.List;

public class InviteCodeAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Never replaced; callers' lists are copied in, so later changes to them don't reach the view
     * until setAdapterData runs again.
     */
    private List<InvitationCodeBean> mInvitationCodeList;

    public InviteCodeAdapter(Context context) {
        mContext = context;
        mInvitationCodeList = new ArrayList<>();
    }

    public void setAdapterData(List<InvitationCodeBean> list) {
        // Clearing before addAll makes this a full replacement, not an append; a null list makes
        // addAll throw after the old rows are already gone.
        mInvitationCodeList.clear();
        mInvitationCodeList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mInvitationCodeList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InvitationCodeBean model = mInvitationCodeList.get(position);

        // A null entry leaves whatever a recycled holder showed before.
        if(null == model) {
            return;
        }

        InviteHolder viewHolder = (InviteHolder) holder;
        viewHolder.mInviteCodeText.setText(model.getCode());
        // Only the exact status "init" enables the row; any other value disables both views, and a
        // disabled view gets no clicks, so copying works only on "init" rows.
        if (model.getStatus().equals("init")) {
            viewHolder.mInviteCodeText.setEnabled(true);
            viewHolder.mInviteCodeBtn.setEnabled(true);
            viewHolder.mInviteCodeBtn.setText(mContext.getString(R.string.invite_code_copy_text));
        }else {
            viewHolder.mInviteCodeText.setEnabled(false);
            viewHolder.mInviteCodeBtn.setEnabled(false);
            viewHolder.mInviteCodeBtn.setText(mContext.getString(R.string.invite_code_used_text));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.item_invite_code_layout, parent, false);

        return new InviteHolder(view);
    }

    private class InviteHolder extends RecyclerView.ViewHolder {

        private TextView mInviteCodeText;
        private TextView mInviteCodeBtn;

        public InviteHolder(View itemView) {
            super(itemView);

            mInviteCodeText = (TextView)itemView.findViewById(R.id.tv_invite_code);
            mInviteCodeBtn = (TextView)itemView.findViewById(R.id.tv_invite_code_button);

            mInviteCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time because the holder gets rebound to other rows; it is -1
                    // (NO_POSITION) while the row has no layout position, which the check skips.
                    int position = InviteHolder.this.getLayoutPosition();
                    if (position >= 0) {
                        String copyCode = mInvitationCodeList.get(position).getCode();

                        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                        // The code fills the template's format specifier: a template "Code: %s"
                        // with code "AB12" gives "Code: AB12".
                        String content = String.format(mContext.getString(R.string.invite_code_copy_content_text), copyCode);
                        if (!TextUtils.isEmpty(content)) {
                            // If setText throws either caught exception, the trace is printed and
                            // no toast appears; the toast follows only a copy that returned
                            // normally.
                            try{
                                clipboardManager.setText(content);
                                ToastUtils.show(mContext, mContext.getString(R.string.chatting_operation_copy_success), Toast.LENGTH_SHORT, Gravity.CENTER);
                            }catch (NullPointerException e) {
                                e.printStackTrace();
                            }catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            });

        }
    }
}
