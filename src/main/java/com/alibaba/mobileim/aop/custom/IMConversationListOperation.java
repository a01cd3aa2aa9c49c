/*
 * Implements both conversation-list advice interfaces with answers that do nothing, so a subclass
 * overrides only the hooks it needs. It is built with the pointcut it customises, which BaseAdvice
 * stores.
 */
package com.alibaba.mobileim.aop.custom;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationAdvice;
import com.alibaba.mobileim.aop.pointcuts.conversation.CustomConversationItemClickAdvice;
import com.alibaba.mobileim.conversation.YWConversation;

import java.util.List;

/**
 * Conversation-list operation advice, paired with IMConversationListUI: taps and long presses on
 * conversations, their heads and names. The defaults leave everything to the kit: nothing
 * handled, no own head, name, menu or intent.
 */
public class IMConversationListOperation extends BaseAdvice implements CustomConversationAdvice, CustomConversationItemClickAdvice {

    /**
     * AdviceObjectInitUtil finds this one-argument Pointcut constructor by reflection, so a bound
     * subclass must keep a constructor that takes a Pointcut.
     */
    public IMConversationListOperation(Pointcut pointcut) {
        super(pointcut);
    }

    /**
     * Two long-click hooks share this name: this one returns a boolean, while the three-argument
     * overload returns nothing and receives a menuText.
     */
    @Override
    public boolean onConversationItemLongClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    @Override
    public boolean onItemClick(Fragment fragment, YWConversation conversation) {
        return false;
    }

    /**
     * A null path and the zero default head from the next method go together as "no head of its
     * own".
     */
    @Override
    public String getConversationHeadPath(Fragment fragment, YWConversation conversation) {
        return null;
    }

    @Override
    public int getConversationDefaultHead(Fragment fragment, YWConversation conversation) {
        return 0;
    }

    @Override
    public String getConversationName(Fragment fragment, YWConversation conversation) {
        return null;
    }

    /**
     * A second name hook beside getConversationName; both return null here.
     */
    @Override
    public String getConversationNameV2(Fragment fragment, YWConversation conversation) {
        return null;
    }

    @Override
    public void onConversationItemClick(Fragment fragment, YWConversation conversation) {
    }

    /**
     * Returns the menu texts for a long press; null offers none.
     */
    @Override
    public List<String> getLongClickMenuList(Fragment fragment, YWConversation conversation) {
        return null;
    }

    @Override
    public void onConversationItemLongClick(Fragment fragment, YWConversation conversation, String menuText) {
    }

    @Override
    public Intent getConversationItemClickIntent(Fragment fragment, YWConversation conversation) {
        return null;
    }
}
