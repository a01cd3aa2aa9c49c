/*
 * Hooks for the image preview screen. Each callback gets the fragment, contact or message in
 * question and returns a flag, a menu list or a save path.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.graphics.drawable.Drawable;
import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import java.util.List;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomImagePreviewTitleAdvice extends Advice {

    boolean onImagePreviewTitleButtonClick(Fragment fragment, Drawable drawable, YWMessage ywMessage);

    /**
     * Receives the current menu items and returns the list to show.
     */
    List<String> getMenuList(List<String> menuItems, IYWContact contact, YWMessage msg);

    boolean onItemClick(IYWContact contact, YWMessage msg, String menuItem, String actionMsgType);

    String getImageSavePath(Fragment fragment, YWMessage imMessage);
}
