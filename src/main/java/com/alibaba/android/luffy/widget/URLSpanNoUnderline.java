package com.alibaba.android.luffy.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UrlUtils;

/**
 * A link drawn without underline. The static helpers turn post and comment content (plain text
 * with <a href="alrnb://u/UID">@name</a> links to users) into styled text: links become
 * URLSpanNoUnderline spans that open the user's page, optionally behind a topic link or a first-
 * line indent.
 */
public class URLSpanNoUnderline extends URLSpan {
    private static final int LINK_COLOR = 0xff4e6af0;
    private final boolean clickable;
    // Where handleComment put this span in the text it built.
    private int start;
    private int end;

    public URLSpanNoUnderline(String url) {
        this(url, true);
    }

    public URLSpanNoUnderline(String url, boolean clickable) {
        super(url);
        this.clickable = clickable;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(LINK_COLOR);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        if (!clickable) {
            return;
        }
        String url = getURL();
        if (url == null || !url.startsWith(UrlUtils.SCHEME_PREFIX)) {
            return;
        }
        String[] parts = url.substring(UrlUtils.SCHEME_PREFIX.length()).split("/");
        if (parts.length >= 2 && ("u".equals(parts[0]) || "user".equals(parts[0]))) {
            RBActivityLauncherUtils.enterUserHomeActivity(widget.getContext(), parts[1]);
        }
    }

    public static SpannableStringBuilder handleComment(String content) {
        return handleComment(content, true);
    }

    public static SpannableStringBuilder handleComment(String content, boolean clickable) {
        return handleComment(content, clickable, false);
    }

    /**
     * usingEllipsis: the content may have been cut, so a link whose closing tag was cut off is
     * closed first and shows as far as it goes.
     */
    public static SpannableStringBuilder handleComment(String content, boolean clickable, boolean usingEllipsis) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder("");
        }
        String html = content.replace("\n", "<br>");
        if (usingEllipsis && html.lastIndexOf("<a ") > html.lastIndexOf("</a>")) {
            int tagEnd = html.indexOf('>', html.lastIndexOf("<a "));
            html = tagEnd < 0 ? html.substring(0, html.lastIndexOf("<a ")) : html + "</a>";
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(html));
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            URLSpanNoUnderline link = new URLSpanNoUnderline(span.getURL(), clickable);
            link.start = start;
            link.end = end;
            builder.setSpan(link, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * The content with its first line indented by indent pixels (room for an icon before it).
     */
    public static SpannableStringBuilder handleContentWithLighter(String content, int indent) {
        SpannableStringBuilder builder = handleComment(content);
        builder.setSpan(new LeadingMarginSpan.Standard(indent, 0), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * The topic as a link to its feed, then the content.
     */
    public static SpannableStringBuilder handleCommentWithTopic(final String topicId, String topicText, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(topicText);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Activity activity = activityOf(widget.getContext());
                if (activity != null) {
                    RBActivityLauncherUtils.enterTopicFeed(activity, topicId);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(LINK_COLOR);
                ds.setUnderlineText(false);
            }
        }, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(handleComment(content));
        return builder;
    }

    public static SpannableStringBuilder handleContentWithTopic(String topicId, String topicText, String content, int indent) {
        SpannableStringBuilder builder = handleCommentWithTopic(topicId, topicText, content);
        builder.setSpan(new LeadingMarginSpan.Standard(indent, 0), 0, builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * A search result's name, with the search's markup turned into styles.
     */
    public static CharSequence handleSearchAoiText(String text) {
        return text == null ? "" : Html.fromHtml(text);
    }

    public static CharSequence handleSearchAoiText(String text, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(handleSearchAoiText(text));
        builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Trims the user's text and escapes it for the content markup, keeping its line breaks.
     */
    public static String trimAndFormatText(String text) {
        if (text == null) {
            return "";
        }
        return TextUtils.htmlEncode(text.trim());
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
