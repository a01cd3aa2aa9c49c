/*
 * Builds a StaticLayout that copies a TextView's paint, spacing, padding and ellipsizing, so text
 * can be measured without drawing it; getTextViewLines uses it to count the lines the view would
 * show. API 23 and later use StaticLayout.Builder, and older versions use the legacy constructor.
 */
package com.alibaba.android.luffy.tools;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

public class TextLayoutHelper {


    @RequiresApi(api = Build.VERSION_CODES.M)
    private static StaticLayout createStaticLayoutApi23(TextView view, int width, CharSequence content, boolean canSimplify) {
        // Max lines are copied only when canSimplify is true and the view has a line limit other
        // than -1; otherwise the layout has no line limit. Break strategy and hyphenation follow
        // the view.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(content, 0, content.length(), view.getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier())
                .setIncludePad(view.getIncludeFontPadding())
                .setBreakStrategy(view.getBreakStrategy())
                .setHyphenationFrequency(view.getHyphenationFrequency())
                .setMaxLines(canSimplify && view.getMaxLines() != -1 ? view.getMaxLines() : Integer.MAX_VALUE);
        // Justification mode exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setJustificationMode(view.getJustificationMode());
        }
        // Ellipsizing is set only when the view has no key listener, so text with a key listener
        // is laid out in full.
        if (view.getEllipsize() != null && view.getKeyListener() == null) {
            builder.setEllipsize(view.getEllipsize()).setEllipsizedWidth(width);
        }

        return builder.build();
    }

    /**
     * below api 23
     */
    private static StaticLayout createLegacyStaticLayout(TextView view, int width, CharSequence content) {
        // This path sets no max lines, break strategy or hyphenation, and passes the ellipsize
        // setting whether or not a key listener is set.
        return new StaticLayout(
                content, 0, content.length(), view.getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL, view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding(),
                view.getEllipsize(), width);
    }

    /**
     * simplify works when textView is single line or limited fixed lines
     */
    public static StaticLayout buildStaticLayout(TextView textView, int width, CharSequence text) {
        return buildStaticLayout(textView, width, text, true);
    }

    public static StaticLayout buildStaticLayout(TextView textView, int width, CharSequence text, boolean canSimplify) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? createStaticLayoutApi23(textView, width, text, canSimplify) : createLegacyStaticLayout(textView, width, text);

    }

    public static int getTextViewLines(TextView textView, int viewWidth, CharSequence text) {
        // Compound padding is taken off the width: viewWidth 500 with 16 on each side gives 468.
        // The count is then clamped to maxLines, so 5 laid-out lines with maxLines 3 returns 3.
        StaticLayout layout = buildStaticLayout(textView, viewWidth - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight(), text);
        int lines = layout.getLineCount();
        int maxLines = textView.getMaxLines();
        return maxLines > lines ? lines : maxLines;
    }

}
