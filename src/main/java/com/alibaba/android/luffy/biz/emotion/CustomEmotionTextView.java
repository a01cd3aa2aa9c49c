/*
 * Shows text with its emotion markup replaced by EmotionManager's rendered form. When the manager
 * says the text needs parsing, the work runs on a single background thread; otherwise it runs
 * inline. The latest text is kept in a field, so a late background result for older text is
 * dropped. A one-shot callback set through postRunWhenTextFinish runs on the main thread after the
 * rendered text is applied.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.DisplayUtils;

public class CustomEmotionTextView extends AppCompatTextView {
    public static final int LARGE_EMOTION_SIZE = DisplayUtils.dp2px(30);
    public static final int DEFAULT_EMOTION_SIZE = DisplayUtils.dp2px(20);
    /**
     * Zero means the size passed to EmotionManager falls back to emotionWithTextSize.
     */
    private int emotionSize;
    private int emotionWithTextSize = DEFAULT_EMOTION_SIZE;
    private CharSequence text;

    public CustomEmotionTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean scrollable = true;
    private Runnable textFinishCallback;

    /**
     * A null rendered text is shown as the empty string.
     */
    private void applyText(EmotionManager.EmotionText text, BufferType bufferType) {
        super.setText(text.text == null ? "" : text.text, bufferType);
    }

    /**
     * Only one callback is held, so a second call before the text finishes replaces the first.
     */
    public void postRunWhenTextFinish(Runnable runnable) {
        this.textFinishCallback = runnable;
    }

    @Override
    public void scrollTo(int x, int y) {
        // When scrollable is false, every scroll request is ignored and the view keeps its
        // position.
        if (scrollable) {
            super.scrollTo(x, y);
        }
    }

    public void setEmotionSize(int emotionSize) {
        this.emotionSize = emotionSize;
    }

    public void setEmotionWithTextSize(int emotionWithTextSize) {
        this.emotionWithTextSize = emotionWithTextSize;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        this.text = text;
        if (EmotionManager.getInstance().needsEmotionParse(text)) {
            // Shows the raw text at once, so the view is not empty while parsing runs.
            super.setText(text, type);
            ThreadPoolFactory.getSingleThreadPool().execute(() -> {
                EmotionManager.EmotionText emotionText = EmotionManager.getInstance().getEmotionString(text,
                        emotionSize == 0 ? emotionWithTextSize : emotionSize, emotionWithTextSize);
                RBApplication.getInstance().post(() -> {
                    // Drops the result if setText was called again with different text in the
                    // meantime; for example, setting A then B leaves A's result unused.
                    if (TextUtils.equals(this.text, text)) {
                        applyText(emotionText, type);

                        // Posted again rather than run here, so the callback runs in a later
                        // main-thread message after the new text is set. It is then cleared so it
                        // fires only once.
                        RBApplication.getInstance().post(() -> {
                            if (this.textFinishCallback != null) {
                                this.textFinishCallback.run();
                                this.textFinishCallback = null;
                            }
                        });
                    }
                });
            });
        } else {
            EmotionManager.EmotionText string = EmotionManager.getInstance().getEmotionString(text,
                    emotionSize == 0 ? emotionWithTextSize : emotionSize, emotionWithTextSize);
            applyText(string, type);
            RBApplication.getInstance().post(() -> {
                if (this.textFinishCallback != null) {
                    this.textFinishCallback.run();
                    this.textFinishCallback = null;
                }
            });
        }
    }
}
