/*
 * Lets the user review a list of image emotions passed in through the intent, select some in an
 * edit mode and delete them on the server. The activity and its grid adapter share one list, and
 * each item's checked flag is the only selection state, so the adapter's counting, id-joining and
 * removal helpers all read that flag. The title menu toggles edit mode, each checkbox change
 * refreshes the bottom delete bar, and confirming deletion calls the remote API off the main
 * thread and drops the checked items locally when it succeeds. Pressing back returns the current
 * list, with all checks cleared, as the result.
 */
package com.alibaba.android.luffy.biz.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_data_remote.api.chat.DeleteUserEmojiApi;
import com.alibaba.android.rainbow_data_remote.model.bean.ImageEmotion;
import com.alibaba.android.rainbow_data_remote.model.chat.DeleteUserEmojiVO;
import com.alibaba.android.rainbow_infrastructure.tools.NetworkUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.dialog.CommonAlertDialog;
import androidx.core.content.ContextCompat;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/chat/emotion/edit")
public class ImageEmotionEditActivity extends TopBarActivity implements View.OnClickListener {
    /**
     * Intent key used both to read the incoming serializable list and to return the edited list
     * when back is pressed.
     */
    public static final String EXTRA_EMOTIONS = "extra_emotions";

    private GridView gridView;
    private ArrayList<ImageEmotion> emotions;
    private EmotionAdapter adapter;
    private TextView editMenuText;
    private View actionBarView;
    private TextView deleteText;
    private TextView selectCountText;

    /**
     * While true, every cell shows its checkbox, the bottom action bar is visible, and tapping an
     * image toggles its checkbox.
     */
    private boolean editMode;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleMenu();
        setContentView(R.layout.edit_image_emotion_grid);
        // Must run before initViews, because building the adapter and calling refreshDeleteState
        // both iterate this list.
        readIntentEmotions();
        initViews();

        loadingDialog = new LoadingDialog.Builder(this).Build();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Clears the selection flags so the caller receives unchecked items; items deleted earlier
        // have already been removed from this same list.
        adapter.resetCheckState();
        setResult(Activity.RESULT_OK, intent.putExtra(EXTRA_EMOTIONS, emotions));
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text:
                toggleEditMode();
                break;

            case R.id.emotion_edit_delete:
                // The checked ids arrive as one comma-joined string, for example "11,12".
                confirmDeleteEmotions(adapter.getCheckedIds());
                break;
        }
    }

    private void initTitleMenu() {
        setTitle(R.string.edit_image_emotion);

        View view = View.inflate(this, R.layout.single_text_menu, null);
        editMenuText = (TextView) view.findViewById(R.id.text);
        editMenuText.setClickable(true);
        editMenuText.setOnClickListener(this);
        addMenuView(view);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.edit_image_emotion_gridView);
        adapter = new EmotionAdapter();
        gridView.setAdapter(adapter);

        actionBarView = findViewById(R.id.edit_emotion_action_bar);
        selectCountText = (TextView) findViewById(R.id.emotion_edit_select_count);
        deleteText = (TextView) findViewById(R.id.emotion_edit_delete);
        deleteText.setOnClickListener(this);
        refreshDeleteState();
    }

    private void readIntentEmotions() {
        Intent intent = getIntent();
        if (intent == null) return;
        emotions = (ArrayList<ImageEmotion>) intent.getSerializableExtra(EXTRA_EMOTIONS);
    }

    private void toggleEditMode() {
        editMode = !editMode;
        actionBarView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        editMenuText.setText(editMode ? R.string.label_confirm : R.string.edit);
        adapter.notifyDataSetChanged();
        // Leaving edit mode clears every check so the next edit session starts with nothing
        // selected, and refreshDeleteState below then shows the disabled delete state.
        if (!editMode) adapter.resetCheckState();
        refreshDeleteState();
    }

    class EmotionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return emotions.size();
        }

        @Override
        public Object getItem(int position) {
            return emotions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ImageEmotionEditActivity.this).inflate(R.layout.item_edit_image_emotion, parent, false);
                ViewHolder newHolder = new ViewHolder();
                newHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.edit_emotion_item);
                newHolder.checkBox = (CheckBox) convertView.findViewById(R.id.edit_emotion_selector);
                convertView.setTag(newHolder);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);

            final ImageEmotion emotion = (ImageEmotion) getItem(position);
            if (emotion != null) {
                // Rebound on each getView so a tap toggles this holder's checkbox; the checkbox
                // listener set below then records the change on the emotion.
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (editMode) {
                            holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        }
                    }
                });

                // Detaching first stops setChecked, while restoring a recycled cell, from firing
                // the listener left over from the previous item and writing its state onto the
                // wrong emotion.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(emotion.isChecked());

                // An item with id "-1" shows a fixed local drawable instead of loading an image
                // from a URL.
                if (emotion.getEmojiId().equals("-1")) {
                    holder.imageView.setImageResource(R.drawable.image_emotion_edit);
                } else if (emotion != holder.emotion) {
                    PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
                    controller.setUri(emotion.getEmojiUrl()).setOldController(holder.imageView.getController()).setAutoPlayAnimations(true);
                    holder.imageView.setController(controller.build());
                }

                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        emotion.setChecked(isChecked);
                        refreshDeleteState();
                    }
                });
            }
            // Stored for the identity check above, including null when the item is null.
            holder.emotion = emotion;
            return convertView;
        }

        public void resetCheckState() {
            for (ImageEmotion emotion : emotions) {
                emotion.setChecked(false);
            }
        }

        public int getCheckCount() {
            int count = 0;
            for (ImageEmotion emotion : emotions) {
                if (emotion.isChecked()) {
                    count ++;
                }
            }
            return count;
        }

        /**
         * Joins ids in list order and strips the trailing comma: checked ids "11" and "12" build
         * "11,12," and return "11,12"; with nothing checked the builder is empty and "" is
         * returned.
         */
        public String getCheckedIds() {
            StringBuilder sb = new StringBuilder();
            for (ImageEmotion emotion : emotions) {
                if (emotion.isChecked()) {
                    sb.append(emotion.getEmojiId());
                    sb.append(",");
                }
            }
            if (TextUtils.isEmpty(sb)) return "";
            else return sb.substring(0, sb.length() - 1);
        }

        public void deleteCheckedEmotions() {
            // After a removal the index steps back so the item that shifted into slot i is tested
            // too: for [A✓, B✓, C], A is removed at i=0, i becomes -1 then 0, and B is tested and
            // removed next, leaving [C].
            for (int i = 0; i < emotions.size(); ++i) {
                if (emotions.get(i).isChecked()) {
                    emotions.remove(i);
                    --i;
                }
            }
            notifyDataSetChanged();
        }

        class ViewHolder {
            SimpleDraweeView imageView;
            CheckBox checkBox;
            ImageEmotion emotion;
        }
    }

    /**
     * Called at setup, on each edit-mode toggle, on every checkbox change and after a successful
     * delete; with 3 checked the button reads the delete label followed by "(3)", is full colour
     * and clickable, while with none it shows the plain label, is dimmed and cannot be clicked.
     */
    private void refreshDeleteState() {
        int checkedCount = adapter.getCheckCount();
        if (checkedCount > 0) {
            deleteText.setText(getString(R.string.delete) + "(" + checkedCount + ")");
            deleteText.setTextColor(ContextCompat.getColor(this, R.color.message_remind_bg_color));
            deleteText.setClickable(true);
        } else {
            deleteText.setText(getString(R.string.delete));
            deleteText.setTextColor(ContextCompat.getColor(this, R.color.message_remind_bg_color_alpha_60));
            deleteText.setClickable(false);
        }
        selectCountText.setText(String.format(getString(R.string.emotion_edit_select_count), adapter.getCount()));
    }

    private void confirmDeleteEmotions(final String emojiIds) {
        new CommonAlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.delete_emotion_alert))
                .setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        deleteEmotions(emojiIds);
                    }
                }).build().show();
    }

    /**
     * Builds the request on an io thread and handles the result on the main thread, where the
     * loading dialog shown by the confirm button is dismissed.
     */
    private void deleteEmotions(final String emojiIds) {
        if (TextUtils.isEmpty(emojiIds)) return;

        Observable.fromCallable(new Callable<DeleteUserEmojiVO>() {
            @Override
            public DeleteUserEmojiVO call() throws Exception {
                Map<String, String> params = new HashMap<>();
                params.put("emojiIdsStr", emojiIds);
                return (DeleteUserEmojiVO) ApiRequestProxy.acquireVO(new DeleteUserEmojiApi(), params, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DeleteUserEmojiVO>() {
            @Override
            public void call(DeleteUserEmojiVO deleteUserEmojiVO) {
                loadingDialog.dismiss();
                // Maps the response to one code: a null response gives "-1", both the mtop and
                // business success flags give "200", otherwise the server's error code is used.
                String code = deleteUserEmojiVO == null ? "-1" : (deleteUserEmojiVO.isMtopSuccess() && deleteUserEmojiVO.isBizSuccess()) ? "200" : deleteUserEmojiVO.getErrorCode();
                if (code == "200") {
                    ToastUtils.show(ImageEmotionEditActivity.this, R.string.delete_success, Toast.LENGTH_SHORT);
                    // The local list changes only after the server confirms, and the delete bar is
                    // then refreshed to the empty-selection state.
                    adapter.deleteCheckedEmotions();
                    refreshDeleteState();
                } else if (NetworkUtils.isNetworkAvailable(ImageEmotionEditActivity.this)) {
                    ToastUtils.show(ImageEmotionEditActivity.this, R.string.delete_failed_network, Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.show(ImageEmotionEditActivity.this, R.string.delete_failed, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
