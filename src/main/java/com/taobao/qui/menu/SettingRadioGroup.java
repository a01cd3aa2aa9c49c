/*
 * Radio group that wraps its children in divider lines. A global-layout listener, registered only
 * while attached, notices when the child count differs from the count it last produced. It then
 * removes its earlier lines and re-adds the children with a line before each and one after the
 * last. Top and bottom lines follow the attribute flags, and all lines get the attribute margins.
 * On later layouts, when the number of gone children changes, each line before a button takes that
 * button's visibility.
 */
package com.taobao.qui.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taobao.qui.R;

import java.util.ArrayList;
import java.util.List;

public class SettingRadioGroup extends RadioGroup {

  private int dividerLineColor;
  private int innerDividerLineColor;
  private boolean needTopDividerLine;
  private boolean needBottomDividerLine;
  private int backgroundColor;
  private int topLineLeftMargin;
  private int bottomLineRightMargin;
  private int innerLineLeftMargin;
  private int innerLineRightMargin;

  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  private View topLine;
  private View bottomLine;
  private List<View> innerLines;
  /**
   * Child count after the last rebuild, lines included; any other count triggers a new rebuild.
   */
  private int childCount = 0;
  private int goneChildCount = 0;

  public SettingRadioGroup(Context context){
    this(context,null);
  }

  public SettingRadioGroup(Context context,AttributeSet attrs){
    super(context,attrs);
    initAttributes(context,attrs);
    createLayoutListener();
  }

  private void createLayoutListener() {
    // Params one pixel high, passed to every line view.
    final ViewGroup.MarginLayoutParams lineLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1);
    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int count = getChildCount();
        if (childCount != count) {
          // take out the lines of an earlier rebuild so only the original children are wrapped
          if (topLine != null) {
            removeView(topLine);
            removeView(bottomLine);
            for (View line : innerLines) {
              removeView(line);
            }
            count = getChildCount();
          }
          // put a divider line before every child and one after the last
          ArrayList<View> views = new ArrayList<View>();
          innerLines = new ArrayList<View>();
          // For example, three buttons give seven children: line, button, line, button, line,
          // button, line, with two inner lines, and childCount becomes 7.
          for (int i = 0; i < count; i++) {
            View lineView = new View(getContext());
            lineView.setBackgroundColor(dividerLineColor);
            views.add(lineView);
            views.add(getChildAt(i));
            if(i>0){
              // The first line is topLine, and the lines before later buttons are inner lines. The
              // extra line added after the loop becomes bottomLine.
              innerLines.add(lineView);
            }
          }
          View lastLineView = new View(getContext());
          lastLineView.setBackgroundColor(dividerLineColor);
          views.add(lastLineView);

          topLine = views.get(0);
          bottomLine = views.get(views.size()-1);

          for (View view : views) {
            // Buttons already in the group are detached and appended again, so the final order
            // follows the list. New line views have no parent and are added with the line params.
            if (view instanceof RadioButton && view.getParent() != null) {
              ((ViewGroup) (view.getParent())).removeView(view);
              addView(view);
            } else {
              addView(view, lineLayoutParams);
            }
          }
          // Stored so that the count change caused by the addView calls above does not trigger
          // another rebuild on the next layout.
          childCount = views.size();
          if(needTopDividerLine) {
            topLine.setVisibility(VISIBLE);
          }else{
            topLine.setVisibility(GONE);
          }
          if(needBottomDividerLine){
            bottomLine.setVisibility(VISIBLE);
          }else{
            bottomLine.setVisibility(GONE);
          }
          // Margins come from the stored attribute fields, so values passed earlier to the public
          // margin setters are replaced here.
          setTopLineLeftMargin(topLineLeftMargin);
          setBottomLineLeftMargin(bottomLineRightMargin);
          setInnerLineLeftMargin(innerLineLeftMargin,innerLineRightMargin);
          // -1 makes the next layout match the new lines to the visibility of their buttons
          goneChildCount = -1;
        }else if(goneChildCount != getGoneChildCount()){
          // a line follows the visibility of the radio button after it
          for(int i = 0; i < count; i++){
            View lChild = getChildAt(i);
            if(i>0 && lChild instanceof RadioButton){
              View preChild = getChildAt(i-1);
              // The top line keeps its GONE state when the flag turns it off.
              if (preChild != topLine || needTopDividerLine) {
                preChild.setVisibility(lChild.getVisibility());
              }
            }
          }
          goneChildCount = getGoneChildCount();
        }
      }
    };
  }

  /**
   * Counts lines as well as buttons, so it changes when either kind is hidden or shown.
   */
  private int getGoneChildCount(){
    int children = getChildCount();
    int goneCount = 0;
    for(int i = 0; i < children; i++){
      View v = getChildAt(i);
      if(v.getVisibility()== View.GONE){
        goneCount++;
      }
    }
    return goneCount;
  }

  private void initAttributes(Context context, AttributeSet attrs){
    // Each attribute falls back to the field's initial value, 0 or false, when absent.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CoMenuRadioGroup,R.attr.CoMenuRadioGroupStyle,R.style.CoMenuRadioGroupTheme);
    backgroundColor = typedArray.getColor(R.styleable.CoMenuRadioGroup_setting_radio_group_background_color,backgroundColor);
    dividerLineColor = typedArray.getColor(R.styleable.CoMenuRadioGroup_setting_radio_group_divider_line_color, dividerLineColor);
    innerDividerLineColor = typedArray.getColor(R.styleable.CoMenuRadioGroup_setting_radio_group_inner_divider_line_color,innerDividerLineColor);
    needTopDividerLine = typedArray.getBoolean(R.styleable.CoMenuRadioGroup_setting_radio_need_top_divider_line, needTopDividerLine);
    needBottomDividerLine = typedArray.getBoolean(R.styleable.CoMenuRadioGroup_setting_radio_need_bottom_divider_line, needBottomDividerLine);
    topLineLeftMargin = typedArray.getDimensionPixelSize(R.styleable.CoMenuRadioGroup_setting_radio_top_divider_line_left_margin,topLineLeftMargin);
    bottomLineRightMargin = typedArray.getDimensionPixelSize(R.styleable.CoMenuRadioGroup_setting_radio_bottom_divider_line_right_margin,bottomLineRightMargin);
    innerLineLeftMargin = typedArray.getDimensionPixelSize(R.styleable.CoMenuRadioGroup_setting_radio_inner_divider_line_left_margin,innerLineLeftMargin);
    innerLineRightMargin = typedArray.getDimensionPixelSize(R.styleable.CoMenuRadioGroup_setting_radio_inner_divider_line_right_margin,innerLineRightMargin);
    typedArray.recycle();

    setBackgroundColor(backgroundColor);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Registration is tied to attachment, so the listener stops running once the group leaves the
    // window.
    if (layoutListener != null) {
      getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (layoutListener != null) {
      getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    }
  }

  /**
   * Has no effect before the first rebuild creates the line. The value is not stored, so the next
   * rebuild resets it.
   */
  public void setBottomLineLeftMargin(int leftMargin){
    if (bottomLine != null) {
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bottomLine.getLayoutParams();
      lp.leftMargin=leftMargin;
      bottomLine.setLayoutParams(lp);
    }
  }

  /**
   * Applies the same margins to every inner line, meaning the lines between buttons, not the outer
   * two.
   */
  public void setInnerLineLeftMargin(int leftMargin,int rightMargin){
    if (innerLines != null) {
      for(View innerLine:innerLines){
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) innerLine.getLayoutParams();
        lp.rightMargin=rightMargin;
        lp.leftMargin=leftMargin;
        innerLine.setLayoutParams(lp);
      }
    }
  }

  public void setTopLineLeftMargin(int leftMargin){
    if (topLine != null) {
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topLine.getLayoutParams();
      lp.leftMargin=leftMargin;
      topLine.setLayoutParams(lp);
    }
  }

}
