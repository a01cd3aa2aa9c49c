/*
 * Binds a list of ReplyBarItem entries to grid cells inflated from the reply-bar selection layout,
 * reusing each cell through a ViewHolder stored in the view's tag. For each cell, getView sets the
 * label and then chooses the icon. When YWChannel.getAppId() is 3 it uses an icon-font resource.
 * Otherwise it uses an image resource, a bitmap already in IMBitmapCache, or a URL load. A small
 * red-point image is shown on some item ids while their boolean preference in IMPrefsTools is
 * still false, and which ids get one depends on the presenter's needNewFuncNotify().
 */
package com.alibaba.mobileim.kit.chat.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXIconFontView;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.IMPrefsTools;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {
    private static final String TAG = "GridViewAdapter";
    private Activity mContext;
    private List<ReplyBarItem> mGridList;
    private NormalChattingDetailPresenter mPresenter;
    /**
     * The cache instance is looked up once per adapter; getView checks it by image URL before
     * asking the icon view to load that URL.
     */
    private IMBitmapCache mBitmapCache = IMBitmapCache.getInstance(2);

    /**
     * The list is kept by reference, not copied, so getGridList hands back the same list the
     * adapter reads from.
     */
    public GridViewAdapter(Activity activity, List<ReplyBarItem> gridList, NormalChattingDetailPresenter presenter) {
        this.mContext = activity;
        this.mGridList = gridList;
        this.mPresenter = presenter;
    }

    public List<ReplyBarItem> getGridList() {
        return this.mGridList;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.mGridList.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.mGridList.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // Out-of-range positions give 0 here rather than an exception, unlike getItem, which
        // indexes the list directly.
        if (position < 0 || position >= this.mGridList.size()) {
            return 0L;
        }
        return this.mGridList.get(position).getItemId();
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh cell: it is inflated, its three child views are looked
        // up once, and the holder is attached as the tag so recycled cells skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(this.mContext, R.layout.aliwx_reply_bar_select, null);
            holder.icon = (WXIconFontView) convertView.findViewById(R.id.bar_select_icon);
            holder.text = (TextView) convertView.findViewById(R.id.bar_select_text);
            holder.redPoint = (ImageView) convertView.findViewById(R.id.bar_select_icon_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReplyBarItem item = this.mGridList.get(position);
        String itemLabel = item.getItemLabel();
        Integer itemImageRes = item.getItemImageRes();
        String itemImageUrl = item.getItemImageUrl();
        holder.text.setText(itemLabel);
        // Recycled cells may still show a red point from their previous item, so it is hidden
        // first and only the branches below turn it back on.
        holder.redPoint.setVisibility(View.GONE);
        // In this branch only the icon font is set and no red point is ever shown; a zero font id
        // is only logged, and the icon keeps whatever the cell showed before.
        if (YWChannel.getAppId() == 3) {
            if (item.getIconFontResId() != 0) {
                holder.icon.setText(item.getIconFontResId());
            } else {
                WxLog.e(TAG, "getView item.getIconFontResId() = 0 label=" + item.getItemLabel());
            }
        } else if (this.mPresenter.needNewFuncNotify()) {
            // The resource is set up front for every item in this branch; items with a URL may
            // then have it replaced by a cached bitmap or a URL load.
            holder.icon.setImageResource(itemImageRes);
            // the red point marks features the user has not opened yet
            if (6003 == item.getItemId()) {
                if (!IMPrefsTools.getBooleanPrefs(this.mContext, "ShortVideoIsOldPref")) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            } else if (6004 == item.getItemId()) {
                if (!IMPrefsTools.getBooleanPrefs(this.mContext, "VIDEOCHATITEMNEW")) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            } else if (6005 == item.getItemId()) {
                if (!IMPrefsTools.getBooleanPrefs(this.mContext, "HONGBAO_ITEM_NEW2")) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.isEmpty(itemImageUrl)) {
                holder.icon.setImageResource(itemImageRes);
            } else {
                Bitmap bitmap = this.mBitmapCache.get(itemImageUrl);
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                } else {
                    holder.icon.setTag(itemImageUrl);
                    holder.icon.setImageUrl(itemImageUrl);
                }
            }
        } else {
            holder.icon.setImageResource(itemImageRes);
            if (6004 == item.getItemId()) {
                if (!IMPrefsTools.getBooleanPrefs(this.mContext, "VIDEOCHATITEMNEW")) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            } else if (6005 == item.getItemId()) {
                if (!IMPrefsTools.getBooleanPrefs(this.mContext, "HONGBAO_ITEM_NEW2")) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                }
            } else if (TextUtils.isEmpty(itemImageUrl)) {
                holder.icon.setImageResource(itemImageRes);
            } else {
                Bitmap bitmap = this.mBitmapCache.get(itemImageUrl);
                if (bitmap != null) {
                    holder.icon.setImageBitmap(bitmap);
                } else {
                    holder.icon.setTag(itemImageUrl);
                    holder.icon.setImageUrl(itemImageUrl);
                }
            }
        }
        return convertView;
    }

    /**
     * Holds the three child views of one inflated cell so getView can rebind them without
     * searching the hierarchy again.
     */
    private static class ViewHolder {
        WXIconFontView icon;
        ImageView redPoint;
        TextView text;

        private ViewHolder() {
        }
    }
}
