/*
 * Edits one piece of text passed in by the caller and returns it only when it was saved with a
 * changed value. The extras are read before the toolbar is built so that it has the title, and the
 * save button is created in setupToolbar before initView attaches its listeners. A save with text
 * sets textChanged, and every exit runs through onBackPressed and finishWithResult, which turn
 * that flag into RESULT_OK with the text or into RESULT_CANCELED.
 */
package com.alibaba.android.luffy.widget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

@Route(path = "/rainbow/widget/text/picker")
public class TextPickerActivity extends TopBarActivity {

    /**
     * Key of the returned text, which is set only when the saved text differs from
     * EXTRA_ORIGIN_TEXT.
     */
    public static final String EXTRA_RESULT_TEXT = "extra_result_text";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_ORIGIN_TEXT = "extra_origin_text";


    private EditText editText;
    private TextView saveButton;
    private String title;
    private String originText;
    /**
     * Set only by the save click; while false, finishWithResult returns RESULT_CANCELED, so a back
     * press without saving discards the edits.
     */
    private boolean textChanged = false;

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == saveButton) {
                // Needed even though the watcher disables the button, because the button starts
                // enabled and the watcher only reacts after an edit, for example when the original
                // text is empty.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    ToastUtils.show(TextPickerActivity.this, R.string.content_null, Toast.LENGTH_SHORT);
                } else {
                    // Example: original "abc" saved as "abc" gives false and a cancelled result,
                    // while "abd" gives true and returns "abd".
                    textChanged = !(editText.getText().toString().equals(originText));
                    onBackPressed();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read first so that setupToolbar has the title.
        readIntentExtras();
        setupToolbar();

        setContentView(R.layout.activity_text_picker);

        // Runs after setupToolbar because it uses saveButton, which createSaveMenuItem creates.
        initView();
    }

    private void setupToolbar() {
        setTitle(title);
        addMenuItem(createSaveMenuItem());
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        this.title = intent.getStringExtra(EXTRA_TITLE);
        this.originText = intent.getStringExtra(EXTRA_ORIGIN_TEXT);
    }

    private View[] createSaveMenuItem() {
        saveButton = new TextView(this);
        saveButton.setText(R.string.save);
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        saveButton.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_ok_button_color));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DisplayUtils.dp2px(20.0F);
        saveButton.getPaint().setFakeBoldText(true);
        saveButton.setLayoutParams(layoutParams);
        saveButton.setOnClickListener(saveClickListener);
        return new View[]{saveButton};
    }

    private void initView() {
        editText = findViewById(R.id.atp_edit);
        if (!TextUtils.isEmpty(originText)) {
            editText.setText(originText);
            int textLength = editText.length();
            // Puts the cursor at the end of the original text.
            editText.setSelection(textLength);
        }
        saveButton.setOnClickListener(saveClickListener);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    saveButton.setEnabled(false);
                } else {
                    saveButton.setEnabled(true);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Every exit goes through here, so the result always reflects textChanged at that moment.
        finishWithResult();
        finish();
    }

    @Override
    public void onBackClicked(View view) {
        // Forces a cancelled result for the toolbar back button, whatever the flag held before.
        textChanged = false;
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    private void finishWithResult() {
        if (textChanged) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_TEXT, editText.getText().toString());
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

}
