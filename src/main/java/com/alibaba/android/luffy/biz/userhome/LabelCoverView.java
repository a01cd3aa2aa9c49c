/*
 * Draws a label's avatar image with a translucent circle over it and the label's name on top, plus
 * its count in parentheses when above one, wrapped onto one to three centred lines. setLabel loads
 * the avatar thumbnail and stores the label that onDraw reads, so it must be called before the
 * view first draws. onSizeChanged sets the circle's radius to half the view height.
 * splitLabelLines turns the text into cut indexes, and the number of entries it returns picks
 * which of three baseline layouts onDraw uses.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class LabelCoverView extends SimpleDraweeView {
    private int radius;
    /**
     * Starts as black with 0x99 alpha; setCoverColor replaces it.
     */
    private Paint backgroundPaint = new Paint();
    private TextPaint textPaint;
    private LabelResultListBean label;
    private String text;

    public LabelCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(0x99000000);
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(DisplayUtils.dp2px(10));
        // Centre alignment makes the x passed to drawText the middle of each line, which is why
        // onDraw passes the circle's centre x.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Measures each prefix shorter than the full text and records an index whenever the prefix
     * grows wider than 2 * width times the number of lines so far. Each line therefore adds about
     * 2 * width of cumulative width: with width 24dp, the first cut comes once the prefix passes
     * 48dp and the second once it passes 96dp. An empty list means the text fits on one line.
     */
    private List<Integer> splitLabelLines(String text, double width) {
        List<Integer> splitPoints = new ArrayList<>();
        int lines = 1;
        for (int i = 1; i < text.length(); i++) {
            float textWidth = StringUtils.measureTextSafely(textPaint, text.substring(0, i));
            if (textWidth > 2 * width * lines) {
                splitPoints.add(i);
                lines++;
            }
        }
        // The end index is appended only when a cut exists before the last character, so the list
        // holds one entry per line. A lone cut at the last character gets no end index and stays a
        // one-entry list.
        if (splitPoints.size() > 0 && splitPoints.get(splitPoints.size() - 1) < text.length() - 1) splitPoints.add(text.length());
        return splitPoints;
    }

    public LabelResultListBean getLabel() {
        return label;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle is centred at (radius, radius), so with radius = height / 2 it spans the full
        // height from the left edge.
        canvas.drawCircle(radius, radius, radius, backgroundPaint);

        String t;
        if (label.getCount() > 1) {
            t = label.getLabel() + "(" + label.getCount() + ")";
        } else {
            t = label.getLabel();
        }
        Rect bounds = new Rect();
        // 完整区域
        Rect tr = new Rect(0, 0, radius * 2, radius * 2);
        // The whole string's bound height is used as the line height in every branch below.
        textPaint.getTextBounds(t, 0, t.length(), bounds);
        List<Integer> splitPoints = splitLabelLines(t, DisplayUtils.dp2px(24));
        // Two entries mean one cut plus the end index. The first baseline sits 5px above centre,
        // and the second sits one text height plus 5px below it.
        if (splitPoints.size() == 2) {
            // 2行
            String line1 = t.substring(0, splitPoints.get(0));
            int h1 = tr.centerY() - 5;
            canvas.drawText(line1, tr.centerX(), h1, textPaint);
            String line2 = t.substring(splitPoints.get(0), t.length());
            int h2 = tr.centerY() + (bounds.bottom - bounds.top) + 5;
            canvas.drawText(line2, tr.centerX(), h2, textPaint);
        } else if (splitPoints.size() == 3) {
            // 3行
            String line1 = t.substring(0, splitPoints.get(0));
            // Three lines are spread around the centre, each half a text height apart, with 5px of
            // extra gap above the first line and below the last.
            int h1 = tr.centerY() - (bounds.bottom - bounds.top) / 2 - 5;
            canvas.drawText(line1, tr.centerX(), h1, textPaint);
            String line2 = t.substring(splitPoints.get(0), splitPoints.get(1));
            int h2 = tr.centerY() + (bounds.bottom - bounds.top) / 2;
            canvas.drawText(line2, tr.centerX(), h2, textPaint);
            String line3 = t.substring(splitPoints.get(1), t.length());
            int h3 = tr.centerY() + (int) ((bounds.bottom - bounds.top) * 1.5) + 5;
            canvas.drawText(line3, tr.centerX(), h3, textPaint);
        } else {
            // 1行
            int h1 = tr.centerY() + (bounds.bottom - bounds.top) / 2;
            canvas.drawText(t, tr.centerX(), h1, textPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the height sets the radius; the width is ignored.
        radius = h / 2;
        invalidate();
    }

    public void setCoverColor(int color, boolean isDarkColor) {
        backgroundPaint.setColor(color);
        // 深色背景则+透明
        if (isDarkColor) {
            // setAlpha must come after setColor, because setColor replaces the alpha with the one
            // in the given colour. Dark colours get alpha 0xCC, while others keep their own alpha.
            backgroundPaint.setAlpha(0xCC);
        }
        invalidate();
    }

    public void setLabel(LabelResultListBean l) {
        this.label = l;
        setImageURI(OssImageUrlBuilder.getThumbnailUrl(l.getAvatar()));
        setText(l.getLabel() + " (" + l.getCount() + ")");
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
