/*
 * Main-thread error path for a compose: it destroys the editor, then reports the unmodified source
 * path with duplicated true.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

class ComposeErrorTask implements Runnable {
    final ComposeCallback owner;

    ComposeErrorTask(ComposeCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.editor.onDestroy();
        if (owner.callback != null) {
            owner.callback.onCompleted(owner.sourceUri.getPath(), true);
        }
    }
}
