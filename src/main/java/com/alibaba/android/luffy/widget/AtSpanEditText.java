/*
 * A text box that tracks @mentions as character ranges so that whole mentions are deleted, skipped
 * over by the cursor, and exported as links. appendAtItem inserts an "@nick " token at the cursor
 * and records an AtSpan for it. The TextWatcher shifts the recorded ranges on every edit. The key
 * listener and onSelectionChanged read those ranges to treat each mention as one unit. getFullText
 * and getFormattedAtUsers turn the same list into link markup and into a comma-joined uid string.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.graphics.Rect;
import androidx.appcompat.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.luffy.R;
import com.alibaba.android.rainbow_infrastructure.im.bean.TribeMemberForAt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AtSpanEditText extends AppCompatEditText implements View.OnKeyListener {

    /**
     * Spans are kept in insertion order, not text order. Each start is inclusive and each end
     * exclusive, so a span can be passed straight to Editable.delete.
     */
    private final ArrayList<AtSpan> atItems = new ArrayList<>();

    public AtSpanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnKeyListener(this);
        addTextChangedListener(textWatcher);
    }

    /**
     * 在编辑文本中，支持添加@某人
     */
    public void appendAtItem(String uid, String nick) {
        // A uid that is already mentioned is ignored, so the same user can be mentioned only once.
        for (AtSpan atSpan : atItems) {
            //避免@同一个用户多次
            if (((TribeMemberForAt) atSpan.item).getUid().equals(uid)) {
                return;
            }
        }

        String displayName = "@" + nick + " ";
        TribeMemberForAt tribeMemberForAt = new TribeMemberForAt(uid, displayName);

        int start = getSelectionStart();

        // The insert fires beforeTextChanged while the new span is not yet in the list. Existing
        // spans at or after the cursor are shifted, and the new span is not shifted by its own
        // text.
        getText().insert(start, displayName);
        int end = start + displayName.length();

        AtSpan atItem = new AtSpan(start, end, tribeMemberForAt);

        atItems.add(atItem);
    }

    //text中的@数组名变为链接以方便分析text中@了谁
    public String getFullText() {
        String text = super.getText().toString();
        return linkAtUsers(text);
    }

    //text中的@数组名变为链接以方便分析text中@了谁
    private String linkAtUsers(String text) {
        // Only the tracked range of each mention is replaced, working from the last span to the
        // first so earlier offsets stay valid.
        StringBuilder builder = new StringBuilder(text);
        // The span list is copied so that sorting here does not reorder the live list that
        // getAtItems returns.
        ArrayList<AtSpan> spans = new ArrayList<>(getAtItems());
        Collections.sort(spans, new Comparator<AtSpan>() {
            @Override
            public int compare(AtSpan a, AtSpan b) {
                return Integer.compare(b.start, a.start);
            }
        });
        for (AtSpan atItem : spans) {
            TribeMemberForAt aTribeMember = (TribeMemberForAt) atItem.item;
            // A span is skipped when its range is outside the text or no longer holds the exact
            // stored token. For example, after the user edits a span that covers "@Bob " so it
            // reads "@Bb ", that span is left as plain text.
            if (atItem.start < 0 || atItem.end > builder.length() || atItem.start > atItem.end
                    || !builder.substring(atItem.start, atItem.end).equals(aTribeMember.getNick())) {
                continue;
            }
            String uid = String.format(getResources().getString(R.string.friend_impression_at_user_url), "u", aTribeMember.getUid());
            builder.replace(atItem.start, atItem.end, "<a href=\"" + uid + "\">" + aTribeMember.getNick() + "</a>");
        }

        return builder.toString();
    }

    /**
     * 监听删除键
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Both the down and the up event of the delete key are consumed by returning true, so the
        // default one-character delete never runs. All deleting is done here on the up event.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            //删除键抬起
            if (event.getAction() == KeyEvent.ACTION_UP) {

                int start = this.getSelectionStart();
                int end = this.getSelectionEnd();

                if (start == end) {
                    //查找光标所在的atItem
                    AtSpan at_item = null;
                    for (int i = 0; i < atItems.size(); i++) {
                        AtSpan atItem = atItems.get(i);
                        // The cursor counts as inside a span when it is after the span's first
                        // character and at or before its end. For a span [4,9), a cursor anywhere
                        // from 5 to 9 removes all five characters. A cursor at 4 deletes normally.
                        if (start > atItem.start && start <= atItem.end) {
                            at_item = atItem;
                            break;
                        }
                    }

                    if (at_item != null) {
                        //光标的位置在at item中间，直接退格删除整个item
                        this.getText().delete(at_item.start, at_item.end);//从数据中删除
                        atItems.remove(at_item);//从列表中删除
                        return true;
                    }
                    // No span holds the cursor, so a plain one-character backspace is done.
                    backSpace(start);

                } else {

                    //删除选中部分的文字，范围包含部分at item也会被删除
                    for (int i = 0; i < atItems.size(); i++) {
                        AtSpan atItem = atItems.get(i);
                        // Only spans that lie wholly inside the selection are dropped from the
                        // list. The text delete then shifts the spans that come after it through
                        // the TextWatcher.
                        if (start <= atItem.start && end >= atItem.end) {
                            //选中的文字部分包含at item，被包含的at item要被删除
                            atItems.remove(i);
                            // The index is stepped back because the removal moves the next span
                            // into slot i.
                            i--;
                        }
                    }
                    this.getText().delete(start, end);
                }
            }
            return true;
        }


        return false;
    }

    public void backSpace(int start) {
        // onKeyDown is called directly rather than through key dispatch, so this listener is not
        // run again and the widget does its normal delete.
        onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);


        // Field initializers run only after the superclass constructor returns, so a selection
        // callback made during construction would see atItems as null.
        if (atItems == null || atItems.isEmpty()) {
            return;
        }
        // Don't put the cursor on the @ item
        int length = getText().length();
        for (AtSpan atItem : atItems) {
            if (atItem.start > length || atItem.end > length) {
                //跳过位置超出文本长度的atItem
                continue;
            }
            // A selection edge strictly inside a span is moved to the span's end. For example,
            // tapping at 6 in a span [4,10) puts the cursor at 10. The new position is not
            // strictly inside that span, so the setSelection callback that follows leaves it
            // alone.
            if (selStart > atItem.start && selStart < atItem.end) {
                setSelection(atItem.end, Math.max(atItem.end, selEnd));
                break;
            }
            if (selEnd > atItem.start && selEnd < atItem.end) {
                setSelection(Math.min(selStart, atItem.end), atItem.end);
                break;
            }
        }
    }

    /**
     * Returns the live list, not a copy, so callers that change it change the tracked spans.
     */
    public ArrayList<AtSpan> getAtItems() {
        return atItems;
    }

    /**
     * @param uids 逗号分隔的字符串
     */
    public String getFormattedAtUsers(String uids) {
        // Builds "uids,uid1,uid2," and then strips the trailing comma. For example, uids "7,8" and
        // one span with uid 9 give "7,8,9". Uids that appear both in the argument and in a span
        // are not merged. With nothing appended, the result is "".
        ArrayList<AtSpan> items = getAtItems();
        StringBuilder atUsersBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(uids)) {
            atUsersBuilder.append(uids).append(",");
        }

        if (items != null && items.size() > 0) {
            for (AtSpan span : items) {
                TribeMemberForAt atTribeMember = (TribeMemberForAt) span.item;
                atUsersBuilder.append(atTribeMember.getUid()).append(",");
            }
        }


        int position = atUsersBuilder.lastIndexOf(",");
        if (position > 0 && position == atUsersBuilder.length() - 1) {
            return atUsersBuilder.substring(0, position);
        }
        return "";
    }

    private final TextWatcher textWatcher = new TextWatcher() {

        /**
         * 文字发生改变时，更新修改位置之后的at item的首尾位置
         */
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            // For an edit of count characters at start that become after characters, each span at
            // or past the old end moves by after - count. Typing "ab" at 3 moves a span [5,11) to
            // [7,13). Deleting 4 characters at 2 moves [8,14) to [4,10). Spans that overlap the
            // edit are not shifted.
            int end = start + count;
            int difference = after - count;
            for (int i = 0; i < atItems.size(); i++) {
                AtSpan atItem = atItems.get(i);
                if (atItem.start >= end) {
                    // Add the difference to the @ item which behind the modification location
                    atItem.start += difference;
                    atItem.end += difference;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // The listener is told only when the text inserted in one change is exactly "@", such
            // as a single typed at-sign.
            CharSequence currentChange = sequence.subSequence(start, start + count);
            if (onAtDetectedListener != null) {
                if (currentChange.toString().equals("@")) {
                    //刚输入@时通知监听者
                    onAtDetectedListener.onAtDetected();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * The item is stored as Object, but every reader in this class casts it to TribeMemberForAt.
     */
    public static class AtSpan {
        public int start;
        public int end;
        public final Object item;

        public AtSpan(int start, int end, Object item) {
            this.start = start;
            this.end = end;
            this.item = item;
        }
    }


    /**
     * setText("") runs the watcher on the old spans first, and the list is then emptied.
     */
    public void clearText() {
        setText("");
        atItems.clear();
    }

    private OnAtDetectedListener onAtDetectedListener;

    public void setOnAtDetectedListener(OnAtDetectedListener onAtDetectedListener) {
        this.onAtDetectedListener = onAtDetectedListener;
    }

    public interface OnAtDetectedListener {
        void onAtDetected();
    }

}
