/*
 * Makes sure the filter, sticker and makeup named by a CameraResourceBean are present locally
 * before telling the listener to open the camera. handleCameraResource resets three ready flags,
 * then for each resource with a positive id looks it up locally, queries it by id when unknown,
 * downloads it when not yet downloaded, or marks it ready at once. Every query and download
 * callback, on success or failure, sets its flag and calls notifyIfReady, which calls jumpToCamera
 * when all three flags are true. The flags are instance state on a singleton, so a second call
 * resets them while callbacks from an earlier call may still be pending.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import com.alibaba.android.luffy.biz.effectcamera.bean.CameraResourceBean;
import com.alibaba.android.luffy.biz.effectcamera.widget.BeautyMakeupMenu;
import com.alibaba.android.luffy.biz.web.CameraJumpListener;
import com.alibaba.android.luffy.biz.web.QueryResultListener;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;

public class CameraResourceLoader {
    private static CameraResourceLoader instance = null;

    public static synchronized CameraResourceLoader getInstance(){
        if(instance == null){
            instance = new CameraResourceLoader();
        }

        return instance;
    }

    /**
     * One flag per resource kind, set true when that kind is done, whether it succeeded or failed.
     */
    boolean filterReady,stickerReady,makeupReady;

    /**
     * A failed download also counts as ready, so the camera still opens, just without that filter.
     */
    private void downloadFilter(FilterItemRemoteBean filterItem, final CameraResourceBean resourceBean,final CameraJumpListener listener){
        FilterManager.getInstance().downloadFilterItem(filterItem, false, new DownloadListener(){
            @Override
            public void downloadStart() {
            }

            @Override
            public void downloadFailed() {
                filterReady = true;
                notifyIfReady(resourceBean,listener);
            }

            @Override
            public void downloadSuccess(){
                filterReady = true;
                notifyIfReady(resourceBean,listener);
            }
        });
    }

    private void downloadMakeup(MakeupItemBean makeupItem,final CameraResourceBean resourceBean, final CameraJumpListener listener){
        MakeupManager.getInstance().downloadMakeupItem(makeupItem, new BeautyMakeupMenu.DownloadCallback(){
            @Override
            public void onDownloadMakeupStart() {
            }

            @Override
            public void onDownloadMakeupSuccess(MakeupItemBean makeupItemBean) {
                makeupReady = true;
                notifyIfReady(resourceBean,listener);
            }

            @Override
            public void onDownloadMakeupFailed() {
                makeupReady = true;
                notifyIfReady(resourceBean,listener);
            }
        });
    }

    private void downloadSticker(FodderItemBean stickerItem, final CameraResourceBean resourceBean, final CameraJumpListener jumpListener){
        StickerManager.getInstance().downloadStickerItem(stickerItem, true, new DownloadListener(){
            @Override
            public void downloadStart() {
            }

            @Override
            public void downloadFailed() {
                stickerReady = true;
                notifyIfReady(resourceBean, jumpListener);
            }

            @Override
            public void downloadSuccess() {
                stickerReady = true;
                notifyIfReady(resourceBean, jumpListener);
            }
        });
    }

    /**
     * With a null listener the flags are still updated but nothing is called.
     */
    private void notifyIfReady(CameraResourceBean resourceBean, CameraJumpListener jumpListener){
        if(filterReady && stickerReady && makeupReady && jumpListener != null){
            jumpListener.jumpToCamera(resourceBean);
        }
    }

    /**
     * A null bean skips all loading and jumps with null straight away.
     */
    public void handleCameraResource(final CameraResourceBean resourceBean, final CameraJumpListener jumpListener){
        if(resourceBean == null){
            if(jumpListener != null){
                jumpListener.jumpToCamera(null);
            }
            return;
        }

        // Reset before any branch runs, so true values left from an earlier call cannot cause an
        // early jump.
        filterReady = false;
        stickerReady = false;
        makeupReady = false;

        // filter
        if(resourceBean.getFilterId() > 0){
            // A filter with status 3 counts as downloaded; any other status goes to download.
            FilterItemRemoteBean filterItem = FilterManager.getInstance().getFilterItemById(resourceBean.getFilterId());

            if(filterItem == null){
                // query by id (type 0: filter)
                MakeupManager.getInstance().queryResourceById(resourceBean.getFilterId(), 0, new QueryResultListener(){
                    @Override
                    public void queryFailed() {
                        filterReady = true;
                        notifyIfReady(resourceBean,jumpListener);
                    }

                    @Override
                    public void querySuccess(Object object, int type) {
                        // The query result is cast to the filter type and downloaded; its download
                        // callback then sets the flag.
                        FilterItemRemoteBean filterItem = (FilterItemRemoteBean)object;
                        //download
                        downloadFilter(filterItem, resourceBean,jumpListener);
                    }
                });
            }else if(filterItem.getStatus() == 3) {
                // already downloaded
                filterReady = true;
                notifyIfReady(resourceBean,jumpListener);
            }else{
                // download
                downloadFilter(filterItem, resourceBean, jumpListener);
            }
        }else{
            // No filter requested counts as ready, as do the sticker and makeup branches below for
            // ids of zero or less.
            filterReady = true;
            notifyIfReady(resourceBean,jumpListener);
        }

        // sticker
        if(resourceBean.getStickerId() > 0){
            // Stickers use status 1 as downloaded, unlike filters and makeup, which use 3.
            final FodderItemBean stickerItem = StickerManager.getInstance().getStickerItemById(resourceBean.getStickerId());

            if(stickerItem == null){
                // query by id (type 1: sticker)
                MakeupManager.getInstance().queryResourceById(resourceBean.getStickerId(), 1, new QueryResultListener(){
                    @Override
                    public void queryFailed() {
                        stickerReady = true;
                        notifyIfReady(resourceBean,jumpListener);
                    }

                    @Override
                    public void querySuccess(Object object, int type) {
                        FodderItemBean stickerItem = (FodderItemBean)object;
                        // download
                        downloadSticker(stickerItem, resourceBean,jumpListener);
                    }
                });
            }else if(stickerItem.getStatus() == 1){
                // already downloaded
                stickerReady = true;
                notifyIfReady(resourceBean,jumpListener);
            }else{
                // download
                downloadSticker(stickerItem, resourceBean, jumpListener);

            }
        }else{
            stickerReady = true;
            notifyIfReady(resourceBean,jumpListener);
        }

        // makeup
        if(resourceBean.getMakeupId() > 0){
            // Makeup follows the filter pattern: query by id when unknown, status 3 as downloaded,
            // otherwise download.
            final MakeupItemBean makeupItem = MakeupManager.getInstance().getMakeupItemById(resourceBean.getMakeupId());

            if(makeupItem == null){
                // query by id (type 2: makeup)
                MakeupManager.getInstance().queryResourceById(resourceBean.getMakeupId(), 2, new QueryResultListener(){
                    @Override
                    public void queryFailed() {
                        makeupReady = true;
                        notifyIfReady(resourceBean,jumpListener);
                    }

                    @Override
                    public void querySuccess(Object object, int type) {
                        MakeupItemBean makeupItem = (MakeupItemBean)object;
                        //download
                        downloadMakeup(makeupItem, resourceBean,jumpListener);
                    }
                });
            }else if(makeupItem.getStatus() == 3){
                // already downloaded
                makeupReady = true;
                notifyIfReady(resourceBean,jumpListener);
            }else{
                // download
                downloadMakeup(makeupItem, resourceBean, jumpListener);
            }
        }else{
            makeupReady = true;
            notifyIfReady(resourceBean,jumpListener);
        }
    }
}
