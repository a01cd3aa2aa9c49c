/*
 * Shows a user's labels as circles that push and pull on each other, lets the user drag them
 * sideways, and turns taps, long presses and downward swipes into listener callbacks.
 * initBubbleView hands in the point list and the label list. These two lists run in parallel,
 * offset by the avatar and add-button slots (toLabelIndex maps one to the other). It also starts a
 * background loop that calls postInvalidate about every 16 ms while mAtomicBoolean is true. Each
 * onDraw then runs one simulation step under the view's monitor and paints. The same monitor
 * guards the public list-editing methods. setBubbleCoefficient has to be called before any frame
 * in which two points with non-zero radius meet in applyForces.
 */
package com.alibaba.android.luffy.biz.bubble;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.rainbow_data_remote.model.bean.LabelResultListBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class BubbleView extends View {

    /**
     * Used for dp-to-pixel conversions.
     */
    private Context mContext;

    /**
     * Passed back through onClickAddFriend when the add-friend area of the avatar is tapped.
     */
    private String mUserId;

    /**
     * Parallel to mPoints, shifted by toLabelIndex, so each index change has to be made to both
     * lists. initBubbleView stores the caller's list reference here rather than copying it.
     */
    private List<LabelResultListBean> mLabelResults = new ArrayList<>();

    /**
     * Ordered slots. Index 0 is the avatar, add button or first label. Index 1 may be the add
     * button or a pinned label. The code compares getId() with the list index, so ids are expected
     * to equal positions.
     */
    private List<BubblePoint> mPoints = new ArrayList<>();

    /**
     * Supplies every distance factor and push/pull strength used by applyForces.
     */
    private BubbleForces mBubbleCoefficient;

    private BubbleActionListener mListener;

    /**
     * X at ACTION_DOWN. Drag distance is measured from here for the whole gesture.
     */
    private float mDownX = 0;

    /**
     * Shift from the drag in progress. It is added to every drawn x and folded into mOffsetX on
     * ACTION_UP after a real move.
     */
    private float mDragOffsetX = 0;

    /**
     * Committed horizontal scroll. Drawing adds it, and hit tests subtract it from the touch x to
     * get back to simulation coordinates.
     */
    private float mOffsetX = 0;

    /**
     * Y at ACTION_DOWN, used only for the downward-swipe test on ACTION_UP.
     */
    private float mDownY = 0;

    // 滑动距离超过阈值时为 true，判断 up 时是否为拖动
    private boolean mMoved;

    // 释放时间
    private long mUpTime;

    // 按下时间
    private long mDownTime;

    /**
     * True while the redraw loop should keep running. initBubbleView checks it so that bitmaps are
     * decoded and the loop started only when it is false.
     */
    private AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);

    /**
     * Bold, centre-aligned label text. Its size is scaled to the screen in initPaint and its
     * colour is set per bubble.
     */
    private Paint mTextPaint;

    /**
     * White fill, used behind a label circle while it animates and as the settled fill of a shown
     * label.
     */
    private Paint mWhitePaint;

    // 气泡圆环画笔
    private Paint mRingPaint;

    // 气泡描边画笔
    private Paint mStrokePaint;

    /**
     * Paint used for every bitmap draw, with filtering so that scaled bitmaps stay smooth.
     */
    private Paint mFilterPaint;

    // 渐变画笔
    private  Paint mGradientPaint;

    private Paint mPaint;

    // 连线填充画笔
    private Paint mHighLightPaint;

    // 连线描边画笔
    private Paint mStrokePaint1;

    /**
     * Inset on each side of a bubble, taken off its diameter when working out where label text
     * wraps.
     */
    private int mPadding;

    // 控制最小缩放半径
    private int mNormalSize;

    // 控制最大放大半径
    private int mSelectSize;

    /**
     * When true, slot 1 is pinned left of centre, acts as a second anchor that pulls the others,
     * is left out of link building, and long presses on labels are reported.
     */
    private boolean mIsLabelSelf;

    /**
     * When true, onDraw builds and draws the link shapes between linked bubbles.
     */
    private boolean mShowFlag;

    private static final int MSG_LONG_PRESS = 16;

    /**
     * Delay in ms before a held touch counts as a long press. ACTION_UP also uses it as the
     * longest press that still counts as a tap.
     */
    private static final long mLongPressTime = 800L;

    /**
     * Reserves a slot for the add button, which shifts the label mapping in toLabelIndex and
     * changes what slots 0 and 1 draw and do on tap.
     */
    private boolean mDrawAddLabel = true;

    private boolean mDrawAddFriendButton = false;

    // 控制气泡是否可点击
    private boolean mBubbleClickable = true;

    /**
     * All of these bitmaps are decoded in loadBitmap from the resource ids below.
     */
    private Bitmap mDefaultCircleBitmap;
    private Bitmap mAddButtonBitmap;
    private Bitmap mAddFriend;

    private Bitmap mOfficialBitmap;
    private Bitmap mOfficialWhiteBitmap;

    private Bitmap mInviteButton;
    private Bitmap mLightButton;
    private Bitmap mLightBg;

    /**
     * These ids are read only when loadBitmap runs, so setAddButtonResource has to be called
     * before initBubbleView first loads the bitmaps.
     */
    private int mDefaultCirCleRed = R.drawable.ico_default_circle;
    private int mAddButtonRed = R.drawable.ico_add_label;
    // 添加好友按钮
    public int mAddFriendRed = R.drawable.ico_label_add_friend;
    // 邀请好友按钮
    private int mInviteButtonRed = R.drawable.ico_invite_button;
    // 点亮按钮
    private int mLightButtonRed = R.drawable.ico_light_button;
    // 点亮按钮背景
    private int mLightBgRed = R.drawable.ico_light_bg;

    private int mOfficialRed = R.drawable.ico_bubble_official;
    private int mOfficialWhiteRed = R.drawable.ico_bubble_official_white;

    // 最小滑动距离
    private float mTouchSlop;

    /**
     * Written as a side effect of scaleForScreen. It is the right edge used by the drag bound
     * checks in onTouchEvent.
     */
    private double mScreenWidth = 0;

    // 控制气泡移动范围
    private double mMinMoveX = 0;

    /**
     * Right edge of the label bubbles, computed the same way as mMinMoveX.
     */
    private double mMaxMoveX = 0;

    // 是否存在头像
    private boolean mHasAvatar = true;

    /**
     * Volatile because it can be set from outside the touch flow. When false, ACTION_MOVE is
     * swallowed without dragging.
     */
    private volatile boolean mCanMoveBubble = true;

    // 是否已经亮了
    private boolean mIsLightUp = true;

    // 打开灯
    private boolean mIsLightSelected = false;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Bitmaps are not decoded here. That waits for the first initBubbleView.
     */
    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadDimens();
        initPaint();
    }

    /**
     * Decodes every bitmap from its current resource id. It is called once per start of the redraw
     * loop, from initBubbleView.
     */
    private void loadBitmap() {
        mDefaultCircleBitmap = BitmapFactory.decodeResource(getResources(), mDefaultCirCleRed);
        mAddButtonBitmap = BitmapFactory.decodeResource(getResources(), mAddButtonRed);
        mAddFriend = BitmapFactory.decodeResource(getResources(), mAddFriendRed);
        mOfficialBitmap = BitmapFactory.decodeResource(getResources(), mOfficialRed);
        mOfficialWhiteBitmap = BitmapFactory.decodeResource(getResources(), mOfficialWhiteRed);
        mInviteButton = BitmapFactory.decodeResource(getResources(), mInviteButtonRed);
        mLightButton = BitmapFactory.decodeResource(getResources(), mLightButtonRed);
        mLightBg = BitmapFactory.decodeResource(getResources(), mLightBgRed);
    }

    /**
     * Paints are created once here and then reused every frame; drawLabel swaps the gradient
     * paint's shader and alpha as it goes.
     */
    private void initPaint() {
        mGradientPaint = new Paint();
        mGradientPaint.setAntiAlias(true);
        mGradientPaint.setFilterBitmap(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mFilterPaint = new Paint();
        mFilterPaint.setAntiAlias(true);
        mFilterPaint.setFilterBitmap(true);
        mHighLightPaint = new Paint();
        mHighLightPaint.setAntiAlias(true);
        mHighLightPaint.setColor(Color.parseColor("#28fa9b"));
        mHighLightPaint.setStrokeWidth(0);
        mHighLightPaint.setStyle(Paint.Style.FILL);

        mStrokePaint1 = new Paint();
        mStrokePaint1.setAntiAlias(true);
        mStrokePaint1.setColor(Color.parseColor("#28fa9b"));
        mStrokePaint1.setStrokeWidth(4);
        mStrokePaint1.setStyle(Paint.Style.STROKE);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.FILL);
        // The text size is scaled by screen size. For example, on a 1080×1920 screen the factor is
        // min(1.5, 1.5) = 1.5, so 20 becomes 30 px.
        mTextPaint.setTextSize(scaleForScreen(20));

        mWhitePaint = new Paint();
        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setColor(Color.parseColor("#ffffff"));
        mWhitePaint.setStyle(Paint.Style.FILL);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setStyle(Paint.Style.STROKE);
        // The ring is 2 dp wide. Its colour is set per bubble in drawLabel.
        mRingPaint.setStrokeWidth(SystemUtils.dp2px(mContext, 2));

        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * The handler is tied to the looper of the thread that builds the view, so long-press messages
     * arrive on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Hit-tests the position captured at ACTION_DOWN. Only points with id greater than 0
            // count, only when mIsLabelSelf is set, and only the first point hit fires.
            // ACTION_MOVE and ACTION_UP remove the message if the gesture ends or drags first.
            if (msg.what == MSG_LONG_PRESS) {
                for (int i = 0; i < mPoints.size(); i++) {
                    double x = (msg.arg1 - mPoints.get(i).getX() - mOffsetX);
                    double y = msg.arg2 - mPoints.get(i).getY();
                    double distance = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
                    if (distance < mPoints.get(i).getRadius() && (mPoints.get(i).getId() > 0) && mIsLabelSelf && mListener != null) {
                        mListener.onLongClick(mLabelResults.get(toLabelIndex(i)), toLabelIndex(i));
                        return;
                    }
                }
            }
        }
    };

    /**
     * Widens the tracked horizontal extent so it covers this bubble's left and right edges in
     * screen x.
     */
    private void expandMoveBounds(BubblePoint point) {
        // 最小可移动距离
        if ((point.getX() + mOffsetX - point.getRadius()) < mMinMoveX) {
            mMinMoveX = point.getX() + mOffsetX - point.getRadius();
        }
        // 最大可移动距离
        if ((point.getX() + mOffsetX + point.getRadius()) > mMaxMoveX) {
            mMaxMoveX = point.getX() + mOffsetX + point.getRadius();
        }
    }

    /**
     * Adds this frame's force on one point into its Fx/Fy. Each pass measures the angle from the
     * point to another and subtracts along it to push the point away, or adds along it to pull.
     * Pairs involving the point itself or a zero-radius (removed) point are skipped.
     */
    private void applyForces(BubblePoint point) {
        for (int j = 0; j < mPoints.size(); j++) {
            if (point.getId() == j || point.getRadius() == 0 || mPoints.get(j).getRadius() == 0) {
                continue;
            }
            double d = distanceBetween(point, mPoints.get(j));
            double ang = angleBetween(point, mPoints.get(j));
            // The sum of both maximum radii is the touching distance that every push threshold is
            // scaled from.
            double dd = point.getMaxRadius() + mPoints.get(j).getMaxRadius();
            double blackPush = mBubbleCoefficient.getBlackPushDist() * dd;
            // Any pair that is not both linked is pushed apart once closer than getBlackPushDist ×
            // dd. For example, with radii 40+40 and a factor of 1.5, the threshold is 120; at d =
            // 100 the push is 20 × getBlackBlackPush.
            if (!(point.isLink() && mPoints.get(j).isLink())) {
                if (d < blackPush) {
                    double fxx = point.getFx() - Math.cos(ang) * (blackPush - d)
                            * mBubbleCoefficient.getBlackBlackPush();
                    double fyy = point.getFy() - (blackPush - d) * Math.sin(ang)
                            * mBubbleCoefficient.getBlackBlackPush();
                    point.setFx(fxx);
                    point.setFy(fyy);
                }
            }
            // Two linked bubbles use their own distance factor and strength. A pair that is not
            // both linked and actually overlaps (d < dd) also gets a collision push, on top of the
            // push above.
            if (point.isLink() && mPoints.get(j).isLink()) {
                if (d < mBubbleCoefficient.getGreenPushDist() * dd) {
                    double fxx = point.getFx() - (mBubbleCoefficient.getGreenPushDist() * dd -
                            d) * Math.cos(ang) * mBubbleCoefficient.getGreenGreenPush();
                    double fyy = point.getFy() -
                            (dd * mBubbleCoefficient.getGreenPushDist() -
                                    d) * Math.sin(ang) * mBubbleCoefficient.getGreenGreenPush();
                    point.setFx(fxx);
                    point.setFy(fyy);
                }
            } else if (d < dd) {
                {
                    double fxx = point.getFx() - Math.cos(ang) * (dd - d) * mBubbleCoefficient
                            .getBlackCollisionPush();
                    double fyy = point.getFy() - (dd - d) * Math.sin(ang) * mBubbleCoefficient.getBlackCollisionPush();
                    point.setFx(fxx);
                    point.setFy(fyy);
                }
            }
            // Every point is pulled toward the anchor slot (0, or also 1 when mIsLabelSelf) with a
            // constant strength that does not depend on distance. Linked bubbles use the green
            // strength and the others the black strength.
            if (j == 0 || (j == 1 && mIsLabelSelf)) {
                if (point.isLink()) {
                    double fxx = point.getFx() + mBubbleCoefficient.getMainGreenPull() * Math.cos(ang);
                    double fyy = point.getFy() + mBubbleCoefficient.getMainGreenPull() * Math.sin(ang);
                    point.setFx(fxx);
                    point.setFy(fyy);
                } else {
                    double fxx = point.getFx() + mBubbleCoefficient.getMainBlackPull() * Math.cos(ang);
                    double fyy = point.getFy() + mBubbleCoefficient.getMainBlackPull() * Math.sin(ang);
                    point.setFx(fxx);
                    point.setFy(fyy);
                }
            }
        }
    }

    /**
     * Rebuilds this point's outgoing link shapes from current positions. Only pairs where both
     * ends are linked and the centres are within dd + 70 px get one. Targets other than the
     * anchors are skipped once their count drops to zero.
     */
    private void buildLinkPaths(BubblePoint point) {
        point.getPathList().clear();
        for (int j = 0; j < mPoints.size(); j++) {
            if (point.getId() == j || (!(j == 0 || (j == 1 && mIsLabelSelf)) && mPoints.get(j).getCount() <= 0)) {
                continue;
            }
            double d = distanceBetween(point, mPoints.get(j));
            double ang = angleBetween(point, mPoints.get(j));
            double dd = point.getMaxRadius() + mPoints.get(j).getMaxRadius();
            if (d < dd + 70 && point.isLink() && mPoints.get(j).isLink()) {
                BubblePathSegment segment = new BubblePathSegment();
                // R = (d/2)/cos(18°) puts the arc centre on the perpendicular bisector, at the
                // same distance R from both bubble centres. For example, d = 200 gives R ≈ 105.1.
                // The stored arc radius is R minus the target's maximum radius.
                segment.setAngleRadius(d / 2 / Math.cos((float) (Math.PI / 10)) - mPoints.get(j).getMaxRadius());
                double rx = point.getX() + d / 2 / Math.cos((float) (Math.PI / 10)) * Math.cos(ang + (float) (Math.PI / 10));
                double ry = point.getY() + d / 2 / Math.cos((float) (Math.PI / 10)) * Math.sin(ang + (float) (Math.PI / 10));
                segment.setAngleRx(rx);
                segment.setAngleRy(ry);
                // Start angle is the direction from the arc centre back toward this point.
                // drawLinks sweeps 144° from there, which is 180° − 2×18°, so the sweep ends
                // pointing at the target centre.
                segment.setStartAngle((float) (ang + Math.PI + (float) (Math.PI / 10)));
                segment.setPathFx(point.getX());
                segment.setPathFy(point.getY());
                segment.setPathTx(mPoints.get(j).getX());
                segment.setPathTy(mPoints.get(j).getY());
                point.getPathList().add(segment);
            }
        }
    }

    /**
     * Anchor slots get only a horizontal draw position, centred or offset by mSelectSize, and keep
     * their own x/y. All other points take one velocity step from their accumulated force.
     */
    private void updatePosition(BubblePoint point) {
        if (point.getId() == 0) {
            point.setDrawX(getWidth() / 2);
            return;
        }
        if (point.getId() == 1 && mIsLabelSelf) {
            point.setDrawX((getWidth() / 2 - mSelectSize));
            return;
        }
        if (mHasAvatar && point.getId() == 1) {
            point.setDrawX((getWidth() / 2));
            return;
        }
        // Integration order: the force is added to the velocity, the new velocity moves the point,
        // the force is cleared, then the velocity is damped. For example, vx = 2 and fx = 4 move x
        // by 6, and an unlinked point leaves with vx = 3.
        double vx = point.getVx();
        point.setVx(vx + point.getFx());
        double vy = point.getVy();
        point.setVy(vy + point.getFy());
        double x = point.getX() + point.getVx();
        double y = point.getY() + point.getVy();
        point.setFx(0);
        point.setFy(0);
        if (point.isLink()) {
            point.setVx(point.getVx() * 0.7);
            point.setVy(point.getVy() * 0.7);
        } else {
            point.setVx(point.getVx() * 0.5);
            point.setVy(point.getVy() * 0.5);
        }
        // Only y is clamped to the view height, so the bubble stays inside vertically. x is left
        // free, and the drag bounds in onTouchEvent handle horizontal overflow.
        if (y < point.getMaxRadius()) {
            y = point.getMaxRadius();
        } else if (y > getHeight() - point.getRadius()) {
            y = getHeight() - point.getRadius();
        }
        point.setX(x);
        point.setY(y);
        point.setDrawX(point.getX());
    }

    /**
     * Each call creates a new single-thread executor whose task keeps posting invalidations about
     * every 16 ms until mAtomicBoolean reads false. postInvalidate is used because the loop runs
     * off the UI thread.
     */
    private void startRedrawLoop() {
        Executors.newSingleThreadExecutor().execute(() -> {
            while (mAtomicBoolean.get()) {
                postInvalidate();
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private double distanceBetween(BubblePoint point1, BubblePoint point2) {
        double x = point1.getX() - point2.getX();
        double y = point1.getY() - point2.getY();
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    /**
     * Angle in radians, in the range −π to π, of the vector pointing from point1 to point2.
     */
    private double angleBetween(BubblePoint point1, BubblePoint point2) {
        double x = point2.getX() - point1.getX();
        double y = point2.getY() - point1.getY();
        return Math.atan2(y, x);
    }

    /**
     * Converts a point index into an mLabelResults index by skipping the avatar and add-button
     * slots. With an avatar and an add button, point 2 maps to label 0. With only one of them,
     * point 1 maps to label 0. The result is negative for the reserved slots themselves.
     */
    private int toLabelIndex(int index) {
        if (mHasAvatar) {
            if (mDrawAddLabel) {
                index = index - 2;
            } else {
                index = index - 1;
            }
        } else {
            if (mDrawAddLabel) {
                index = index - 1;
            }
        }
        return index;
    }

    /**
     * 通过绘制出来的宽度去计算换行
     */
    private List<Integer> splitLabelLines(String text, double radius) {
        // 根据文字长度换行
        List<Integer> positions = new ArrayList<>();
        int lines = 1;
        // A break is recorded at the first prefix whose width goes past lines × line width. For
        // example, with a width of 100 px, a prefix measuring 101 at i = 6 gives a break at 6, and
        // the next threshold becomes 200.
        for (int i = 1; i < text.length(); i++) {
            float length = (float) StringUtils.measureTextSafely(mTextPaint, text.substring(0, i));
            if (length > (2 * radius - mPadding * 2) * lines) {
                positions.add(i);
                lines++;
            }
        }

        // The text length is added as the final end so that drawLabel can slice the last line.
        // This is not done when the last break already falls on the final character.
        if (positions.size() > 0) {
            if (positions.get(positions.size() - 1) < text.length() - 1) {
                positions.add(text.length());
            }
        }

        return positions;
    }

    /**
     * Scales a size designed for 720×1280 by the smaller of the width and height ratios. It also
     * caches the screen width in mScreenWidth for the drag bounds.
     */
    private int scaleForScreen(int size) {
        mScreenWidth = DisplayUtils.getScreenWidthPx();
        int screenHeight = DisplayUtils.getScreenHeightPx();

        return Math.round(size * Math.min((float) mScreenWidth / 720F, (float)
                screenHeight / 1280F));
    }

    /**
     * When mIsLightUp is false, draws the light background with the invite or light button on top,
     * depending on mIsLightSelected. Every frame the button is drawn, its current on-screen left
     * and top are reported through onMove.
     */
    private void drawAddButton(Canvas canvas, BubblePoint point, int l, int t, int r, int b) {
        // 在画图的时候考虑移动的偏移量
        Rect rect = new Rect((int) (l + mOffsetX + mDragOffsetX), t, (int) (r + mOffsetX +
                mDragOffsetX), b);
        if (mIsLightUp) {
            canvas.drawBitmap(mAddButtonBitmap, null, rect, mFilterPaint);
        } else {
            // 点亮模块
            canvas.drawBitmap(mLightBg, null, rect, mFilterPaint);

            if (mIsLightSelected) {
                canvas.drawBitmap(mInviteButton, null, rect, mFilterPaint);
            } else {
                canvas.drawBitmap(mLightButton, null, rect, mFilterPaint);
            }
        }
        // 如果 listener 不为空,则回调 onMove 方法
        if (mListener != null) {
            mListener.onMove((int) (l + mOffsetX + mDragOffsetX), t);
        }
    }

    // 绘制头像
    private void drawAvatar(Canvas canvas, BubblePoint point, int l, int t, int r, int b) {
        if (point.getAvatarBitmap() != null) {
            Rect rect = new Rect((int) (l + mOffsetX + mDragOffsetX), t, (int) (r + mOffsetX +
                    mDragOffsetX), b);
            Rect rect1 = new Rect(0, 0, point.getAvatarBitmap().getWidth(), point.getAvatarBitmap
                    ().getHeight());
            canvas.drawBitmap(point.getAvatarBitmap(), rect1, rect, mFilterPaint);
            // 显示头像的同时也显示添加好友按钮
            if (mDrawAddFriendButton) {
                // The drawn badge is a 30 dp square at the avatar's bottom-right corner.
                // handleAvatarTouch accepts taps in a larger 39 dp square that reaches 9 dp past
                // that corner.
                int mAddToLeft = r - DensityUtil.dip2px(mContext, 30);
                int mAddToTop = b - DensityUtil.dip2px(mContext, 30);

                Rect addFriendRect = new Rect((int) (mAddToLeft + mOffsetX + mDragOffsetX),
                        mAddToTop, (int) (r + mOffsetX +
                        mDragOffsetX), b);

                canvas.drawBitmap(mAddFriend, null, addFriendRect, mFilterPaint);
            }
        }
    }

    /**
     * Steps the drawn radius by 1 px per frame. A linked bubble grows toward its radius and then
     * settles at mSelectSize; an unlinked one shrinks and then settles at mNormalSize. For
     * example, at density 2 a newly linked bubble grows from 80 to 90 px over about 10 frames.
     */
    private void drawAnimatedCircle(Canvas canvas, Paint paint, Rect rect, BubblePoint mPoint) {
        if (mPoint.isLink()) {
            if (Double.compare(mPoint.getDrawRadius(), mPoint.getRadius()) < 0) {
                mPoint.setDrawRadius(mPoint.getDrawRadius() + 1);
            } else {
                mPoint.setDrawRadius(mSelectSize);
            }
        } else {
            if (Double.compare(mPoint.getDrawRadius(), mPoint.getRadius()) > 0) {
                mPoint.setDrawRadius(mPoint.getDrawRadius() - 1);
            } else {
                mPoint.setDrawRadius(mNormalSize);
            }
        }
        canvas.drawCircle(rect.centerX(), rect.centerY(), (float) mPoint.getDrawRadius(), paint);
    }

    /**
     * Skips empty labels and zero-count labels that are not the default label. A point cleared by
     * removeBubblePoint therefore draws nothing.
     */
    private void drawLabel(Canvas canvas, BubblePoint mPoint, int l, int t, int r, int b) {
        if (TextUtils.isEmpty(mPoint.getLabel())) {
            return;
        }
        if ((mPoint.getCount() <= 0) && !mPoint.isDefaultLabel()) {
            return;
        }
        Rect rect = new Rect((int) (l + mOffsetX + mDragOffsetX), t, (int) (r + mOffsetX +
                mDragOffsetX), b);
        if (mPoint.isDefaultLabel()) {
            canvas.drawBitmap(mDefaultCircleBitmap, null, rect, mFilterPaint);
        } else {
            // A shown label expands its white disc by 7 px per frame under a gradient at alpha
            // 204. Once full size, it settles to a white fill with a ring in its start colour. A
            // hidden label shrinks the disc by 7 px per frame, then fills with an opaque gradient.
            // Colour strings must be parseable by Color.parseColor, which throws otherwise.
            if (mPoint.isShow()) {
                if (Double.compare(mPoint.getAnimRadius(), mPoint.getRadius()) < 0) {
                    mPoint.setAnimRadius(mPoint.getAnimRadius() + 7);
                    canvas.drawCircle(rect.centerX(), rect.centerY(), (float) mPoint
                            .getAnimRadius(), mWhitePaint);
                    int colorStart = Color.parseColor(mPoint.getStartColor());
                    int colorEnd = Color.parseColor(mPoint.getEndColor());
                    LinearGradient gradient = new LinearGradient(0, t, 0, b, new int[]{colorStart,
                            colorEnd}, null, Shader
                            .TileMode.CLAMP);
                    mGradientPaint.setShader(gradient);
                    mGradientPaint.setAlpha(204);
                    drawAnimatedCircle(canvas, mGradientPaint, rect, mPoint);
                } else {
                    mPoint.setAnimRadius(mPoint.getRadius());
                    drawAnimatedCircle(canvas, mWhitePaint, rect, mPoint);
                    mRingPaint.setColor(Color.parseColor(mPoint.getStartColor()));
                    drawAnimatedCircle(canvas, mRingPaint, rect, mPoint);
                }
            } else {
                if (mPoint.getAvatarBitmap() != null) {
                    canvas.drawBitmap(mPoint.getAvatarBitmap(), null, rect, mFilterPaint);
                }

                if (Double.compare(mPoint.getAnimRadius(), 0) > 0) {
                    mPoint.setAnimRadius(mPoint.getAnimRadius() - 7);
                    canvas.drawCircle(rect.centerX(), rect.centerY(), (float) mPoint
                            .getAnimRadius(), mWhitePaint);
                    int colorStart = Color.parseColor(mPoint.getStartColor());
                    int colorEnd = Color.parseColor(mPoint.getEndColor());
                    LinearGradient gradient = new LinearGradient(0, t, 0, b, new int[]{colorStart,
                            colorEnd}, null, Shader
                            .TileMode.CLAMP);
                    mGradientPaint.setShader(gradient);
                    mGradientPaint.setAlpha(204);
                    drawAnimatedCircle(canvas, mGradientPaint, rect, mPoint);
                } else {
                    mPoint.setAnimRadius(0);
                    int colorStart = Color.parseColor(mPoint.getStartColor());
                    int colorEnd = Color.parseColor(mPoint.getEndColor());
                    LinearGradient gradient = new LinearGradient(0, t, 0, b, new int[]{colorStart,
                            colorEnd}, null, Shader
                            .TileMode.CLAMP);
                    mGradientPaint.setShader(gradient);
                    mGradientPaint.setAlpha(255);
                    drawAnimatedCircle(canvas, mGradientPaint, rect, mPoint);
                }
            }
        }
        // The text rect uses unshifted coordinates. The scroll and drag offsets are added only to
        // the text x below.
        Rect rectText = new Rect(l, t, r, b);
        String text;
        if (mPoint.getCount() > 1) {
            text = mPoint.getLabel() + "(" + mPoint.getCount() + ")";
        } else {
            text = mPoint.getLabel();
        }
        Rect bounds = new Rect();
        // The height of the whole string's bounds is used as the line height for every wrapped
        // line.
        mTextPaint.getTextBounds(text, 0, text.length(), bounds);
        mTextPaint.setAlpha(255);
        mTextPaint.setColor(Color.parseColor(mPoint.getTextColor()));

        List<Integer> positions = splitLabelLines(text, mPoint.getRadius());
        if (mPoint.isOfficial()) {
            Rect rect2 = new Rect((int) (l + mOffsetX + mDragOffsetX), t, (int) (r + mOffsetX +
                    mDragOffsetX), b);
            if (mPoint.isShow()) {
                canvas.drawBitmap(mOfficialBitmap, null, rect2, mFilterPaint);
            } else {
                canvas.drawBitmap(mOfficialWhiteBitmap, null, rect2, mFilterPaint);
            }
            int height2 = rectText.centerY() + (bounds.bottom - bounds.top) / 2 + 20;
            canvas.drawText(text, rectText.centerX() + mDragOffsetX + mOffsetX, height2,
                    mTextPaint);
        } else {
            // A two-entry list means one break plus the final end. The lines are placed 5 px above
            // centre and one line height plus 5 px below it. A three-entry list gives three lines,
            // spread around centre in the same way.
            if (positions.size() == 2) {
                String t1 = text.substring(0, positions.get(0));
                int height1 = rectText.centerY() - 5;
                canvas.drawText(t1, rectText.centerX() + mDragOffsetX + mOffsetX, height1,
                        mTextPaint);

                String t2 = text.substring(positions.get(0));
                int height2 = rectText.centerY() + (bounds.bottom - bounds.top) + 5;
                canvas.drawText(t2, rectText.centerX() + mDragOffsetX + mOffsetX, height2,
                        mTextPaint);
            } else if (positions.size() == 3) {
                String t1 = text.substring(0, positions.get(0));
                int height1 = rectText.centerY() - (bounds.bottom - bounds.top) / 2 - 5;
                canvas.drawText(t1, rectText.centerX() + mDragOffsetX + mOffsetX, height1,
                        mTextPaint);

                String t2 = text.substring(positions.get(0), positions.get(1));
                int height2 = rectText.centerY() + (bounds.bottom - bounds.top) / 2;
                canvas.drawText(t2, rectText.centerX() + mDragOffsetX + mOffsetX, height2, mTextPaint);

                String t3 = text.substring(positions.get(1));
                int height3 = rectText.centerY() + (int) (1.5 * (bounds.bottom - bounds.top)) + 5;
                canvas.drawText(t3, rectText.centerX() + mDragOffsetX + mOffsetX, height3,
                        mTextPaint);
            } else {
                int height = rectText.centerY() + (bounds.bottom - bounds.top) / 2;
                canvas.drawText(text, rectText.centerX() + mDragOffsetX + mOffsetX, height,
                        mTextPaint);
            }
        }
    }

    /**
     * Fills each stored link shape, which starts at the source centre, runs along the arc and then
     * straight to the target centre, and then strokes the straight line between the two centres.
     * Only x is shifted by the offsets.
     */
    private void drawLinks(Canvas canvas) {
        for (int i = 0; i < mPoints.size(); i++) {
            BubblePoint parent = mPoints.get(i);
            if (parent.getPathList().size() > 0) {
                for (int j = 0; j < parent.getPathList().size(); j++) {
                    BubblePathSegment child = parent.getPathList().get(j);
                    if (child != null) {
                        Path path = new Path();
                        path.moveTo((float) child.getPathFx() + mOffsetX + mDragOffsetX,
                                (float) child.getPathFy());
                        path.arcTo(new RectF((int) (child.getAngleRx() - child.getAngleRadius()) +
                                mOffsetX + mDragOffsetX, (int) (child.getAngleRy() - child
                                .getAngleRadius()), (int) (child.getAngleRx() + child
                                .getAngleRadius()) + mOffsetX + mDragOffsetX, (int) (child
                                .getAngleRy() + child.getAngleRadius())), (float) Math
                                .toDegrees(child.getStartAngle()), (float) 36 * 4);
                        path.lineTo((float) child.getPathTx() + mOffsetX + mDragOffsetX,
                                (float) child.getPathTy());
                        path.close();
                        canvas.drawPath(path, mHighLightPaint);
                        canvas.drawLine(
                                (float) child.getPathFx() + mOffsetX + mDragOffsetX,
                                (float) child.getPathFy(),
                                (float) child.getPathTx() + mOffsetX + mDragOffsetX,
                                (float) (child.getPathTy()), mStrokePaint1);
                    }
                }
            }
        }
    }

    /**
     * Resets the horizontal extent to the first label slot and widens it over the rest. With no
     * label slots, the previous values are kept.
     */
    private void updateMoveBounds() {
        int minIndex = mHasAvatar ? 2 : 1;
        if (mPoints.size() > minIndex) {
            mMinMoveX = mPoints.get(minIndex).getX() + mOffsetX - mPoints.get(minIndex).getRadius();
            mMaxMoveX = mPoints.get(minIndex).getX() + mOffsetX + mPoints.get(minIndex).getRadius();
            if (mPoints.size() > minIndex + 1) {
                for (int j = minIndex + 1; j < mPoints.size(); j++) {
                    expandMoveBounds(mPoints.get(j));
                }
            }
        }
    }

    private void applyAllForces() {
        for (int i = 0; i < mPoints.size(); i++) {
            applyForces(mPoints.get(i));
        }
    }

    private void buildAllLinkPaths() {
        for (int i = 0; i < mPoints.size(); i++) {
            // The pinned label in slot 1 builds no links of its own, but it can still be the
            // target of other bubbles' links.
            if (i == 1 && mIsLabelSelf) {
                continue;
            }
            buildLinkPaths(mPoints.get(i));
        }
    }

    /**
     * Copies each label's count from its bean into its point every frame, so count changes made on
     * the beans show up on the next draw. This relies on both lists staying aligned.
     */
    private void syncCounts() {
        int startIndex = mHasAvatar ? 2 : 1;
        if (mPoints.size() > startIndex) {
            for (int i = startIndex; i < mPoints.size(); i++) {
                mPoints.get(i).setCount(mLabelResults.get(toLabelIndex(i)).getCount());
            }
        }
    }

    private void updateAllPositions() {
        for (int i = 0; i < mPoints.size(); i++) {
            updatePosition(mPoints.get(i));
        }
    }

    /**
     * Runs under the same monitor as the list-editing methods so that a frame never sees a
     * half-applied change. The order matters: counts feed the link filter, forces feed positions,
     * and positions feed the bounds and this frame's links.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (this) {
            syncCounts();
            applyAllForces();
            updateAllPositions();
            updateMoveBounds();
            if (mShowFlag) {
                buildAllLinkPaths();
                drawLinks(canvas);
            }
            for (int i = 0; i < mPoints.size(); i++) {
                BubblePoint point = mPoints.get(i);
                int l = (int) (point.getX() - point.getRadius());
                int t = (int) (point.getY() - point.getRadius());
                int r = (int) (point.getX() + point.getRadius());
                int b = (int) (point.getY() + point.getRadius());
                // Slot 0 draws as the avatar, the add button or a label, depending on the flags.
                // Slot 1 is the add button only when both an avatar and an add button are present.
                // Every other slot is a label.
                if (i == 0) {
                    if (mHasAvatar) {
                        drawAvatar(canvas, point, l, t, r, b);
                    } else {
                        if (mDrawAddLabel) {
                            drawAddButton(canvas, point, l, t, r, b);
                        } else {
                            drawLabel(canvas, point, l, t, r, b);
                        }
                    }
                } else if (i == 1 && mHasAvatar && mDrawAddLabel) {
                    drawAddButton(canvas, point, l, t, r, b);
                } else {
                    drawLabel(canvas, point, l, t, r, b);
                }
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Returns true for every event so that the view keeps receiving the whole gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LogUtils.d("bubbleView", " action = 0");
                mDownX = event.getX();
                mDownY = event.getY();
                mDownTime = System.currentTimeMillis();
                // Schedules the long-press check with the down coordinates. Later moves or the up
                // event cancel it.
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_LONG_PRESS;
                msg.arg1 = (int) event.getX();
                msg.arg2 = (int) event.getY();
                mHandler.sendMessageDelayed(msg, mLongPressTime);
                break;

            case MotionEvent.ACTION_MOVE:
                // Clearing mMoved here makes the following up event count as a tap.
                if (!mCanMoveBubble) {
                    mMoved = false;
                    return true;
                }

                float moveX = event.getX() - mDownX;
                LogUtils.d("bubbleView", " action = 2 moveX = " + moveX + " touchSlop = " + mTouchSlop + "mMinMoveX = " + mMinMoveX + " mMaxMoveX = " + mMaxMoveX);

                //moveX < 0，表示左滑
                boolean leftBoundFlag = moveX < 0 && mMaxMoveX <= mScreenWidth && (Math.abs
                        (moveX) >= (mMinMoveX + 20) && mMinMoveX > 0 || mMinMoveX < 0);
                //moveX > 0，表示右滑
                boolean rightBoundFlag = moveX > 0 && mMinMoveX >= 0 && (moveX >= (mScreenWidth - mMaxMoveX + 20) && mMaxMoveX < mScreenWidth || mMaxMoveX > mScreenWidth);

                // With content overflowing on one side, a drag toward that side stops once it
                // passes the overflow plus 20 px. For example, with mMaxMoveX = 900 on a 720 px
                // screen, a left drag stops at 200 px. With mMinMoveX = −100, a right drag stops
                // at 120 px.
                boolean leftBoundTriggerFlag = moveX < 0 && mMaxMoveX > mScreenWidth && Math.abs
                        (moveX) >= (mMaxMoveX - mScreenWidth + 20);
                boolean rightBoundTriggerFlag = moveX > 0 && mMinMoveX < 0 && moveX >= (20 -
                        mMinMoveX);

                //如果超出范围，则不允许移动
                if (leftBoundFlag || rightBoundFlag || leftBoundTriggerFlag || rightBoundTriggerFlag) {
                    // While blocked, mDragOffsetX keeps its last allowed value, so the bubbles
                    // stop at the edge. Passing the slop still marks the gesture as a drag.
                    if (Math.abs(moveX) < mTouchSlop) {
                        mMoved = false;
                    } else {
                        mMoved = true;
                        mHandler.removeMessages(MSG_LONG_PRESS);
                    }
                    return true;
                }

                // The offset follows the finger even below the touch slop. Only mMoved and the
                // long-press cancel wait for the slop.
                mDragOffsetX = event.getX() - mDownX;
                if (Math.abs(moveX) < mTouchSlop) {
                    mMoved = false;
                    return true;
                }
                mMoved = true;
                mHandler.removeMessages(MSG_LONG_PRESS);
                break;

            case MotionEvent.ACTION_UP:
                // 如果 mMoved 不为 true ，则执行点击操作
                if (!mMoved) {
                    mHandler.removeMessages(MSG_LONG_PRESS);
                    // 如果滑动距离大于3倍的系统设定默认滑动距离，则执行 onFlingUp 方法
                    if ((event.getY() - mDownY) > (3.0f * mTouchSlop)) {
                        if (mListener != null) {
                            if (mListener != null) {
                                mListener.onFlingUp();
                                break;
                            }
                        }
                    }
                    mUpTime = 0;
                    mUpTime = System.currentTimeMillis();
                    long mTime = mUpTime - mDownTime;
                    // The first bubble containing the up position handles the tap. Reserved slots
                    // go to the avatar or add-label handling. Zero-count non-default labels ignore
                    // the tap. Labels only react when the press was shorter than mLongPressTime,
                    // so a long press does not also count as a tap.
                    for (int i = 0; i < mPoints.size(); i++) {
                        double x = (event.getX() - mPoints.get(i).getX() - mOffsetX);
                        double y = event.getY() - mPoints.get(i).getY();
                        double distance = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
                        if (distance < mPoints.get(i).getRadius()) {
                            if (mPoints.get(i).getId() == 0) {
                                if (mHasAvatar) {
                                    handleAvatarTouch(event, i);
                                } else {
                                    if (mDrawAddLabel) {
                                        notifyAddLabel();
                                    } else {
                                        handleBubbleTouch(event, i);
                                    }
                                }
                                break;
                            } else if (mPoints.get(i).getId() == 1 && mHasAvatar && mDrawAddLabel) {
                                notifyAddLabel();
                                break;
                            }
                            if ((mPoints.get(i).getCount() == 0) && !mPoints.get(i).isDefaultLabel()) {
                                break;
                            }
                            if (mTime < mLongPressTime) {
                                handleBubbleTouch(event, i);
                            }
                            break;
                        }
                    }
                } else {
                    // Commits the drag into the scroll offset and clears the drag state for the
                    // next gesture.
                    mOffsetX = mOffsetX + mDragOffsetX;
                    mDragOffsetX = 0;
                    mMoved = false;
                }
                break;

            default:
                break;
        }
        return true;
    }

    private void notifyAddLabel() {
        if (mListener != null) {
            mListener.onClickAddLabel();
        }
    }

    /**
     * With the add-friend badge shown, a tap inside its enlarged hit square reports
     * onClickAddFriend with mUserId, and any other tap on the avatar reports onClickAvatar.
     */
    private void handleAvatarTouch(MotionEvent event, int position) {
        if (mDrawAddFriendButton) {
            int preFriendRight = (int) (mPoints.get(position).getX() + mPoints.get(position).getRadius()) + DensityUtil.dip2px(mContext, 9);
            int preFriendBottom = (int) (mPoints.get(position).getY() + mPoints.get(position).getRadius()) + DensityUtil.dip2px(mContext, 9);
            int preFriendLeft = preFriendRight - DensityUtil.dip2px(mContext, 39);
            int preFriendTop = preFriendBottom - DensityUtil.dip2px(mContext, 39);
            Rect addFriendRect = new Rect((int) (preFriendLeft + mOffsetX + mDragOffsetX),
                    preFriendTop, (int) (preFriendRight + mOffsetX +
                    mDragOffsetX), preFriendBottom);

            if (addFriendRect.contains((int) event.getX(), (int) event.getY())) {
                if (mListener != null) {
                    mListener.onClickAddFriend(mUserId);
                }
            } else {
                if (mListener != null) {
                    mListener.onClickAvatar();
                }
            }
        } else {
            if (mListener != null) {
                mListener.onClickAvatar();
            }
        }
    }

    /**
     * When bubbles are not clickable, only onClick is reported and nothing is toggled. Otherwise a
     * tap unlinks a linked bubble, sends the default label to add-label, or links an unlinked
     * bubble. Both toggles reset the radius, and the expand animation restarts from 0 for a hidden
     * label. The return value is ignored by its callers.
     */
    private boolean handleBubbleTouch(MotionEvent event, int position) {
        if (!mBubbleClickable) {
            if (mListener != null) {
                mListener.onClick(mLabelResults.get(toLabelIndex(position)), toLabelIndex(position));
            }
            return true;
        }
        if (mPoints.get(position).isLink()) {
            mPoints.get(position).setLink(false);
            mPoints.get(position).setRadius(mNormalSize);
            if (mPoints.get(position).isShow()) {
                mPoints.get(position).setAnimRadius(mNormalSize);
            } else {
                mPoints.get(position).setAnimRadius(0);
            }
            invalidate();
            if (mListener != null) {
                mListener.onClick(mLabelResults.get(toLabelIndex(position)), toLabelIndex(position));
            }
        } else if (mPoints.get(position).isDefaultLabel()) {
            // 如果是添加标签按钮,直接走 addLabel 流程
            if (mListener != null) {
                mListener.onClickAddLabel();
            }
        } else {
            mPoints.get(position).setLink(true);
            mPoints.get(position).setRadius(mSelectSize);
            if (mPoints.get(position).isShow()) {
                mPoints.get(position).setAnimRadius(mSelectSize);
            } else {
                mPoints.get(position).setAnimRadius(0);
            }
            invalidate();
            if (mListener != null) {
                mListener.onClick(mLabelResults.get(toLabelIndex(position)), toLabelIndex(position));
            }
        }
        // Refreshes the bounds at once, because the radius change widens or narrows the bubble's
        // extent before the next frame.
        updateMoveBounds();
        return false;
    }

    /**
     * The size values are kept in pixels. For example, at density 3 they come to 135, 120 and 45
     * px.
     */
    private void loadDimens() {
        mSelectSize = DensityUtil.dip2px(mContext, 45);
        mNormalSize = DensityUtil.dip2px(mContext, 40);
        mPadding = DensityUtil.dip2px(mContext, 15);
    }

    /**
     * Removes the old point and bean by equality, then inserts the new ones. The label position is
     * derived from pos through toLabelIndex and clamped to 0 for the reserved slots. For example,
     * with an avatar and an add button, pos 3 maps to label 1. The removal happens first, so pos
     * applies to the shortened list.
     */
    public void addAndRemoveBubblePoint(int pos, BubblePoint add, LabelResultListBean addBean, BubblePoint adjustPoint, LabelResultListBean adjustBean) {
        synchronized (this) {
            mPoints.remove(adjustPoint);
            mPoints.add(pos, add);

            int labelPos = toLabelIndex(pos) >= 0 ? toLabelIndex(pos) : 0;
            mLabelResults.remove(adjustBean);
            mLabelResults.add(labelPos, addBean);
        }
    }

    /**
     * Appends to both lists together so that they stay aligned index for index.
     */
    public void addBubblePoint(BubblePoint add, LabelResultListBean bean) {
        synchronized (this) {
            this.mPoints.add(add);
            this.mLabelResults.add(bean);
        }
    }

    /**
     * Replaces both lists outside the monitor that onDraw holds. Bitmap loading and the redraw
     * loop happen only when the flag is false, so repeat calls just swap the data.
     */
    public void initBubbleView(String userId, List<LabelResultListBean> labelResults, List<BubblePoint> points) {
        mUserId = userId;
        this.mLabelResults = labelResults;
        this.mPoints = points;
        if (!mAtomicBoolean.get()) {
            // 首次初始化时加载图片并启动重绘循环
            loadBitmap();
            mAtomicBoolean.set(true);
            startRedrawLoop();
        }
    }

    /**
     * Clears the point in place instead of removing it, so indices stay aligned with
     * mLabelResults. A zero radius drops it from forces and hit tests, and the empty label stops
     * it from being drawn.
     */
    public void removeBubblePoint(BubblePoint bubblePoint) {
        synchronized (this) {
            bubblePoint.setCount(0);
            bubblePoint.setX(0);
            bubblePoint.setY(0);
            bubblePoint.setRadius(0);
            bubblePoint.setMaxRadius(0);
            bubblePoint.setLabel("");
        }
    }

    /**
     * Takes effect only if set before loadBitmap runs.
     */
    public void setAddButtonResource(int addDrawable) {
        mAddButtonRed = addDrawable;
    }

    /**
     * When false, taps on labels only report onClick, without linking or resizing the bubble.
     */
    public void setBubbleClickable(boolean bubbleClickable) {
        this.mBubbleClickable = bubbleClickable;
    }

    public void setBubbleCoefficient(BubbleForces bubbleCoefficient) {
        mBubbleCoefficient = bubbleCoefficient;
    }

    /**
     * The bean describes the state before the toggle. The point gets the opposite of
     * bean.isShow(), and so does the first bean in mLabelResults with the same label text and
     * count. A label that becomes hidden starts its disc at full radius so drawLabel can shrink
     * it, and uses white text. A label that becomes shown starts from 0 and uses its start colour
     * for text.
     */
    public void setBubblePointShow(BubblePoint bubblePoint, LabelResultListBean bean) {
        synchronized (this) {
            bubblePoint.setShow(bean.isShow() == false);
            if (bean.isShow()) {
                bubblePoint.setAnimRadius(bubblePoint.getRadius());
                bubblePoint.setTextColor("#ffffff");
            } else {
                bubblePoint.setAnimRadius(0);
                bubblePoint.setTextColor(bubblePoint.getStartColor());
            }

            for (int i = 0; i < mLabelResults.size(); i++) {
                LabelResultListBean resultListBean = mLabelResults.get(i);
                if (resultListBean.getLabel().equals(bean.getLabel()) && resultListBean.getCount() == bean.getCount()) {
                    resultListBean.setShow(bean.isShow() == false);
                    break;
                }
            }
            invalidate();
        }
    }

    /**
     * Read from ACTION_MOVE. When false, every move is swallowed and the bubbles stay where they
     * are.
     */
    public void setCanMoveBubble(boolean canMoveBubble) {
        mCanMoveBubble = canMoveBubble;
    }

    /**
     * Must match how the point and label lists were built, because it changes the toLabelIndex
     * offset and the role of slots 0 and 1.
     */
    public void setDrawAddLabel(boolean drawAddLabel) {
        this.mDrawAddLabel = drawAddLabel;
    }

    /**
     * Controls both the badge drawn on the avatar and the add-friend hit area in
     * handleAvatarTouch.
     */
    public void setDrawableAddButton(boolean drawAddFriendButton) {
        this.mDrawAddFriendButton = drawAddFriendButton;
    }

    /**
     * Passing true sets the flag and starts a new redraw loop. Passing false lets the running loop
     * end at its next check.
     */
    public void setExitFlag(boolean isExit) {
        mAtomicBoolean.set(isExit);
        if (isExit) {
            startRedrawLoop();
        }
    }

    /**
     * Changes which slot draws as the avatar, where label slots start for bounds and counts, and
     * the toLabelIndex offset.
     */
    public void setHasAvatar(boolean hasAvatar) {
        mHasAvatar = hasAvatar;
    }

    /**
     * Sets both the pinned-self-label behaviour and whether links are drawn.
     */
    public void setIsLabelSelf(boolean isLabelSelf, boolean shouldDrawLink) {
        mIsLabelSelf = isLabelSelf;
        mShowFlag = shouldDrawLink;
    }

    /**
     * Read only when the add button is drawn, to choose between the plain add bitmap and the light
     * bitmaps.
     */
    public void setLightStatus(boolean isLightUp, boolean isLightSelected) {
        mIsLightUp = isLightUp;
        mIsLightSelected = isLightSelected;
    }

    public void setListener(BubbleActionListener listener) {
        mListener = listener;
    }
}
