/*
 * Shows one placeholder state (no network, no data, error or old version) as an image, an optional
 * tip and an optional action button, and hides itself for any other status. Image and tip resource
 * ids come from XML attributes in the constructor, and the setStatus overloads can replace them
 * per status. Action buttons are registered per status in a sparse map. Every setStatus call
 * stores the status and runs refreshLayout, which picks the image and tip, falls through to a
 * later status when the current one has no image, then applies the requested status's button and
 * makes the view visible.
 */
package com.taobao.qui.component;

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
 * CoStatusLayout
 */
public class CoStatusLayout extends LinearLayout {


    /**
     * EN:<br/>
     * Status.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATUS{}
    /**
     * Values serve as switch cases and SparseArray keys; NONE (0) and SUCCESS (5) reach the
     * default branch of refreshLayout and hide the layout.
     */
    public static final int NO_NETWORK = 1;
    public static final int NO_DATA = 2;
    public static final int ERROR = 3;
    public static final int VERSION_OLD = 4;
    public static final int SUCCESS = 5;
    public static final int NONE = 0;


    /**
     * Starts as NONE, so the refresh at the end of the constructor hides the layout until
     * setStatus names a shown status.
     */
    private int mStatus = NONE;
    /**
     * -1 marks an unset id: an image id must be above zero for its status to be shown, and a tip
     * id below zero hides the tip.
     */
    private int noNetworkImageID = -1;
    private int noNetworkStringID = -1;
    private int noDataImageID = -1;
    private int noDataStringID = -1;
    private int errorImageID = -1;
    private int errorStringID = -1;
    private int versionOldImageID = -1;
    private int versionOldStringID = -1;

    /**
     * Keyed by status; each entry holds the button text and click listener for that status.
     */
    private SparseArray<Pair<String,OnClickListener>> actionMap;
    private ImageView mImgStatus;
    private TextView mStatusTip;
    private Button mActionButton;

    public CoStatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes that are absent keep the -1 passed as getResourceId's default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoStatusLayout);
        noNetworkImageID = a.getResourceId(R.styleable.CoStatusLayout_image_noNetwork, -1);
        noNetworkStringID = a.getResourceId(R.styleable.CoStatusLayout_tips_noNetwork, -1);
        noDataImageID = a.getResourceId(R.styleable.CoStatusLayout_image_noData, -1);
        noDataStringID = a.getResourceId(R.styleable.CoStatusLayout_tips_noData, -1);
        errorImageID = a.getResourceId(R.styleable.CoStatusLayout_image_error, -1);
        errorStringID = a.getResourceId(R.styleable.CoStatusLayout_tips_error, -1);
        versionOldImageID = a.getResourceId(R.styleable.CoStatusLayout_image_oldVersion, -1);
        versionOldStringID = a.getResourceId(R.styleable.CoStatusLayout_tips_oldVersion, -1);
        a.recycle();

        // Inflated with attachToRoot false and then added explicitly, so the findViewById calls
        // below search this layout's new child.
        View rootView = LayoutInflater.from(context).inflate(R.layout.qui_status_layout,this,false);
        addView(rootView);
        mImgStatus = (ImageView) findViewById(R.id.img_status);
        mStatusTip = (TextView) findViewById(R.id.txt_status_tip);
        mActionButton = (Button) findViewById(R.id.btn_action);

        actionMap = new SparseArray<Pair<String, OnClickListener>>(4);
        refreshLayout();
    }

    /**
     * 展示
     */
    public void show(){
        setVisibility(VISIBLE);
    }

    /**
     * 隐藏
     */
    public void hide(){
        setVisibility(GONE);
    }

    /**
     * 设置状态对应的action
     *
     *
     * @param status 状态
     * @param tip 提示文案
     * @param onClickListener 文案对应按钮的回调
     */
    public void setStatusAction(@STATUS int status, String tip, OnClickListener onClickListener){
        // Both tip and listener are required; null for either deletes the status's entry. The map
        // is read only in refreshLayout, so the button changes on the next setStatus call.
        if(onClickListener != null && tip != null) {
            actionMap.put(status,new Pair<String, OnClickListener>(tip,onClickListener));
        } else {
            actionMap.remove(status);
        }
    }

    /**
     * 设置当前的状态
     *
     *
     * @param status 状态
     */
    public void setStatus(@STATUS int status){
        mStatus = status;
        refreshLayout();
    }

    /**
     * 设置当前的状态，的提示文案
     *
     *
     * @param status 状态
     * @param resId 文案
     */
    public void setStatus(@STATUS int status, int resId){
        // NONE and SUCCESS match no case, so for them resId is ignored and only the status
        // changes.
        switch (status){
            case ERROR:
                errorStringID = resId;
                break;
            case NO_DATA:
                noDataStringID = resId;
                break;
            case NO_NETWORK:
                noNetworkStringID = resId;
                break;
            case VERSION_OLD:
                versionOldStringID = resId;
                break;
        }
        setStatus(status);
    }

    /**
     * 设置当前的状态，的提示文案，图像
     *
     * @param status 状态
     * @param image 图像
     * @param resId 文案
     */
    public void setStatus(@STATUS int status, int image, int resId){
        // An image id of zero or below makes refreshLayout treat this status as having no image
        // and fall through to the next one.
        switch (status){
            case ERROR:
                errorImageID = image;
                errorStringID = resId;
                break;
            case NO_DATA:
                noDataImageID = image;
                noDataStringID = resId;
                break;
            case NO_NETWORK:
                noNetworkImageID = image;
                noNetworkStringID = resId;
                break;
            case VERSION_OLD:
                versionOldImageID = image;
                versionOldStringID = resId;
                break;
        }
        setStatus(status);
    }

    /**
     * 刷新布局
     */
    private void refreshLayout(){
        // Each shown case needs an image id above zero; without one it falls into the next case,
        // ending at VERSION_OLD, which hides the layout. Example: status NO_NETWORK with
        // noNetworkImageID -1 and noDataImageID set shows the no-data image and tip.
        switch (mStatus){
            // 当前状态没有图片时，沿用后面状态的配置
            case NO_NETWORK:
                if(noNetworkImageID > 0){
                    mImgStatus.setImageDrawable(getResources().getDrawable(noNetworkImageID));
                    // The tip is hidden only for ids below zero, while the image check above also
                    // rejects zero.
                    mStatusTip.setVisibility(noNetworkStringID < 0 ? GONE : VISIBLE);
                    mStatusTip.setText(noNetworkStringID < 0 ? null : getResources().getString(noNetworkStringID));
                    break;
                }
            case NO_DATA:
                if(noDataImageID > 0){
                    mImgStatus.setImageDrawable(getResources().getDrawable(noDataImageID));
                    mStatusTip.setVisibility(noDataStringID < 0 ? GONE : VISIBLE);
                    mStatusTip.setText(noDataStringID < 0 ? null : getResources().getString(noDataStringID));
                    break;
                }
            case ERROR:
                if(errorImageID > 0){
                    mImgStatus.setImageDrawable(getResources().getDrawable(errorImageID));
                    mStatusTip.setVisibility(errorStringID < 0 ? GONE : VISIBLE);
                    mStatusTip.setText(errorStringID < 0 ? null : getResources().getString(errorStringID));
                    break;
                }
            case VERSION_OLD:
                if(versionOldImageID > 0){
                    mImgStatus.setImageDrawable(getResources().getDrawable(versionOldImageID));
                    mStatusTip.setVisibility(versionOldStringID < 0 ? GONE : VISIBLE);
                    mStatusTip.setText(versionOldStringID < 0 ? null : getResources().getString(versionOldStringID));
                } else {
                    // Returns before the button and show() steps: no status in the chain had an
                    // image, so the view stays gone.
                    hide();
                    return;
                }
                break;
            default:
                hide();
                return;
        }

        // Looked up by mStatus, not by the case that supplied the image, so in the fall-through
        // example the NO_NETWORK button appears beside the no-data image.
        Pair<String,OnClickListener> clickListenerPair = actionMap.get(mStatus);
        mActionButton.setVisibility(clickListenerPair != null ? VISIBLE : GONE);
        if(clickListenerPair != null){
            mActionButton.setText(clickListenerPair.first);
            mActionButton.setOnClickListener(clickListenerPair.second);
        }
        show();
    }
}
