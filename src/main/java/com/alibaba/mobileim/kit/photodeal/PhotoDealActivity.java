/*
 * Runs a photo editor that takes an image path from the launching intent, lets the user draw,
 * mosaic, add text, crop and rotate the picture, and hands back the path of the edited file.
 * onCreate links the views to each other as listeners; when the window first gains focus the work
 * area is resized, the picture is rotated and saved on a worker thread, loaded into the
 * ActionImageView, and pen mode is entered. Each tool handler first calls preHide to reset every
 * panel and set mode 0, then shows its own panel and sets an integer mode on the image view.
 * Sending stores the output path in default preferences and in the result intent, while cancelling
 * opens a save dialog whose answer arrives in onSave.
 */
package com.alibaba.mobileim.kit.photodeal;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.photodeal.util.PhotoDealImageLoader;
import com.alibaba.mobileim.kit.photodeal.util.SaveBitmap2File;
import com.alibaba.mobileim.kit.photodeal.util.SwitchLanguage;
import com.alibaba.mobileim.kit.photodeal.widget.ColorPickBox;
import com.alibaba.mobileim.kit.photodeal.widget.CropImageView;
import com.alibaba.mobileim.kit.photodeal.widget.DealCommitDialogFragment;
import com.alibaba.mobileim.kit.photodeal.widget.EditTextActionLayout;
import com.alibaba.mobileim.kit.photodeal.widget.MasicSizePickBox;
import com.alibaba.mobileim.kit.photodeal.widget.StickerView;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.ArrayList;

public class PhotoDealActivity extends FragmentActivity implements
        View.OnClickListener, NotifyLinkedList.LinkedListOperateListner,
        CropImageView.CropActiveListener, DealCommitDialogFragment.SaveYesListener {

    // view
    private ColorPickBox mColorPickBox;
    private ColorPickBox mTextColorPickBox;
    private MasicSizePickBox mMasicSizePickBox;
    private LinearLayout rotateAnglePickBox;
    private ImageButton rotateAnticlockwiseBtn;
    private ImageButton rotateClockwiseBtn;
    private CropImageView cropImageView;
    private ActionImageView actionImageView;
    private EditTextActionLayout editView;
    private RelativeLayout noPicPartLayout;
    private StickerView stickerView;
    private TextView cancleBtn;
    private TextView backBtn;
    private TextView sendBtn;
    private Button penBtn;
    private Button pixBtn;
    private Button textBtn;
    private Button cropBtn;
    private FrameLayout workSpace;
    private TextView titleTextBtn;

    private RelativeLayout progressLayout;

    /**
     * Replaced on a worker thread by the path that saveRotateFile returns, and that new path is
     * the one later loaded and passed to actionImageView.init.
     */
    private String picPath = ""; // 进入该Activity时的图片路径

    /**
     * Ensures the resize and rotate-and-load sequence in onWindowFocusChanged runs once;
     * resizeLayout clears it, so later focus changes skip that sequence.
     */
    private boolean needToResize = true;
    /**
     * Reused by getRealCropRectF, which resets it before each use.
     */
    private Matrix matrix = new Matrix();

    /**
     * Intent extra key for the input image path.
     */
    public static final String PATHTAG = "path";
    /**
     * Used both as the result intent extra key and as the preferences key written by
     * saveResultIntoFile.
     */
    public static final String RESULTPATHTAG = "resultPath";

    /**
     * Read from the "fromapp" extra, with 0 when it is absent; analytics calls fire only for 1 or
     * 2, and the undo click is tracked only for 2.
     */
    private int appId = 0;

    private FinishWatcher finishWatcher = new FinishWatcher();

    private final static String PAGENAME = "Page_PictureEdit";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Called before setContentView, so any language switch is already in place when the layout
        // is inflated.
        changeLanguage();
        setContentView(R.layout.aliwx_photo_deal_activity);
        // finish() does not return from onCreate, so with an empty path the view lookups and
        // wiring below still run.
        checkUrl();
        // Views must be looked up before the listener, colour and size setup that follows, since
        // those calls dereference the fields.
        allFindViewById();
        setupAllEditListener();
        setupColorPickBox();
        setupMasicSizePickBox();

        penBtn.setOnClickListener(this);
        pixBtn.setOnClickListener(this);
        textBtn.setOnClickListener(this);
        cropBtn.setOnClickListener(this);
        cancleBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        rotateAnticlockwiseBtn.setOnClickListener(this);
        rotateClockwiseBtn.setOnClickListener(this);
    }

    /**
     * Reads the optional "language" extra; a missing or empty value leaves the language unchanged.
     */
    private void changeLanguage() {
        Intent intent = getIntent();
        if (intent != null) {
            String language = intent.getStringExtra("language");
            Log.e("hj", "PhotoDealActivity language is " + language);
            if (!TextUtils.isEmpty(language)) {
                SwitchLanguage.switchLanguage(this, language);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appId == 2 || appId == 1) {
            UTWrapper.enterPage(this, PAGENAME);
            UTWrapper.controlClick(PAGENAME, "Photo_EditPicture");//有收进入页面就会带入这个click事件，
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appId == 2 || appId == 1) {
            UTWrapper.leavePage(this);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only when focus is gained, the image is not yet complete, and the resize has not
        // run; measured sizes only exist after layout, which is why this is done here rather than
        // in onCreate.
        if (hasFocus && actionImageView != null
                && !actionImageView.isComplete() && needToResize) {
            // 父布局调整后重新设置imageView
            resizeLayout();
            saveRotatePic();
        }
    }

    /**
     * Shrinks the work space by the fixed height of the non-picture strip and gives the image view
     * the same height.
     */
    private void resizeLayout() {
        needToResize = false;

        ViewGroup.LayoutParams params = workSpace.getLayoutParams();
        params.height = workSpace.getMeasuredHeight()
                - getResources().getDimensionPixelSize(
                R.dimen.aliwx_photo_deal_no_pic_part_layout_height);
        // Rounds the height down to an even number, e.g. measured 1500 minus a strip of 219 gives
        // 1281, which becomes 1280.
        params.height = params.height / 2 * 2;
        workSpace.setLayoutParams(params);
        params = actionImageView.getLayoutParams();
        params.height = workSpace.getLayoutParams().height;
        actionImageView.setLayoutParams(params);
    }

    /**
     * Does the rotate-and-save file work off the UI thread; loadDealingPic is then started from
     * that same worker thread.
     */
    private void saveRotatePic() {
        new Thread() {
            public void run() {
                picPath = SaveBitmap2File.saveRotateFile(getApplication(),
                        picPath);
                loadDealingPic();
            }
        }.start();
    }

    /**
     * When loading ends, a further worker thread initialises the image view with picPath and uses
     * postInvalidate because it is off the UI thread; selecting pen mode touches views, so it is
     * posted back to the UI thread.
     */
    private void loadDealingPic() {
        PhotoDealImageLoader.getInstance().loadBitmap(picPath, actionImageView,
                new PhotoDealImageLoader.LoadListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onEnd() {
                        new Thread() {
                            public void run() {
                                actionImageView.init(picPath);
                                actionImageView.postInvalidate();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handlePenBtnClick();
                                    }
                                });
                            };
                        }.start();
                    }
                });
    }

    /**
     * Reads the input path and caller id from the intent; an empty path closes the activity.
     */
    private void checkUrl() {
        picPath = getIntent().getStringExtra(PATHTAG);
        if (TextUtils.isEmpty(picPath)) {
            finish();
        }
        appId = getIntent().getIntExtra("fromapp", 0);
    }

    private void allFindViewById() {
        mTextColorPickBox = (ColorPickBox) findViewById(R.id.text_color_pick_box);
        noPicPartLayout = (RelativeLayout) findViewById(R.id.no_pic_part_layout);
        workSpace = (FrameLayout) findViewById(R.id.work_space);
        mColorPickBox = (ColorPickBox) findViewById(R.id.color_pick_box);

        cropImageView = (CropImageView) findViewById(R.id.crop);
        actionImageView = (ActionImageView) findViewById(R.id.main_image);
        editView = (EditTextActionLayout) findViewById(R.id.edit);
        stickerView = (StickerView) findViewById(R.id.stick);
        cancleBtn = (TextView) findViewById(R.id.cancel_button);
        sendBtn = (TextView) findViewById(R.id.send_button);
        penBtn = (Button) findViewById(R.id.deal_pen);
        pixBtn = (Button) findViewById(R.id.deal_pix);
        textBtn = (Button) findViewById(R.id.deal_text);
        cropBtn = (Button) findViewById(R.id.deal_crop);
        titleTextBtn = (TextView) findViewById(R.id.title_text);
        mMasicSizePickBox = (MasicSizePickBox) findViewById(R.id.masic_size_pick_box);
        rotateAnglePickBox = (LinearLayout) findViewById(R.id.rotate_angle_pick_box);
        rotateAnticlockwiseBtn = (ImageButton) findViewById(R.id.rotate_anticlockwise);
        rotateClockwiseBtn = (ImageButton) findViewById(R.id.rotate_clockwise);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        backBtn = (TextView) findViewById(R.id.back_btn);
    }

    /**
     * Gives the pen box and the text colour box the same ten colours.
     */
    private void setupColorPickBox() {
        ArrayList<String> colors = new ArrayList<String>();
        colors.add("#ffffff");
        colors.add("#141110");
        colors.add("#c8c22e");
        colors.add("#d08827");
        colors.add("#E5322C");
        colors.add("#c73c7d");
        colors.add("#842ec5");
        colors.add("#2f3cc8");
        colors.add("#2eabc7");
        colors.add("#2ac83e");
        mColorPickBox.initByString(colors);
        mTextColorPickBox.initByString(colors);
    }

    private void setupMasicSizePickBox() {
        // Offers five mosaic sizes to pick from.
        mMasicSizePickBox.init(15, 30, 45, 60, 75);
    }

    /**
     * Cross-links the editing views: the image view reports undo, crop and text-cache events to
     * the sticker view, the sticker view asks the image view for its current rotated rectangle and
     * starts text entry in the edit view, and the text colour box feeds both the sticker and edit
     * views.
     */
    private void setupAllEditListener() {
        actionImageView.setFinishWatcher(finishWatcher);
        actionImageView.setmBackTextActionListener(stickerView);
        stickerView.setmTextsControlListener(actionImageView);
        stickerView.setmBeginAddTextListener(editView);
        editView.setmStopAddTextListener(stickerView);
        actionImageView.setmCropActionListener(stickerView);
        actionImageView.setmCropActionListener(cropImageView);
        actionImageView.setmTextActionCacheQuery(stickerView);
        stickerView.setmCurrentRotateRectQuery(actionImageView);
        mColorPickBox.addColorPickListener(actionImageView);
        mTextColorPickBox.addColorPickListener(stickerView);
        mTextColorPickBox.addColorPickListener(editView);
        mMasicSizePickBox.addMasicSizePickListener(actionImageView);
        cropImageView.setmCropActiveListener(this);
        actionImageView.setLinkedListOperateListner(this);
    }

    @Override
    public void onClick(View v) {
        // Routes every registered button to its handler by view id.
        int id = v.getId();
        if (id == R.id.deal_pen) {
            handlePenBtnClick();
        } else if (id == R.id.deal_pix) {
            handlePixBtnClick();
        } else if (id == R.id.deal_crop) {
            handleCropBtnClick();
        } else if (id == R.id.deal_text) {
            handleTextBtnClick();
        } else if (id == R.id.rotate_clockwise) {
            // Clockwise adds 90 degrees and anticlockwise adds 270, which is a quarter turn the
            // other way, e.g. from 90 these give 180 and 360.
            handleRotateClockwiseBtnClick(
                    actionImageView.mCurrentAngle + 90, cropImageView,
                    stickerView);
        } else if (id == R.id.rotate_anticlockwise) {
            handleRotateAntiClockwiseBtnClick(
                    actionImageView.mCurrentAngle + 270, cropImageView,
                    stickerView);
        } else if (id == R.id.send_button) {
            handleSendBtnClick();
        } else if (id == R.id.cancel_button) {
            handleCancelBtnClick();
        } else if (id == R.id.back_btn) {
            handleBackBtnClick();
        }
    }

    /**
     * Undo only acts once the image is complete; it steps back one recorded action.
     */
    private void handleBackBtnClick() {
        if (appId == 2) {
            UTWrapper.controlClick(PAGENAME, "Button_点击撤回");
        }
        if (actionImageView.isComplete()) {
            actionImageView.back();
            if (cropImageView.getVisibility() == View.VISIBLE) {
            }
        }
    }

    /**
     * The system back key goes through the same save dialog as the cancel button instead of
     * closing at once.
     */
    @Override
    public void onBackPressed() {
        handleCancelBtnClick();
    }

    /**
     * Removes any dialog already shown under the same tag before showing a new one, so repeated
     * presses do not stack dialogs; the answer comes back through onSave.
     */
    private void handleCancelBtnClick() {
        if (appId == 2 || appId == 1) {
            UTWrapper.controlClick(PAGENAME, "Photo_EditPicture_Back");
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }

        DealCommitDialogFragment dialog = new DealCommitDialogFragment();
        dialog.show(ft, "dialogFragment");
        dialog.setSaveYesListener(this);
    }

    /**
     * Text tool: mode 3, sticker layer and text colour box shown, and the image view disabled
     * while the sticker layer is in use.
     */
    private void handleTextBtnClick() {
        if (appId == 2 || appId == 1) {
            UTWrapper.controlClick(PAGENAME, "Photo_EditPicture_AddWord");
        }
        if (actionImageView.isComplete()) {
            preHide();
            actionImageView.setCropIng(false);

            textBtn.setSelected(true);
            titleTextBtn.setText(getString(R.string.aliyw_editimage_text));
            // text mode
            actionImageView.setMode(3);
            stickerView.setVisibility(View.VISIBLE);
            mTextColorPickBox.setVisibility(View.VISIBLE);
            actionImageView.setEnabled(false);

            actionImageView.invalidate();
        }
    }

    /**
     * Mosaic tool: mode 2 with the size box shown.
     */
    private void handlePixBtnClick() {
        if (appId == 2 || appId == 1) {
            UTWrapper.controlClick(PAGENAME, "Photo_EditPicture_Mosaic");
        }
        if (actionImageView.isComplete()) {
            preHide();
            actionImageView.setCropIng(false);

            pixBtn.setSelected(true);
            titleTextBtn.setText(getString(R.string.aliyw_editimage_mosaic));
            mMasicSizePickBox.setVisibility(View.VISIBLE);
            // mosaic mode
            actionImageView.setMode(2);
            actionImageView.invalidate();
        }
    }

    /**
     * Pen tool: mode 1 with the colour box shown; it is also the tool chosen automatically after
     * the image loads.
     */
    private void handlePenBtnClick() {
        if (appId == 2 || appId == 1) {
            UTWrapper.controlClick(PAGENAME, "Photo_EditPicture_Mark");
        }
        if (actionImageView.isComplete()) {
            preHide();
            actionImageView.setCropIng(false);

            penBtn.setSelected(true);
            titleTextBtn.setText(getString(R.string.aliyw_editimage_paint));
            mColorPickBox.setVisibility(View.VISIBLE);

            // pen mode
            actionImageView.setMode(1);
            actionImageView.invalidate();
        }
    }

    /**
     * Shows the crop box fitted to the image's current rotated rectangle, together with the rotate
     * buttons; the mode stays 0 until the crop view reports activity through onCropActive.
     */
    private void handleCropBtnClick() {
        if (appId == 2 || appId == 1) {
            UTWrapper.controlClick(PAGENAME, "Photo_EditPicture_Cut");
        }
        if (actionImageView.isComplete()) {
            preHide();
            cropImageView.unActive();
            cropBtn.setSelected(true);
            actionImageView.setCropIng(true);
            cropImageView.setRatioCropRect(actionImageView.getRealCurrentRotateRectF(), -1);
            cropImageView.setVisibility(View.VISIBLE);
            rotateAnglePickBox.setVisibility(View.VISIBLE);
            actionImageView.invalidate();
        }
    }

    /**
     * Sets mode 5 while rotating the image, crop box and stickers; onClick is already on the UI
     * thread, so runOnUiThread runs the crop setup at once and refits the crop box to the rotated
     * image.
     */
    private void handleRotateClockwiseBtnClick(float rotation,
                                               CropImageView mCropImageView, StickerView mStickerView) {
        if (actionImageView.isComplete()) {
            actionImageView.setMode(5);
            actionImageView.rotate(rotation, mCropImageView, mStickerView);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleCropBtnClick();
                }
            });
        }
    }

    /**
     * Same sequence as the clockwise handler, with the angle supplied by the caller.
     */
    private void handleRotateAntiClockwiseBtnClick(float rotation,
                                                   CropImageView cropImageView, StickerView stickerView) {
        if (actionImageView.isComplete()) {
            actionImageView.setMode(5);
            actionImageView.rotate(rotation, cropImageView, stickerView);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    handleCropBtnClick();
                }
            });

        }
    }

    /**
     * Mode 4 is set only by onCropActive, so the send button applies the crop after the crop box
     * has been used and sends the picture in every other mode.
     */
    private void handleSendBtnClick() {
        int mode = actionImageView.getMode();
        switch (mode) {
            // crop mode
            case 4:
                crop();
                break;

            default:
                sendDealedPic();
                break;
        }
    }

    /**
     * Applies the crop only while the crop box is active, then re-enters the crop tool with the
     * box set to the cropped area in rotated coordinates, so the user can crop again or send.
     */
    private void crop() {
        if (actionImageView.isComplete() && cropImageView.isActived()) {
            cropImageView.unActive();
            RectF cropRectF = getRealCropRectF(cropImageView.getCropRect());
            actionImageView.crop(cropRectF);
            actionImageView.setMode(0);
            cropImageView.setVisibility(View.GONE);
            sendBtn.setText(getString(R.string.aliyw_chat_send));

            // 设置为剪裁图片状态
            handleCropBtnClick();
            preHide();
            cropImageView.unActive();
            cropBtn.setSelected(true);

            RectF rotateCropRectF = actionImageView.getCurrentCropRotateRectF(cropRectF);
            cropImageView.setRatioCropRect(rotateCropRectF, -1);
            cropImageView.setVisibility(View.VISIBLE);
            rotateAnglePickBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the rectangle about the image view's centre by a fixed factor and changes the passed
     * rectangle in place; e.g. with centre x 500, a left edge of 100 becomes 500 + (100 - 500) *
     * 1.110223, about 55.9.
     */
    private RectF getRealCropRectF(RectF rectf) {
        matrix.reset();
        RectF preRectF = rectf;
        matrix.postScale(1.110223f,
                1.110223f, actionImageView.mWidth / 2.0f,
                actionImageView.mHeight / 2.0f);
        matrix.mapRect(preRectF);
        return preRectF;
    }

    /**
     * Resets all tools to mode 0 and shows the progress overlay before the output is produced.
     */
    private void sendDealedPic() {
        if (appId == 2 || appId == 1) {
            UTWrapper.controlClick(PAGENAME, "Photo_SendPicture");
        }
        preHide();
        actionImageView.setCropIng(false);
        progressLayout.setVisibility(View.VISIBLE);
        actionImageView.setMode(0);
        actionImageView.postInvalidate();
        startSendThread();
    }

    /**
     * The output() call inside runs on the UI thread; an empty result shows a failure toast and
     * hides the progress overlay, otherwise a worker thread stores the path, sets the result and
     * finishes.
     */
    private void startSendThread() {
        WxLog.i("PhotoDealActivity", "startsend");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                WxLog.i("PhotoDealActivity", "sendthread");
                final String respath = actionImageView.output();
                if (TextUtils.isEmpty(respath)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PhotoDealActivity.this, getString(R.string.aliyw_chat_send_failed), Toast.LENGTH_SHORT).show();
                            progressLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            saveResultIntoFile(respath);
                            Intent intent = new Intent();
                            intent.putExtra(RESULTPATHTAG, respath);
                            WxLog.i("PhotoDealActivity", respath + "");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    progressLayout.setVisibility(View.GONE);
                                }
                            });
                            // Called from the worker thread after the overlay hide has been
                            // posted, so the activity can finish before that posted hide runs.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Writes the path synchronously with commit, so the value is stored before the activity
     * finishes.
     */
    private void saveResultIntoFile(String path) {
        SharedPreferences.Editor preferencesEditor = IMPrefsTools.getDefaultPreferences(getApplication()).edit();
        preferencesEditor.putString(RESULTPATHTAG, path);
        preferencesEditor.commit();
    }

    /**
     * Resets every tool panel and button selection; the mode-3 check must come before setMode(0),
     * otherwise the edit view would never be told that text editing ended.
     */
    private void preHide() {
        sendBtn.setText(getString(R.string.aliyw_chat_send));
        penBtn.setSelected(false);
        pixBtn.setSelected(false);
        textBtn.setSelected(false);
        cropBtn.setSelected(false);
        stickerView.setVisibility(View.GONE);
        cropImageView.setVisibility(View.GONE);
        actionImageView.setEnabled(true);
        mColorPickBox.setVisibility(View.GONE);
        mTextColorPickBox.setVisibility(View.GONE);
        rotateAnglePickBox.setVisibility(View.GONE);
        mMasicSizePickBox.setVisibility(View.GONE);

        if (actionImageView.getMode() == 3) {
            editView.notifyFinishEdit();
            stickerView.setVisibility(View.GONE);
        }
        stickerView.clearState(actionImageView);
        actionImageView.setMode(0);

    }

    /**
     * A negative answer stores an empty result path and closes; a positive one renders the output
     * on a worker thread, then shows the saved path in a toast and closes on the UI thread.
     */
    @Override
    public void onSave(boolean onSave) {
        if (!onSave) {
            saveResultIntoFile("");
            finish();
        } else {
            progressLayout.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    final String respath = actionImageView.output();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PhotoDealActivity.this, getString(R.string.aliwx_save_path_) + "\n" + respath, Toast.LENGTH_SHORT).show();
                            progressLayout.setVisibility(View.GONE);
                            finish();
                        }
                    });
                };
            }.start();
        }
    }

    /**
     * Marks the image incomplete, then after one second kills this package's background processes
     * and calls System.exit(0), ending the whole process.
     */
    @Override
    protected void onDestroy() {
        actionImageView.setComplete(false);
        new Handler(getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WxLog.i("PhotoDealActivity", "执行死亡");
                try
                {
                    final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    activityManager.killBackgroundProcesses(getPackageName());
                }
                catch (final Throwable e)
                {
                    e.printStackTrace();
                }
                System.exit(0);
            }
        }, 1000l);
        super.onDestroy();
    }

    /**
     * Clearing the complete flag makes the isComplete checks in the tool handlers ignore any
     * further clicks while the activity closes.
     */
    @Override
    public void finish() {
        actionImageView.setComplete(false);
        super.finish();
    }

    /**
     * Called by the crop view once its box is in use: the send button becomes the cut label and
     * mode 4 makes the next send press crop.
     */
    @Override
    public void onCropActive() {
        sendBtn.setText(getString(R.string.aliyw_editimage_cut));
        actionImageView.setMode(4);
    }

    /**
     * Called when an action is added to the image view's list; with zero recorded actions the back
     * button shows its pressed drawable, otherwise its normal one.
     */
    @Override
    public void notifyAdd() {
        if (actionImageView.getActionsCount() == 0) {
            backBtn.setBackgroundResource(R.drawable.aliwx_photo_deal_back_btn_press);
        } else {
            backBtn.setBackgroundResource(R.drawable.aliwx_photo_deal_back_btn);
        }
    }

    /**
     * Same rule as notifyAdd, applied after an action is removed, e.g. undoing the last action
     * brings the count to zero.
     */
    @Override
    public void notifyremove() {
        if (actionImageView.getActionsCount() == 0) {
            backBtn.setBackgroundResource(R.drawable.aliwx_photo_deal_back_btn_press);
        } else {
            backBtn.setBackgroundResource(R.drawable.aliwx_photo_deal_back_btn);
        }
    }
}
