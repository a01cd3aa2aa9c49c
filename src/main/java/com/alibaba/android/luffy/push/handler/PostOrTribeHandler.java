/*
 * Picks a tap target from the extras in priority order. A positive post id opens post detail with
 * a story id taken from the route URL, plus a reply comment when the comment id is positive.
 * Otherwise a non-empty tribe id opens the main screen at view item 0 with that tribe. Otherwise
 * the base route-URL or home intent applies.
 */
package com.alibaba.android.luffy.push.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.biz.home.MainActivity;
import com.alibaba.android.luffy.biz.postdetail.PostDetailActivity;
import com.alibaba.android.luffy.push.model.PushDataBean;

public class PostOrTribeHandler extends PushHandler {

    public PostOrTribeHandler(int requestCode) {
        super(requestCode, 10);
    }

    /**
     * Returns the storyId query parameter of the route URL as a long. It returns 0 when the URL is
     * null or empty, or when anything throws, for example parseLong on a missing or non-numeric
     * value. A route URL ending in ?storyId=17 gives 17, and ?storyId=abc gives 0.
     */
    private long parseStoryId(String routeURL) {
        try {
            if (TextUtils.isEmpty(routeURL)) {
                return 0;
            }

            Uri uri = Uri.parse(routeURL);
            if (uri == null) {
                return 0;
            }

            String authorityPath = uri.getAuthority() + uri.getPath();
            if (TextUtils.isEmpty(authorityPath)) {
                return 0;
            }

            String storyId = uri.getQueryParameter("storyId");
            return Long.parseLong(storyId);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public Intent getIntent(PushDataBean dataBean) {
        Intent intent = new Intent();
        Context context = RBApplication.getInstance();
        long postId = dataBean.getExts().getPostId();
        String routeURL = dataBean.getExts().getRouteURL();
        String tribeId = dataBean.getExts().getTribeId();
        if (postId > 0) {
            intent.setClass(RBApplication.getInstance(), PostDetailActivity.class);
            intent.putExtra("post_id", postId);
            long storyId = parseStoryId(routeURL);
            // The extra is always set on this branch and holds 0 when no story id could be read.
            intent.putExtra("extra_key_story_id", storyId);

            long commentId = dataBean.getExts().getCommentId();
            if (commentId > 0) {
                intent.putExtra("command", 2);
                intent.putExtra("reply_comment_id", commentId);
            }
        } else if (!TextUtils.isEmpty(tribeId)) {
            intent.setClass(context, MainActivity.class);
            intent.putExtra("extra_tribe_entry_id", tribeId);
            intent.putExtra("extra_push_main_view_item", 0);
        } else {
            return super.getIntent(dataBean);
        }

        return intent;
    }
}
