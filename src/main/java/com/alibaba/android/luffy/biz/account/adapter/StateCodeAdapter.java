/*
 * Shows a list of StateCodeBean rows, each with a country name and its code, in a RecyclerView. A
 * letter header appears only on the first row of each index letter. refreshList swaps in new data,
 * and onBindViewHolder calls getPositionForSelection to decide whether a row shows its header.
 * Tapping a row returns that row's code as the hosting activity's result and finishes the
 * activity, so the context must be an Activity.
 */
package com.alibaba.android.luffy.biz.account.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.account.model.StateCodeBean;

import java.util.ArrayList;
import java.util.List;

public class StateCodeAdapter extends RecyclerView.Adapter{

    /**
     * Used both to inflate rows and, in the click handler, as the Activity whose result is set.
     */
    private Context mContext;
    private List<StateCodeBean> codeList;
    /**
     * Fixed at construction; picks which of the two row layouts every row uses.
     */
    private boolean mIsWhite;

    public StateCodeAdapter(Context context, boolean isWhite) {
        mContext = context;
        codeList = new ArrayList<>();
        mIsWhite = isWhite;
    }

    /**
     * Copies the given entries into the adapter's own list and redraws everything. An empty list
     * leaves no rows.
     */
    public void refreshList(List<StateCodeBean> codeList) {
        this.codeList.clear();
        this.codeList.addAll(codeList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return codeList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mIsWhite ? (LayoutInflater.from(mContext).inflate(R.layout.item_state_code_view_white, parent, false))
                : (LayoutInflater.from(mContext).inflate(R.layout.item_state_code_view, parent, false));
        return new StateCodeHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StateCodeBean stateCodeBean = codeList.get(position);
        if (stateCodeBean != null) {
            StateCodeHolder stateCodeHolder = (StateCodeHolder) holder;
            // Header rule: with index letters A, A, B at positions 0, 1, 2, the first-position
            // search for 'B' returns 2, so row 2 shows its header. For row 1 it returns 0, so that
            // row hides it. Rows sharing a letter must be next to each other.
            int section = getPositionForSelection(stateCodeBean.getItemForIndex().charAt(0));
            stateCodeHolder.mLetter.setText(stateCodeBean.getItemForIndex());
            if (position == section ) {   //判断是否是当前首字母的一个，若是则设置textView可见,否则不可见
                stateCodeHolder.mLetter.setVisibility(View.VISIBLE);
            }else {
                stateCodeHolder.mLetter.setVisibility(View.GONE);
            }
            stateCodeHolder.mCountry.setText(stateCodeBean.getCountry());
            stateCodeHolder.mStateCode.setText(stateCodeBean.getCode());
        }
    }

    //返回首字母为sectionIndex的第一个条目的位置，没有则返回-1
    public int getPositionForSelection(int sectionIndex) {
        // Linear scan from the top, so each bind costs one pass over the list and the first match
        // always wins.
        for (int i = 0; i < codeList.size(); i++) {
            String sortStr = codeList.get(i).getItemForIndex();
            char firstChar = sortStr.toUpperCase().charAt(0); //获取该namelist的首字母 并转为大写
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    private class StateCodeHolder extends RecyclerView.ViewHolder {
        private TextView mLetter;
        private TextView mCountry;
        private TextView mStateCode;
        public StateCodeHolder(View itemView) {
            super(itemView);
            mLetter = itemView.findViewById(R.id.tv_state_code_item_letter);
            mCountry = itemView.findViewById(R.id.tv_state_code_country);
            mStateCode = itemView.findViewById(R.id.tv_state_code);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is negative when the row has no layout position, hence the
                    // check before indexing.
                    int position = getLayoutPosition();
                    if (position >= 0){
                        String stateCode = codeList.get(position).getCode();
                        Intent intent = new Intent();
                        // The caller that started this screen for a result reads the chosen code
                        // under this key.
                        intent.putExtra("extra_login_choose_state_code", stateCode);
                        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
                        ((Activity) mContext).finish();
                    }
                }
            });
        }
    }
}
