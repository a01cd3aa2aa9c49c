/*
 * An EditText that records @-mentions as SpanItems; each pairs a user id with the "@nick " range
 * that appendAtItem inserted. The TextWatcher shifts recorded ranges when text before them
 * changes, and reports a typed "@" to the OnAtListener. onSelectionChanged keeps the caret and
 * selection edges out of a mention, and the delete-key callback removes a whole mention when the
 * caret touches it. getFullText turns each intact mention into an HTML anchor built from the
 * at_user_url string, and getFormattedAtUsers joins the mentioned ids with commas. getAtItems
 * hands out the live list, not a copy.
 */
package com.alibaba.rainbow.commonui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AtSpanEditText extends EmotionEditText implements DeleteKeyEditText.DeleteClickListener{

    /**
     * Holds [start, end) offsets into the current text, kept in step only by the watcher below;
     * resetText and clearText clear this list together with the text.
     */
    private final ArrayList<SpanItem> spanItems = new ArrayList<>();
    private OnAtListener atListener;
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // del is the net length change. Example: replacing 2 chars at 3 with 5 gives del 3 and
            // formerEnd 5, so a mention at 10..16 moves to 13..19, while one starting at 4 is left
            // as it is.
            int del = after - count;
            int formerEnd = start + count;
            for (int i = 0; i < spanItems.size(); i++) {
                SpanItem val = spanItems.get(i);
                if (val.start >= formerEnd){
                    val.start += del;
                    val.end += del;
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only the newly inserted text is inspected, so "@" must be the whole insertion;
            // pasting "a@" does not fire onAtDetected.
            CharSequence str = s.subSequence(start,start + count);
            if(atListener != null){
                if(str.toString().equals("@")) {
                    atListener.onAtDetected();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    public AtSpanEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDelKeyEventListener(this);
        addTextChangedListener(textWatcher);
    }

    private void deleteRange(int start, int end){
        try {
            Editable editable = this.getText();
            if (editable != null) {
                editable.delete(start, end);
            }

        } catch (Exception e) {
            // A failed delete is logged and swallowed, and the text stays as it was.
            LogUtils.error("AtSpanEditText", "delete error, e: " + e);
        }
    }

    /**
     * 将文本中的@昵称替换为<a></a>链接格式
     */
    private String replaceAtSpans(String allText) {

        // Each nick already holds the "@" and the trailing space. Only each mention's own range is
        // replaced, the last one first so earlier ranges stay valid; a range that no longer holds
        // its nick is left as plain text.
        ArrayList<SpanItem> spans = new ArrayList<>(getAtItems());
        Collections.sort(spans, (a, b) -> Integer.compare(b.start, a.start));
        StringBuilder text = new StringBuilder(allText);

        for (SpanItem item : spans) {
            AtSpanEditText.AtMember member = item.content;
            // The at_user_url pattern is filled with "u" and the member's uid as its two format
            // arguments.
            String replaceUrl = String.format(AtSpanEditText.this.getResources().getString(R.string.at_user_url), "u", member.getUid());
            CharSequence originValue = member.getNick();
            StringBuilder result = new StringBuilder();
            result.append("<a href=\"").append(replaceUrl).append("\">").append(originValue).append("</a>");

            // Checked against allText rather than the builder, and since replacements run from the
            // end, no earlier anchor can shift this offset.
            if (allText.startsWith(member.getNick(), item.start)) {
                text.replace(item.start, item.start + member.getNick().length(), result.toString());
            }
        }
        return text.toString();
    }

    public void appendAtItem(String uid,String name){
        // Never adds a second mention for a uid already in the list; setAtItems does no such
        // check.
        for (SpanItem spanItem : spanItems) {
            if (spanItem.content.getUid().equals(uid)) {
                return;
            }
        }

        name = "@" + name + " ";
        AtMember member = new AtMember();
        member.setUid(uid);
        member.setNick(name);
        // Inserted at the selection start; a selection, if any, is not replaced.
        int cursor = getSelectionStart();
        getText().insert(cursor, name);
        // Example: name "Tom" becomes "@Tom ", 5 chars, so inserting at 7 records the range 7..12.
        int mentionLen = name.length();
        SpanItem item1 = new SpanItem();
        item1.setStart(cursor);
        item1.setEnd(cursor + mentionLen);
        item1.setContent(member);
        // Added only after the insert, so the watcher's shift, which runs during the insert, never
        // moves this new range.
        spanItems.add(item1);
    }

    public void backSpace() {
        // Sends a synthetic DEL key-down to onKeyDown for the ordinary one-character delete.
        final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
        this.onKeyDown(KeyEvent.KEYCODE_DEL, event);
    }

    public void clearAtItem(String uid,String name){

        if (spanItems == null || spanItems.size() == 0) {
            return;
        }

        for (SpanItem item : spanItems) {
            if (item.content.getUid().equals(uid)) {
                final String content = this.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    continue;
                }

                // Finds the first occurrence of the plain name in the text, not the stored range,
                // and widens it. Example: "Tom" found at 6 gives start 5 and end 5 + 3 + 1 + 1 =
                // 10, covering "@", the nick and the trailing space.
                int start = content.indexOf(name);
                start = start - 1;

                int end = start +  name.length()+1;

                end ++;
                if (start >= 0 && end <= content.length()) {
                    this.getText().delete(start, end);
                    // Breaking right after the remove keeps the for-each from touching the changed
                    // list; no onAtDeleted is sent on this path.
                    spanItems.remove(item);
                    break;
                }
            }
        }
    }

    public void clearText(){
        super.setText("");
        spanItems.clear();
    }

    public ArrayList<SpanItem> getAtItems() {
        return spanItems;
    }

    public String getFormattedAtUsers(String targetUids) {
        ArrayList<AtSpanEditText.SpanItem> spanItems = getAtItems();
        StringBuilder atUserSb = new StringBuilder();
        if (!TextUtils.isEmpty(targetUids)) {
            atUserSb.append(targetUids).append(",");
        }
        if (spanItems != null && spanItems.size() > 0) {
            for (AtSpanEditText.SpanItem spanItem : spanItems) {
                atUserSb.append(spanItem.content.getUid()).append(",");
            }
        }
        int lastComma = atUserSb.lastIndexOf(",");
        // Example: targetUids "7" with mentions 8 and 9 builds "7,8,9," and returns "7,8,9"; with
        // nothing to join there is no comma, and the result is "".
        return lastComma > 0 && lastComma == atUserSb.length() - 1 ? atUserSb.substring(0, lastComma) : "";
    }

    public String getFullText() {

        CharSequence text = super.getText();

        String fullText = text == null ? "" : text.toString();
        try {
            // If the conversion throws, the stack trace is printed and the plain text is returned
            // instead.
            fullText = replaceAtSpans(fullText);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullText;
    }

    @Override
    public void onDeleteClick(View view) {

        int selectionStart = this.getSelectionStart();
        int selectionEnd = this.getSelectionEnd();

        if (selectionStart == selectionEnd) {
            SpanItem spanItem = null;
            for (int i = 0; i < spanItems.size(); i++) {
                SpanItem item = spanItems.get(i);
                // A caret strictly after a mention's start and up to its end counts as touching
                // it. Example: for mention 7..12, a caret at 8 through 12 deletes the whole
                // mention, while a caret at 7 falls through to a normal backspace.
                if (selectionStart > item.start && selectionStart <= item.end) {
                    spanItem = item;
                    break;
                }
            }

            if (spanItem != null) {
                if (atListener != null && spanItem.getContent()!=null){
                    // The listener gets the uid first, then the whole range is deleted in one
                    // step.
                    atListener.onAtDeleted(spanItem.getContent().getUid());
                }

                spanItems.remove(spanItem);
                deleteRange(spanItem.start, spanItem.end);
            } else {
                this.backSpace();
            }
        } else {

            for (int i = 0; i < spanItems.size(); i++) {
                SpanItem spanItem = spanItems.get(i);
                // Only mentions lying wholly inside the selection are reported and dropped;
                // onSelectionChanged normally widens a selection so that none is cut in part.
                if (selectionStart <= spanItem.start && selectionEnd >= spanItem.end) {
                    if (atListener != null && spanItems.get(i).getContent()!=null){
                        atListener.onAtDeleted(spanItems.get(i).getContent().getUid());
                    }
                    spanItems.remove(i);
                    // Step back after a removal so the element that moved into slot i is still
                    // checked.
                    i--;
                }
            }
            deleteRange(selectionStart, selectionEnd);
        }

    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        Spannable span = getText();
        if (spanItems != null && !spanItems.isEmpty() && span != null) {
            int textLength = span.length();
            for (SpanItem item : spanItems) {
                // Ranges past the end of the text are skipped, since setSelection to such an
                // offset would throw.
                if (item.start > textLength || item.end > textLength) {
                    continue;
                }

                //选区左端点在mention之中
                if (selStart > item.start && selStart < item.end) {
                    // Example: for mention 7..12, moving the caret to 9 sets the selection to
                    // 12..12. Returning after one fix is enough, because setSelection calls back
                    // into this method to deal with any other mention.
                    setSelection(item.end, Math.max(item.end, selEnd));
                    return;
                }

                //选区右端点在mention之中
                if (selEnd > item.start && selEnd < item.end) {
                    // Example: selection 3..9 over mention 7..12 becomes 3..12, so the whole
                    // mention is covered.
                    setSelection(Math.min(selStart, item.end), item.end);
                    return;
                }
            }
        }

    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    public void resetText(CharSequence s){
        super.setText(s);
        spanItems.clear();
    }

    /**
     * Replaces the tracked mentions with the given SpanItem objects, which are shared, not copied;
     * their ranges must already match the current text.
     */
    public void setAtItems(List<SpanItem> items){
        spanItems.clear();
        if(items != null && !items.isEmpty()){
            spanItems.addAll(items);
        }
    }

    public void setOnAtDetectedListener(OnAtListener atListener){
        this.atListener = atListener;
    }

    public static interface OnAtListener{
        void onAtDetected();

        void onAtDeleted(String uid);
    }

    /**
     * start is the offset of the "@", and end is exclusive, one past the trailing space, as
     * appendAtItem records them.
     */
    public static class SpanItem implements Serializable{
        private AtMember content;
        private int start;
        private int end;

        public AtMember getContent(){
            return content;
        }

        public int getEnd(){
            return end;
        }

        public int getStart(){
            return start;
        }

        public void setContent(AtMember content){
            this.content = content;
        }

        public void setEnd(int end){
            this.end = end;
        }

        public void setStart(int start){
            this.start = start;
        }
    }

    public static class AtMember implements Serializable {
        private String uid;
        private String nick;

        public String getNick() {
            return nick;
        }

        public String getUid() {
            return uid;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        @Override
        public String toString() {
            return "AtMember{" +
                    "uid='" + uid + '\'' +
                    ", nick='" + nick + '\'' +
                    '}';
        }
    }
}
