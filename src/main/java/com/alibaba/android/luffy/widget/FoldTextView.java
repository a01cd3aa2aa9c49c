/*
 * Text view that folds long text to foldLines lines with a tappable five-character suffix that
 * expands or collapses it. setText(String) clears cached data and shows the full text. The next
 * onMeasure then runs measureFold, which uses that full layout to compute folded and unfolded
 * heights and to build the folded and unfolded strings once. applyFoldText picks one of them from
 * expanded. Tapping the suffix runs animateFold, which animates the view height, reports it to
 * HeightChangeListener and then finalizes text and max lines.
 */
package com.alibaba.android.luffy.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;

public class FoldTextView extends AppCompatTextView {

    private final String logTag = "FoldTextView";
    /**
     * Taken from android:maxLines in XML, after which the real limit is lifted so the full text
     * can be laid out and its lines counted.
     */
    private int foldLines = 2;
    private final String collapseText = "...收起";
    private final String expandText = "...展开";

    /**
     * Set once the unfolded and folded strings have been built, so they are built only once per
     * setText.
     */
    private boolean foldStringBuilt = false;
    private boolean subStringBuilt = false;

    /**
     * Measured with the paint as configured at construction; decides whether the collapse suffix
     * fits on the last line.
     */
    private int collapseTextWidth;

    private String text = null;

    private HeightChangeListener heightChangeListener;
    private TextChangeListener textChangeListener;
    private String subStringForFold = null;

    /**
     * Zero means not yet computed for the current text.
     */
    private int unFoldHeight = 0;
    private int foldHeight = 0;
    private String unFoldString = null;
    private View.OnClickListener clickListener = null;

    private boolean inited = false;
    private boolean expanded = false;

    /**
     * Covers only the trailing suffix; a tap flips between folded and unfolded.
     */
    private ClickableSpan toggleSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            LogUtils.i(logTag, "extra onClick");
            animateFold(!expanded);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(-1);
        }
    };

    /**
     * Covers the body text. Because setOnClickListener only stores the listener, taps on the text
     * reach it through this span and LinkMovementMethod.
     */
    private ClickableSpan textClickSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            if (clickListener != null) {
                clickListener.onClick(FoldTextView.this);
            }
            LogUtils.i(logTag, "text click");
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(-1275068417);
        }
    };

    public FoldTextView(Context context) {
        this(context, null);
    }

    public FoldTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            // Without attrs, foldLines stays 2 and maxLines is not lifted.
            foldLines = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLines", 2);
            setMaxLines(Integer.MAX_VALUE);
        }
        collapseTextWidth = StringUtils.measureTextSafely(getPaint(), collapseText);
    }

    /**
     * Works on the layout of the full text that setText(String) displays, so layout offsets match
     * indexes into text. It does the work only once per text: it returns once inited and
     * foldHeight are set, since computeFoldHeight always leaves foldHeight at least 1. Text of
     * foldLines lines or fewer is left unfolded.
     */
    private void measureFold() {
        LogUtils.i(logTag, "onMeasure " + getMeasuredHeight());
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (inited && foldHeight != 0) {
            return;
        }
        int lineCount = getLineCount();
        Layout layout = getLayout();
        int lastIndex = lineCount - 1;
        float lastLineWidth = layout.getLineWidth(lastIndex);
        int desiredWidth = getMeasuredWidth() - this.getCompoundPaddingLeft() - this.getCompoundPaddingRight();
        LogUtils.i(logTag, "lineCount " + lineCount + ", mInited " + inited);
        // 计算fold高度
        computeFoldHeight(layout, lineCount);

        if (lineCount <= foldLines) {
            inited = true;
            return;
        }
        if (inited) {
            return;
        }

        if (unFoldHeight == 0) {
            unFoldHeight = layout.getLineTop(lineCount) + this.getCompoundPaddingTop() + this.getCompoundPaddingBottom();
        }
        LogUtils.i(logTag, "mUnFoldHeight " + unFoldHeight + ", " + getLineSpacingMultiplier() + ", " + getLineSpacingExtra());
        if (!foldStringBuilt) {
            unFoldString = this.text;
            if (lastLineWidth + collapseTextWidth > desiredWidth) {
                unFoldString = unFoldString + "\n" + collapseText;
                unFoldHeight += layout.getLineBottom(lastIndex) - layout.getLineTop(lastIndex);
            } else {
                unFoldString = unFoldString + collapseText;
            }
            foldStringBuilt = true;
            if (!subStringBuilt) {
                int lineEnd = 0;
                // Cuts back from the end of the last folded line to leave room for the expand
                // suffix. Example: that line spans characters 20 to 46 (26 characters, more than
                // 8), so lineEnd is 38, and the folded string is text[0, 38) plus expandText.
                if (layout.getLineEnd(foldLines - 1) - layout.getLineStart(foldLines - 1) > 8) {
                    lineEnd = layout.getLineEnd(foldLines - 1) - 8;
                } else {
                    lineEnd = layout.getLineEnd(foldLines - 1) - 1;
                }
                lineEnd = Math.max(lineEnd, 0);
                subStringForFold = text.substring(0, lineEnd).concat(expandText);
                subStringBuilt = true;
            }

            // expanded is false after setText, so this shows the folded string.
            applyFoldText();
        }
        LogUtils.i(logTag, "mSubStringForFold " + subStringForFold);
        LogUtils.i(logTag, "mUnFoldString " + unFoldString);
        inited = true;
    }

    private void applyClickableText() {
        SpannableStringBuilder unFoldStringSpanable = new SpannableStringBuilder(text);
        unFoldStringSpanable.setSpan(textClickSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setMovementMethod(LinkMovementMethod.getInstance());
        super.setText(unFoldStringSpanable);
    }

    /**
     * Runs only while foldHeight is 0. The height is all lines when the text is short, or down to
     * the bottom of line foldLines - 1 otherwise, plus vertical compound padding and one extra
     * pixel. The spacing passed to onHeightInited is the distance between the bottoms of the first
     * two lines, or 0 for one line; it is posted so the listener runs after the current measure
     * pass.
     */
    private void computeFoldHeight(Layout layout, int lineCount) {
        if (foldHeight == 0) {
            if (lineCount <= foldLines) {
                foldHeight = layout.getLineTop(lineCount) + this.getCompoundPaddingTop() + this.getCompoundPaddingBottom();
            } else {
                foldHeight = layout.getLineBottom(foldLines - 1)
                    + this.getCompoundPaddingTop() + this.getCompoundPaddingBottom();
            }
            foldHeight ++;
            LogUtils.i(logTag, "height " + getMeasuredHeight() + ", mFoldHeight " + foldHeight);
            if (heightChangeListener != null) {
                int lineSpace = 0;
                if (lineCount >= 2) {
                    lineSpace = layout.getLineBottom(1) - layout.getLineBottom(0);
                }
                int fLineSpace = lineSpace;
                post(() -> {
                    LogUtils.i(logTag, "onHeightInited " + getMeasuredHeight());
                    heightChangeListener.onHeightInited(fLineSpace);
                });
            }
        }
    }

    /**
     * super runs first so getLayout, line counts and the measured width are available to
     * measureFold.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureFold();
    }

    private void updateMaxLines() {
        if (expanded) {
            setMaxLines(Integer.MAX_VALUE);
        } else {
            setMaxLines(foldLines);
        }
    }

    /**
     * When expanding, the full text is set before the height grows so the animation reveals it.
     * When collapsing, the full text stays until the end and is then replaced by the folded
     * string. onHeightChange receives the height above the folded height; for example, fold 101
     * and unfold 181 gives values from 0 up to 80. Cancel and end finalize the same way: reapply
     * the text, scroll back to the top and set max lines.
     */
    private void animateFold(boolean toUnFold) {
        this.expanded = toUnFold;
        if (toUnFold) {
            applyFoldText();
        }
        ValueAnimator ani;
        if (toUnFold) {
            ani = ValueAnimator.ofInt(this.foldHeight, this.unFoldHeight);
        } else {
            ani = ValueAnimator.ofInt(this.unFoldHeight, this.foldHeight);
        }

        ani.setDuration(10);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setHeight(value);
                if (heightChangeListener != null) {
                    heightChangeListener.onHeightChange(value - foldHeight);
                }
            }
        });
        ani.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                applyFoldText();
                scrollTo(0, 0);
                updateMaxLines();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                applyFoldText();
                scrollTo(0, 0);
                updateMaxLines();
            }
        });
        ani.start();
    }

    /**
     * The last five characters are the collapseText or expandText suffix, both five characters
     * long, and get toggleSpan; the rest gets textClickSpan. It relies on measureFold having built
     * subStringForFold.
     */
    private void applyFoldText() {
        SpannableStringBuilder spannableString;
        if (expanded && !TextUtils.isEmpty(unFoldString)) {
            LogUtils.i(logTag, "setUnFoldString");
            spannableString = new SpannableStringBuilder(unFoldString);
            int end = unFoldString.length() - 5;
            spannableString.setSpan(textClickSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(toggleSpan, end, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            LogUtils.i(logTag, "setSubStringForFold");
            spannableString = new SpannableStringBuilder(subStringForFold);
            int end = subStringForFold.length() - 5;
            spannableString.setSpan(textClickSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(toggleSpan, end, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setMovementMethod(LinkMovementMethod.getInstance());
        super.setText(spannableString);
    }

    /**
     * The listener is not passed to super; it is invoked only from textClickSpan.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        clickListener = l;
    }

    public void setOnHeightChangeListener(HeightChangeListener heightChangeListener) {
        this.heightChangeListener = heightChangeListener;
    }

    public void setOnTextChangeListener(TextChangeListener textChangeListener) {
        this.textChangeListener = textChangeListener;
    }

    /**
     * An overload, not an override of setText(CharSequence). Repeating the same text is ignored;
     * new text clears all cached fold data and the fold state (collapsed, no fixed height) and
     * shows the full text until the next measure.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(this.text) && this.text.equals(text)) {
            return;
        }
        LogUtils.i(logTag, "setText " + text);
        // Stored as an empty string when null, so later calls that read text see a non-null value.
        this.text = text == null ? "" : text;
        inited = false;
        foldStringBuilt = false;
        subStringBuilt = false;
        foldHeight = 0;
        unFoldHeight = 0;
        expanded = false;
        setMinHeight(0);

        // Shows the whole text as one clickable span, so the next measure lays out every line
        // before folding.
        applyClickableText();
    }

    /**
     * onHeightChange gets pixels above the folded height during the animation; onHeightInited gets
     * the line spacing in pixels once per text.
     */
    public interface HeightChangeListener {

        void onHeightChange(int height);

        void onHeightInited(int space);
    }

    public interface TextChangeListener {
        void onTextChange();
    }
}
