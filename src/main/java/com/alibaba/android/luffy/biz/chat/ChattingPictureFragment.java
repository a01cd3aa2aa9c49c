/*
 * Shows local photos and videos in a horizontal list and sends the ones the user picks as chat
 * messages. Loading runs on a pool thread. The image query fills the list page by page through
 * ImageQueryCallback, then hands over to the video query through VideoQueryCallback, and each page
 * reaches the adapter on the UI thread via appendQueriedMedia. Sending starts from the send button
 * or from the album picker's result. Each file is checked on an IO thread with an MD5 lookup, then
 * passed, compressed or not, to the PictureSelectedListener. Sends are spaced 100 ms apart by
 * posting to the RecyclerView.
 */
package com.alibaba.android.luffy.biz.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.RBApplication;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseFragment;
import com.alibaba.android.luffy.biz.effectcamera.utils.FileUtils;
import com.alibaba.android.luffy.biz.effectcamera.utils.MediaEditUtils;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.ImageUtil;
import com.alibaba.android.luffy.tools.MediaImageQuery;
import com.alibaba.android.luffy.tools.MediaUriHelper;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.VideoFileQuery;
import com.alibaba.android.luffy.widget.ChattingMediaData;
import com.alibaba.android.rainbow_data_remote.api.chat.MediaCheckApi;
import com.alibaba.android.rainbow_data_remote.model.BoolDataVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChattingPictureFragment extends BaseFragment {

    private static final String TAG = "ChattingPictureFragment";
    private final static String IMAGE_EXTENSION = "jpg";
    private static final int PAGE_THRESHOLD = 50;
    /**
     * Gap between staggered sends: the item at index i is posted i * 100 ms after the first, so
     * the fourth is posted at 300 ms.
     */
    private static final long POST_DELAY_STEP_MS = 100L;

    private RecyclerView recyclerView;
    private LinearLayout originLayout;
    private ImageView originCheckbox;
    private TextView sendButton;

    private ChattingImageAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Whether picked images are sent uncompressed. It is mirrored by the origin checkbox and set
     * back to false after each dispatched item.
     */
    private boolean sendOrigin;
    /**
     * Set when clearAndResolveMedia runs with no activity attached, and acted on in onResume.
     */
    private boolean pendingClear = false;

    private PictureSelectedListener pictureSelectedListener;

    /**
     * The fragment's list of shown items, used to map the adapter's selected positions to media.
     * appendQueriedMedia adds the same beans here and to the adapter, so indexes line up.
     */
    private List<ChattingMediaData> mediaList = new ArrayList<>();

    private View.OnClickListener originClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSendOrigin(!sendOrigin);
        }
    };

    private View.OnClickListener sendClickListener = (v) -> sendMessages();

    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Queries are stopped first so no more pages arrive while the picker is open. Selected
            // items go to the picker as extra_selected_list. The request code 22 matches the
            // branch in onActivityResult. The local selection is then cleared.
            stopQueries();
            //打开相册
            List<Integer> selectedIndeces = adapter.getSendPictureList();
            Postcard postcard = ARouter.getInstance().build("/rainbow/widget/activity/mediaPicker");
            if (selectedIndeces != null && selectedIndeces.size() > 0) {
                ArrayList<ChattingMediaData> list = new ArrayList<>();
                for (Integer index : selectedIndeces) {
                    list.add(mediaList.get(index));
                }
                postcard.withSerializable("extra_selected_list", list);
            }
            RBActivityLauncherUtils.startForResultWith(ChattingPictureFragment.this, postcard, 22);
            adapter.clearSelectList();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fg_chat_image;
    }

    @Override
    protected void initViews(View rootView) {
        originLayout = rootView.findViewById(R.id.ll_chat_origin_layout);
        originCheckbox = rootView.findViewById(R.id.iv_chat_origin_checkbox);
        sendButton = rootView.findViewById(R.id.btn_chat_image_send);

        originLayout.setOnClickListener(originClickListener);
        sendButton.setOnClickListener(sendClickListener);
        rootView.findViewById(R.id.tv_chat_image_album).setOnClickListener(albumClickListener);

        recyclerView = rootView.findViewById(R.id.chat_custom_recycler);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChattingImageAdapter(getActivity());
        // Picking an item scrolls it toward the centre. Both picks and unpicks refresh the count
        // on the send button.
        adapter.setItemListener(new ChattingImageAdapter.ItemSelectionListener() {
            @Override
            public void onItemSelected(boolean selected, int position, View itemView) {
                if (selected) {
                    scrollToItem(position, itemView);
                }
                refreshSendButton();
            }

            @Override
            public void onItemClicked(int position, View itemView) {
                //全屏预览图片
                openPreview(position, itemView);
            }
        });
        // Changes to the adapter's list or selection are passed on to the hosting activity when it
        // is an AbstractChattingActivity.
        adapter.setMediaListListener(() -> {
            FragmentActivity activity = getActivity();
            if (activity instanceof AbstractChattingActivity) {
                ((AbstractChattingActivity) activity).notifyGalleryMediaListChanged();
            }
        });
        recyclerView.setAdapter(adapter);

        refreshSendButton();
    }

    /**
     * 开始从系统媒体库中加载数据
     */
    public void clearAndResolveMedia() {
        // Without an activity, the reload waits for onResume. Old lists and the selection are
        // reset only when something was loaded before. The image query starts from the callback of
        // the storage permission check.
        if (getActivity() == null) {
            pendingClear = true;
            return;
        }
        if (!mediaList.isEmpty()) {
            mediaList.clear();
            queriedImages.clear();
            queriedVideos.clear();
            adapter.clearSelectList();
        }
        MediaEditUtils.ensureStoragePermissionThenExecute(() -> {
            startImageQuery();
        }, getActivity());
    }

    public int getSelectedCount() {
        return adapter.getSelectedCount();
    }

    public int getSelectedNumAt(int index) {
        return adapter.getSelectOrder(index);
    }

    public boolean isSendOrigin() {
        return sendOrigin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 21:
                Uri uri;
                // Request 21: a content URI is used as is, and anything else is turned into one
                // from the file. The first cursor row gives the path, width, height and size, and
                // the path serves as both the image and the thumbnail.
                if (data.getData().getScheme().equals("content")) {
                    uri = data.getData();
                } else {
                    uri = MediaUriHelper.getUriByFile(getActivity(), data);
                }
                Cursor cursor = MediaUriHelper.getImageCursorByUri(getActivity(), uri);
                cursor.moveToFirst();
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                int width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH));
                int height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT));
                int fileSize = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                cursor.close();
                if (pictureSelectedListener != null) {
                    pictureSelectedListener.onImageSelected(filePath, filePath, width, height, fileSize, IMAGE_EXTENSION);
                }
                break;
            case 22:
                // Request 22, from the album picker: each returned item is verified and
                // dispatched, spaced 100 ms apart, with its index in the returned list as the
                // position. The picker's own send-original flag is used, not this fragment's
                // field.
                ArrayList<ChattingMediaData> indices = (ArrayList<ChattingMediaData>) data.getSerializableExtra("extra_media_list");
                boolean sendOrigin = data.getBooleanExtra("extra_send_origin", false);
                if (indices != null && !indices.isEmpty()) {
                    //分批发送图片
                    for (int i = 0; i < indices.size(); i++) {
                        final int position = i;
                        recyclerView.postDelayed(() -> verifyAndSelect(indices.get(position), position, sendOrigin), i * POST_DELAY_STEP_MS);
                    }
                }
                break;
        }
    }

    /**
     * Toggles with no anchor view, so onItemSelected gets null and scrollToItem does nothing.
     */
    public void onItemSelected(int position) {
        if (getActivity() == null) {
            return;
        }
        adapter.toggleSelection(position, null);
    }

    @Override
    public void onPause() {
        // Stopping on pause keeps query pages from arriving while the fragment is in the
        // background.
        stopQueries();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingClear) {
            clearAndResolveMedia();
            pendingClear = false;
        }
    }

    /**
     * 发送聊天 消息 图片/视频
     */
    public void sendMessages() {
        if (getActivity() == null) {
            return;
        }
        // Each iteration captures its own item and index, so clearing the selection after the loop
        // does not change the queued sends. The sendOrigin field is read when each post runs.
        List<Integer> selectedIndeces = adapter.getSendPictureList();
        if (selectedIndeces != null && selectedIndeces.size() > 0) {
            //分批发送图片
            for (int i = 0; i < selectedIndeces.size(); i++) {
                int index = selectedIndeces.get(i);
                ChattingMediaData data = mediaList.get(index);
                //分批发送
                recyclerView.postDelayed(() -> verifyAndSelect(data, index, sendOrigin), i * POST_DELAY_STEP_MS);
            }
            //reset selection data and notify adapter
            adapter.clearSelectList();
            originCheckbox.setActivated(false);
        }
        refreshSendButton();
    }

    public void setPictureSelectedCallback(PictureSelectedListener callback) {
        pictureSelectedListener = callback;
    }

    /**
     * Does nothing before the fragment is attached. Otherwise it keeps the field and the checkbox
     * in step.
     */
    public void setSendOrigin(boolean send) {
        if (getActivity() == null) {
            return;
        }
        sendOrigin = send;
        originCheckbox.setActivated(sendOrigin);
    }

    /*---------------------------Private section---------------------------*/

    /**
     * 查询本地图片和视频列表
     */

    MediaImageQuery imageQuery;
    VideoFileQuery videoQuery;

    /**
     * Per-query page buffers. The callbacks use only their size, to stop a query once 50 items
     * have arrived, and then empty them.
     */
    List<ImageBean> queriedImages = new ArrayList<>();
    List<ImageBean> queriedVideos = new ArrayList<>();

    /**
     * The update runs on the UI thread and rechecks the activity there, because it may be gone by
     * the time the task runs. Once the list holds more than 100 items, further pages are dropped.
     * The first page after an empty list replaces the adapter's list, and later pages append.
     */
    final void appendQueriedMedia(ArrayList<ImageBean> list) {
        if (isInvalidActivity()) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            if (isInvalidActivity()) {
                return;
            }
            if (mediaList.size() > 100) {
                //总资源数太多时不在调用视图更新
                return;
            }
            boolean clear = mediaList.isEmpty();
            if (list != null) {
                for (ImageBean bean : list) {
                    mediaList.add(ChattingMediaData.toMediaData(bean));
                }
                adapter.addImageList(list, clear);
            }
        });
    }

    /**
     * Creates and runs the image query on a pool thread. Its callback holds this fragment and
     * starts the hand-over to videos.
     */
    private void startImageQuery() {
        ThreadPoolFactory.getMultiThreadPool().execute(() -> {
            this.imageQuery = new MediaImageQuery(true);
            this.imageQuery.setListener(new ImageQueryCallback(ChattingPictureFragment.this));
            this.imageQuery.query();
        });
    }

    final void startVideoQuery() {
        ThreadPoolFactory.getMultiThreadPool().execute(() -> {
            this.videoQuery = new VideoFileQuery();
            this.videoQuery.setListener(new VideoQueryCallback(ChattingPictureFragment.this));
            this.videoQuery.query();
        });
    }

    /**
     * On an IO thread, a missing file or an empty MD5 yields null; otherwise the MD5 is checked
     * with MediaCheckApi. Back on the main thread, null shows a file-error toast, and one specific
     * error code shows the server's message. Any other result dispatches the item, and errors are
     * logged and shown as a toast.
     */
    private void verifyAndSelect(ChattingMediaData item, int position, boolean sendOrigin) {
        if (item == null) {
            return;
        }
        rx.Observable.fromCallable(() -> {
            File file = new File(item.getPath());
            if (!file.exists()) {
                return null;
            }
            String md5 = RainbowFileUtil.getFileMD5(file);
            if (TextUtils.isEmpty(md5)) {
                return null;
            }
            Map<String, String> params = new HashMap<>(2);
            params.put("md5", md5);
            MediaCheckApi api = new MediaCheckApi();
            return (BoolDataVO) ApiRequestProxy.acquireVO(api, params, null);
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (data == null) {
                        ToastUtils.show(RBApplication.getInstance(), R.string.file_error_hint, Toast.LENGTH_SHORT);
                    } else if ("23107".equals(data.getErrorCode())) {
                        ToastUtils.show(RBApplication.getInstance(), data.getErrorMsg(), Toast.LENGTH_SHORT);
                    } else {
                        dispatchSelection(item, position, sendOrigin);
                        // dispatchSelection ends with setSendOrigin(false), so this keeps the
                        // field in step with the checkbox.
                        this.sendOrigin = originCheckbox.isActivated();
                    }
                }, throwable -> {
                    LogUtils.e(TAG, "verifyAndSelect error: " + throwable.getMessage());
                    ToastUtils.show(RBApplication.getInstance(), R.string.file_error_hint, Toast.LENGTH_SHORT);
                });
    }

    /**
     * Scrolls horizontally so the view's left edge lands at (screen width − view width) / 2,
     * centring it. Example: on a 1080 px screen, a 300 px view at x 900 scrolls 900 − 390 = 510
     * px.
     */
    private void scrollToItem(int position, View view) {
        if (view == null) {
            return;
        }
        //滚动到自适应居中状态
        int[] viewPosition = new int[2];
        view.getLocationOnScreen(viewPosition);
        int screenWidth = DisplayUtils.getScreenWidthPx();
        recyclerView.smoothScrollBy(viewPosition[0] - (screenWidth - view.getWidth()) / 2, 0);
    }

    /**
     * Either query may still be null if loading never started.
     */
    private void stopQueries() {
        if (imageQuery != null) {
            imageQuery.setListener(null);
            imageQuery.stop();
        }
        if (videoQuery != null) {
            videoQuery.setListener(null);
            videoQuery.stop();
        }
    }

    /**
     * The button is enabled only when something is selected. Its label then gets the count in
     * parentheses after the send text, such as (3).
     */
    private void refreshSendButton() {
        if (getContext() == null) {
            return;
        }
        int count = adapter.getSendPictureList().size();
        sendButton.setEnabled(count > 0);
        String tip = getContext().getString(R.string.send);
        sendButton.setText(count > 0 ? tip + "(" + count + ")" : tip);
    }

    /**
     * 选择图片后回调
     */
    private void dispatchSelection(ChattingMediaData item, int index, boolean sendOrigin) {
        // For videos, the stored cover path is used if present; otherwise a thumbnail is derived
        // from the path, index and duration. With no path a toast shows, but the listener is still
        // called with a null thumbnail. Duration is converted from ms to rounded seconds.
        if (item == null) {
            return;
        }
        if (item.isVideo()) {
            String videoImageThumbnail = null;
            if (TextUtils.isEmpty(item.getCoverPath())) {
                if (TextUtils.isEmpty(item.getPath())) {
                    ToastUtils.show(RBApplication.getInstance(), getString(R.string.chat_custom_voice_file_not_exist_text), Toast.LENGTH_SHORT);
                } else {
                    videoImageThumbnail = ImageUtil.getVideoThumbnailPath(item.getPath(), index, item.getDuration());
                }
            } else {
                videoImageThumbnail = item.getCoverPath();
            }
            LogUtils.e(TAG, "videoPath = " + item.getPath() + " videoImageThumbnail = " + videoImageThumbnail);
            if (pictureSelectedListener != null) {
                int duration = Math.round(item.getDuration() / 1000f);
                pictureSelectedListener.onShortVideoSelected(item.getPath(), videoImageThumbnail,
                        duration, (int) item.getFileSize(), item.getWidth(), item.getHeight(), true);
            }
        } else {
            //选择图片后回调
            String imagePath = item.getPath();
            if (imagePath == null) {
                return;
            }
            String imageThumbnail;
            int size;
            // GIFs always take the original branch, which passes quality 100. compressIfNeeded
            // then returns the path unchanged and the full size is reported.
            if (sendOrigin || imagePath.endsWith(".gif")) {
                //发送原图
                imagePath = compressIfNeeded(item.getPath(), (int) item.getFileSize(), 100, index);
                imageThumbnail = (item.getCoverPath() == null) ? imagePath : item.getCoverPath();
                size = (int) item.getFileSize();
            } else {
                //非原图,压缩图片
                imagePath = compressIfNeeded(item.getPath(), (int) item.getFileSize(), 30, index);
                imageThumbnail = (item.getCoverPath() == null) ? imagePath : item.getCoverPath();
                // The reported size is estimated as 85% of the original, not read from the
                // compressed file. For example, 1,000,000 bytes is reported as 850,000.
                size = (int) (item.getFileSize() * 0.85);
            }
            LogUtils.e(TAG, "imagePath = " + imagePath + " imageThumbnail = " + imageThumbnail);
            if (pictureSelectedListener != null) {
                pictureSelectedListener.onImageSelected(imagePath, imageThumbnail, item.getWidth(), item.getHeight(), size, IMAGE_EXTENSION);
            }
        }

        // Each dispatched item clears the origin flag and the checkbox, so the next send is
        // compressed unless the user toggles the option again.
        setSendOrigin(false);
    }

    /**
     * Names the file after the current time, to the second, plus the position, in a chatting_cache
     * folder under the app cache directory.
     */
    private String buildCacheFilePath(Context context, int position) {
        String root = RainbowFileUtil.getCacheDir(context).getAbsolutePath();
        String chatCacheDir = FileUtils.getDir(root, "chatting_cache").toString();
        StringBuilder sb = new StringBuilder(chatCacheDir);
        sb.append(File.separator).append(new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date())).append("_position_" + position).append(".jpg");
        return sb.toString();
    }

    /**
     * Files under 300 KB, and any call with quality 100, keep their path. Others are recompressed
     * into a new cache file at the given quality. For example, a 1,048,576-byte file is 1024 KB,
     * so with quality 30 it is compressed.
     */
    private String compressIfNeeded(String imagePath, int imageSize, int quality, int index) {
        int imageSizeInKB = imageSize / 1024;
        if (imageSizeInKB < 300) {
            return imagePath;
        } else if (quality == 100) {
            return imagePath;
        } else {
            String compressPath = buildCacheFilePath(RBApplication.getInstance(), index);
            ImageUtil.compressAndGenImage(imagePath, compressPath, quality);
            return compressPath;
        }
    }

    /**
     * 打开预览
     */
    private void openPreview(int position, View view) {
        // The preview opens only when the host is an AbstractChattingActivity. It receives the
        // adapter's list and the tapped position.
        FragmentActivity activity = getActivity();
        if (activity instanceof AbstractChattingActivity) {
            ((AbstractChattingActivity)activity).showGalleryPreview(adapter.getMediaList(), view, position);
        }
    }

    /**
     * Receives each verified item. Images come with path, thumbnail, size and extension. Videos
     * come with duration in seconds and a ugc flag that dispatchSelection always sets true.
     */
    public interface PictureSelectedListener {
        void onImageSelected(String imageFilePath, String thumbnailPath, int width, int height, int fileSize, String imageExtension);

        void onShortVideoSelected(String videoPath, String videoImageThumbnail, int duration, int size, int width, int height, boolean ugc);
    }
}
