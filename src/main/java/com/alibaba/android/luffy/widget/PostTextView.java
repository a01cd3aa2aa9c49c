/*
 * Shows comment text cut to maxLines and closed with the ellipsisText suffix. An optional
 * character range is shown bold and clickable, and a second click span can cover the text after
 * that range. setText(content, start, end) parses the content through URLSpanNoUnderline, stores
 * the range and posts refreshSpans. ellipsizeText also runs on every global layout, so truncation
 * happens once a Layout exists. ellipsizeText and applyRangeSpans each call setText again, which
 * triggers another layout; the suffix and line-count checks stop this from looping.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;

public class PostTextView extends AppCompatTextView {

    private int spaceWidth;
    /**
     * Line limit used for truncation. Filled from android:maxLines in XML and kept in step by
     * setMaxLines.
     */
    private int maxLines = 3;
    private String ellipsisText = "...更多";
    private boolean needSpaceHead = false;
    
    private ClickableSpan tailClickSpan;
    private ClickableSpan clickSpan;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = this::ellipsizeText;
    private int rangeStart = 0;
    private int rangeEnd = 0;
    private boolean hasRange = false;
    /**
     * Both UnderlineSpan subclasses only recolor the text and turn the underline off. This one
     * colors the bold range.
     */
    private UnderlineSpan accentUnderlineSpan = new UnderlineSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF000015);
            ds.setUnderlineText(false);
        }
    };
    /**
     * Colors the tail that follows the range.
     */
    private UnderlineSpan grayUnderlineSpan = new UnderlineSpan() {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xFF626466);
            ds.setUnderlineText(false);
        }
    };

    public PostTextView(Context context) {
        this(context, null);
    }

    public PostTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A missing attrs or a missing attribute gives 3.
        maxLines = attrs != null ?
                attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLines", 3) : 3;
        getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        this.maxLines = maxLines;
    }

    private void ellipsizeText() {
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }

        // Text that fits within the limit needs no cut.
        if (layout.getLineCount() <= maxLines) {
            return;
        }

        String text = getText().toString();
        // Already truncated. This check also ends the loop of setText followed by a new layout.
        if (text.endsWith(ellipsisText)) {
            return;
        }

        try {
            // Picks the cut point on the last allowed line. If that line holds more than 8 chars,
            // the cut is 5 past its start when needSpaceHead is set, otherwise 8 before its end; a
            // shorter line loses only its last char. Example: with maxLines 3 and the third line
            // spanning 40 to 70, text 0 to 62 is kept (0 to 45 with needSpaceHead), then the
            // suffix is appended; the index is clamped at 0.
            String result = text.substring(0,
                    Math.max(layout.getLineEnd(maxLines - 1) - layout.getLineStart(maxLines - 1) > 8 ? (needSpaceHead ? layout.getLineStart(maxLines - 1) + 5 : layout.getLineEnd(maxLines - 1) - 8) :
                            layout.getLineEnd(maxLines - 1) - 1, 0))
                    .concat(ellipsisText);
            // The lighter variant takes a head indent of spaceWidth, or the feed margin dimension
            // when spaceWidth is not positive.
            CharSequence span_result = needSpaceHead ?
                    URLSpanNoUnderline.handleContentWithLighter(result, spaceWidth > 0 ?
                            spaceWidth :
                            RBApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.feed_content_margin_left_when_light_aoi)) :
                    URLSpanNoUnderline.handleComment(result);
            int ellipIndex = span_result.toString().indexOf(ellipsisText);
            if (ellipIndex >= 0 && ellipIndex < span_result.length() && span_result instanceof Spannable) {
                // 尾巴 ...更多 的颜色 和 大小
                ((Spannable) span_result).setSpan(new ForegroundColorSpan(0xFFAAACB3), ellipIndex, span_result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((Spannable) span_result).setSpan(new AbsoluteSizeSpan(SystemUtils.dp2px(RBApplication.getInstance(), 12)), ellipIndex, span_result.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Only the range end is clamped to the shortened text. A start past the end makes
            // setSpan throw; the catch swallows it and the current text stays as it was.
            if (hasRange && span_result instanceof Spannable) {
                int end = rangeEnd < span_result.length() ? rangeEnd : span_result.length();
                ((Spannable) span_result).setSpan(new StyleSpan(Typeface.BOLD), rangeStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((Spannable) span_result).setSpan(new ForegroundColorSpan(0xFF000015),
                        rangeStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (clickSpan != null) {
                    ((Spannable) span_result).setSpan(clickSpan, rangeStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            setText(span_result);
            applyRangeSpans();
        } catch (Exception ignore) {
            //ignore
        }
    }

    /**
     * Copies the current text into a SpannableString, lays the range spans, tail spans and suffix
     * style over it, then sets it back.
     */
    private void applyRangeSpans() {
        if (!hasRange) {
            return;
        }
        CharSequence text = getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Spannable spannable = new SpannableString(text);

        int end = rangeEnd < text.length() ?
                rangeEnd : text.length();

        ClickableSpan clickSpan = this.clickSpan;
        if (clickSpan != null) {
            spannable.setSpan(clickSpan, rangeStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what makes the ClickableSpans respond to taps.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (tailClickSpan != null) {
            // The tail spans cover everything after the range end, including any suffix.
            spannable.setSpan(tailClickSpan, end, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(grayUnderlineSpan, end, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        spannable.setSpan(new StyleSpan(Typeface.BOLD), rangeStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(accentUnderlineSpan, rangeStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (text.toString().endsWith(ellipsisText)) {
            // 尾巴 ...更多 的颜色 和 大小
            int index = text.length() - ellipsisText.length();
            spannable.setSpan(new ForegroundColorSpan(0xFFAAACB3), index, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new AbsoluteSizeSpan(SystemUtils.dp2px(RBApplication.getInstance(), 12)),
                    index, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
    }

    public void setText(String content, int rangeStart, int rangeEnd) {
        CharSequence spanText = URLSpanNoUnderline.handleComment(content);

        // The same text and range need nothing redone.
        if (TextUtils.equals(spanText, this.getText()) && this.rangeStart == rangeStart && this.rangeEnd == rangeEnd) {
            return;
        }

        setText(spanText);
        // An invalid range turns highlighting off but keeps the old bounds, which the check above
        // still compares against.
        if (rangeStart < 0 || rangeEnd <= rangeStart) {
            hasRange = false;
        } else {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
            hasRange = true;
        }
        // Deferred to the message queue so getLayout may be ready. If it is not, ellipsizeText
        // returns early and the global layout listener truncates later.
        post(this::refreshSpans);
    }

    private void refreshSpans() {
        ellipsizeText();
        applyRangeSpans();
    }

    /**
     * Takes effect on the next span refresh: the first span covers the range and the second covers
     * the text after it.
     */
    public void setClickSpan(ClickableSpan firstClickSpan, ClickableSpan moreClickSpan) {
        clickSpan = firstClickSpan;
        tailClickSpan = moreClickSpan;
    }

    /**
     * Read only by ellipsizeText, where it switches both the cut point and the span parser.
     */
    public void setNeedSpaceHead(boolean needSpaceHead) {
        this.needSpaceHead = needSpaceHead;
    }

    public void setSpaceWidth(int spaceWidth) {
        this.spaceWidth = spaceWidth;
    }
}
