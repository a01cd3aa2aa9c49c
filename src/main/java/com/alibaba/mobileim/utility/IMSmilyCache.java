package com.alibaba.mobileim.utility;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.alibaba.mobileim.fundamental.model.TaoGifSmiley;
import com.alibaba.mobileim.fundamental.model.YWIMSmiley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The kit's cache of smiley pictures, one per process.
 */
public class IMSmilyCache {

    private static IMSmilyCache sInstance;

    public static synchronized IMSmilyCache getInstance() {
        if (sInstance == null) {
            sInstance = new IMSmilyCache();
        }
        return sInstance;
    }

    /**
     * The text with its smiley codes as pictures of the column width; the kit holds no smiley
     * pictures, so the text comes back as it is. cacheResult keeps the result for the same text.
     */
    public CharSequence getSmilySpan(Context context, String text, int columnWidth, boolean cacheResult) {
        if (text == null) {
            return null;
        }
        CharSequence span = mSpanCache.get(text);
        if (span == null) {
            span = new SpannableStringBuilder(text);
            if (cacheResult) {
                mSpanCache.put(text, span);
            }
        }
        return span;
    }

    private final Map<String, CharSequence> mSpanCache = new HashMap<String, CharSequence>();

    /** Width and height of a picture smiley in the panel, in dp. */
    private static final int IMAGE_SMILEY_SIZE_DP = 60;

    private final List<YWIMSmiley> mSmileyList = new ArrayList<YWIMSmiley>();
    private final List<YWIMSmiley> mDevAddSmileyList = new ArrayList<YWIMSmiley>();

    public CharSequence getSmilySpan(Context context, String text, int columnWidth) {
        return getSmilySpan(context, text, columnWidth, false);
    }

    /** Drops the cached spans. */
    public void recycle() {
        mSpanCache.clear();
    }

    /** The tabs of the smiley panel in order. */
    public List<YWIMSmiley> getSmileyList() {
        return mSmileyList;
    }

    /** Puts back the smileys kept aside by reinit, if the list has been cleared since. */
    public void initCache() {
        if (mSmileyList.isEmpty()) {
            reAddDevAddSmiley();
        }
    }

    /** Empties the list before the expression packages are added again; the other tabs are kept aside. */
    public void reinit() {
        for (YWIMSmiley smiley : mSmileyList) {
            if (smiley.getType() != YWIMSmiley.TYPE_EXPRESSION_PKG && !mDevAddSmileyList.contains(smiley)) {
                mDevAddSmileyList.add(smiley);
            }
        }
        mSmileyList.clear();
    }

    public void interAddNewSmiley(YWIMSmiley smiley) {
        if (smiley != null && !mSmileyList.contains(smiley)) {
            mSmileyList.add(smiley);
        }
    }

    /** Adds back the tabs kept aside by reinit. */
    public void reAddDevAddSmiley() {
        for (YWIMSmiley smiley : mDevAddSmileyList) {
            interAddNewSmiley(smiley);
        }
    }

    /** Removes the downloaded expression packages. */
    public void clearCustomExpressions() {
        for (int i = mSmileyList.size() - 1; i >= 0; i--) {
            if (mSmileyList.get(i).getType() == YWIMSmiley.TYPE_EXPRESSION_PKG) {
                mSmileyList.remove(i);
            }
        }
    }

    public int getImageSmileySize() {
        return IMAGE_SMILEY_SIZE_DP;
    }

    /** The address of the GIF smiley at index: its picture, as the panel names pictures (resource id). */
    public String getGifSmilyUrl(int index) {
        for (YWIMSmiley smiley : mSmileyList) {
            if (smiley instanceof TaoGifSmiley && smiley.getSmileyResArray() != null
                    && index >= 0 && index < smiley.getSmileyResArray().length) {
                return String.valueOf(smiley.getSmileyResArray()[index]);
            }
        }
        return null;
    }
}
