package com.alibaba.mobileimexternal.ui.aop.aspectfragment;

import android.view.View;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.ui.contact.component.ComparableContact;

/**
 * 联系人列表的切面扩展: the hooks through which the app shapes the contacts screen.
 */
public abstract class AspectContactsFragment extends IMBaseFragment {

    /** A title view of the app's own for the screen, or null for the kit's title bar. */
    public View getCustomContactsFragmentTitle() {
        return null;
    }

    /** Whether the contacts' online state is fetched (heads of offline contacts turn grey). */
    public boolean enableSyncContactOnlineStatus() {
        return YWAPI.getYWSDKGlobalConfig().enableShowOnlineStatusByGrayHead();
    }

    /** A tap on a contact of the list or of the search hits. */
    public abstract void onListItemClick(ComparableContact contact);

    /** A long press on a contact of the list or of the search hits. */
    public abstract void onListItemLongClick(ComparableContact contact);
}
