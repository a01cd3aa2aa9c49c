package com.alibaba.mobileim.gingko.presenter.associatinginput;

import java.util.HashMap;
import java.util.Map;

/**
 * Per chat partner, whether input suggestions are worth asking for: a partner whose answer said
 * it offers none is not asked again for a while.
 */
public class AssociatingInputDataCache {

    private static final long NO_SUGGESTION_PAUSE = 30 * 60 * 1000;

    private static final AssociatingInputDataCache instance = new AssociatingInputDataCache();

    private final Map<String, Long> mNoSuggestionTimes = new HashMap<String, Long>();

    public static AssociatingInputDataCache getInstance() {
        return instance;
    }

    public synchronized boolean needRequest(String chatToNick) {
        Long time = mNoSuggestionTimes.get(chatToNick);
        return time == null || System.currentTimeMillis() - time > NO_SUGGESTION_PAUSE;
    }

    public synchronized void setNoSuggestion(String chatToNick) {
        mNoSuggestionTimes.put(chatToNick, System.currentTimeMillis());
    }
}
