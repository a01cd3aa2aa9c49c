/*
 * Turns a StringExtraModel into a Uri and hands the load to Glide's Uri loader for the requested
 * data type. The two factories supply that type as either InputStream or ParcelFileDescriptor.
 * parseUri prefers a previously downloaded local copy, found by the MD5 of the string. A non-empty
 * extra replaces the delegate's cache key, so the same path can be cached as separate images.
 */
package com.alibaba.mobileim.imageloader.glideloader;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.InputStream;

public class StringWithExtraLoader<Data> implements ModelLoader<StringExtraModel, Data> {
    /**
     * Built by MultiModelLoaderFactory for Uri to Data.
     */
    private final ModelLoader<Uri, Data> uriLoader;

    /**
     * The default factory for {@link InputStream}s.
     */
    public static class StreamFactory implements ModelLoaderFactory<StringExtraModel, InputStream> {

        @Override
        public ModelLoader<StringExtraModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new StringWithExtraLoader<InputStream>(multiFactory.build(Uri.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    /**
     * The default factory for {@link ParcelFileDescriptor}s.
     */
    public static class FileDescriptorFactory
            implements ModelLoaderFactory<StringExtraModel, ParcelFileDescriptor> {

        @Override
        public ModelLoader<StringExtraModel, ParcelFileDescriptor> build(
                MultiModelLoaderFactory multiFactory) {
            return new StringWithExtraLoader<ParcelFileDescriptor>(
                    multiFactory.build(Uri.class, ParcelFileDescriptor.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public StringWithExtraLoader(ModelLoader<Uri, Data> uriLoader) {
        this.uriLoader = uriLoader;
    }

    @Override
    public LoadData<Data> buildLoadData(StringExtraModel model, int width, int height,
                                        Options options) {
        // Stays null when the path is empty or the delegate cannot load the Uri, which tells Glide
        // that this loader cannot handle the model.
        LoadData<Data> retLoadData = null;
        Uri uri = parseUri(model.path);
        if (uri != null) {
            LoadData<Data> loadData = uriLoader.buildLoadData(uri, width, height, options);
            if(loadData!=null){
                if(TextUtils.isEmpty(model.extra)){
                    retLoadData = loadData;
                }else{
                    // Only the key changes; the delegate's fetcher and alternate keys are kept, so
                    // one path with two different extras gives two cache entries over the same
                    // data.
                    ObjectKey stickId = new ObjectKey(model.extra);
                    retLoadData = new LoadData<Data>(stickId, loadData.alternateKeys, loadData.fetcher);
                }
            }
        }
        return retLoadData;
    }

    @Override
    public boolean handles(StringExtraModel model) {
        // Accepts every model; an empty path is handled in buildLoadData by returning null.
        return true;
    }

    /**
     * @param model 网址或文件地址
     */
    @Nullable
    private static Uri parseUri(String model) {
        Uri uri;
        if (TextUtils.isEmpty(model)) {
            uri = null;
        } else if (model.startsWith("/")) { // Check for a Unix-style absolute file path.
            uri=toFileUri(model);
        } else {

            // Other strings, such as URLs, are checked first against already downloaded files.
            File cacheFile=checkIsFileDownloaded(model);
            if(cacheFile!=null){
                WxLog.i("StringLoader", "model=" + model + " find url=" + cacheFile.getAbsolutePath());
                uri = toFileUri(cacheFile.getAbsolutePath());
            }else{
                uri = Uri.parse(model);
                // A string with no scheme, such as "img/a.png", is treated as a file path.
                if (uri.getScheme() == null) {
                    uri=toFileUri(model);
                }
            }
        }
        return uri;
    }

    private static File checkIsFileDownloaded(String url){
        // Uses the SDK's IM cache directory, or StorageConstant.getFilePath when that directory is
        // empty.
        String downloadCachePath = YWAPI.getYWSDKGlobalConfig().getIMCacheDirectory();
        if(TextUtils.isEmpty(downloadCachePath)){
            downloadCachePath = StorageConstant.getFilePath();
        }
        // The file name is the MD5 of the whole string, so URLs that differ in any character map
        // to different files.
        final String fileName = WXUtil.getMD5Value(url);
        String p = downloadCachePath + "/" + fileName;
        File f = new File(p);
        // Next the custom expression directory is tried; the method returns null when neither
        // directory has the file.
        if (!f.exists()) {
            p = StorageConstant.getCustomExpressionPath() + "/" + fileName;
            f = new File(p);
            if(!f.exists()){
                f=null;
            }
        }
        return f;
    }

    private static Uri toFileUri(String cacheFile) {
        return Uri.fromFile(new File(cacheFile));
    }
}
