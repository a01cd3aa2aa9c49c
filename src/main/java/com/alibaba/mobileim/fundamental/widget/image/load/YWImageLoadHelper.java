/*
 * Loads images into a wrapped CeHeadImageView, or into any ImageView through the static method.
 * Each load fills an IImageLoader.LoadParmas and hands it, with the URL, to the loader returned by
 * ImageLoaderHelper.getImageLoader(). The instance URL methods read mDefaultImageResource at call
 * time, so setDefaultImageResource must be called first for that resource to serve as both the
 * loading and the error image.
 */
package com.alibaba.mobileim.fundamental.widget.image.load;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.taobao.qui.cell.CeHeadImageView;

/**
 * 用于支持需要同时加载本地和网络图片的容器为其提供image加载的接口。
 */
public class YWImageLoadHelper{

    private static final String TAG = "YWImageLoadHelper";
    /**
     * Shared by all instances and read only when the two-argument constructor runs, so a later
     * assignment does not reach helpers already built.
     */
    public static IYWImageLoader mCustomImageLoader;

    private CeHeadImageView mHeadImageView;
    /**
     * Stays 0 until setDefaultImageResource is called; it is used as both the error id and the
     * loading id.
     */
    private int mDefaultImageResource;
    private IYWImageLoader mImageLoader;
    private Context  mContext;

    public YWImageLoadHelper(Context context,CeHeadImageView imageView) {
        this(context,imageView,mCustomImageLoader);
    }

    public YWImageLoadHelper(Context context,CeHeadImageView imageView, IYWImageLoader customImageLoader) {
        mContext=context;
        mHeadImageView=imageView;
        mImageLoader=customImageLoader;
    }

    /**
     * Unlike the instance methods, this takes separate failure and loading ids and works on any
     * ImageView. The attached listeners are empty, so the outcome of the load is not observed
     * here.
     */
    public static void setImageUrl(ImageView imageView, String url, int failImage, int loadingImage, boolean grey){
        IImageLoader.LoadParmas parmas = new IImageLoader.LoadParmas();
        parmas.errorId = failImage;
        parmas.defaultId = loadingImage;
        parmas.failListener = new BaseImageLoadFeature.LoadFailListener() {
            @Override
            public void onFail(ImageView imageView, String url, int errorCode) {

            }
        };
        parmas.succListener = new BaseImageLoadFeature.LoadSuccListener() {
            @Override
            public void onSuccess(ImageView imageView, String url, Drawable drawable, boolean immediately, Object... others) {
            }
        };
        parmas.grey = grey;
        ImageLoaderHelper.getImageLoader().load(imageView, url, parmas);
    }


    /**
     * 可以指定是否灰化的方式加载图片
     */
    public void  setImageUrl(String url, boolean grey){
        IImageLoader.LoadParmas parmas = new IImageLoader.LoadParmas();
        // Read now, so calling setDefaultImageResource later does not change a load that has
        // already started.
        parmas.errorId = mDefaultImageResource;
        parmas.defaultId = mDefaultImageResource;
        parmas.failListener = new BaseImageLoadFeature.LoadFailListener() {
            @Override
            public void onFail(ImageView imageView, String url, int errorCode) {

            }
        };
        parmas.succListener = new BaseImageLoadFeature.LoadSuccListener() {
            @Override
            public void onSuccess(ImageView imageView, String url, Drawable drawable, boolean immediately, Object... others) {

            }
        };
        parmas.grey = grey;
        ImageLoaderHelper.getImageLoader().load(mHeadImageView, url,parmas );
    }

    /**
     * 可以从外 构造parmas
     */
    public void setImageUrl(String url, IImageLoader.LoadParmas parmas) {
        // Caller-built parmas are passed on as given, and mDefaultImageResource is not applied to
        // them.
        ImageLoaderHelper.getImageLoader().load(mHeadImageView, url, parmas);
    }

    public void setImageUrl(String url) {
            // Loads without greying, using the default resource for both the loading and error
            // states.
            setImageUrl(url, false);
    }

    public void setImageDrawable(Drawable drawable) {
        mHeadImageView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        mHeadImageView.setImageResource(resId);
    }

    public void setDefaultImageResource(int defaultImageResource) {
        mDefaultImageResource = defaultImageResource;
    }

}
