/*
 * Overlays face-detection results on a displayed picture: each face rect is mapped from picture
 * pixels to view coordinates, framed with a pulsing scan bitmap, and given a floating name label
 * with an arrow above or below it. The static convert helpers build the face list,
 * setPicScanFaceBean sorts it and creates labels, and addUserFaceSearchBeans attaches search
 * results to one face. onDraw then maps rects, caching them on the beans and remapping while
 * locationDirty is set. It draws frames and places each label once, until its tag is reset to
 * false. When zoomable, setViewMatrixInfo supplies the pan and zoom; taps on a frame or a label
 * open the user's page, and getViewBmp renders the names into a bitmap for export.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.PicScanFaceBean;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.MNFaceRectBean;
import com.alibaba.android.rainbow_data_remote.model.bean.UserFaceSearchBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 图片人脸框与名字标签绘制 按照图片宽高对人脸框做映射
 *
 */
public class PictureFaceView extends FrameLayout {
    private final String logTag = "FixFaceView";
    private static final int defaultPadding = DisplayUtils.dp2px(16f);
    /**
     * Largest face count for which labels get the clickable "name | operate" text; with more
     * faces, buildLabelText returns the plain name.
     */
    private final static int N = 3;

    private Paint bitmapPaint;
    private Paint textPaint;
    /**
     * Static, so one decoded frame bitmap is shared by every instance; it is loaded lazily by
     * loadFixBitmap.
     */
    private static Bitmap fixScanBitmap;
    private LightingColorFilter whiteFilter;
    private LightingColorFilter tintFilter;
    /**
     * Source rect for drawing fixScanBitmap; when it is null, Canvas.drawBitmap uses the whole
     * bitmap.
     */
    private Rect fixRect;

    // 人脸检测结果
    private List<PicScanFaceBean> faceBeans = new ArrayList<>();

    /**
     * Label container for each face, keyed by the face's index in faceBeans; the key must stay in
     * step with the list order set in setPicScanFaceBean.
     */
    private SparseArray<View> faceViews = new SparseArray<>();

    private volatile AtomicBoolean enabledFlag = new AtomicBoolean(false);
    /**
     * Together with alphaIncreasing, drives the frame pulse in updateAlpha between 127 and 255,
     * used while a face still has no search results.
     */
    private final int initialAlpha = 0x7F; // 初始alpha值
    private int alpha = initialAlpha; // 初始化alpha为50%
    private boolean alphaIncreasing = true; // 初始alpha为增大
    private boolean animate = false;

    private boolean showRect = false;
    private boolean zoomable = false;
    private int viewWidth;
    private int viewHeight;
    private float viewScale = 1.0f;
    private float transX = 0;
    private float transY = 0;
    /**
     * When true, the rects cached on the beans are stale (after a measure or resetFaceLocation)
     * and are remapped on the next draw; onDraw clears it after one pass.
     */
    private boolean locationDirty = true;
    private boolean clickEnabled = true;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean showEditLabel = true; // 名字标签是否带编辑入口

    private String postId;

    /**
     * Reused output of transformRect; callers must use the result before the next call, because
     * each call overwrites it.
     */
    private Rect scaledRect = new Rect();
    private LruCache<String, Bitmap> bitmapCache;

    private int labelPaddingH;
    private int labelPaddingV;
    private int labelMargin;
    private int arrowWidth;
    private int arrowHeight;

    /**
     * Letterbox margins of the picture inside the view, computed by computeImageOffset; they are
     * used only in zoomable mode.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Face width below which labels and exported text shrink proportionally; onMeasure sets it to
     * a tenth of the view width.
     */
    private int scaleBaseWidth;

    public PictureFaceView(Context context) {
        this(context, null);
    }

    public PictureFaceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureFaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadFixBitmap();
        initColorFilters();
        initPaints();
        // The cache budget is an eighth of the runtime's current total memory, expressed in
        // kilobytes.
        int maxMemory = (int) (Runtime.getRuntime().totalMemory() / 1024);
        int cacheSize = maxMemory / 8;
        bitmapCache = new LruCache<>(cacheSize);
        labelPaddingH = SystemUtils.dp2px(context, 12f);
        labelPaddingV = SystemUtils.dp2px(context, 4f);
        labelMargin = SystemUtils.dp2px(context, 14f);
        arrowWidth = SystemUtils.dp2px(context, 8f);
        arrowHeight = SystemUtils.dp2px(context, 6f);
        setBackgroundColor(Color.TRANSPARENT);
        // FrameLayout skips onDraw by default; without this call the frames would never be
        // painted.
        setWillNotDraw(false);
    }

    /**
     * Sums how much a label placed at (x, y) would overlap the current positions of every other
     * label, so layoutLabel can choose above or below. Index 0, the leftmost face after sorting,
     * always returns 0 and therefore keeps its default placement below.
     */
    private double overlapArea(int x, int y, ViewGroup labelView, int index) {
        if (index == 0) {
            return 0;
        }
        double area = 0;
        int size = faceBeans.size();
        if (labelView == null) {
            return 0;
        }
        for (int i = 0; i < size; i++) {
            View v = faceViews.get(i);
            if (i == index) {
                continue;
            }
            if (v == null) {
                continue;
            }
            Rect rect = new Rect();
            // 即将移动过去的位置坐标
            rect.left = x;
            rect.top = y;
            rect.right = labelView.getWidth() + x;
            rect.bottom = labelView.getHeight() + y;

            // 已经固定的控件坐标
            Rect innerRect = new Rect();
            innerRect.left = (int) v.getX();
            innerRect.top = (int) v.getY();
            innerRect.right = innerRect.left + v.getWidth();
            innerRect.bottom = innerRect.top + v.getHeight();

            area += intersectArea(rect, innerRect);
        }
        return area;
    }

    private double intersectArea(Rect a, Rect b) {
        if (a == null || b == null) {
            return -1;
        }
        double al = a.left, at = a.top, ar = a.right, ab = a.bottom;
        double bl = b.left, bt = b.top, br = b.right, bb = b.bottom;

        // 判断是否相交
        if (al > br || ar < bl || at > bb || ab < bt) {
            return 0; // 不相交
        }

        // 计算相交区域的矩形面积
        double intersectionWidth = Math.min(ar, br) - Math.max(al, bl);
        double intersectionHeight = Math.min(ab, bb) - Math.max(at, bt);
        double intersectionArea = intersectionWidth * intersectionHeight;

        return intersectionArea;
    }

    /**
     * Turns x/y/width/height face boxes into PicScanFaceBean entries that carry the source picture
     * size; for example left 10 and width 50 give a right edge of 60. Null or empty input returns
     * null, and a null element yields a bean with a null face rect, which mapFaceRect later skips.
     */
    public static List<PicScanFaceBean> convertMNFaceRectBeanList(List<MNFaceRectBean> faceRectBeanList, int srcWidth, int srcHeight) {
        if (faceRectBeanList == null || faceRectBeanList.size() == 0) {
            return null;
        }
        List<PicScanFaceBean> list = new ArrayList<>();
        int size = faceRectBeanList.size();
        for (int i = 0; i < size; i++) {
            MNFaceRectBean rectBean = faceRectBeanList.get(i);
            PicScanFaceBean faceBean = new PicScanFaceBean();
            Rect stFace = rectBean == null ? null : new Rect(rectBean.getLeft(), rectBean.getTop(), rectBean.getLeft() + rectBean.getWidth(),
                    rectBean.getTop() + rectBean.getHeight());
            faceBean.setStFace(stFace);
            faceBean.setPicHeight(srcHeight);
            faceBean.setPicWidth(srcWidth);
            faceBean.setFaceDetectDisable(false);
            list.add(faceBean);
        }
        return list;
    }

    /**
     * Same conversion for detector reports, which already carry a Rect; the detector face id is
     * copied when the report is present.
     */
    public static List<PicScanFaceBean> convertPicScanFaceList(FaceDetectionReport[] faceSearchBeanList, int srcWidth, int srcHeight) {
        if (faceSearchBeanList == null || faceSearchBeanList.length == 0) {
            return null;
        }
        List<PicScanFaceBean> list = new ArrayList<>();

        for (int i = 0; i < faceSearchBeanList.length; i++) {
            FaceDetectionReport searchBean = faceSearchBeanList[i];
            PicScanFaceBean faceBean = new PicScanFaceBean();
            Rect stFace = searchBean == null ? null : searchBean.rect;
            faceBean.setStFace(stFace);
            faceBean.setPicHeight(srcHeight);
            faceBean.setPicWidth(srcWidth);
            if (searchBean != null) {
                faceBean.setId(searchBean.faceID);
            }
            faceBean.setFaceDetectDisable(false);
            list.add(faceBean);
        }
        return list;
    }

    /**
     * Renders arrow and name badges for named faces into a fresh view-sized bitmap, without
     * frames. It returns null for a zero-sized view or when fewer than two faces have names (see
     * checkUserInfoForExit).
     */
    private Bitmap drawExportBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        if (checkUserInfoForExit(true)) {
            return null;
        }
        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bitmap);
        Paint textPaint = new Paint();
        float textSize = DisplayUtils.dp2px(14f);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        int radius = DisplayUtils.dp2px(4f);
        Bitmap arrowBmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pic_detect_name_arrow, null);

        for (int i = 0; i < faceBeans.size(); i++) {
            PicScanFaceBean faceBean = faceBeans.get(i);
            if (!faceBean.isValid()) {
                continue;
            }
            Rect rect = faceBean.getRect();
            if (rect == null || locationDirty) {
                rect = mapFaceRect(faceBean);
                faceBean.setRect(rect);
            }

            if (rect == null) {
                continue;
            }
            if (faceBean.getUserFaceSearchBeanList() == null || faceBean.getUserFaceSearchBeanList().size() == 0) {
                continue;
            }
            UserFaceSearchBean fgBean = faceBean.getUserFaceSearchBeanList().get(0);
            String name = fgBean.getName();
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            Rect transformRect = transformRect(rect);
            float scale = 1f;
            // Shrinks the badge for small faces in the same way as layoutLabel: with a view 1080
            // wide the base is 108, so a 54 px face gives a scale of 0.5.
            if (rect.width() < scaleBaseWidth) {
                scale = (float) rect.width() / scaleBaseWidth;
            }

            // 绘制下箭头
            int left = (int) (transformRect.left + (transformRect.width() - arrowBmp.getWidth() * scale) / 2);
            int top2 = transformRect.bottom;
            Rect arrowRect2 = new Rect(left, top2, (int) (left + arrowWidth * scale), (int) (top2 + arrowHeight * scale));
            mCanvas.drawBitmap(arrowBmp, null, arrowRect2, null);

            // 绘制名称和锚点
            int top = arrowRect2.bottom;
            Rect bounds = new Rect();
            textPaint.setTextSize(textSize * scale);
            textPaint.getTextBounds(name, 0, name.length(), bounds);
            int labelWidth = (int) (bounds.width() + labelPaddingH * 2 * scale);
            int labelHeight = (int) (bounds.height() + labelPaddingV * 2 * scale);
            int labelLeft = transformRect.left + (transformRect.width() - labelWidth) / 2;
            Rect rect2 = new Rect(labelLeft, top, labelLeft + labelWidth, top + labelHeight);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(radius * scale);
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(0x60000000);
            drawable.setBounds(rect2);
            drawable.draw(mCanvas);

            float textX = rect2.left + labelPaddingH * scale;
            // bounds.top is negative (it is measured from the baseline), so subtracting it moves
            // the baseline down until the text's top sits at the padded top of the badge.
            float textY = rect2.top + labelPaddingV * scale - bounds.top;
            mCanvas.drawText(name, textX, textY, textPaint);
        }
        mCanvas.save();
        mCanvas.restore();
        // The arrow bitmap is decoded for this call only and is released after the loop.
        ImageUtil.recycleBitmap(arrowBmp);
        return bitmap;
    }

    /**
     * Labels are created only for faces that already have search results; addUserFaceSearchBeans
     * creates the missing ones later under the same index.
     */
    private void addFaceLabels() {
        for (int i = 0; i < faceBeans.size(); i++) {
            PicScanFaceBean bean = faceBeans.get(i);
            View labelView = createLabelView(bean);
            if (labelView != null) {
                // A false tag means the label has not been positioned yet; layoutLabel checks this
                // flag and sets it to true.
                labelView.setTag(false);
                faceViews.put(i, labelView);
                addView(labelView);
            }
        }
    }

    /**
     * Builds a vertical container: child 0 is the upward arrow, child 1 the name text and child 2
     * the reverse arrow. layoutLabel toggles children 0 and 2 by these indices, so the order must
     * not change. It returns null when there is no label text.
     */
    private View createLabelView(PicScanFaceBean faceBean) {
        CharSequence name = buildLabelText(faceBean);
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        LinearLayout parent = new LinearLayout(getContext());
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 箭头
        View arrowView = new View(getContext());
        LinearLayout.LayoutParams arrowParam = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowView.setBackgroundResource(R.drawable.icon_pic_detect_name_arrow);
        arrowView.setLayoutParams(arrowParam);
        parent.addView(arrowView);

        // 名称
        TextView label = new TextView(getContext());
        // Required for the ClickableSpans built in buildLabelText to receive taps.
        label.setMovementMethod(LinkMovementMethod.getInstance());
        label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setPadding(labelPaddingH, labelPaddingV, labelPaddingH, labelPaddingV);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setTextSize(14f);
        label.setText(name);
        label.setBackgroundResource(R.drawable.shape_pic_detect_name_bg);
        parent.addView(label);

        // Starts invisible until layoutLabel positions it, which then fades it in or shows it
        // directly.
        parent.setAlpha(0);

        // 下箭头
        View arrowView2 = new View(getContext());
        LinearLayout.LayoutParams arrowParam2 = new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
        arrowView2.setBackgroundResource(R.drawable.icon_pic_detect_name_arrow_reverse);
        arrowView2.setLayoutParams(arrowParam2);
        arrowView2.setVisibility(GONE);
        parent.addView(arrowView2);
        parent.setOnClickListener(v -> {
            openUserHome(faceBean);
        });
        return parent;
    }

    /**
     * Attaches search results to the face at position and ignores out-of-range positions. A null
     * list marks the face invalid and stores a list holding one empty bean; an empty list passed
     * in is modified in place to hold that placeholder, so element 0 always exists.
     */
    public static void fillUserInfoToList(List<PicScanFaceBean> faceBeans, List<UserFaceSearchBean> beans, int position) {
        if (faceBeans == null || position >= faceBeans.size() || position < 0) {
            return;
        }
        PicScanFaceBean faceBean = faceBeans.get(position);
        if (beans == null) {
            faceBean.setValid(false);
            beans = new ArrayList<>();
        }
        if (beans.size() == 0) {
            beans.add(new UserFaceSearchBean());
        }
        faceBean.setUserFaceSearchBeanList(beans);
    }

    public boolean hasDetected() {
        return faceBeans.size() > 0;
    }

    private void drawFixImage(Canvas canvas, PicScanFaceBean faceBean, Rect rect) {
        if (fixScanBitmap == null) {
            loadFixBitmap();
            if (fixScanBitmap == null) {
                return;
            }
        }

        bitmapPaint.setColorFilter(whiteFilter);
        // A null result list means the search is still pending, so the frame uses the pulsing
        // alpha; once results exist, the frame is drawn at a fixed half opacity.
        if (faceBean.getUserFaceSearchBeanList() == null) {
            // 如果还没生成数据，显示动态效果
            bitmapPaint.setAlpha(alpha);
        } else {
            // 如果已经生成数据，显示半透视框
            bitmapPaint.setAlpha(0x80);
        }
        canvas.drawBitmap(fixScanBitmap, fixRect, rect, bitmapPaint);
    }

    /**
     * Does nothing while frames are hidden. A disabled face shows an error toast, a missing or
     * zero uid shows a verify tip, and otherwise the user's home page opens from the top activity.
     */
    private void openUserHome(PicScanFaceBean faceBean) {
        if (!showRect) {
            return;
        }
        if (faceBean.isFaceDetectDisable()) {
            ToastUtils.show(RBApplication.getInstance(), getResources().getString(R.string.scan_me_error_tip), Gravity.CENTER, 0);
            return;
        }

        List<UserFaceSearchBean> fgBeanList = faceBean.getUserFaceSearchBeanList();
        if (fgBeanList == null || fgBeanList.size() == 0) {
            return;
        }
        UserFaceSearchBean fgBean = fgBeanList.get(0);
        Long uid = fgBean.getUid();
        if (uid == null || uid == 0) {
            ToastUtils.show(getContext(), com.alibaba.android.luffy.R.string.no_face_verify_tips, Toast.LENGTH_SHORT);
        } else {
            RBActivityLauncherUtils.enterUserHomeActivity(ActivityStack.getInstance().getTopActivity(), uid + "");
        }
    }

    /**
     * Expands the face rect by half its width on every side and clamps the result to the image;
     * for example a face spanning 100–200 in x becomes 50–250, capped at the image width. The crop
     * is then requested through the image URL builder.
     */
    private String getCropUrl(String url, Rect rect, int width, int height) {
        int w = rect.right - rect.left;
        int offsetW = (int) (w / 2f);

        // 上下左右都按人脸宽度的一半外扩
        int left = Math.max(0, rect.left - offsetW);
        int top = Math.max(0, rect.top - offsetW);
        int right = Math.min(width, rect.right + offsetW);
        int bottom = Math.min(height, rect.bottom + offsetW);
        w = right - left;
        int h = bottom - top;
        if (left + w > width) {
            w = width - left;
        }
        if (top + h > height) {
            h = height - top;
        }
        return OssImageUrlBuilder.getCropUrl(url, left, top, w, h, false);
    }

    /**
     * Applies the current zoom and pan to a rect in picture-area coordinates and adds the scaled
     * letterbox offset. Outside zoomable mode the input rect is returned unchanged.
     */
    private Rect transformRect(Rect rect) {
        if (!zoomable) {
            return rect;
        }
        int w = rect.width();
        int h = rect.height();
        scaledRect.left = (int) (rect.left * viewScale + transX) + (int) (offsetX * viewScale);
        scaledRect.top = (int) (rect.top * viewScale + transY) + (int) (offsetY * viewScale);
        scaledRect.right = (int) (scaledRect.left + w * viewScale);
        scaledRect.bottom = (int) (scaledRect.top + h * viewScale);
        return scaledRect;
    }

    /**
     * Maps the face rect from picture pixels to view pixels in proportion. In zoomable mode it
     * maps into the displayed image area, the view minus both margins. Example: a 1000x2000
     * picture in a 1080x1920 view gives offsetX 60, so a left edge of 500 maps to 500/1000*960 =
     * 480; transformRect adds the offset later.
     */
    private Rect mapFaceRect(@NonNull PicScanFaceBean feData) {
        Rect st = new Rect();
        if (feData.getStFace() == null) {
            return null;
        }
        Rect sourceRect = feData.getStFace();
        if (sourceRect == null) {
            return null;
        }
        if (zoomable) {
            computeImageOffset(feData);
            st.bottom = (int) (sourceRect.bottom / (float) feData.getPicHeight() * (viewHeight - offsetY * 2));
            st.top = (int) (sourceRect.top / (float) feData.getPicHeight() * (viewHeight - offsetY * 2));
            st.left = (int) (sourceRect.left / (float) feData.getPicWidth() * (viewWidth - offsetX * 2));
            st.right = (int) (sourceRect.right / (float) feData.getPicWidth() * (viewWidth - offsetX * 2));
        } else {
            st.bottom = (int) (sourceRect.bottom / (float) feData.getPicHeight() * viewHeight);
            st.top = (int) (sourceRect.top / (float) feData.getPicHeight() * viewHeight);
            st.left = (int) (sourceRect.left / (float) feData.getPicWidth() * viewWidth);
            st.right = (int) (sourceRect.right / (float) feData.getPicWidth() * viewWidth);
        }
        return st;
    }


    /**
     * Returns null when there are no results. For uid 0 the label shows the mystery-man text with
     * no action; otherwise it shows the name, or the mystery-man text if detection is disabled for
     * the face. When edit labels are on and there are at most N faces, the text becomes "name  |
     * operate" with a span that opens the home page and a span for the operate action.
     */
    private CharSequence buildLabelText(PicScanFaceBean faceBean) {
        if (faceBean.getUserFaceSearchBeanList() == null || faceBean.getUserFaceSearchBeanList().size() == 0) {
            return null;
        }
        UserFaceSearchBean fgBean = faceBean.getUserFaceSearchBeanList().get(0);
        faceBean.getGender();
        String operate = "";
        boolean isRegistered = true;
        long uid = fgBean.getUid();
        CharSequence name;
        if (uid == 0) {
            String strGender = getResources().getString(R.string.mystery_man);
            name = strGender;
            operate = "";
            isRegistered = false;
        } else {
            if (faceBean.isFaceDetectDisable()) {
                name = getResources().getString(R.string.mystery_man);
            } else {
                name = fgBean.getName();
            }
            operate = String.valueOf(fgBean.getUid());
            operate = getContext().getString(R.string.face_scan_add_impression);
        }

        if (!showEditLabel || faceBeans == null || faceBeans.size() > N || TextUtils.isEmpty(name)) {
            return name;
        }
        String text = name + (isRegistered ? ("  |  " + operate) : "");
        SpannableString spannable = new SpannableString(text);
        // add click for user home
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openUserHome(faceBean);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(false);
            }
        };
        // The name span covers only the name characters, so taps on the separator fall through to
        // the container's click listener.
        spannable.setSpan(clickableSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        boolean registered = isRegistered;
        // add click for operate
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (registered) {
                    // Tapping operate on one's own face opens the self face page; tapping it on
                    // anyone else opens the register page for that uid, unless detection is
                    // disabled for the face.
                    if (UserManager.getInstance().isSelf(Long.toString(fgBean.getUid()))) {
                        RBActivityLauncherUtils.enterFaceSelfActivity(ActivityStack.getInstance().getTopActivity(), false, 0, 25);
                    } else {
                        if (faceBean.isFaceDetectDisable()) {
                            ToastUtils.show(RBApplication.getInstance(), getResources().getString(R.string.scan_me_error_tip), Gravity.CENTER, 0);
                            return;
                        }
                        RBActivityLauncherUtils.enterFaceRegisterActivity(ActivityStack.getInstance().getTopActivity(),
                                String.valueOf(fgBean.getUid()), false, 25);
                    }
                } else {
                    openUserHome(faceBean);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(false);
            }
        };
        // For unregistered faces operate is empty, so lastIndexOf returns text.length() and this
        // span covers no characters.
        spannable.setSpan(clickableSpan2, text.lastIndexOf(operate), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Replaces all faces and labels. Sorting by left edge puts labels in left-to-right index
     * order, which overlapArea relies on; pairs with a null face rect compare as equal. Frames are
     * shown only when a list is given.
     */
    public void setPicScanFaceBean(List<PicScanFaceBean> beans, boolean isAnim) {
        LogUtils.i(logTag, "setPicScanFaceBean " + this + ", isAnim " + isAnim);
        reset();
        if (beans != null) {
            faceBeans.addAll(beans);
            Collections.sort(faceBeans, (o1, o2) -> {
                Rect face1 = o1.getStFace();
                Rect face2 = o2.getStFace();
                if (face1 == null || face2 == null) {
                    return 0;
                }
                return face1.left - face2.left;
            });
            addFaceLabels();
            showRect = true;
        }
        setVisibility(VISIBLE);
        this.animate = isAnim;
        invalidate();
    }

    /**
     * 重置数据
     */
    public void reset() {
        // Clears the faces, the label map and the child views, but leaves showRect and the zoom
        // state unchanged.
        faceBeans.clear();
        faceViews.clear();
        removeAllViews();
    }

    public List<PicScanFaceBean> getResult() {
        return faceBeans;
    }

    /**
     * 根据点击位置获取对应的人脸数据
     */
    public PicScanFaceBean getUserInfoByClickPosition(int x, int y) {
        if (!showRect) {
            return null;
        }
        for (int i = 0; i < faceBeans.size(); i++) {
            PicScanFaceBean bean = faceBeans.get(i);
            Rect rect = bean.getRect();
            if (rect == null) {
                continue;
            }
            Rect fRect = transformRect(rect);
            if (x >= fRect.left && x <= fRect.right && y >= fRect.top && y <= fRect.bottom) {
                return bean;
            }
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // View.draw calls onDraw before dispatchDraw, so the label children always paint over the
        // frames.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showRect) {
            return;
        }
        boolean existNull = false;
        for (int i = 0; i < faceBeans.size(); i++) {
            PicScanFaceBean faceBean = faceBeans.get(i);
            if (!faceBean.isValid()) {
                continue;
            }
            Rect rect = faceBean.getRect();
            // The cached rect is reused until a measure or resetFaceLocation marks it stale.
            if (rect == null || locationDirty) {
                rect = mapFaceRect(faceBean);
                faceBean.setRect(rect);
            }

            if (rect == null) {
                continue;
            }
            Rect transformRect = transformRect(rect);
            if (faceBean.getUserFaceSearchBeanList() == null) {
                existNull = true;
            }
            // 绘制框
            drawFixImage(canvas, faceBean, transformRect);

            // 绘制 label
            layoutLabel(faceBean, i, transformRect);
        }
        locationDirty = false;
        // While any face still awaits results, each frame advances the pulse and schedules another
        // draw, so the animation continues until every result has arrived.
        if (existNull) {
            updateAlpha();
            invalidate();
        }
    }

    /**
     * Returns true (not enough to export) when there are fewer than two faces or fewer than two
     * with a non-empty name; for example, three faces with one named return true.
     */
    public boolean checkUserInfoForExit(boolean showTip) {
        if (faceBeans.size() < 2) {
            return true;
        }
        int realUserInfoNumber = getRealUserInfoNumber(showTip);
        return realUserInfoNumber >= 2 ? false : true;
    }

    public int getRealUserInfoNumber(boolean strict) {
        int count = 0;
        for (int i = 0; i < faceBeans.size(); i++) {
            PicScanFaceBean bean = faceBeans.get(i);
            if (hasUserName(bean, strict)) {
                count++;
            }
        }
        LogUtils.i(logTag, "getRealUserInfoNumber " + count);
        return count;
    }

    /**
     * Counts a face only if it is valid and its first result has a name; in strict mode it must
     * also map to a rect, which is recomputed here when stale.
     */
    private boolean hasUserName(PicScanFaceBean bean, boolean strict) {
        if (!bean.isValid()) {
            return false;
        }
        if (strict) {
            Rect rect = bean.getRect();
            if (rect == null || locationDirty) {
                rect = mapFaceRect(bean);
                bean.setRect(rect);
            }
            if (rect == null) {
                return false;
            }
        }
        if (bean.getUserFaceSearchBeanList() != null && bean.getUserFaceSearchBeanList().size() != 0) {
            UserFaceSearchBean fgBean = bean.getUserFaceSearchBeanList().get(0);
            return !TextUtils.isEmpty(fgBean.getName());
        }
        return false;
    }

    private void initColorFilters() {
        // A multiplier of all-white with no additive term leaves the bitmap's colours unchanged.
        whiteFilter = new LightingColorFilter(0xFFFFFF, 0);
        tintFilter = new LightingColorFilter(0x2BFD9F, 0);
    }

    private void initPaints() {
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(4, 0, 0, 0x66000000);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
    }

    @SuppressLint("ResourceType")
    private void loadFixBitmap() {
        LogUtils.i(logTag, "initRectImg");
        InputStream ins = null;
        try {
            if (fixScanBitmap == null) {
                ins = getResources().openRawResource(R.drawable.icon_fix_scan);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 2;
                fixScanBitmap = BitmapFactory.decodeStream(ins, null, opts);
                if (fixScanBitmap == null) {
                    fixScanBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_fix_scan, opts);
                    if (fixScanBitmap != null) {
                        fixRect = new Rect(0, 0, fixScanBitmap.getWidth(), fixScanBitmap.getHeight());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Bounces between 127 and 255 in steps of 2. Starting at 127, it rises 64 steps to 255 and
     * then falls back, so one full cycle takes 128 frames.
     */
    private void updateAlpha() {
        // 检查 alpha 是否需要变化方向
        if (alpha <= 127) {
            alphaIncreasing = true;
        } else if (alpha >= 255) {
            alphaIncreasing = false;
        }

        // 根据方向更新 alpha 值
        if (alphaIncreasing) {
            alpha += 2;
        } else {
            alpha -= 2;
        }

        // 确保 alpha 值不超过 255
        alpha = Math.min(alpha, 255);
    }

    /**
     * Export entry point; it returns null when the view is hidden or frames are off, and otherwise
     * defers to drawExportBitmap.
     */
    public Bitmap getViewBmp() {
        if (getVisibility() != VISIBLE) {
            return null;
        }
        if (!isShowRect()) {
            return null;
        }
        return drawExportBitmap();
    }

    public boolean isShowRect() {
        return showRect;
    }

    /**
     * Finds the margins of a picture fitted inside the view while keeping its aspect ratio. A
     * relatively taller picture is centred horizontally and gets offsetX; a wider one gets
     * offsetY. Example: a 0.5 ratio in a 1080x1920 view gives a width of 960 and offsetX 60.
     */
    private void computeImageOffset(PicScanFaceBean image) {
        // 计算图片与屏幕宽高比
        int imgWidth = image.getPicWidth();
        int imgHeight = image.getPicHeight();
        int sWidth = viewWidth;
        int sHeight = viewHeight;
        float whImage = imgWidth / (float) imgHeight;
        float whView = sWidth / (float) sHeight;

        if (whImage <= whView) {
            // 图片更长，则居中绘制；宽度为sHeight * whImage
            int width = (int) (sHeight * whImage);
            offsetX = (sWidth - width) / 2;
            offsetY = 0;
        } else {
            // 图片更宽，则居中绘制；高度为sWidth / whImage
            int height = (int) (sWidth / whImage);
            offsetY = (sHeight - height) / 2;
            offsetX = 0;
        }
    }

    /**
     * Receives the current zoom and pan and marks every label for re-placement. Labels are then
     * snapped into position without animation on the next draw.
     */
    public void setViewMatrixInfo(float scale, float transX, float transY) {
        this.viewScale = scale;
        this.transX = transX;
        this.transY = transY;
        for (int i = 0; i < faceBeans.size(); i++) {
            View labelView = faceViews.get(i);
            if (labelView != null) {
                labelView.setTag(false);
            }
        }
        animate = false;
        invalidate();
    }

    /**
     * Places a label once per placement round, skipping it while its tag is true. Small faces
     * shrink the label; because scaling pivots on the label's centre, padding (here, label height
     * times (1 − scale) / 2) removes the empty margin. With height 80 and scale 0.5 the padding is
     * 20. The label goes below the face when it fits inside the view and overlaps no more than it
     * would above; otherwise it goes above with the arrow flipped.
     */
    private void layoutLabel(PicScanFaceBean faceBean, int index, Rect transformRect) {
        ViewGroup labelView = (ViewGroup) faceViews.get(index);
        if (labelView == null) {
            return;
        }
        if ((boolean) labelView.getTag()) {
            return;
        }
        float scale = 1f;
        if (transformRect.width() < scaleBaseWidth) {
            scale = (float) transformRect.width() / scaleBaseWidth;
        }
        int padding = (int) (labelView.getHeight() * (1 - scale) / 2);
        labelView.setScaleX(scale);
        labelView.setScaleY(scale);

        int y2 = transformRect.bottom - padding;
        int x = transformRect.left + (transformRect.width() - labelView.getWidth()) / 2;
        int y = transformRect.top - labelView.getHeight() + padding;

        double area1 = overlapArea(x, y - padding, labelView, index);
        double area2 = overlapArea(x, y2, labelView, index);
        if (transformRect.bottom + labelView.getHeight() <= getHeight() && !(area2 > area1)) {
            y = transformRect.bottom - padding;
            labelView.getChildAt(2).setVisibility(GONE);
            labelView.getChildAt(0).setVisibility(VISIBLE);
        } else {
            labelView.getChildAt(0).setVisibility(GONE);
            labelView.getChildAt(2).setVisibility(VISIBLE);
        }
        labelView.setX(x);
        labelView.setY(y);
        labelView.setTag(true);
        if (animate) {
            // add anim
            animateIn(labelView, scale);
        } else {
            labelView.setAlpha(1);
        }
    }

    /**
     * Posted so it runs after the current draw pass. It fades the label from 0 to 1 while scaling
     * it from half of maxScale to maxScale over 400 ms with a bounce.
     */
    private void animateIn(View labelView, float maxScale) {
        post(() -> {
            ValueAnimator alpha = ValueAnimator.ofFloat(0, 1);
            alpha.addUpdateListener(valueAnimator -> {
                float value = (float) valueAnimator.getAnimatedValue();
                labelView.setAlpha(value);
            });
            ValueAnimator scale = ValueAnimator.ofFloat(0.5f, 1);
            scale.addUpdateListener(valueAnimator -> {
                float value = (float) valueAnimator.getAnimatedValue();
                labelView.setScaleX(value * maxScale);
                labelView.setScaleY(value * maxScale);
            });
            AnimatorSet set = new AnimatorSet();
            set.play(alpha).with(scale);
            set.setDuration(400);
            set.setInterpolator(new BounceInterpolator());
            set.start();
        });
    }

    /**
     * Stores the search results for one face and ignores indices past the end of the list. The
     * disabled flag is taken from the first result. A label is created only if the face had none;
     * an existing label keeps its current text. The next draw animates newly placed labels.
     */
    public void addUserFaceSearchBeans(List<UserFaceSearchBean> fgSearchBeanList, String url, String gender, int index) {
        if (index >= faceBeans.size()) {
            return;
        }
        PicScanFaceBean faceBean = faceBeans.get(index);
        faceBean.setUrl(url);
        faceBean.setGender(gender);
        boolean disable = fgSearchBeanList != null && fgSearchBeanList.size() != 0 && fgSearchBeanList.get(0).isFaceDetectDisable();
        faceBean.setFaceDetectDisable(disable);
        faceBean.setUserFaceSearchBeanList(fgSearchBeanList);

        View labelView = faceViews.get(index);
        if (labelView == null) {
            labelView = createLabelView(faceBean);
            if (labelView != null) {
                labelView.setTag(false);
                faceViews.put(index, labelView);
                addView(labelView);
            }
        }
        animate = true;
        invalidate();
    }

    /**
     * Marks labels and cached rects stale without calling invalidate, so the change appears on the
     * next draw.
     */
    public void resetFaceLocation() {
        for (int i = 0; i < faceBeans.size(); i++) {
            View labelView = faceViews.get(i);
            if (labelView != null) {
                labelView.setTag(false);
            }
        }
        locationDirty = true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only an orientation change forces labels to be re-placed; other configuration changes
        // keep their positions.
        if (orientation != newConfig.orientation) {
            for (int i = 0; i < faceBeans.size(); i++) {
                View labelView = faceViews.get(i);
                if (labelView != null) {
                    labelView.setTag(false);
                }
            }
        }
        orientation = newConfig.orientation;
    }

    public void setPostId(long postId) {
        this.postId = String.valueOf(postId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Records the size used by the rect mapping; a new measure invalidates every cached face
        // rect.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        locationDirty = true;
        scaleBaseWidth = viewWidth / 10;
        LogUtils.i(logTag, "onMeasure " + viewWidth + ", " + viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtils.i(logTag, "onSizeChanged " + w + ", " + h + ", " + oldw + ", " + oldh);
    }

    public void setShowEditLabel(boolean showEditLabel) {
        this.showEditLabel = showEditLabel;
    }

    /**
     * Shows or hides the label views along with the frames. Hiding also drops the face list and
     * the label map, so later draws and hit tests find nothing, while the label views stay
     * attached but hidden.
     */
    public void setShowRect(boolean showRect) {
        this.showRect = showRect;
        for (int i = 0; i < faceBeans.size(); i++) {
            View labelView = faceViews.get(i);
            if (labelView != null) {
                labelView.setVisibility(showRect ? VISIBLE : GONE);
            }
        }
        if (!this.showRect) {
            faceBeans.clear();
            faceViews.clear();
        }
        invalidate();
    }

    public void enableZoomable() {
        zoomable = true;
        invalidate();
    }

    public void disableZoomable() {
        zoomable = false;
        invalidate();
    }

    public void disable() {
        LogUtils.i(logTag, "disable");
        enabledFlag.set(false);
    }

    public void enable() {
        enabledFlag.set(true);
    }

    public void setClickEnable(boolean enable) {
        clickEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!clickEnabled) {
            return false;
        }
        int action = event.getAction();
        switch (action) {
            // DOWN is consumed only when it lands on a face, so the matching UP is delivered here.
            case MotionEvent.ACTION_DOWN:
                PicScanFaceBean bean = getUserInfoByClickPosition((int) event.getX(), (int) event.getY());
                if (bean != null) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // UP opens the user page only when it is still on a face.
                bean = getUserInfoByClickPosition((int) event.getX(), (int) event.getY());
                if (bean == null) {
                    return false;
                }
                openUserHome(bean);
                break;
        }
        return super.onTouchEvent(event);
    }
}
