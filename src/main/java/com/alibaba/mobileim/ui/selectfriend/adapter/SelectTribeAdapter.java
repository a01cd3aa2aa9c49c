/*
 * Lists tribes as single-line rows with a head icon, a name and an optional checkbox whose state
 * comes from a caller-owned map keyed by tribe id. Rows are created in code and reused when
 * recycled. getView rebinds checkbox visibility, the check state, a default head and then the
 * remote icon.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.listitem.CoSingleLineItemView;

import java.util.List;
import java.util.Map;

public class SelectTribeAdapter extends BaseAdapter {
	private List<IXTribeItem> mTribeList;
	private Context mContext;
	/**
	 * Maps a tribe id to its checked flag; it is only read here, never written.
	 */
	private Map<Long, Boolean> mCheckedMap;
	private boolean isChecked = false;

	public SelectTribeAdapter(Context context, List<IXTribeItem> tribeList,
			Map<Long, Boolean> checkedMap, boolean isChecked) {
		mTribeList = tribeList;
		mContext = context;
		mCheckedMap = checkedMap;
		this.isChecked = isChecked;
	}

	@Override
	public int getCount() {
		return mTribeList!=null ? mTribeList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mTribeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CoSingleLineItemView itemView;
		View view;
		// Recycled rows keep the BIG type and the divider margin set when they were created.
		if(convertView != null) {
			itemView = (CoSingleLineItemView) convertView;
			view = convertView;
		} else {
			itemView = new CoSingleLineItemView(mContext);
			itemView.setType(CoSingleLineItemView.ItemType.BIG);
			itemView.showDividerMargin(true);
			view = itemView;
		}
		if (isChecked) {
			itemView.showCheckBox(true);
		} else {
			itemView.showCheckBox(false);
		}
		
		if (mTribeList != null && position < mTribeList.size()) {
			IXTribeItem tribeItem = mTribeList.get(position);
			// Null entries and entries with tribe id 0 are left unbound.
			if (tribeItem != null && tribeItem.getTribeId() != 0) {
				long tribeId = tribeItem.getTribeId();

				// A missing key reads as unchecked; mCheckedMap is dereferenced, so it must be
				// non-null.
				itemView.checkBox.setChecked(mCheckedMap.get(tribeId) != null && mCheckedMap.get(tribeId));

				// Resets the head to the default before the icon request, so a recycled row does
				// not keep the previous tribe's image.
				itemView.setHeadImageView(mContext.getResources().getDrawable(R.drawable.aliwx_tribe_head_default));
				YWImageLoadHelper helper = new YWImageLoadHelper(mContext,
						itemView.getHeadImageView());
				helper.setImageUrl(tribeItem.getTribeIcon());
				
				itemView.setTitleText(tribeItem.getShowName());
			}
		}
		return view;
	}
}
