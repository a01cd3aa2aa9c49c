/*
 * Draws the select screen's search hits, one two-line row per entry of the list given to init, and
 * picks the title and head by the entry's type. A server-lookup row shows either the prompt with
 * the typed text or the found user. A tribe row uses the tribe head. A contact row asks the shared
 * ContactHeadParser for the head through a callback. init must run before any row is drawn,
 * because getView uses both the list and the parser it sets.
 */
package com.alibaba.mobileim.ui.selectfriend.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.ui.selectfriend.WxExtraInfo;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.listitem.CoDoubleLineItemView;

import java.util.List;

/**
 * The search hits of the select screen: friends and recent contacts, tribe members, tribes, and
 * the row that looks the typed text up on the server.
 */
public class ContactsSearchAdapter extends WwAsyncBaseAdapter {

    private Activity mContext;
    private List<ISearchable> mSearchList;
    private ContactHeadParser mHeadParser;

    /**
     * The parser is built with this adapter, so head lookups started in getView are tied to this
     * adapter.
     */
    public void init(Activity context, List<ISearchable> searchList, YWIMKit imKit) {
        mContext = context;
        mSearchList = searchList;
        mHeadParser = new ContactHeadParser(context, this, imKit.getUserContext());
    }

    @Override
    public int getCount() {
        return mSearchList != null ? mSearchList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSearchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same entry gets a new id whenever the hit list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CoDoubleLineItemView itemView;
        if (convertView instanceof CoDoubleLineItemView) {
            itemView = (CoDoubleLineItemView) convertView;
        } else {
            itemView = new CoDoubleLineItemView(mContext);
            itemView.showDividerMargin(true);
        }
        // Rows are recycled, so the group title, content text and check box are reset on every
        // call before the entry's own values are set.
        itemView.mGroupTitleView.setVisibility(View.GONE);
        itemView.mContentTextView.setVisibility(View.GONE);
        itemView.showCheckBox(false);
        // A new helper is made for each call and bound to this row's head view, so a callback from
        // an earlier use of the row gets its own helper.
        final YWImageLoadHelper helper = new YWImageLoadHelper(mContext, itemView.getHeadImageView());
        helper.setDefaultImageResource(R.drawable.aliwx_head_default);
        ISearchable item = mSearchList.get(position);
        if (item instanceof WxExtraInfo) {
            WxExtraInfo info = (WxExtraInfo) item;
            // An empty long id means the server lookup has not found anyone yet: the row shows the
            // prompt with the typed text and the default head.
            if (TextUtils.isEmpty(info.getLongUserId())) {
                itemView.setTitleText(mContext.getString(R.string.aliwx_search_on_network, info.getInfo()));
                itemView.getHeadImageView().setImageResource(R.drawable.aliwx_head_default);
            } else {
                itemView.setTitleText(info.getShowName());
                helper.setImageUrl(info.getIcon());
            }
        } else if (item instanceof IXTribeItem) {
            IXTribeItem tribe = (IXTribeItem) item;
            itemView.setTitleText(tribe.getShowName());
            // The tribe default replaces the contact default set above, so a tribe without an icon
            // gets the tribe head.
            helper.setDefaultImageResource(R.drawable.aliwx_tribe_head_default);
            helper.setImageUrl(tribe.getTribeIcon());
        } else if (item instanceof IYWContact) {
            final IYWContact contact = (IYWContact) item;
            itemView.setTitleText(contact.getShowName());
            // The signature becomes the second line only for IWxContact entries with a non-empty
            // signature.
            if (contact instanceof IWxContact && !TextUtils.isEmpty(((IWxContact) contact).getSignatures())) {
                itemView.setContentText(((IWxContact) contact).getSignatures());
            }
            mHeadParser.parse(contact.getUserId(), contact.getAppKey(), true, new ContactHeadParser.ContactHeadParserCallback() {
                @Override
                public void onSuccess(String imagePath, boolean isOnline) {
                    // The head is set with the inverse of the online flag.
                    helper.setImageUrl(imagePath, !isOnline);
                }

                @Override
                public void onError(Bitmap defaultBitmap) {
                    // When the parser fails, the contact's own avatar path is used, and the
                    // parser's default bitmap only when that path is empty.
                    if (!TextUtils.isEmpty(contact.getAvatarPath())) {
                        helper.setImageUrl(contact.getAvatarPath());
                    } else {
                        itemView.getHeadImageView().setImageBitmap(defaultBitmap);
                    }
                }
            });
        }
        return itemView;
    }

    @Override
    public void loadAsyncTask() {
        mHeadParser.loadAyncHead();
    }
}
