/*
 * Renders a feed comment as the sender name, a colon, an optional private-comment tip and the
 * content, with the name prefix bolded and long text cut to a line limit with a trailing suffix.
 * setComment builds the plain string and the prefix length, then setText records the text and the
 * bold range and queues the styling on a single background thread:
 * URLSpanNoUnderline.handleComment, then applyHeadStyle, then ellipsizeComment. The finished text
 * is posted back to the main thread and applied only if commentText still equals the string that
 * started the task, so a newer call wins. maxLines limits both the view itself and the manual
 * truncation.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.emotion.CustomEmotionTextView;
import com.alibaba.android.luffy.tools.TextLayoutHelper;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostCommentModel;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

/**
 * 动态页面的评论文本
 */
public class PostCommentTextView extends CustomEmotionTextView {

    private final static String logTag = "PostCommentTextView";
    /**
     * Appended after a truncated comment; ellipsizeComment backs the cut off by up to 6 characters
     * on the last line to make room for it.
     */
    private static final String ellipsisSuffix = "...更多";
    /**
     * Fixed measuring width (screen width minus 30dp), computed once at class load, not taken from
     * this view's real width.
     */
    private static final int maxTextWidth = DisplayUtils.getScreenWidthPx() - DisplayUtils.dp2px(30.0F);
    /**
     * Line limit used by ellipsizeComment; kept equal to the view's own limit through setMaxLines.
     */
    private int maxLines = 3;
    private String commentText;//评论源文本
    private int spanStart = 0;//评论头部需要加粗的部分开始位置
    private int spanEnd = 0;//评论头部需要加粗的部分结束位置
    private boolean spanEnabled = false;//头部加粗功能是否可用

    public PostCommentTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run after the superclass constructor, so any setMaxLines call made
        // during it is overwritten by the default 3; the maxLines attribute from the Android
        // namespace is therefore read again here.
        maxLines = attrs != null ? attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLines", 3) : 3;
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    /**
     * usingEllipsis is only handed to handleComment. An invalid range turns bolding off and leaves
     * the old range fields in place but unused.
     */
    public void setText(String comment, int spanStart, int spanEnd, final boolean usingEllipsis) {
        commentText = comment;
        // For example the (0, 0) range passed for a null content fails spanEnd > spanStart and
        // disables bolding.
        if (spanStart < 0
                || spanEnd <= spanStart) {
            spanEnabled = false;
        } else {
            this.spanStart = spanStart;
            this.spanEnd = spanEnd;
            spanEnabled = true;

        }
        //在线程池中处理文本样式与省略
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            final CharSequence commentSequence = ellipsizeComment(
                    applyHeadStyle(
                            URLSpanNoUnderline.handleComment(comment, false, usingEllipsis)
                    )
            );
            RBApplication.getInstance().post(() -> {
                // A later setText replaces commentText, so a result finishing late for an older
                // comment is dropped rather than shown on a recycled view.
                if (TextUtils.equals(commentText, comment)) {
                    //避免数据错乱，确保评论是对应的
                    setText(commentSequence);
                }
            });
        });
    }

    /**
     * A null model is ignored. A null content shows empty text without bolding. Otherwise the name
     * prefix is bolded from 0 to prefixLen and the listener is installed on this view.
     */
    public void setComment(PostCommentModel comment, OnClickListener listener) {
        if (comment == null) {
            return;
        }
        String content = comment.getContent();
        if (content == null) {
            setText("", 0, 0, true);
        } else {
            boolean isPrivateReplyToMe = false;
            StringBuilder commentBuilder = new StringBuilder();
            commentBuilder.append(comment.getSenderName()).append(": ");
            // Taken before the private tip is appended, so only the name and ": " are bolded; for
            // example "Amy: " gives 5.
            int prefixLen = commentBuilder.length();
            // Matches the current user's uid against the sender id turned into a string.
            boolean comeFromMe = UserManager.getInstance()
                    .getUid().equals(String.valueOf(comment.getSenderId()));
            try {
                if ("1".equals(comment.getInPrivate())) {
                    //私有评论/回复
                    boolean isReply = false;
                    // A private entry counts as a reply only when its markup contains both "<a"
                    // and "reply".
                    if (content.contains("<a") && content.contains("reply")) {
                        //私有回复
                        isReply = true;
                        if (!comeFromMe) {
                            isPrivateReplyToMe = true;
                            // Only the first literal match of the current user's name becomes "你";
                            // Pattern.quote keeps regex characters in the name from acting as a
                            // pattern.
                            content = content.replaceFirst(Pattern.quote(UserManager.getInstance().getUserName()), "你");
                        }
                    }
                    // Reply tip for replies, own-comment tip when the sender is the current user,
                    // sender tip otherwise.
                    String tipString;
                    if (isReply) {
                        tipString = getContext().getString(R.string.message_private);
                    } else if (comeFromMe) {
                        tipString = getContext().getString(R.string.private_comment_tips_feeds);
                    } else {
                        tipString = getContext().getString(R.string.private_comment_tips_feeds_sender);
                    }
                    commentBuilder.append(tipString);
                }
            } catch (Exception e) {
                // A failure here is only logged; the content is still appended below, possibly
                // without a tip.
                LogUtils.e(logTag, "parse reply error: " + e);
            }
            commentBuilder.append(content);
            setOnClickListener(listener);
            // Ellipsis handling is turned off only for a private reply addressed to the current
            // user.
            setText(commentBuilder.toString(), 0, prefixLen, !isPrivateReplyToMe);
        }
    }

    /**
     * 设置文本的加粗样式
     */
    private CharSequence applyHeadStyle(CharSequence comment) {
        // The bold range indexes the text returned by handleComment, not the raw comment string.
        if (!spanEnabled) {
            //未启用头部加粗
            return comment;
        }
        if (TextUtils.isEmpty(comment)) {
            return comment;
        } else {
            Spannable span = new SpannableString(comment);
            // Only the end is clamped: a range of 0..5 on a 3-character text becomes 0..3.
            span.setSpan(new HeadStyleSpan(Typeface.BOLD), spanStart, spanEnd < comment.length() ? spanEnd : comment.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }
    }

    /**
     * 动态评论展示区域按最大行数截断并追加省略后缀
     */
    private CharSequence ellipsizeComment(CharSequence commentSpan) {
        // Returns the input unchanged for null, short, fitting or unmeasurable text; otherwise
        // returns a cut copy that keeps the spans before the cut.
        LogUtils.i(logTag, "ellipsize start: " + System.currentTimeMillis());
        if (commentSpan == null) {
            return null;
        } else if (commentSpan.length() >= 40) {
            //只有较长文本才继续处理
            StaticLayout staticLayout = TextLayoutHelper.buildStaticLayout(this, maxTextWidth, commentSpan);
            // A layout with fewer lines than maxLines fits as is.
            if (staticLayout.getLineCount() < maxLines) {
                //未超出最大行数
                return commentSpan;
            } else {
                int lineNum = maxLines - 1;
                // The offset is relative to the start of the last allowed line; 0 or less means
                // the layout did not ellipsize that line, so the text is kept.
                int ellipsisSubStart = staticLayout.getEllipsisStart(lineNum);
                if (ellipsisSubStart <= 0) {
                    return commentSpan;
                }
                try {
                    // Example: the last line starts at 80 and the ellipsis at 20, so the cut is at
                    // 20 + 80 - 6 = 94; with an ellipsis start of 4 the cut is at 84.
                    if (ellipsisSubStart > 6) {
                        ellipsisSubStart += staticLayout.getLineStart(lineNum) - 6;
                    } else {
                        ellipsisSubStart += staticLayout.getLineStart(lineNum);
                    }
                    SpannableStringBuilder commentBuilder = new SpannableStringBuilder(commentSpan.subSequence(0, ellipsisSubStart));
                    commentBuilder.append(ellipsisSuffix);

                    LogUtils.i(logTag, "ellipsize end: " + System.currentTimeMillis());
                    return commentBuilder;
                } catch (Exception e) {
                    LogUtils.i(logTag, "ellipsize error: " + e);
                    LogUtils.i(logTag, "ellipsize end: " + System.currentTimeMillis());
                    return commentSpan;
                }
            }
        } else {
            return commentSpan;
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Always reports that it cannot scroll vertically, in either direction.
        return false;
    }

    /**
     * Bold style span that also forces a fixed text color on the prefix.
     */
    private static class HeadStyleSpan extends StyleSpan {

        public HeadStyleSpan(int style) {
            super(style);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(0xff000015);
        }
    }

    /**
     * Holds the listener only weakly, so text carrying this span does not keep the listener alive;
     * clicks are forwarded only while it is still referenced. Draws with a fixed color and no
     * underline.
     */
    private static class WeakClickSpan extends ClickableSpan {

        private final WeakReference<OnClickListener> listenerRef;

        WeakClickSpan(OnClickListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (listenerRef.get() != null) {
                listenerRef.get().onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(0xff626466);
            textPaint.setUnderlineText(false);
        }
    }
}
