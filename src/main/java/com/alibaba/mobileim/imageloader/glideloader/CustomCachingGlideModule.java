/*
 * Configures Glide to use a memory cache and a bitmap pool at 80% of its calculated default sizes.
 * It also registers StringWithExtraLoader, so a StringExtraModel can be loaded as an InputStream
 * or a ParcelFileDescriptor.
 */
package com.alibaba.mobileim.imageloader.glideloader;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * 项目中的GlideModule
 */
public class CustomCachingGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int memoryCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();

        // For example, a calculated size of 10,000,000 bytes gives 8,000,000; the int cast
        // truncates any fraction.
        builder.setMemoryCache(new LruResourceCache((int) (memoryCacheSize * 0.8)));
        builder.setBitmapPool(new LruBitmapPool((int) (bitmapPoolSize * 0.8)));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append places these loaders after any already registered for the same model and data
        // types.
        registry.append(
                StringExtraModel.class, InputStream.class, new StringWithExtraLoader.StreamFactory());
        registry.append(
                StringExtraModel.class, ParcelFileDescriptor.class, new StringWithExtraLoader.FileDescriptorFactory());
    }

}
