/*
 * Shows, on its own screen, a chat text passed in the intent extra named by EXTRA_TEXT_CONTENT,
 * and closes when the root view is tapped.
 */
package com.alibaba.android.luffy.biz.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;

@Route(path = "/rainbow/chat/text/preview")
public class ChattingTextPreviewActivity extends TopBarActivity {

    public static final String EXTRA_TEXT_CONTENT = "chat_text_preview_content";
    private String mTextContent;

    private void initView() {
        TextView textView = findViewById(R.id.tv_chat_text_preview);

        // Keeping the text view unclickable lets taps on it fall through to the root's close
        // listener.
        textView.setClickable(false);

        View view = findViewById(R.id.root_chat_text_preview);
        view.setOnClickListener(view1 -> finish());

        textView.setText(mTextContent);
    }

    private void loadTextFromIntent() {
        Intent intent = getIntent();
        mTextContent = intent.getStringExtra(EXTRA_TEXT_CONTENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_text_view);
        setWhiteStatusBar();
        // Must run before initView, which reads mTextContent; a missing extra leaves it null and
        // the text view shows nothing.
        loadTextFromIntent();
        initView();
    }
}
