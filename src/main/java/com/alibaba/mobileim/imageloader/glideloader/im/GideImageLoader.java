/*
 * Loads a URL into an ImageView through Glide, choosing the request shape from the type code in an
 * IMImageViewConfig: animated GIF with a bitmap thumbnail, plain bitmap, generic drawable, or
 * download-only to the disk cache. load first builds one RequestOptions from the caller's
 * LoadParmas (error image, placeholder, full disk caching), then takes one branch whose listeners
 * pass outcomes to the parmas success and fail callbacks. The Glide Request it returns lets
 * callers track or clear the load. The nested target lets one ImageView show both the bitmap
 * thumbnail and the final drawable of the GIF path.
 */
package com.alibaba.mobileim.imageloader.glideloader.im;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.fundamental.widget.image.load.IImageLoader;
import com.alibaba.mobileim.imageloader.glideloader.GlideTagSetter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.io.File;

public class GideImageLoader implements IImageLoader<com.bumptech.glide.request.Request> {
	private static final String TAG = "GlideImageLoadFeature";
	
	/**
	 * Runs the Glide tag setup in the constructor, so it has happened before this instance issues
	 * any load.
	 */
	public GideImageLoader(){
		GlideTagSetter.tryToSetGlideTag();
	}

	/**
	 * Requires non-null host and parmas, since both are dereferenced before any branch. Returns
	 * null when imageType is none of 0, 1, 2 or 4, because no branch assigns the request.
	 */
	@Override
	public com.bumptech.glide.request.Request load(final ImageView host, final String url, final LoadParmas parmas) {
		RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions();
		if (parmas.errorId != 0) {
            requestOptions.error( parmas.errorId);
        }
        if (parmas.defaultDrawable != null) {
            requestOptions.placeholder(parmas.defaultDrawable);
        }
        // The resource placeholder is applied after the drawable one and replaces it, so when both
        // defaultDrawable and defaultId are set, defaultId is shown.
        if (parmas.defaultId != 0) { 
            requestOptions.placeholder(parmas.defaultId);
        }
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        IMImageViewConfig  imImageViewConfig;
        // parmas.object must be an IMImageViewConfig or the cast throws ClassCastException. When
        // it is null, a config is built from the url alone, and its imageType then picks the
        // branch.
        if(parmas.object!=null){
        	imImageViewConfig = (IMImageViewConfig) parmas.object;
        }else {
        	imImageViewConfig = new IMImageViewConfig(url);
		}
        
        com.bumptech.glide.request.Request request = null;
      
        RequestBuilder requestBuilder = null;
    	// Type 2 issues two requests for the same url: a Bitmap decode used as a thumbnail, and
    	// the full GIF decode that replaces it once ready.
    	if(imImageViewConfig.imageType==2){
    		// GIF load that shows a decoded bitmap as thumbnail first
    		RequestOptions bitmapRequestOptions = RequestOptions.decodeTypeOf(Bitmap.class);
    		bitmapRequestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    		// The thumbnail listener returns false in both callbacks, so Glide still sets the
    		// thumbnail on the target and gives no callback to the caller for it.
    		RequestBuilder bitmapRequestBuilder = Glide
                    .with(host.getContext())
                    .asBitmap()
                    .apply(bitmapRequestOptions)
                    .load(url)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    });
    		
    		requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    		// Only the GIF request reports to parmas, so the caller's listeners fire for the final
    		// animation and not for the thumbnail.
    		requestBuilder = Glide.with(host.getContext()).asGif().thumbnail(bitmapRequestBuilder)
					.load(url).apply(requestOptions).listener(new RequestListener<GifDrawable>() {
				  
				@Override
				public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
						DataSource dataSource, boolean isFirstResource) {
					if(parmas.succListener!=null){
						parmas.succListener.onSuccess(host, url, resource, isFirstResource);
					}
					// Returning false lets Glide hand the resource to the target as well, so the
					// view is updated even after the callback runs.
					return false;
				}
				
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target,
						boolean isFirstResource) {
					WxLog.i(TAG, "load bitmap fail:"+model+" e="+e.toString());
					if(parmas.failListener!=null){
						parmas.failListener.onFail(host, url, -1);
					}
					return false;
				}
			  });
    		// isAnimated turns on a cross-fade from the placeholder or thumbnail to the loaded
    		// image. Without it, the image replaces the previous one at once.
    		if(imImageViewConfig.isAnimated){
				requestBuilder.transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)));
			}
    		
    		// A custom target is used because this load delivers a Bitmap from the thumbnail and a
    		// GifDrawable from the main request to the same view.
    		request = requestBuilder.into(new BitampToDrawableImageViewTarget(host)).getRequest();
    	}else if(imImageViewConfig.imageType==1){
    		
    		requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
     		requestBuilder = Glide.with(host.getContext()).asBitmap()
					.load(url).apply(requestOptions).listener(new RequestListener<Bitmap>() {
				  
				@Override
				public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
						DataSource dataSource, boolean isFirstResource) {
					if (IMChannel.DEBUG) {
						 WxLog.d(TAG, "onResourceReady() called with: resource = [" + resource + "], model = [" + model + "], target = [" + target   + "], dataSource = [" + dataSource + "], isFirstResource = [" + isFirstResource + "]");
					}					
					if(parmas.succListener!=null){
						// The Bitmap is wrapped in a BitmapDrawable, so succListener receives a
						// Drawable here too, as it does in types 0 and 2.
						parmas.succListener.onSuccess(host, url, new BitmapDrawable(resource), isFirstResource);
					}
					return false;
				}
				
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
						boolean isFirstResource) {
					WxLog.i(TAG, "load bitmap fail:"+model+" e="+e.toString());
					if(parmas.failListener!=null){
						parmas.failListener.onFail(host, url, -1);
					}
					return false;
				}
			  });

			if(imImageViewConfig.isAnimated){
				// Bitmap loads need BitmapTransitionOptions; the drawable cross-fade options used
				// in the other branches do not fit a Bitmap request.
				requestBuilder.transition(BitmapTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)));
			}
    		request = requestBuilder.into(host).getRequest();
    	}else if(imImageViewConfig.imageType==0){
    		// Type 0 lets Glide choose the drawable kind from the data, such as a BitmapDrawable
    		// or an animated drawable, rather than forcing a decode type.
    		requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
    		requestBuilder = Glide.with(host.getContext()).asDrawable()
					.load(url).apply(requestOptions).listener(new RequestListener<Drawable>() {
				  
				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
						DataSource dataSource, boolean isFirstResource) {
					if (IMChannel.DEBUG) {
						 WxLog.d(TAG, "onResourceReady() called with: resource = [" + resource + "], model = [" + model + "], target = [" + target   + "], dataSource = [" + dataSource + "], isFirstResource = [" + isFirstResource + "]");
					}
					
					
					if(parmas.succListener!=null){
						parmas.succListener.onSuccess(host, url, resource, isFirstResource);
					}
					
					return false;
				}
				
				@Override
				public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
						boolean isFirstResource) {
					WxLog.i(TAG, "load unkown fail:"+model+" e="+e.toString());
					if(parmas.failListener!=null){
						parmas.failListener.onFail(host, url, -1);
					}
					return false;
				}
			  });
			if(imImageViewConfig.isAnimated){
				requestBuilder.transition(DrawableTransitionOptions.withCrossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true)));
			}
			request = requestBuilder.into(host).getRequest(); 
    	}else if (imImageViewConfig.imageType==4) {
    		// download only; the success listener gets the cached file path
    		requestBuilder = Glide.with(host.getContext())
                    .downloadOnly()
                    .load(url)
                    .listener(new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        	WxLog.i(TAG, "load file fail:"+model+" e="+e.toString()+",first="+isFirstResource);
                        	if(parmas.failListener!=null){
        						parmas.failListener.onFail(host, url, -1);
        					}
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource 
                                dataSource, boolean isFirstResource) {
                            if (IMChannel.DEBUG) {
                                 WxLog.d(TAG, "onResourceReady() called with: resource = [" + resource + "], model = [" + model + "], target = [" + target   + "], dataSource = [" + dataSource + "], isFirstResource = [" + isFirstResource + "]");
                            }                           
                            if(parmas.succListener!=null){
                                // The drawable argument is null here; the caller gets the absolute
                                // path of the cached file as the fifth argument instead.
                                parmas.succListener.onSuccess(host, url, null, isFirstResource, resource.getAbsolutePath());
                            }
                            // Returning true tells Glide the event is handled, so the file is not
                            // also passed on to the target created by submit().
                            return true;
                        }
                    });
            // submit() starts the load without binding it to the view. The Request comes from the
            // returned future target, so the caller can still clear it.
            request = requestBuilder.submit().getRequest();
		}
		return request;
	}

    /**
     * Accepts any resource type, so one target can take the Bitmap thumbnail and the GifDrawable
     * of the GIF branch in turn.
     */
    private static class BitampToDrawableImageViewTarget extends com.bumptech.glide.request.target.ImageViewTarget<Object> {

        public BitampToDrawableImageViewTarget(ImageView view) {
            super(view);
        }

        @Override
        protected void setResource(@Nullable Object resource) {
            // A Bitmap is set directly and any Drawable, including GifDrawable, through
            // setImageDrawable. A null or any other type leaves the view's current image
            // unchanged.
            if (resource instanceof Bitmap) {
                view.setImageBitmap((Bitmap) resource);
            } else if (resource instanceof Drawable) {
                view.setImageDrawable((Drawable)resource);
            }

        }
    };
}
