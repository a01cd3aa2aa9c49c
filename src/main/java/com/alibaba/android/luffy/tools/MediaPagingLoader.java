/*
 * Merges paged image and video results for one bucket into combined pages sorted by add time.
 * query() resets the state and asks both sources for page 0. Each source reports through its own
 * listener into deliverResults, which copies the data and hands it to a single-thread pool. There,
 * pendingDeliveries decides when a round is complete; the merged list then goes to resolveListener
 * and the next page of each unfinished source is requested. Auto paging is turned off on both
 * sources, so only this class moves them forward.
 */
package com.alibaba.android.luffy.tools;

import com.alibaba.android.luffy.biz.chat.ImageBeanAddTimeComparator;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

import java.util.ArrayList;
import java.util.Collections;

public class MediaPagingLoader {

    private ArrayList<ImageBean> results = new ArrayList<>();
    private final ImageResolveCallback imageListener = new ImageResolveCallback() {
        @Override
        public void onPageResolved(String bucket, ArrayList<ImageBean> result, int pageNo) {
            deliverResults(result, pageNo);
        }

        @Override
        public void onResolveFinished(String bucketName, ArrayList<ImageBean> result) {
            // The flag is set before deliverResults queues its task, so that task sees the source
            // as finished.
            imageFinished = true;
            deliverResults(result, NO_PAGE);
        }

        @Override
        public void queryFailed(String bucketName) {

        }
    };
    private final ImageResolveCallback videoListener = new ImageResolveCallback() {
        @Override
        public void onPageResolved(String bucket, ArrayList<ImageBean> result, int pageNo) {
            deliverResults(result, pageNo);
        }

        @Override
        public void onResolveFinished(String bucketName, ArrayList<ImageBean> result) {
            videoFinished = true;
            deliverResults(result, NO_PAGE);
        }

        @Override
        public void queryFailed(String bucketName) {

        }
    };
    private MediaImageQuery imageQuery;
    private VideoFileQuery videoQuery;
    private int imagePage;
    private int videoPage;
    private volatile boolean imageFinished;
    private volatile boolean videoFinished;
    /**
     * Number of sources still expected to report in the current round. It is set in queryNextPage
     * and decremented inside the pool task.
     */
    private volatile int pendingDeliveries;
    public static final int PAGE_SIZE = 15;

    private ImageResolveCallback resolveListener;
    /**
     * Page number sent with a source's final delivery.
     */
    private static final int NO_PAGE = -1;
    private String bucketName;
    private String bucketAliasName;

    /**
     * includeGifImage is passed to the image query only.
     */
    public MediaPagingLoader(boolean includeGifImage) {
        imageQuery = new MediaImageQuery(includeGifImage);
        videoQuery = new VideoFileQuery();
        imageQuery.setAutoResolveNextPage(false);
        videoQuery.setAutoResolveNextPage(false);
        imageQuery.setListener(imageListener);
        videoQuery.setListener(videoListener);
    }

    private void queryNextPage() {
        // Example: once the image source has finished this is 1, so each video delivery completes
        // a round on its own.
        pendingDeliveries = (imageFinished ? 0 : 1) + (videoFinished ? 0 : 1);
        if (!imageFinished) {
            imageQuery.query(imagePage);
            imagePage ++;
        }
        if (!videoFinished) {
            videoQuery.query(videoPage);
            videoPage ++;
        }
    }

    private void deliverResults(ArrayList<ImageBean> result, int pageNo) {
        // Copies the data so later changes to the caller's list do not reach the queued task. A
        // null result becomes an empty page.
        final ArrayList<ImageBean> data = (result == null ? new ArrayList<ImageBean>() : new ArrayList<>(result));
        ThreadPoolFactory.getSingleThreadPool().execute(() -> {
            // A delivery is held back while another source queried in the same round has not
            // delivered yet, so it is merged with the next one. For example, image page 0 is held, and
            // video page 0 arrives and is sent together with it.
            boolean hasMetPageSize = --pendingDeliveries <= 0 || ((imageFinished && videoFinished));
            results.addAll(data);
            // The list is sorted again after every add, so a held delivery and the one merged with
            // it come out interleaved by add time.
            Collections.sort(results, new ImageBeanAddTimeComparator());
            if (hasMetPageSize) {
                if (resolveListener != null) {
                    // The finish call is made only once both sources have finished. Any earlier
                    // complete round is sent as a page.
                    if (imageFinished && videoFinished) {
                        resolveListener.onResolveFinished(bucketName, results);
                    } else {
                        resolveListener.onPageResolved(bucketName, results, pageNo);
                    }
                }
                // prepare next page only after current one is handled.
                results.clear();
                queryNextPage();
            }
        });
    }

    /**
     * pendingDeliveries is not reset here because queryNextPage sets it.
     */
    public void query() {
        imageFinished = false;
        videoFinished = false;
        imagePage = 0;
        videoPage = 0;
        results.clear();
        queryNextPage();
    }

    /**
     * The alias goes to the image query only.
     */
    public void setBucketName(String bucketName, String bucketAliasName) {
        this.bucketName = bucketName;
        this.bucketAliasName = bucketAliasName;
        imageQuery.setBucketName(bucketName);
        imageQuery.setBucketAliasName(bucketAliasName);
        videoQuery.setBucketName(bucketName);
    }

    public void setResolveListener(ImageResolveCallback resolveListener) {
        this.resolveListener = resolveListener;
    }

    public void stop() {
        imageQuery.stop();
        videoQuery.stop();
    }
}
