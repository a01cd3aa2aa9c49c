/*
 * Loads an image through the Fresco pipeline, crops it round and gives it to a BubblePoint and a
 * listener. The decoded bitmap is copied on the UI thread, cropped on the loader's worker thread,
 * then posted to the main looper, which sets the point's avatar and calls the listener.
 * getInstance shares one loader, while the public constructor makes others, each with its own
 * worker.
 */
package com.alibaba.android.luffy.facelink.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.android.luffy.biz.bubble.BubblePoint;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageLoader {

    /**
     * One worker thread, so queued crops run one after another in submission order.
     */
    private ExecutorService executor;

    /**
     * Created on the first call to getInstance and kept for later calls.
     */
    private static ImageLoader instance;

    public ImageLoader() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 加载网络Bitmap
     * @param uri uri
     * @param listener callback
     */
    private void fetchBitmap(final Uri uri, final BubblePoint point, final ImageLoadCallback<Bitmap> listener) throws Exception {
        // Built from the Uri alone, so the pipeline decodes at its default size with no resize
        // options set.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = ImagePipelineFactory.getInstance().getImagePipeline().fetchDecodedImage(imageRequest, null);
        // Subscriber callbacks run on the UI thread through the immediate executor passed along
        // with the subscriber.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(@Nullable final Bitmap bitmap) {
                // Copies the bitmap here, while the data source still holds it, and moves the crop
                // to the worker thread.
                final boolean valid = ImageUtil.isValidBitmap(bitmap);
                // Bitmap.copy keeps the source config and mutability; it can return null, and the
                // worker then returns that null without posting.
                final Bitmap copiedBitmap = valid ? bitmap.copy(bitmap.getConfig(), bitmap.isMutable()) : null;
                submitTask(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        // An invalid bitmap ends here: no listener method is called and the point
                        // keeps its current avatar.
                        if (!valid) {
                            return null;
                        } else {
                            if ((copiedBitmap != null) && !copiedBitmap.isRecycled()) {
                                // The point's radius is treated as dp and converted to pixels
                                // before the round crop.
                                Bitmap target = ImageUtil.getCroppedRoundBitmap(copiedBitmap, DisplayUtils.dp2px((float) point.getRadius()));
                                postAvatarBitmap(target, uri, point, listener);
                                return target;
                            }
                            return copiedBitmap;
                        }
                    }
                });
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if(null == listener){return;}
                Throwable throwable = dataSource != null ? dataSource.getFailureCause() : null;
                listener.onFailure(uri, throwable);
            }

            @Override
            public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
                super.onCancellation(dataSource);
                if(null == listener){return;}
                listener.onCancel(uri);
            }

        }, UiThreadImmediateExecutorService.getInstance());
    }

     final <T> Future<T> submitTask( Callable<T> callable) {
        return executor.submit(callable);
    }

    /**
     * The avatar is cast to Bitmap on the main thread, so T must be Bitmap or the posted runnable
     * throws ClassCastException.
     */
    final <T> void postAvatarBitmap(final T avatar, final Uri uri, final BubblePoint point, final ImageLoadCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The point is updated before the callback, so the listener already sees the new
                // avatar set on it.
                point.setAvatarBitmap((Bitmap)avatar);
                if(null != callback) {
                    callback.onSuccess(uri, avatar);
                }
            }
        });
    }

    /**
     * Synchronized so concurrent first calls create only one shared instance.
     */
    public static synchronized ImageLoader getInstance() {
        if(null == instance) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /**
     * 加载图片，裁剪成圆形后设置为头像
     */
    public final void loadImageBitmap( String path,final BubblePoint point, ImageLoadCallback<Bitmap> listener) {
        // Null or empty paths return at once with no callback.
        if(TextUtils.isEmpty(path)) {
            return ;
        }

        try {
            fetchBitmap(Uri.parse(path), point, listener);
        } catch (Exception e) {
            e.printStackTrace();
            // Only errors thrown while building or subscribing land here, and they reach the
            // listener synchronously on the caller's thread.
            listener.onFailure(Uri.parse(path), e);
        }
    }

}
