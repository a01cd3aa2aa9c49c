/*
 * Keeps, in one process-wide instance, the ids of the messages currently shown translated.
 * setTranslated adds or removes an id, and getShowTranslateEntranceStatus and isTranslated read
 * the set. All three methods run under the instance lock, so calls from different threads do not
 * corrupt the HashSet.
 */
package com.alibaba.mobileim.kit.chat.widget.translate;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.IChattingDetailAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Which text messages of the chat list are shown translated, so the long-press menu offers
 * "translate" (STATUS_SHOW_TRANSLATE) or "back to the original" (STATUS_SHOW_BACK_TRANSLATE).
 */
public class TranslateManager {

    public static final int STATUS_SHOW_TRANSLATE = 18;
    public static final int STATUS_SHOW_BACK_TRANSLATE = 19;

    private static final TranslateManager instance = new TranslateManager();

    private final Set<Long> mTranslatedMsgIds = new HashSet<Long>();

    public static TranslateManager getInstance() {
        return instance;
    }

    public static class TranslateEntranceStatus {
        public int status;

        TranslateEntranceStatus(int status) {
            this.status = status;
        }
    }

    public synchronized TranslateEntranceStatus getShowTranslateEntranceStatus(YWMessage msg, IChattingDetailAdapter adapter) {
        // A translated message gets STATUS_SHOW_BACK_TRANSLATE, and any other gets
        // STATUS_SHOW_TRANSLATE.
        return new TranslateEntranceStatus(mTranslatedMsgIds.contains(msg.getMsgId())
                ? STATUS_SHOW_BACK_TRANSLATE : STATUS_SHOW_TRANSLATE);
    }

    public synchronized void setTranslated(YWMessage msg, boolean translated) {
        // Repeated calls are harmless, because the set holds each id at most once.
        if (translated) {
            mTranslatedMsgIds.add(msg.getMsgId());
        } else {
            mTranslatedMsgIds.remove(msg.getMsgId());
        }
    }

    public synchronized boolean isTranslated(YWMessage msg) {
        return mTranslatedMsgIds.contains(msg.getMsgId());
    }
}
