package com.alibaba.mobileim.kit.common;

/**
 * An adapter whose items load parts (such as head pictures) asynchronously: it refreshes itself
 * when they arrive.
 */
public interface IWwAsyncBaseAdapter {

    void notifyDataSetChangedWithAsyncLoad();

    /** Starts loading the parts of the shown items. */
    void loadAsyncTask();

    void notifyDataSetChanged();
}
