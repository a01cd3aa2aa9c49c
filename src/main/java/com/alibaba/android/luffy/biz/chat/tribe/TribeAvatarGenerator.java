/*
 * Builds one group avatar from the current user's avatar plus the given members' avatars and
 * uploads it, reporting the URL or an error through Callback2. generate starts a 10-second timeout
 * and loads up to four avatars through Fresco. Each finished load is copied into bitmaps and
 * triggers generateAndUpload, which waits until enough have arrived. It then composes them into a
 * 150x150 image, saves it as a PNG and uploads it. Every outcome path clears callback after
 * reporting, so the first of success, failure or timeout is delivered and later ones are dropped.
 */
package com.alibaba.android.luffy.biz.chat.tribe;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.TribeMemberBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class TribeAvatarGenerator {
    private static final String TAG = "TribeAvatarGenerator";

    /**
     * Pixel margin kept between avatars and the canvas edge.
     */
    private static final int GAP = 3;
    private static final int CANVAS_WIDTH = 150;
    private static final int CANVAS_HEIGHT = 150;

    // 最多4个人的头像
    private static final int MAX_MEMBERS = 4;
    /**
     * Avatar side lengths: 144 for a single avatar and 87 for two to four; the 46 size is applied
     * at five or more.
     */
    private static final int SINGLE_AVATAR_SIZE = 144;
    private static final int SMALL_AVATAR_SIZE = 87;
    private static final int TINY_AVATAR_SIZE = 46;

    private List<Bitmap> bitmaps;
    private List<TribeMemberBean> members;
    private Callback2 callback;
    /**
     * Fires 10 s after generate if nothing has reported yet. Success and failure paths remove it
     * from the handler first.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (callback != null) {
                callback.onError("time out");
                callback = null;
            }
        }
    };

    public interface Callback2 {
        public void onGenerated(String url);

        public void onError(String errorMsg);
    }

    /**
     * A null members list or callback leaves members empty, so generate ends with "no members". An
     * empty list also stays empty, because the current user is only prepended when there is at
     * least one other member.
     */
    public TribeAvatarGenerator(List<TribeMemberBean> members, Callback2 callback) {
        bitmaps = new ArrayList<>();
        this.members = new ArrayList<>();

        if (members == null || callback == null) {
            return;
        }
        this.callback = callback;

        if (!members.isEmpty()) {
            // 把自己放在第一位
            TribeMemberBean me = new TribeMemberBean();
            me.setAvatar(UserManager.getInstance().getUserAvatar());
            this.members.add(me);

            this.members.addAll(members);
        }
    }

    /**
     * Returns null if any loaded bitmap is null or recycled, and generateAndUpload then reports
     * "draw avatar failed". Slots follow the order in which loads finished, not the member order.
     */
    private Bitmap composeAvatar() {
        int memberSize = bitmaps.size();
        int avatarSize;
        if (memberSize <= 1) {
            avatarSize = SINGLE_AVATAR_SIZE;
        } else if (memberSize < 5) {
            avatarSize = SMALL_AVATAR_SIZE;
        } else {
            avatarSize = TINY_AVATAR_SIZE;
        }

        List<Bitmap> resizedBitmaps = new ArrayList<>();
        for (int i = 0; i < bitmaps.size(); ++i) {
            if (bitmaps.get(i) == null || bitmaps.get(i).isRecycled()) {
                return null;
            }
            resizedBitmaps.add(resizeToCircle(bitmaps.get(i), avatarSize));
        }

        Bitmap output = Bitmap.createBitmap(CANVAS_WIDTH, CANVAS_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint cirPaint = new Paint();
        //把要作头像的图片绘画在我们这个小画布之上
        cirPaint.setAntiAlias(true);

        switch (memberSize) {
            // Single avatar at (3,3); 3 + 144 = 147 keeps it inside the 150 canvas.
            case 1:
                canvas.drawBitmap(resizedBitmaps.get(0), GAP, GAP, cirPaint);
                break;
            // Two avatars side by side, vertically centred: left at x=3, right at x=150-87-3=60,
            // both at y=(150-87)/2=31.
            case 2:
                for (int i = 1; i <= 2; i++) {
                    if (i == 1) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), GAP, (CANVAS_HEIGHT - avatarSize) / 2, cirPaint);
                    } else {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), CANVAS_WIDTH - avatarSize - GAP, (CANVAS_HEIGHT - avatarSize) / 2, cirPaint);
                    }
                }
                break;
            // One avatar at the top centre (x=31, y=0) and two along the bottom edge at
            // y=150-87=63, one at the left edge and one at the right.
            case 3:
                for (int i = 1; i <= 3; i++) {
                    if (i == 1) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), (CANVAS_WIDTH - avatarSize) / 2, 0, cirPaint);
                    } else if (i == 2) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), 0, CANVAS_WIDTH - avatarSize, cirPaint);
                    } else {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), CANVAS_WIDTH - avatarSize, CANVAS_HEIGHT - avatarSize, cirPaint);
                    }
                }
                break;
            // A 2x2 grid touching the corners at offsets 0 and 63; the third bitmap goes
            // bottom-right and the fourth bottom-left.
            case 4:
                for (int i = 1; i <= 4; i++) {
                    if (i == 1) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), 0, 0, cirPaint);
                    } else if (i == 2) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), CANVAS_WIDTH - avatarSize, 0, cirPaint);
                    } else if (i == 4) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), 0, CANVAS_HEIGHT - avatarSize, cirPaint);
                    } else {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), CANVAS_WIDTH - avatarSize, CANVAS_HEIGHT - avatarSize, cirPaint);
                    }
                }
                break;
            case 5:
                for (int i = 1; i <= 5; i++) {
                    if (i <= 2) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((CANVAS_WIDTH - 2 * avatarSize - GAP) / 2.0f) + ((i - 1) * avatarSize) + (i - 1) * GAP, (CANVAS_HEIGHT - 2 * avatarSize - GAP) / 2.0f, cirPaint);
                    } else {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((i - 3) * avatarSize) + (i - 2) * GAP, (CANVAS_WIDTH - 2 * avatarSize - GAP) / 2.0f + (avatarSize + GAP), cirPaint);
                    }
                }
                break;
            case 6:
                for (int i = 1; i <= 6; i++) {
                    if (i <= 3) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((i - 1) * avatarSize) + (GAP * i), (CANVAS_HEIGHT - 2 * avatarSize - GAP) / 2, cirPaint);
                    } else {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((i - 4) * avatarSize) + (i - 3) * GAP, (CANVAS_WIDTH - 2 * avatarSize - GAP) / 2.0f + (avatarSize + GAP), cirPaint);
                    }
                }
                break;
            case 7:
                for (int i = 1; i <= 7; i++) {
                    if (i <= 1) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), GAP * 2 + avatarSize, GAP, cirPaint);
                    }
                    if (i <= 4 && i > 1) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((i - 2) * avatarSize) + (i - 1) * GAP, GAP * 2 + avatarSize, cirPaint);
                    }
                    if (i > 4) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((i - 5) * avatarSize) + (i - 4) * GAP, GAP * 3 + avatarSize * 2, null);
                    }
                }
                break;
            case 8:
                for (int i = 1; i <= 8; i++) {
                    if (i <= 2) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((CANVAS_WIDTH - 2 * avatarSize - GAP) / 2.0f) + ((i - 1) * avatarSize) + (i - 1) * GAP, GAP, cirPaint);
                    }
                    if (i <= 5 && i > 2) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((i - 3) * avatarSize) + (i - 2) * GAP, GAP * 2 + avatarSize, cirPaint);
                    }
                    if (i > 5) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((i - 6) * avatarSize) + (i - 5) * GAP, GAP * 3 + avatarSize * 2, cirPaint);
                    }
                }
                break;
            case 9:
                for (int i = 1; i <= 9; i++) {
                    if (i <= 3) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((i - 1) * avatarSize) + (GAP * i), GAP, cirPaint);
                    }
                    if (i <= 6 && i > 3) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((i - 4) * avatarSize) + (i - 3) * GAP, GAP * 2 + avatarSize, cirPaint);
                    }
                    if (i > 6) {
                        canvas.drawBitmap(resizedBitmaps.get(i - 1), ((i - 7) * avatarSize) + (i - 6) * GAP, GAP * 3 + avatarSize * 2, cirPaint);
                    }
                }
                break;
        }

        return output;
    }

    /**
     * Returns early until every member's avatar has arrived or four have. For example, the user
     * plus one member proceeds at 2 bitmaps; the user plus five members proceeds at 4, because
     * generate never loads more than 4.
     */
    private void generateAndUpload() {
        if (bitmaps.size() != members.size() && bitmaps.size() < MAX_MEMBERS) {
            // 未加载完成
            return;
        }
        Bitmap tribeAvatar = null;
        try {
            tribeAvatar = composeAvatar();
        } catch (Exception e) {
            LogUtils.e(TAG, "draw avatar failed");
        }

        if (tribeAvatar == null) {
            notifyFailure("draw avatar failed");
            return;
        }

        // Fixed file name, so each generation overwrites the previous PNG before uploading it.
        final String filePath = FileUtils.getFilePath(RBApplication.getInstance(), "tribe_avatar.png");
        if (!FileUtils.saveBitmapToFile(tribeAvatar, filePath, true, Bitmap.CompressFormat.PNG)) {
            notifyFailure("file IO error");
            return;
        }



        AusUtil.getInstance().doUpload(filePath, ".png", 2, new AusUtil.UploadCBAdapter(2){

            @Override
            public void onCancel(IUploaderTask task) {
                super.onCancel(task);
                notifyFailure("cancelled");
            }

            @Override
            public void onFailure(IUploaderTask task, TaskError
                    ossError) {
                super.onFailure(task, ossError);
                // Falls back to a localized "upload failed" string when the uploader gives no
                // error object.
                notifyFailure(ossError == null ? RBApplication.getInstance().getString(R.string.pic_upload_failure) : ossError.info);
                if (ossError != null) {
                    LogUtils.e(TAG, "ausUploadPic onFailure " + filePath + ",result " + ossError.code + "," + ossError.info);
                }
            }

            @Override
            public void onProgress(IUploaderTask task, int currentSize) {
                if (task != null) {
                    LogUtils.i(TAG, "onProgress " + task.getFilePath() + ", progress" + currentSize);
                }
            }

            // Success path: cancel the timeout, hand the URL over once, and clear callback so a
            // later timeout or failure reports nothing.
            @Override
            public void onProcessUrl(String url) {
                LogUtils.e(TAG, "onProcessUrl " + url);

                if (callback != null) {
                    RBApplication.getInstance().removeCallbacks(timeoutRunnable);
                    callback.onGenerated(url);
                    callback = null;
                }
            }
        });
    }

    /**
     * Copies callback to a local and clears the field before calling onError, so a nested or later
     * report finds null and does nothing.
     */
    private void notifyFailure(String errorMsg) {
        RBApplication.getInstance().removeCallbacks(timeoutRunnable);
        Callback2 currentCallback = callback;
        if (currentCallback != null) {
            callback = null;
            currentCallback.onError(errorMsg);
        }
    }

    /**
     * Passes the ratio width / source width to ImageUtil, e.g. 87 / 200 = 0.435, then draws a
     * white 4.5 px ring of radius (87 - 4.5) / 2 + 1 = 42.25 around the centre (43.5, 43.5). On
     * any exception it returns the original bitmap unscaled.
     */
    private Bitmap resizeToCircle(Bitmap bitmap, int width) {
        try {
            Bitmap scaledBitmap = ImageUtil.scaleBitmapWidthAndHeight(bitmap, width / ((bitmap.getWidth()) * (1f)));
            Canvas canvas = new Canvas(scaledBitmap);
            Paint p = new Paint();
            p.setAntiAlias(true);
            float strokeWidth = 4.5f;
            float radiu = (width - strokeWidth) / 2f + 1f;
            p.setStrokeWidth(strokeWidth);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.WHITE);//设置画笔颜色为白色
            canvas.drawCircle(width / 2f, width / 2f, radiu, p);//绘制圆
            return scaledBitmap;
        } catch (Exception e) {
            LogUtils.e(TAG, "error resize avatar: " + e);
            return bitmap;
        }
    }


    /**
     * Schedules the timeout before the empty check; notifyFailure removes it again on that path.
     */
    public void generate() {
        // 超时机制
        RBApplication.getInstance().postDelayed(timeoutRunnable, 10000);

        if (members.isEmpty()) {
            notifyFailure("no members");
            return;
        }

        // Starts at most MAX_MEMBERS loads, so bitmaps never holds more than four entries.
        for (int i = 0; i < members.size() && i < MAX_MEMBERS; ++i) {
            // 加载bitmap
            FrescoUtils.loadToBitmap(OssImageUrlBuilder.getSmallCircleAvatarUrl(members.get(i).getAvatar()), new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(@Nullable Bitmap bitmap) {

                    // 先记录加载结果
                    bitmaps.add(bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false));

                    // 全部加载完成后合成并上传
                    try {
                        generateAndUpload();
                    } catch (Exception e) {
                        notifyFailure("unknown");
                    }
                }

                // Any single failed load ends the whole generation with an error, even if other
                // loads succeed later.
                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    notifyFailure("load bitmap failed");
                }

            });
        }
    }
}
