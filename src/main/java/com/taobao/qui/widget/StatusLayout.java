/*
 * A container that shows one inflated block of image, tip text and optional action button for a
 * status such as no network, no data, error or old version, and hides itself otherwise. Image and
 * tip resource ids for each status come from XML attributes in the constructor, and the setStatus
 * overloads can replace them. Button text and listeners for each status are kept in statusActions.
 * Each setStatus call stores the status and runs updateStatus, which picks the resources, sets up
 * the button and sets the visibility. A resource id of -1 means it is not set.
 */
package com.taobao.qui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.qui.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 展示状态信息的视图。
 *
 * <p>可以设置友好信息。</p>
 *
 * <p><b>XML Attributes</b></p>
 * <p>
 * See {@link R.styleable#CoStatusLayout Costatuslayout Attributes}
 */
public class StatusLayout extends LinearLayout {
    /**
     * Starts as STATUS_NONE, so a newly built view is hidden until a status with an image is set.
     */
    private int status;
    private int noNetworkImage;
    private int noNetworkTip;
    private int noDataImage;
    private int noDataTip;
    private int errorImage;
    private int errorTip;
    private int oldVersionImage;
    private int oldVersionTip;

    private ImageView statusImage;
    private TextView statusTip;
    private Button actionButton;

    /**
     * Maps a status code to button text and click listener; a status without an entry hides the
     * button.
     */
    private SparseArray<Pair<String, View.OnClickListener>> statusActions;

    /**
     * 状态类型。
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusType {
    }

    /**
     * 无状态 类型。
     */
    public static final int STATUS_NONE = 0;

    /**
     * 无网络类型。
     */
    public static final int STATUS_NO_NETWORK = 1;

    /**
     * 无或空数据类型。
     */
    public static final int STATUS_NO_DATA = 2;

    /**
     * 错误类型。
     */
    public static final int STATUS_ERROR = 3;

    /**
     * 老版本类型。
     */
    public static final int STATUS_OLD_VERSION = 4;

    /**
     * 自定义类型。
     */
    public static final int STATUS_CUSTOM = 5;


    /**
     * @param context 上下文对象。
     * @param attrs   基本属性集合。
     * @attr styleable:CoStatusLayout
     */
    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        status = STATUS_NONE;
        // -1 marks an unset image or tip; the attribute reads below overwrite these with the same
        // -1 default when an attribute is absent.
        noNetworkImage = noNetworkTip = -1;
        noDataImage = noDataTip = -1;
        errorImage = errorTip = -1;
        oldVersionImage = oldVersionTip = -1;

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CoStatusLayout);
        noNetworkImage = typedArray.getResourceId(R.styleable.CoStatusLayout_image_noNetwork, -1);
        noNetworkTip = typedArray.getResourceId(R.styleable.CoStatusLayout_tips_noNetwork, -1);
        noDataImage = typedArray.getResourceId(R.styleable.CoStatusLayout_image_noData, -1);
        noDataTip = typedArray.getResourceId(R.styleable.CoStatusLayout_tips_noData, -1);
        errorImage = typedArray.getResourceId(R.styleable.CoStatusLayout_image_error, -1);
        errorTip = typedArray.getResourceId(R.styleable.CoStatusLayout_tips_error, -1);
        oldVersionImage = typedArray.getResourceId(R.styleable.CoStatusLayout_image_oldVersion, -1);
        oldVersionTip = typedArray.getResourceId(R.styleable.CoStatusLayout_tips_oldVersion, -1);
        typedArray.recycle();

        // Inflated with this as parent but not attached, so the layout root gets parameters for
        // this LinearLayout before addView adds it.
        View statusLayout = LayoutInflater.from(context).inflate(R.layout.qui_status_layout, this,
                false);
        addView(statusLayout);
        statusImage = (ImageView) findViewById(R.id.img_status);
        statusTip = (TextView) findViewById(R.id.txt_status_tip);
        actionButton = (Button) findViewById(R.id.btn_action);
        statusActions = new SparseArray<>(4);
        // Runs with STATUS_NONE, so the constructor ends with the view GONE.
        updateStatus();
    }


    /**
     * 按当前状态刷新图片、提示和按钮；没有可用图片时依次退到后面的状态，都没有则隐藏。
     */
    private void updateStatus() {
        // Cases fall through: for STATUS_NO_NETWORK with no network image (0 or -1), the no-data
        // image is tried, then error, then old version, and if none is set, default hides the view
        // and skips the button code. The button is still looked up by the original status, so a
        // no-network status that falls back to the no-data image shows the no-data tip with the
        // no-network action.
        switch (status) {
            case STATUS_NO_NETWORK:
                // An image counts as set only when its id is positive, a tip when it is zero or
                // more; a negative tip hides the tip view and clears its text.
                if (noNetworkImage > 0) {
                    statusImage.setImageDrawable(getResources().getDrawable(noNetworkImage));
                    statusTip.setVisibility(noNetworkTip < 0 ? GONE : VISIBLE);
                    statusTip.setText(noNetworkTip < 0 ? null : getResources().getString(
                            noNetworkTip));
                    break;
                }
            case STATUS_NO_DATA:
                if (noDataImage > 0) {
                    statusImage.setImageDrawable(getResources().getDrawable(noDataImage));
                    statusTip.setVisibility(noDataTip < 0 ? GONE : VISIBLE);
                    statusTip.setText(noDataTip < 0 ? null
                            : getResources().getString(noDataTip));
                    break;
                }
            case STATUS_ERROR:
                if (errorImage > 0) {
                    statusImage.setImageDrawable(getResources().getDrawable(errorImage));
                    statusTip.setVisibility(errorTip < 0 ? GONE : VISIBLE);
                    statusTip.setText(errorTip < 0 ? null : getResources().getString(
                            errorTip));
                    break;
                }
            case STATUS_OLD_VERSION:
                if (oldVersionImage > 0) {
                    statusImage.setImageDrawable(getResources().getDrawable(oldVersionImage));
                    statusTip.setVisibility(oldVersionTip < 0 ? GONE : VISIBLE);
                    statusTip.setText(oldVersionTip < 0 ? null : getResources().getString(
                            oldVersionTip));
                    break;
                }
            // STATUS_NONE, STATUS_CUSTOM and any other code land here directly and hide the view.
            default:
                hide();
                return;
        }

        Pair<String, View.OnClickListener> pair = statusActions.get(status);
        actionButton.setVisibility(pair != null ? VISIBLE : GONE);
        if (pair != null) {
            actionButton.setText(pair.first);
            actionButton.setOnClickListener(pair.second);
        }
        show();
    }

    /**
     * 隐藏状态信息。
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 重置状态信息。
     *
     * @param status 状态信息。
     */
    public void setStatus(@StatusType int status) {
        this.status = status;
        updateStatus();
    }

    /**
     * 设置状态对应的动作按钮文本和事件。
     *
     * @param status   状态信息。
     * @param text     按钮的文字。
     * @param listener 按钮的点击事件。
     */
    public void setStatusAction(@StatusType int status, String text, View.OnClickListener listener) {
        // A null text or listener removes the entry. The button does not change until the next
        // setStatus call, because updateStatus is not run here.
        if (listener == null || text == null) {
            statusActions.remove(status);
        } else {
            statusActions.put(status, new Pair<>(text, listener));
        }
    }

    /**
     * 显示状态信息。
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * 设置带有文字提示的状态信息。
     *
     * @param status 状态对象。
     * @param tip    提示文字的资源索引。
     */
    public void setStatus(@StatusType int status, int tip) {
        // Only the tip of the four known statuses is replaced; for any other code the tip is
        // ignored and only the status is applied.
        switch (status) {
            case STATUS_NO_NETWORK:
                noNetworkTip = tip;
                break;
            case STATUS_NO_DATA:
                noDataTip = tip;
                break;
            case STATUS_ERROR:
                errorTip = tip;
                break;
            case STATUS_OLD_VERSION:
                oldVersionTip = tip;
                break;
        }
        setStatus(status);
    }

    /**
     * 设置带有图片和文字提示的状态信息。
     *
     * @param status 状态对象。
     * @param image  图片资源索引。
     * @param tip    提示文字的资源索引。
     */
    public void setStatus(@StatusType int status, int image, int tip) {
        // Setting the image to 0 or -1 here makes updateStatus fall through to the next status's
        // image, as it does for an image left unset.
        switch (status) {
            case STATUS_NO_NETWORK:
                noNetworkImage = image;
                noNetworkTip = tip;
                break;
            case STATUS_NO_DATA:
                noDataImage = image;
                noDataTip = tip;
                break;
            case STATUS_ERROR:
                errorImage = image;
                errorTip = tip;
                break;
            case STATUS_OLD_VERSION:
                oldVersionImage = image;
                oldVersionTip = tip;
                break;
        }
        setStatus(status);
    }
}
