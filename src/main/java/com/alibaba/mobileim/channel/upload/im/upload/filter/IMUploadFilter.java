/*
 * Upload filter that fills a missing filecrc upload parameter with the CRC32 of the file at the
 * request's path, using a per-path cache so the file is read only on a cache miss; onFilter
 * returns false on every path.
 */
package com.alibaba.mobileim.channel.upload.im.upload.filter;

import androidx.collection.LruCache;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.sharkupload.core.UploadRequest;
import com.alibaba.sharkupload.core.upload.filter.IUploadFilter;

import java.io.File;
import java.util.Map;

public class IMUploadFilter implements IUploadFilter {
    @Override
    public boolean onFilter(UploadRequest req) {
        String filePath = req.getFilePath();
        if (req == null || TextUtils.isEmpty(filePath))
            return false;
        Map<String, String> fildMap = req.getUploadParams();
        // A non-empty filecrc already in the map is kept; with no map at all nothing is computed.
        if (fildMap != null && TextUtils.isEmpty(fildMap.get("filecrc"))) {
            String cache = crcCache.get(filePath);
            if (TextUtils.isEmpty(cache)) {
                cache = WXUtil.getCRC32(new File(filePath));
            }
            if (!TextUtils.isEmpty(cache)) {
                crcCache.put(filePath, cache);
                fildMap.put("filecrc", cache);
            } else {
                WxLog.i("IMUpload", "IMUploadFilter onFilter() filecrc is null,path=" + filePath);
            }
        }
        return false;
    }

    /**
     * Static, so shared by all filter instances; holds at most 80 path-to-CRC entries, evicting
     * the least recently used first.
     */
    private static LruCache<String, String> crcCache = new LruCache<String, String>(80);
}
