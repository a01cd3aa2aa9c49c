/*
 * Builds a vertical settings list from SettingItem models. buildItems creates one child view per
 * item, chosen by the item's type, copies the item's fields into it, and picks each row's top and
 * bottom divider lines from its neighbours' type, title and annotation. initSettingItems keeps the
 * list and builds it. notifyDataItemChanged later refreshes one row in place, or rebuilds all rows
 * when the item's dirty flag says a title or annotation changed. Each child carries its item as a
 * view tag; onClick reads it back, syncs a switch's checked state into it, and passes it with its
 * list position to the OnItemClickListener.
 */
package com.taobao.qui.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.taobao.qui.R;
import com.taobao.qui.cell.CeDivider;

import java.util.List;

public class SettingItemsLayout extends LinearLayout implements View.OnClickListener{
  /**
   * Kept by reference from initSettingItems. The child at index i is built from the item at index
   * i, and notifyDataItemChanged and onClick rely on that.
   */
  private List<SettingItem> settingItems;
  private OnItemClickListener itemClickListener;

  public SettingItemsLayout(Context context){
    this(context,null);
  }

  public SettingItemsLayout(Context context,AttributeSet attrs){
    this(context,attrs,0);
  }

  public SettingItemsLayout(Context context,AttributeSet attrs,int defi){
    super(context,attrs,defi);
    setOrientation(VERTICAL);
  }

  /**
   * Removes all children and rebuilds them from items, so it also serves as the full refresh.
   * TYPE_SIMPLE maps to SettingSimpleItemView, TYPE_TEXT to SettingItemView, TYPE_CHECK to
   * MenuSwitchView and TYPE_DIVIDER to a CeDivider.
   */
  private void buildItems(List<SettingItem> items){
    removeAllViews();
    Context context = getContext();
    for(int i = 0; i < items.size(); i++){
      View child = null;
      // maxIndex starts at the size and is decremented in the first-row checks, so the test there
      // is i + 1 < size - 1. With 3 items row 0 may get a bottom line (1 < 2); with 2 items it
      // never does (1 < 1 is false).
      int maxIndex = items.size();
      SettingItem item = items.get(i);
      switch (item.getType()){
        case SettingItem.TYPE_SIMPLE:
          child = new SettingSimpleItemView(context);
          break;
        case SettingItem.TYPE_TEXT:
          child = new SettingItemView(context);
          break;
        case SettingItem.TYPE_CHECK:
          child = new MenuSwitchView(context);
          break;
        case SettingItem.TYPE_DIVIDER:
          child = new CeDivider(context);
          break;
      }
      // The item travels with its view under this tag id, so onClick can recover it from the view
      // alone.
      child.setTag(R.id.taobao_qui_menu_item_tag,item);
      // SettingSimpleItemView extends SettingItemView, so TYPE_SIMPLE rows take this branch too.
      if(child instanceof SettingItemView){
        SettingItemView itemView = (SettingItemView) child;
        itemView.setIconText(item.getIconFontText());
        itemView.setIconTextColor(item.getIconFontTextColor());
        itemView.setIconDrawable(item.getIcon());
        itemView.setTitleText(item.getTitleText());
        itemView.setText(item.getSettingText());
        itemView.setSubText(item.getSettingSubText());
        itemView.setRightTextLeftIcon(item.getSettingRightTextLeftIcon());
        itemView.setRightTextLeftIconText(item.getSettingRightTextLeftIconFontText());
        itemView.setRightTextLeftIconTextColor(item.getSettingRightTextLeftIconFontTextColor());
        itemView.setRightText(item.getSettingRightText());
        itemView.setRightImageDrawable(item.getSettingRightDrawable());
        itemView.setRightTextBackground(item.getSettingRightTextBg());
        itemView.setAnnotationText(item.getAnnotationText());
        itemView.needShowRightImage(item.isNeedShowRightImage());

        // First row: no top line. It gets a bottom line only when the following row is not the
        // last and is either a divider or has a title.
        if(i == 0 && item.getType() != SettingItem.TYPE_DIVIDER){
          itemView.setNeedTopLine(false);
          if(i + 1 < --maxIndex && (items.get(i+1).getType() == SettingItem.TYPE_DIVIDER
              || !TextUtils.isEmpty(items.get(i+1).getTitleText()))){
            itemView.setNeedBottomLine(true);
          }else{
            itemView.setNeedBottomLine(false);
          }
        }

        // Middle rows: the top line is on by default. The bottom line shows when the next row is a
        // divider or has a title, or when this row has an annotation.
        if(i > 0 && i < (items.size() - 1)){
          itemView.setNeedTopLine(true);
          if(items.get(i+1).getType() == SettingItem.TYPE_DIVIDER || !TextUtils.isEmpty(items.get(i+1).getTitleText()) || !TextUtils.isEmpty(items.get(i).getAnnotationText())){
            itemView.setNeedBottomLine(true);
          }else{
            itemView.setNeedBottomLine(false);
          }

          // The top line is inset and drawn in the light colour when the previous row is not a
          // divider, has no annotation, and this row has no title. For example, in [titled A, B,
          // C], B at index 1 gets an inset light top line.
          if(items.get(i-1).getType() != SettingItem.TYPE_DIVIDER && TextUtils.isEmpty(items.get(i-1).getAnnotationText())  && TextUtils.isEmpty(item.getTitleText())){
            itemView.needTopLineLeftMargin(true);
            itemView.setTopLineColor(getResources().getColor(R.color.qui_line_light));
          }else{
            // An untitled row that follows a divider or an annotated row drops its top line
            // entirely.
            if((!TextUtils.isEmpty(items.get(i-1).getAnnotationText())||items.get(i-1).getType()==SettingItem.TYPE_DIVIDER)&&TextUtils.isEmpty(items.get(i).getTitleText())){
              itemView.setNeedTopLine(false);
            }
            itemView.needTopLineLeftMargin(false);
          }

          // An inset bottom line goes before a titled next row. The title check below runs after
          // it, so a titled row keeps a full-width bottom line whatever follows.
          if(!TextUtils.isEmpty(items.get(i+1).getTitleText())){
            itemView.needBottomLineLeftMargin(true);
            itemView.setBottomLineColor(getResources().getColor(R.color.qui_line_light));
          }
          if(!TextUtils.isEmpty(items.get(i).getTitleText())){
            itemView.needBottomLineLeftMargin(false);
          }
        }

        // Last row: both lines are always on. This block runs after the first-row block, so a
        // single-item list ends with both lines on, and the i-1 >= 0 guard then gives it a
        // full-width top line.
        if(i == items.size()-1){
          itemView.setNeedTopLine(true);
          if(i-1>=0 && items.get(i-1).getType() != SettingItem.TYPE_DIVIDER && TextUtils.isEmpty(items.get(i-1).getAnnotationText())){
            itemView.needTopLineLeftMargin(true);
          }else{
            itemView.needTopLineLeftMargin(false);
          }
          itemView.setNeedBottomLine(true);
        }
        child.setOnClickListener(this);
        child.setClickable(item.isClickable());
      }else if(child instanceof MenuSwitchView){
        MenuSwitchView itemView = (MenuSwitchView) child;
        itemView.setTitleText(item.getTitleText());
        itemView.setText(item.getSettingText());
        itemView.setChecked(item.isChecked());
        itemView.setAnnotationText(item.getAnnotationText());

        // Switch rows use the same first-row rule, except that a titled next row does not add a
        // bottom line.
        if(i == 0 && item.getType() != SettingItem.TYPE_DIVIDER){
          itemView.setNeedTopLine(false);
          if((i + 1 < --maxIndex && items.get(i+1).getType() == SettingItem.TYPE_DIVIDER)){
            itemView.setNeedBottomLine(true);
          }else{
            itemView.setNeedBottomLine(false);
          }
        }

        if(i > 0 && i < (items.size() - 1)){
          itemView.setNeedTopLine(true);
          if(items.get(i+1).getType() == SettingItem.TYPE_DIVIDER || !TextUtils.isEmpty(items.get(i+1).getTitleText()) || !TextUtils.isEmpty(items.get(i).getAnnotationText())){
            itemView.setNeedBottomLine(true);
          }else{
            itemView.setNeedBottomLine(false);
          }

          if(items.get(i-1).getType() != SettingItem.TYPE_DIVIDER && TextUtils.isEmpty(items.get(i-1).getAnnotationText())  && TextUtils.isEmpty(item.getTitleText())){
            itemView.needTopLineLeftMargin(true);
            itemView.setTopLineColor(getResources().getColor(R.color.qui_line_light));
          }else{
            if((!TextUtils.isEmpty(items.get(i-1).getAnnotationText())||items.get(i-1).getType()==SettingItem.TYPE_DIVIDER)&&TextUtils.isEmpty(items.get(i).getTitleText())){
              itemView.setNeedTopLine(false);
            }
            itemView.needTopLineLeftMargin(false);
          }

          if(!TextUtils.isEmpty(items.get(i+1).getTitleText())){
            itemView.needBottomLineLeftMargin(true);
            itemView.setBottomLineColor(getResources().getColor(R.color.qui_line_light));
          }
          // Unlike text rows, a full-width bottom line here is forced by this row's annotation
          // rather than by its title.
          if(!TextUtils.isEmpty(items.get(i).getAnnotationText())){
            itemView.needBottomLineLeftMargin(false);
          }
        }

        if(i == items.size()-1){
          itemView.setNeedTopLine(true);
          if(i-1>=0 && items.get(i-1).getType() != SettingItem.TYPE_DIVIDER && TextUtils.isEmpty(items.get(i-1).getAnnotationText())){
            itemView.needTopLineLeftMargin(true);
          }else{
            itemView.needTopLineLeftMargin(false);
          }
          itemView.setNeedBottomLine(true);
        }

        child.setOnClickListener(this);
        child.setClickable(item.isClickable());
      }else if(child instanceof CeDivider){
        // Dividers are transparent spacers, setting_item_divider_height tall, with no click
        // listener.
        child.setBackgroundColor(getResources().getColor(R.color.transparent));
        child.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getResources().getDimensionPixelSize(R.dimen.setting_item_divider_height)));
        child.setClickable(false);
      }
      addView(child);
    }
  }

  /**
   * Keeps the list reference, so setter calls on its items followed by a notify method show up in
   * the views.
   */
  public void initSettingItems(List<SettingItem> items){
    this.settingItems = items;
    buildItems(items);
  }

  /**
   * position must index both settingItems and the children, which holds while the list has not
   * changed size since the last build. dirty is cleared after the rebuild, so a later call for the
   * same item updates it in place again.
   */
  public void notifyDataItemChanged(int position){
    SettingItem item = settingItems.get(position);
    // title or annotation changed: divider lines depend on them, so rebuild everything
    if(item.dirty) {
      notifyDataSetChanged();
      item.dirty = false;
    }else {
      // Fast path: rewrites the existing row's content without touching its divider lines. Divider
      // rows only get their clickable flag reset.
      View child = getChildAt(position);
      if(child instanceof SettingItemView){
        SettingItemView itemView = (SettingItemView) child;
        itemView.setIconText(item.getIconFontText());
        itemView.setIconTextColor(item.getIconFontTextColor());
        itemView.setIconDrawable(item.getIcon());
        itemView.setTitleText(item.getTitleText());
        itemView.setText(item.getSettingText());
        itemView.setSubText(item.getSettingSubText());
        itemView.setRightTextLeftIconText(item.getSettingRightTextLeftIconFontText());
        itemView.setRightTextLeftIconTextColor(item.getSettingRightTextLeftIconFontTextColor());
        itemView.setRightTextLeftIcon(item.getSettingRightTextLeftIcon());
        itemView.setRightText(item.getSettingRightText());
        itemView.setRightImageDrawable(item.getSettingRightDrawable());
        itemView.setRightTextBackground(item.getSettingRightTextBg());
        itemView.setAnnotationText(item.getAnnotationText());
        itemView.needShowRightImage(item.isNeedShowRightImage());
      }else if(child instanceof MenuSwitchView){
        MenuSwitchView itemView = (MenuSwitchView) child;
        itemView.setTitleText(item.getTitleText());
        itemView.setText(item.getSettingText());
        itemView.setChecked(item.isChecked());
        itemView.setAnnotationText(item.getAnnotationText());
      }
      child.setClickable(item.isClickable());
    }
  }

  /**
   * Rebuilds every row from the kept list; initSettingItems must have supplied one first.
   */
  public void notifyDataSetChanged(){
    buildItems(settingItems);
  }

  @Override
  public void onClick(View v) {
    if(itemClickListener != null){
      SettingItem item = (SettingItem) v.getTag(R.id.taobao_qui_menu_item_tag);
      if(v instanceof MenuSwitchView){
        // Copies checked from the view so the listener sees the state the user just set.
        item.checked = ((MenuSwitchView)v).isChecked();
      }
      itemClickListener.onItemClick(v,item,settingItems.indexOf(item));
    }
  }

  public void setOnItemClickListener(OnItemClickListener listener){
    this.itemClickListener = listener;
  }

  public static interface OnItemClickListener{
    void onItemClick(View v,SettingItem item,int position);
  }

  /**
   * Mutable row model with chainable setters. type selects the row view and defaults to 0, which
   * is TYPE_CHECK.
   */
  public static class SettingItem{
    public static final int TYPE_CHECK = 0x0;
    public static final int TYPE_TEXT = 0x1;
    public static final int TYPE_SIMPLE = 0x2;
    public static final int TYPE_DIVIDER = 0x3;
    private CharSequence iconFontText;
    private Drawable icon;
    private int iconFontTextColor;
    private CharSequence titleText;
    private CharSequence settingText;
    private Drawable settingRightTextLeftIcon;
    private CharSequence settingRightTextLeftIconFontText;
    private int settingRightTextLeftIconFontTextColor;
    private CharSequence settingSubText;
    private CharSequence settingRightText;
    private Drawable settingRightTextBg;
    private Drawable settingRightDrawable;
    private CharSequence annotationText;
    /**
     * Set when the title or annotation text actually changes, since those drive divider layout;
     * cleared only by notifyDataItemChanged.
     */
    private boolean dirty;
    private boolean showRightImage;
    private boolean checked;
    private int type;
    private boolean clickable = true;
    private int id;
    private Object tag;
    private SparseArray<Object> tagArray;

    public CharSequence getAnnotationText() {
      return annotationText;
    }

    public Drawable getIcon() {
      return icon;
    }

    public CharSequence getIconFontText() {
      return iconFontText;
    }

    public int getIconFontTextColor() {
      return iconFontTextColor;
    }

    public int getId() {
      return id;
    }

    public Drawable getSettingRightDrawable() {
      return settingRightDrawable;
    }

    public CharSequence getSettingRightText() {
      return settingRightText;
    }

    public Drawable getSettingRightTextBg() {
      return settingRightTextBg;
    }

    public Drawable getSettingRightTextLeftIcon() {
      return settingRightTextLeftIcon;
    }

    public CharSequence getSettingRightTextLeftIconFontText() {
      return settingRightTextLeftIconFontText;
    }

    public int getSettingRightTextLeftIconFontTextColor() {
      return settingRightTextLeftIconFontTextColor;
    }

    public CharSequence getSettingSubText() {
      return settingSubText;
    }

    public CharSequence getSettingText() {
      return settingText;
    }

    public Object getTag() {
      return tag;
    }

    public CharSequence getTitleText() {
      return titleText;
    }

    public int getType() {
      return type;
    }

    public boolean isChecked() {
      return checked;
    }

    public boolean isClickable() {
      return clickable;
    }

    public boolean isNeedShowRightImage(){
      return showRightImage;
    }

    public SettingItem needShowRightImage(boolean show){
      this.showRightImage = show;
      return this;
    }

    public SettingItem setAnnotationText(CharSequence annotationText) {
      // The OR keeps an earlier unconsumed change marked. TextUtils.equals treats two nulls as
      // equal, so setting null over null leaves dirty unchanged.
      dirty = dirty || !TextUtils.equals(annotationText,this.annotationText);
      this.annotationText = annotationText;
      return this;
    }

    public SettingItem setChecked(boolean checked) {
      this.checked = checked;
      return this;
    }

    public void setClickable(boolean clickable) {
      this.clickable = clickable;
    }

    public SettingItem setIcon(Drawable icon) {
      this.icon = icon;
      return this;
    }

    public SettingItem setIconFontText(CharSequence iconFontText) {
      this.iconFontText = iconFontText;
      return this;
    }

    public SettingItem setIconFontTextColor(int iconFontTextColor) {
      this.iconFontTextColor = iconFontTextColor;
      return this;
    }

    public SettingItem setId(int id) {
      this.id = id;
      return this;
    }

    public SettingItem setSettingRightDrawable(Drawable settingRightDrawable) {
      // A drawable turns the right image on and null turns it off. Call needShowRightImage
      // afterwards to override this.
      this.settingRightDrawable = settingRightDrawable;
      if(this.settingRightDrawable != null){
        showRightImage = true;
      }else{
        showRightImage = false;
      }
      return this;
    }

    public SettingItem setSettingRightText(CharSequence settingRightText) {
      this.settingRightText = settingRightText;
      return this;
    }

    public SettingItem setSettingRightTextBg(Drawable settingRightTextBg) {
      this.settingRightTextBg = settingRightTextBg;
      return this;
    }

    public SettingItem setSettingRightTextLeftIcon(Drawable settingRightTextLeftIcon){
      this.settingRightTextLeftIcon = settingRightTextLeftIcon;
      return this;
    }

    public SettingItem setSettingRightTextLeftIconFontText(CharSequence settingRightTextLeftIconFontText) {
      this.settingRightTextLeftIconFontText = settingRightTextLeftIconFontText;
      return this;
    }

    public SettingItem setSettingRightTextLeftIconFontTextColor(int settingRightTextLeftIconFontTextColor) {
      this.settingRightTextLeftIconFontTextColor = settingRightTextLeftIconFontTextColor;
      return this;
    }

    public SettingItem setSettingSubText(CharSequence settingSubText) {
      this.settingSubText = settingSubText;
      return this;
    }

    public SettingItem setSettingText(CharSequence settingText) {
      this.settingText = settingText;
      return this;
    }

    public void setTag(Object tag) {
      this.tag = tag;
    }

    public SettingItem setTitleText(CharSequence titleText) {
      dirty = dirty || !TextUtils.equals(titleText,this.titleText);
      this.titleText = titleText;
      return this;
    }

    public SettingItem setType(int type) {
      this.type = type;
      return this;
    }

    public Object getTag(int key) {
      return tagArray == null ? null : tagArray.get(key);
    }

    public void setTag(int key, Object tag) {
      // Created on first use with room for two keys; getTag(int) returns null until then.
      if(tagArray == null){
        tagArray = new SparseArray<Object>(2);
      }
      tagArray.put(key,tag);
    }
  }
}
