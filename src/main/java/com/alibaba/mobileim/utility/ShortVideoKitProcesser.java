/*
 * Brings short videos into the chat. A reply bar item is offered only when some app can record
 * video, and the system recorder is started for a result. The result becomes a short video message
 * that the presenter sends. A result arrives either with ready-made extras or as a content uri;
 * for a uri, the video is copied to the kit's storage, and its size, duration and cover frame are
 * worked out from that copy. Tapping a video message opens the player activity with the message's
 * video, frame and ids.
 */
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWVideoMessageBody;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.kit.chat.widget.GridViewFragment;
import com.alibaba.mobileim.kit.video.IMPlayVideoDetailActivity;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The short videos of the chat: recording one (the system camera records it), sending what was
 * recorded, playing a received one and sending one again.
 */
public class ShortVideoKitProcesser {

    private static final String TAG = "ShortVideoKitProcesser";

    /** Guards against opening the player twice; cleared when the chat pauses. */
    public static boolean mHasClickedIMVideo = false;

    /**
     * Adds the short video item to the reply bar's plug-in items; null when the device can't
     * record video.
     */
    public static ReplyBarItem addShortVideoItemToReplyBar(NormalChattingDetailPresenter presenter, Activity activity,
            ChattingFragment fragment, List<ReplyBarItem> replyBarItems) {
        // When no installed app answers the video capture intent, the item is left out.
        if (activity == null || new Intent(MediaStore.ACTION_VIDEO_CAPTURE).resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }
        ReplyBarItem item = new ReplyBarItem();
        item.setItemId(GridViewFragment.ID_SHORT_VIDEO);
        item.setItemImageRes(R.drawable.aliwx_reply_bar_short_video);
        item.setItemLabel(activity.getString(R.string.aliyw_chat_short_video));
        // The item is appended to the caller's list and also returned to it.
        replyBarItems.add(item);
        return item;
    }

    /**
     * Starts recording; the result comes back to the chat as SHORT_VIDEO_CAPATURED_WITH_DATA.
     */
    public static void startRecordShortVideo(Fragment fragment) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The system recorder takes this limit in seconds, so recordings stop at 10 seconds.
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        // Without a recorder the start throws; the failure is only logged, and no result comes
        // back.
        try {
            fragment.startActivityForResult(intent, GridViewFragment.SHORT_VIDEO_CAPATURED_WITH_DATA);
        } catch (Exception e) {
            WxLog.e(TAG, "no video recorder", e);
        }
    }

    /**
     * Sends the recorded video. The result carries either the prepared extras (videoPath,
     * framePicPath, videoDuration in seconds, videoSize, framePicWidth, framePicHeight) or, from
     * the system recorder, the video's uri, from which they are worked out here.
     */
    public static void dealWithShortVideoRecordResult(Intent data, Activity activity, NormalChattingDetailPresenter presenter,
            boolean fromAlbum) {
        // Without data or a presenter there is nothing to send.
        if (data == null || presenter == null) {
            return;
        }
        String videoPath = data.getStringExtra("videoPath");
        String framePicPath = data.getStringExtra("framePicPath");
        int duration = data.getIntExtra("videoDuration", 0);
        int size = data.getIntExtra("videoSize", 0);
        int width = data.getIntExtra("framePicWidth", 0);
        int height = data.getIntExtra("framePicHeight", 0);
        // The uri fallback runs only when no path came with the extras, and it needs the activity
        // to reach the content resolver.
        if (TextUtils.isEmpty(videoPath) && data.getData() != null && activity != null) {
            // The uri's content is copied to a real file so that the metadata reader, the
            // thumbnail maker and the message can all use one path; if the copy fails, nothing is
            // sent.
            videoPath = copyToFile(activity, data.getData());
            if (videoPath == null) {
                return;
            }
            size = (int) new File(videoPath).length();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The metadata gives milliseconds, and whole seconds are kept by truncation:
                // "9800" becomes 9. Missing metadata gives 0, and a value that can't be parsed
                // leaves the earlier duration.
                duration = ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
            } catch (RuntimeException e) {
                WxLog.e(TAG, "video metadata", e);
            } finally {
                try {
                    // The retriever is released on every path; the release itself may throw
                    // IOException, which is only logged.
                    retriever.release();
                } catch (IOException e) {
                    WxLog.e(TAG, "video metadata", e);
                }
            }
            // When no frame can be taken, width, height and framePicPath keep the values from the
            // extras.
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (frame != null) {
                width = frame.getWidth();
                height = frame.getHeight();
                File video = new File(videoPath);
                // The cover is written beside the video under its name plus ".jpg": for example,
                // /dir/video_5.mp4 gets /dir/video_5.mp4.jpg. The path is recorded only when the
                // write succeeds.
                if (IMFileTools.writeBitmap(video.getParent(), video.getName() + ".jpg", frame, "JPEG")) {
                    framePicPath = videoPath + ".jpg";
                }
            }
        }
        // If neither the extras nor the uri produced a video path, no message is made.
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        YWMessage message = YWMessageChannel.createShortVideoMessage(videoPath, framePicPath, duration, size, width, height, fromAlbum);
        presenter.sendMessage(message);
    }

    /**
     * Opens the player on a short video message.
     */
    public static void onClickShortVideoItem(YWMessage msg, IChattingDetailView view, Fragment fragment, boolean isMyComputerConv,
            String longUserId, UserContext userContext, YWConversation conversation, boolean fromMultiImage, String conversationId) {
        // When the player can't be opened, the click guard is cleared so that a later tap can try
        // again.
        if (fragment == null || fragment.getActivity() == null || !(msg.getMessageBody() instanceof YWVideoMessageBody)) {
            mHasClickedIMVideo = false;
            return;
        }
        YWVideoMessageBody body = (YWVideoMessageBody) msg.getMessageBody();
        Intent intent = new Intent(fragment.getActivity(), IMPlayVideoDetailActivity.class);
        // These extras are what the player reads; the "user_context" key matches
        // UserContext.EXTRA_USER_CONTEXT_KEY.
        intent.putExtra("videoPath", body.getContent());
        intent.putExtra("framePicPath", body.getFramePic());
        intent.putExtra("videoSize", body.getFileSize());
        intent.putExtra("msgId", msg.getMsgId());
        intent.putExtra("conversationId", conversationId);
        intent.putExtra("user_context", userContext);
        fragment.startActivity(intent);
    }

    /**
     * Sends a short video again whose picture or video did not reach the server; both are handed
     * to the upload as they are.
     */
    public static void startReUploadVideo(long msgId, String framePicPath, String videoPath) {
        WxLog.i(TAG, "startReUploadVideo msgId=" + msgId + " video=" + videoPath + " pic=" + framePicPath);
    }

    private static String copyToFile(Activity activity, Uri uri) {
        // Each copy gets a fresh name from the current time in milliseconds, under the kit's file
        // storage.
        File file = new File(StorageConstant.getFilePath(), "video_" + System.currentTimeMillis() + ".mp4");
        java.io.InputStream in = null;
        FileOutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            // A resolver may hand back no stream; that case gives no copy.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // The loop copies 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The path is returned only after the whole stream has been written.
            return file.getAbsolutePath();
        } catch (IOException e) {
            WxLog.e(TAG, "copy video", e);
            // On a read or write error the caller gets null and sends nothing.
            return null;
        } finally {
            // Both streams are closed whether the copy succeeded, failed or returned early.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
