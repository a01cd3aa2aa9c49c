/*
 * Backs a sectioned contact list. getView reuses or creates a CoDoubleLineItemView for each row
 * and shows the letter title only on the row the indexer names as the start of that row's section.
 * It then asks the head parser for the avatar through a callback that fills an image loader. The
 * indexer is built over the same list object the adapter holds. Check state lives both on each
 * contact and in mSelectedList, and onItemClick keeps the two in step.
 */
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.fundamental.widget.image.load.YWImageLoadHelper;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.ui.contact.component.ComparableContact;
import com.alibaba.mobileim.ui.selectfriend.adapter.FriendsModelIndexer;
import com.alibaba.mobileim.ui.selectfriend.adapter.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.support.R;
import com.taobao.qui.component.listitem.CoDoubleLineItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * The sorted contacts of the contacts screen, with a letter title on the first row of each
 * letter. In check mode a tap ticks or unticks a contact; getSelectedList gives the ticked ones
 * in the order they were ticked.
 */
public class ContactsAdapter extends WwAsyncBaseAdapter implements SectionIndexer {

    private final Activity mContext;
    /**
     * Held as passed, not copied, so the caller's later edits to this list are what the rows show;
     * getCount treats null as zero rows.
     */
    private final List<ComparableContact> mContacts;
    private final FriendsModelIndexer mIndexer;
    private final ContactHeadParser mHeadParser;
    /**
     * Ticked contacts in tick order, kept equal to the set of contacts whose flag onItemClick
     * turned on.
     */
    private final List<IYWContact> mSelectedList = new ArrayList<IYWContact>();
    private boolean mShowCheckBox;

    public ContactsAdapter(UserContext userContext, Activity context, List<ComparableContact> contacts, int type) {
        mContext = context;
        mContacts = contacts;
        // Given the same list as mContacts, so sections and rows refer to one order.
        mIndexer = new FriendsModelIndexer(contacts);
        mHeadParser = new ContactHeadParser(context, this, userContext);
    }

    public void setShowCheckBox(boolean showCheckBox) {
        mShowCheckBox = showCheckBox;
    }

    public boolean getShowCheckBox() {
        return mShowCheckBox;
    }

    /**
     * Passes through to the indexer, which reads the same list this adapter shows.
     */
    public void updateIndexer() {
        mIndexer.updateIndexer();
    }

    public int getSectionForAlpha(String alpha) {
        return mIndexer.getSectionForItem(alpha);
    }

    @Override
    public int getPositionForSection(int section) {
        return mIndexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mIndexer.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return mIndexer.getSections();
    }

    public void setMaxVisibleCount(int maxVisibleCount) {
        mHeadParser.setMaxVisible(maxVisibleCount);
    }

    /** Ticks or unticks the contact (check mode); the row's check box follows. */
    public void onItemClick(View view, ComparableContact contact) {
        // The flag is flipped first and the list follows the new state: ticking A then B gives [A,
        // B], and tapping A again gives [B].
        contact.setIsChecked(!contact.isChecked());
        if (contact.isChecked()) {
            mSelectedList.add(contact);
        } else {
            // remove(Object) drops the first element equal to contact, by whatever equality the
            // contact type defines.
            mSelectedList.remove(contact);
        }
        // Rows built by getView are CoDoubleLineItemView; for any other view only the flag and the
        // list change.
        if (view instanceof CoDoubleLineItemView) {
            ((CoDoubleLineItemView) view).mCheckBox.setChecked(contact.isChecked());
        }
    }

    public List<IYWContact> getSelectedList() {
        // A copy, so editing the result leaves the adapter's selection untouched.
        return new ArrayList<IYWContact>(mSelectedList);
    }

    @Override
    public int getCount() {
        return mContacts != null ? mContacts.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow rows, not contacts, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CoDoubleLineItemView itemView;
        if (convertView instanceof CoDoubleLineItemView) {
            itemView = (CoDoubleLineItemView) convertView;
        } else {
            itemView = new CoDoubleLineItemView(mContext);
            // Set only when the view is created, because a reused view keeps it.
            itemView.showDividerMargin(true);
        }
        final ComparableContact contact = mContacts.get(position);
        int section = getSectionForPosition(position);
        // A title shows only where the section starts. For example, if section 2 starts at
        // position 5, row 5 gets the title and the later rows of that section hide it. A negative
        // section means none.
        if (section >= 0 && getPositionForSection(section) == position) {
            itemView.setGroupTitle((String) getSections()[section]);
        } else {
            // Needed because a recycled view may still show the title of the row it held before.
            itemView.mGroupTitleView.setVisibility(View.GONE);
        }
        itemView.setTitleText(contact.getShowName());
        itemView.mContentTextView.setVisibility(View.GONE);
        itemView.showCheckBox(mShowCheckBox);
        if (mShowCheckBox) {
            // When the check box is hidden, its checked state is left untouched.
            itemView.mCheckBox.setChecked(contact.isChecked());
        }
        // A new helper is made on each bind, tied to this row's head view, so the callback writes
        // into the current row.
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
                // On failure the contact's own avatar path is tried first; with none, the parser's
                // default bitmap is shown.
                if (!TextUtils.isEmpty(contact.getAvatarPath())) {
                    helper.setImageUrl(contact.getAvatarPath());
                } else {
                    itemView.getHeadImageView().setImageBitmap(defaultBitmap);
                }
            }
        });
        return itemView;
    }

    @Override
    public void loadAsyncTask() {
        mHeadParser.loadAyncHead();
    }
}
