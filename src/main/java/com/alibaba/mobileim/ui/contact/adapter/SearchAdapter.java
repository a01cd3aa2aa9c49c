/*
 * Fills a list from search hits. Each row reuses or creates a CoDoubleLineItemView and hides its
 * group title, second line and check box. Only when the hit is a ComparableContact does it set the
 * name and ask the head parser for the avatar. Hits of other ISearchable types get no name or head
 * set here.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.ui.contact.component.ComparableContact;
import com.alibaba.mobileim.ui.selectfriend.adapter.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.listitem.CoDoubleLineItemView;

import java.util.List;

/**
 * The search hits of the contacts screen (the list the search filter fills): name and head of
 * each contact.
 */
public class SearchAdapter extends WwAsyncBaseAdapter {

    private final Activity mContext;
    /**
     * Held as passed, so whatever the caller puts in this list is what the rows show; getCount
     * treats null as zero rows.
     */
    private final List<ISearchable> mSearchList;
    private final ContactHeadParser mHeadParser;

    public SearchAdapter(Activity context, List<ISearchable> searchList, int type, UserContext userContext) {
        mContext = context;
        mSearchList = searchList;
        mHeadParser = new ContactHeadParser(context, this, userContext);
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
        // These three are hidden on every bind, because search rows never show them and a recycled
        // view may still carry them from an earlier row.
        itemView.mGroupTitleView.setVisibility(View.GONE);
        itemView.mContentTextView.setVisibility(View.GONE);
        itemView.showCheckBox(false);
        ISearchable item = mSearchList.get(position);
        if (item instanceof ComparableContact) {
            final ComparableContact contact = (ComparableContact) item;
            itemView.setTitleText(contact.getShowName());
            // A new helper is made per bind, tied to this row's head view, so the parser's answer
            // lands in the current row.
            final YWImageLoadHelper helper = new YWImageLoadHelper(mContext, itemView.getHeadImageView());
            helper.setDefaultImageResource(R.drawable.aliwx_head_default);
            mHeadParser.parse(contact, new ContactHeadParser.ContactHeadParserCallback() {
                @Override
                public void onSuccess(String imagePath, boolean isOnline) {
                    // The second argument is the inverse of isOnline.
                    helper.setImageUrl(imagePath, !isOnline);
                }

                @Override
                public void onError(Bitmap defaultBitmap) {
                    // On failure the contact's own avatar path is tried, then the parser's default
                    // bitmap.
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
