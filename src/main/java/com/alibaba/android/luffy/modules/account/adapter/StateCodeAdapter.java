/*
 * Shows state code entries in a RecyclerView, each row with an index letter, a country name and a
 * code. refreshList fills the adapter's own list. onBindViewHolder calls getPositionForSelection
 * to show the letter only on the first row of each run of equal leading letters, so entries need
 * to be grouped by that letter. Tapping a row hands its code back to the hosting Activity as a
 * result and closes it.
 */
package com.alibaba.android.luffy.modules.account.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.account.model.StateCodeBean;

import java.util.ArrayList;
import java.util.List;

public class StateCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by the adapter and changed only by refreshList; every adapter position and click
     * position indexes into this list.
     */
    private List<StateCodeBean> stateCodes;
    /**
     * Set once in the constructor; picks which row layout onCreateViewHolder inflates.
     */
    private boolean whiteStyle;

    public StateCodeAdapter(Context mContext, boolean white) {
        super();

        this.context = mContext;
        stateCodes = new ArrayList<>();
        whiteStyle = white;
    }

    @Override
    public int getItemCount() {
        return stateCodes.size();
    }

    /**
     * Linear scan for the first entry whose uppercased index string starts with the given
     * character code, or -1 if none matches. Null entries and empty index strings are skipped.
     * E.g. with index strings "A","A","B" and textContent 'B' it returns 2.
     */
    public int getPositionForSelection(int textContent) {
        for (int i = 0; i < stateCodes.size(); i++) {
            StateCodeBean item = stateCodes.get(i);
            if(item == null || TextUtils.isEmpty(item.getItemForIndex())){
                continue;
            }

            int inter_code_over = item.getItemForIndex().toUpperCase().charAt(0);
            if (inter_code_over == textContent) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StateCodeBean item = stateCodes.get(position);

        if (item != null) {
            StateCodeViewHolder codeVH = (StateCodeViewHolder) holder;
            String isShowLetter = item.getItemForIndex();
            if (TextUtils.isEmpty(isShowLetter)) {
                // An empty index string returns here before any text is set on the row.
                return;
            }

            int section = getPositionForSelection(isShowLetter.charAt(0));
            codeVH.letterView.setText(item.getItemForIndex());

            // The letter shows only on the row that starts its group, giving one header per
            // letter; with "A","A","B" the letter shows at rows 0 and 2 and is hidden at row 1.
            if (position == section) {
                codeVH.letterView.setVisibility(View.VISIBLE);
            } else {
                codeVH.letterView.setVisibility(View.GONE);
            }

            codeVH.countryView.setText(item.getCountry());
            codeVH.codeView.setText(item.getCode());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Both layouts must contain the three view ids that StateCodeViewHolder looks up.
        if (whiteStyle) {
            view = LayoutInflater.from(context).inflate(R.layout.item_state_code_view_white, parent, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_state_code_view, parent, false);
        }

        return new StateCodeViewHolder(view);
    }

    /**
     * Copies the items into the adapter's own list rather than keeping the caller's list, then
     * redraws every row; a null argument makes addAll throw.
     */
    public void refreshList(List<StateCodeBean> listBeans) {
        stateCodes.clear();
        stateCodes.addAll(listBeans);
        notifyDataSetChanged();
    }

    private class StateCodeViewHolder extends RecyclerView.ViewHolder {

        private TextView letterView;
        private TextView countryView;
        private TextView codeView;

        public StateCodeViewHolder(View itemView) {
            super(itemView);

            letterView = (TextView) itemView.findViewById(R.id.tv_state_code_item_letter);
            countryView = (TextView) itemView.findViewById(R.id.tv_state_code_country);
            codeView = (TextView) itemView.findViewById(R.id.tv_state_code);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition gives -1 while the row has no layout position, so taps at
                    // that moment are ignored.
                    int position = getLayoutPosition();
                    if (position >= 0) {
                        StateCodeBean item = stateCodes.get(position);
                        String code = item.getCode();
                        Intent intent = new Intent();
                        // The code goes back under this extra key with RESULT_OK. The casts
                        // require the adapter to be built with an Activity context.
                        intent.putExtra("extra_login_choose_state_code", code);
                        ((Activity)context).setResult(Activity.RESULT_OK, intent);
                        ((Activity)context).finish();
                    }
                }
            });
        }
    }
}
