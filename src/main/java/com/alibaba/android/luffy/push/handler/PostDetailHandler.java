/*
 * Opens a post's detail screen when the extras carry a positive post id; otherwise it defers to
 * the base route-URL or home intent.
 */
package com.alibaba.android.luffy.push.handler;

import android.content.Intent;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.postdetail.PostDetailActivity;
import com.alibaba.android.luffy.push.model.PushDataBean;

public class PostDetailHandler extends PushHandler {

    public PostDetailHandler(int requestCode) {
        super(requestCode, 10);
    }

    @Override
    public Intent getIntent(PushDataBean dataBean) {
        Intent intent = new Intent();
        long postId = dataBean.getExts().getPostId();
        if (postId > 0) {
            intent.setClass(RBApplication.getInstance(), PostDetailActivity.class);
            intent.putExtra("post_id", postId);

            long commentId = dataBean.getExts().getCommentId();
            // A positive comment id adds command 2 together with the id as reply_comment_id; a
            // value of 0 or less leaves both extras out.
            if (commentId > 0) {
                intent.putExtra("command", 2);
                intent.putExtra("reply_comment_id", commentId);
            }

            String topic = dataBean.getExts().getTopic();
            // Only these two mention topics set from_at_notification; for every other topic the
            // extra is absent.
            if ("community/commentAt".equals(topic) || "community/atInPostContent".equals(topic)) {
                intent.putExtra("from_at_notification", true);
            }
        } else {
            return super.getIntent(dataBean);
        }

        return intent;
    }
}
