/*
 * Draws a label bean's avatar thumbnail as a Fresco image, covers it with a translucent circle,
 * and centers the label text inside the circle on one to three lines. setLabel loads the image and
 * stores the bean, and onDraw reads that bean on every pass, so setLabel must run before the first
 * draw. onSizeChanged takes the circle radius from the view height. getTextLineCount picks the
 * line breaks by measuring prefixes with the same paint that draws the text.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.alibaba.android.luffy.commons.ScreenUtils;
import com.alibaba.android.luffy.tools.AliYunPicServerUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class DraweeLaybelView extends SimpleDraweeView {

    private Paint mCirclePaint;
    private TextPaint mTextPaint;
    private String mText;
    private int mCircleRadius;
    private LabelResultListBean mLabel;

    public DraweeLaybelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        // The default cover is black with alpha 0x99; setCoverColor can replace it.
        mCirclePaint.setColor(0x99000000);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextSize(ScreenUtils.dp2px(10));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setFakeBoldText(true);
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setLabel(LabelResultListBean label) {
        mLabel = label;
        setImageURI(AliYunPicServerUtils.getThumbnailUrl(label.getAvatar()));
        setText(label.getLabel() + " (" + label.getCount() + ")");
    }

    /**
     * setColor takes its alpha from the color's top byte, and a true alpha flag then overrides it,
     * so 0xFF336699 with true draws at alpha 0xCC.
     */
    public void setCoverColor(int color, boolean alpha) {
        mCirclePaint.setColor(color);
        if (alpha) {
            mCirclePaint.setAlpha(0xCC);
        }
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The radius is half the height and the circle is centered at (r, r), so it fills a
        // height-sized square anchored top-left, whatever the width.
        mCircleRadius = h / 2;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(mCircleRadius, mCircleRadius, mCircleRadius, mCirclePaint);
        String label;
        // The count is appended only when it is above 1: label "cat" with count 3 draws "cat(3)",
        // and with count 1 draws just "cat".
        if(mLabel.getCount() > 1){
            label = mLabel.getLabel()+"("+mLabel.getCount()+")";
        }else {
            label = mLabel.getLabel();
        }
        Rect textRect = new Rect();
        Rect circleRect = new Rect(0, 0, mCircleRadius * 2, mCircleRadius * 2);
        // The bounds of the whole label give the line height used to space every line below.
        mTextPaint.getTextBounds(label, 0, label.length(), textRect);

        List<Integer> list = getTextLineCount(label, ScreenUtils.dp2px(24));
        //自动换行
        if (list.size() == 2) {
            // With two entries, the text before the first break sits 5px above center and the rest
            // sits one text height plus 5px below center.
            String label1 = label.substring(0, list.get(0));
            int X = circleRect.centerX();
            int Y = circleRect.centerY() - 5;
            canvas.drawText(label1,X,Y,mTextPaint);

            String label2 = label.substring(list.get(0),label.length());
            int X1 = circleRect.centerX();
            int Y1 = circleRect.centerY() + (textRect.bottom-textRect.top) + 5;
            canvas.drawText(label2,X1,Y1,mTextPaint);
        } else if (list.size()==3){
            // With three entries, the lines sit half a text height above center, half below, and
            // one and a half below, with an extra 5px at the top and bottom lines.
            String label1 = label.substring(0, list.get(0));
            int X = circleRect.centerX();
            int Y = circleRect.centerY() -(textRect.bottom-textRect.top)/2 - 5;
            canvas.drawText(label1,X,Y,mTextPaint);

            String label2 = label.substring(list.get(0),list.get(1));
            int X1 = circleRect.centerX();
            int Y1 = circleRect.centerY() + (textRect.bottom-textRect.top)/2;
            canvas.drawText(label2,X1,Y1,mTextPaint);

            String label3 = label.substring(list.get(1),label.length());
            int X2 = circleRect.centerX();
            int Y2 = circleRect.centerY() + (int)((textRect.bottom-textRect.top)*1.5) + 5;
            canvas.drawText(label3,X2,Y2,mTextPaint);
        }else {
            // An empty list (the text fits) or any other size draws the whole label once, with its
            // baseline half a text height below center.
            int x = circleRect.centerX();
            int y = circleRect.centerY() + (textRect.bottom-textRect.top)/2;
            canvas.drawText(label,x,y,mTextPaint);
        }
    }

    private List<Integer> getTextLineCount(String string, double width) {
        int i=1;
        List<Integer> list=new ArrayList<>();
        for(int k=1;k<string.length();k++){
            if(mTextPaint.measureText(string.substring(0, k)) > (width*2)*i) {
                list.add(k);
                i++;
            }
        }
        if(list.size()>0 && list.get(list.size()-1)<string.length()-1)
            list.add(string.length());
        return list;
    }

    public LabelResultListBean getLabel() {
        return mLabel;
    }
}
