/*
 * RecyclerView adapter that draws one icon-and-label cell per share item from two parallel lists
 * of resource ids. It reports each tap by the tapped cell's text resource id. ShareDialog supplies
 * the lists through initShareItem and a listener through setListener before attaching the adapter.
 */
package com.alibaba.android.luffy.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.luffy.R;

import java.util.ArrayList;

public class ShareItemAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * String resource ids, which also serve as the identifiers reported on tap.
     */
    private ArrayList<Integer>textIds;
    private OnItemClickListener itemClickListener;
    /**
     * Drawable ids, index-aligned with textIds.
     */
    private ArrayList<Integer> iconIds;

    public ShareItemAdapter(Context context) {
        this.context=context;
    }

    @Override
    public int getItemCount() {
        // initShareItem must run before the adapter is attached, otherwise textIds is still null
        // here.
        return textIds.size();
    }

    /**
     * Keeps the caller's list objects rather than copies, so the two lists must stay the same
     * length.
     */
    public void initShareItem( ArrayList<Integer> iconIds,ArrayList<Integer>textIds){
        this.iconIds=iconIds;
        this.textIds=textIds;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareItemViewHolder itemViewHolder= (ShareItemViewHolder) holder;
        itemViewHolder.iconView.setImageResource(iconIds.get(position));
        itemViewHolder.textView.setText(context.getString(textIds.get(position)));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(context).inflate(R.layout.dialog_share_item,parent,false);
        return new ShareItemViewHolder(itemView);
    }


    class ShareItemViewHolder extends RecyclerView.ViewHolder  {
        private TextView textView;
        private ImageView iconView;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            iconView= (ImageView) itemView.findViewById(R.id.iv_share_plat_icon);
            textView= (TextView) itemView.findViewById(R.id.tv_share_plat_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is negative while the holder has no position, for example
                    // during removal, and such taps are dropped.
                    int position=getLayoutPosition();
                    if(position>=0){
                        if (itemClickListener!=null){
                            // 回调的是该项的文案资源id
                            itemClickListener.onItemClick(textIds.get(position));
                        }
                    }
                }
            });
        }
    }


    /**
     * ShareDialog implements this and compares the received value with string resource ids.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
