/*
 * Turns a list of tribe members into rows that each show an avatar, a display name and a check box
 * that may be hidden. getView binds each row, reusing recycled rows through a ViewHolder kept in
 * the row's tag. It asks one shared ContactHeadParser for each member's avatar, and the parser
 * answers through a callback that updates that row's image. loadAsyncTask is run by the base class
 * after notifyDataSetChangedWithAsyncLoad; it passes maxVisibleCount to the parser and starts the
 * avatar load. The member list and the check map are the caller's own objects, held by reference,
 * so the caller's changes appear after a refresh.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.sdk.android.support.R;

import java.util.List;
import java.util.Map;

public class SelectTribeMemberAdapter extends WwAsyncBaseAdapter {

    private static final String TAG = SelectTribeMemberAdapter.class.getSimpleName();
    private LayoutInflater mlayoutInflater;
    private List<YWTribeMember> mTribeMemberList;
    /**
     * Keyed by member uid; a missing key and a false value both mean unchecked.
     */
    private Map<String, Boolean> checkMap;
    /**
     * Applies to every row: false hides all check boxes.
     */
    private boolean checked;

    private ContactHeadParser mHelper;
    /**
     * Stays 0 until setMaxVisibleCount is called, and is read only when loadAsyncTask runs.
     */
    private int maxVisibleCount;
    private YWIMKit ywimKit;


    public SelectTribeMemberAdapter(Activity activity, List<YWTribeMember> tribeMemberList,
            Map<String, Boolean> checkMap, boolean checked, YWIMKit ywimKit) {
        this.mTribeMemberList = tribeMemberList;
        this.checkMap = checkMap;
        this.checked = checked;
        mlayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ywimKit = ywimKit;
        // Built once, so every row's avatar request goes through the same parser, which
        // loadAsyncTask later tells to load.
        mHelper = new ContactHeadParser(activity, this, this.ywimKit.getUserContext());

    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return mTribeMemberList != null ? mTribeMemberList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mTribeMemberList != null ? mTribeMemberList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row slot, not the member, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its holder in the tag; a new row is inflated once and its
        // holder is stored for later reuse.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mlayoutInflater.inflate(R.layout.aliwx_recent_select_item,
                    parent, false);
            holder = new ViewHolder();
            holder.headView = (WXNetworkImageView) convertView.findViewById(R.id.recent_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.recent_name);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.recent_select_box);
            convertView.setTag(holder);
        }

        // The flag is reset on each bind because a recycled row may still carry the previous
        // member's setting; onSuccess sets it again for this member.
        GrayRoundRectFeature.safeSetGayFeature(holder.headView, false);


        // Set on every bind, since a recycled row keeps whatever visibility it had before.
        if (checked) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // If the position is past the end of the list or the member is null, the recycled row
        // keeps its old name, check state and avatar.
        if (mTribeMemberList != null && position < mTribeMemberList.size()) {
            // Every element must be a WXTribeMember; any other YWTribeMember implementation causes
            // a ClassCastException here.
            WXTribeMember mTribeMember = (WXTribeMember) mTribeMemberList.get(position);
            if (mTribeMember != null) {
                String sname = mTribeMember.getShowName();
                holder.nameView.setText(sname);

                // The null check avoids unboxing a missing entry: with the map {"a": true}, uid
                // "a" is checked and uid "b" is unchecked.
                holder.checkBox.setChecked(checkMap.get(mTribeMember.getUid()) != null && checkMap.get(mTribeMember.getUid()));

                // Copied into a final local so that the anonymous callback can reach this row's
                // views.
                final ViewHolder finalHolder = holder;
                mHelper.parse(mTribeMember.getUserId(), mTribeMember.getAppKey(), true, new ContactHeadParser.ContactHeadParserCallback() {
                    @Override
                    public void onSuccess(String icon, boolean isDefault) {
                        IMImageViewConfig config = new IMImageViewConfig(icon);
                        // A default icon turns the gray round-rect feature off and a real icon
                        // turns it on.
                        GrayRoundRectFeature.safeSetGayFeature(finalHolder.headView, !isDefault);
                        finalHolder.headView.setImageUrl(config);
                    }

                    @Override
                    public void onError(Bitmap icon) {
                        // On failure the bitmap the parser supplies becomes the placeholder image.
                        finalHolder.headView.setPlaceHoldDrawable(new BitmapDrawable(icon));
                    }
                });
            }
        }
        return convertView;
    }


    /**
     * Runs from the base class's delayed runnable, 100 ms after the last
     * notifyDataSetChangedWithAsyncLoad call, so a burst of changes leads to a single load.
     */
    @Override
    public void loadAsyncTask() {
        mHelper.setMaxVisible(maxVisibleCount);//设置最大可见头像数，优化头像获取，不影响正常获取
        mHelper.loadAyncHead();
    }


    public int getMaxVisibleCount() {
        return maxVisibleCount;
    }

    public void setMaxVisibleCount(int maxVisibleCount) {
        this.maxVisibleCount = maxVisibleCount;
    }

    private class ViewHolder {
        WXNetworkImageView headView;
        TextView nameView;
        CheckBox checkBox;
    }
}
