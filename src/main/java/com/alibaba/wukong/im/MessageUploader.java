/*
 * Uploads a message's local media files before handing the message to the message RPC for sending.
 * upload routes by content kind: media content goes through uploadMedia, while multi content and
 * all other content are sent directly. The upload paths build UploadParams (in uploadForAuth, or
 * inline for streams) and give UploadService a listener. On success the listener replaces the
 * content's local path fields with decoded media ids, stores the content silently in the message
 * cache, reports 100 percent progress, and only then calls sendMessage. Upload failures reach the
 * caller's Callback as string error codes, and the message is not sent.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.Callback;
import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.upload.UploadController;
import com.alibaba.wukong.upload.UploadListener;
import com.alibaba.wukong.upload.UploadParams;
import com.alibaba.wukong.upload.UploadResponse;
import com.alibaba.wukong.upload.UploadService;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class MessageUploader {
    /**
     * Shared base listener that forwards progress and errors to the caller's Callback; onSuccess
     * does nothing here, so each subclass has to send the message itself.
     */
    abstract static class BaseUploadListener<T> implements UploadListener<T> {
        protected Callback<MessageImpl> mCallback;
        protected MessageImpl message;

        BaseUploadListener(MessageImpl messageImpl, Callback<MessageImpl> callback) {
            this.message = messageImpl;
            this.mCallback = callback;
        }

        public void onSuccess(T t) {

        }

        /**
         * Progress of 100 or more is dropped here because the success handler reports 100 after
         * the cache update. While localTimestamp is still zero, the first progress call stores
         * currentFileSize in it, and later calls leave it unchanged.
         */
        public void onProgress(long currentFileSize, long totalSize, int percent) {
            if (percent >= 100) return;
            if (message.localTimestamp == 0l) {
                message.localTimestamp = currentFileSize;
            }
            if (mCallback != null) {
                mCallback.onProgress(message, percent);
            }
        }

        /**
         * Inside this method the parameter named message shadows the field, so message here is the
         * error text. The code is passed on as its decimal string, e.g. 500 becomes "500".
         */
        public void onException(int errorCode, String message) {
            TraceLogger.e("[Message] upload err " + errorCode + " " + message);
            if (mCallback != null) {
                mCallback.onException(String.valueOf(errorCode), message);
            }
        }
    }

    /**
     * Used for multi content, which is sent as it is with nothing uploaded.
     */
    private static void dispatchWithoutUpload(MessageImpl message, Callback<MessageImpl> callback) {
        MessageRpc messageRpc = ServiceHub.getInstance().getMessageRpc();
        messageRpc.sendMessage(message, callback);
    }

    /**
     * Precondition: messageContent is a MediaBaseContent, which upload checks before calling. Only
     * a path that ImUtils.isFilePath accepts is uploaded; any other value is treated as already
     * remote and sent directly.
     */
    private static void uploadMedia(final MessageImpl message, Callback<MessageImpl> callback) {
        MessageContentBase.MediaBaseContent mediaBaseContent = (MessageContentBase.MediaBaseContent) message.messageContent;
        String path = mediaBaseContent.url;
        // type 102: linked content, whose picture is uploaded instead
        if (mediaBaseContent.type() == 102) {
            path = ((MessageContentBase.LinkedContent) mediaBaseContent).picUrl;
        }

        if (ImUtils.isFilePath(path)) {
            // MediaUploadListener sends the message itself once the upload succeeds, so nothing
            // follows this call here.
            UploadListener<UploadResponse> listener = new MediaUploadListener(message, callback);
            uploadForAuth(path, message, null, listener);
        } else {
            if (message.messageContent instanceof MessageContent.ImageContent) {
                MessageRpc messageRpc = ServiceHub.getInstance().getMessageRpc();
                messageRpc.sendMessage(message, callback);
            } else {
                ServiceHub.getInstance().getMessageRpc().sendMessage(message, callback);
            }
        }
    }

    /**
     * Finishes a single-file media upload by writing the remote ids back into the content and then
     * sending the message with the same callback.
     */
    static class MediaUploadListener extends BaseUploadListener<UploadResponse> {

        MediaUploadListener(MessageImpl message, Callback<MessageImpl> callback) {
            super(message, callback);
        }

        @Override
        public void onSuccess(UploadResponse uploadResponse) {
            super.onSuccess(uploadResponse);

            MessageContentBase.MediaBaseContent mediaBaseContent = (MessageContentBase.MediaBaseContent) message.messageContent;
            // For linked content only picUrl is replaced and no auth media id is stored; other
            // media content gets both url and authMediaId.
            if (mediaBaseContent.type() == 102) {
                ((MessageContentBase.LinkedContent) mediaBaseContent).picUrl = MessageConverter.decodeMediaId(uploadResponse.getMediaId());
            } else {
                mediaBaseContent.url = MessageConverter.decodeMediaId(uploadResponse.getMediaId());
                mediaBaseContent.authMediaId = MessageConverter.decodeMediaId(uploadResponse.getAuthMediaId());
            }
            String conversationId = message.conversation().conversationId();
            MessageCache messageCache = ServiceHub.getInstance().getMessageCache();
            // The cache is updated before the send, so the stored content already holds the
            // decoded ids while the RPC runs.
            messageCache.updateMessageContentSilently(conversationId, message, mediaBaseContent);
            if (mCallback != null) {
                mCallback.onProgress(message, 100);
            }
            MessageRpc messageRpc = ServiceHub.getInstance().getMessageRpc();
            messageRpc.sendMessage(message, mCallback);
        }
    }


    /**
     * Starts a CDN-only, auth-only upload of one local file and relays its events to
     * responseListener; if responseListener is null, the events are dropped. controller may be
     * null and is passed to UploadService unchanged.
     */
    static void uploadForAuth(final String path, final MessageImpl message, final UploadController controller, final UploadListener<UploadResponse> responseListener) {
        final String cid = message.conversation().conversationId();
        final UploadParams param = new UploadParams();
        param.setConversationId(cid);
        param.setFilePath(path);
        param.setAuthType(UploadParams.AuthType.CDN_ONLY);
        param.setOnlyAuth(true);

        // Files of 1 MiB (1048576 bytes) or more are flagged large, so a 2,000,000-byte file sets
        // large to true and a 500,000-byte one sets it to false. A missing file has File.length 0
        // and is marked not large.
        if (new File(path).length() >= 1024 * 1024) {
            param.setLarge(true);
        } else {
            param.setLarge(false);
        }

        // Only image content passes a file type, and only when its extension is non-empty; all
        // other content leaves the type unset.
        if (message.messageContent instanceof MessageContent.ImageContent) {
            String fileExtension = ((MessageContent.ImageContent) message.messageContent).fileExtension();
            if (!TextUtils.isEmpty(fileExtension)) {
                param.setFileType(fileExtension);
            }
        }

        UploadListener<UploadResponse> fileListener = new UploadListener<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse uploadResponse) {
                handleResponse(uploadResponse);
            }

            @Override
            public void onProgress(long currentFileSize, long totalSize, int percent) {
                // Progress of 100 or more is filtered out before forwarding, so responseListener
                // never sees the uploader's final percentage.
                if (percent >= 100) return;
                if (responseListener != null) {
                    responseListener.onProgress(currentFileSize, totalSize, percent);
                }
            }

            @Override
            public void onException(int errorCode, String errorMsg) {
                if (responseListener != null) {
                    responseListener.onException(errorCode, errorMsg);
                }
            }

            public void handleResponse(UploadResponse response) {
                if (responseListener != null) {
                    responseListener.onSuccess(response);
                }
            }
        };

        UploadService.getInstance().doUploadFile(param, fileListener, controller);
    }

    /**
     * Requires media content and a non-null audioStream; if either is missing, the method returns
     * without sending the message or calling the callback. A url that is not a local file path is
     * sent directly with no upload.
     */
    static void uploadStream(final MessageImpl message, final Callback<MessageImpl> callback) {
        TraceLogger.i("[Message] start uploadStream");

        final MessageStreamUploader uploader = message.audioStream;
        if (message.messageContent instanceof MessageContentBase.MediaBaseContent && uploader != null) {
            final MessageContentBase.MediaBaseContent mediaContent = (MessageContentBase.MediaBaseContent) message.messageContent;
            if (ImUtils.isFilePath(mediaContent.url)) {
                final String cid = message.conversation().conversationId();
                UploadListener<UploadResponse> listener = new UploadListener<UploadResponse>() {
                    @Override
                    public void onSuccess(UploadResponse uploadResponse) {
                        handleResponse(uploadResponse);
                    }

                    @Override
                    public void onProgress(long currentFileSize, long totalSize, int percent) {
                        if (percent >= 100) return;
                        if (callback != null) {
                            callback.onProgress(message, percent);
                        }
                    }

                    @Override
                    public void onException(int errorCode, String errorMsg) {
                        // While the stream uploader's state is 2, a cancel error replaces the
                        // upload's own error code.
                        TraceLogger.e("[Message] uploadStream err " + errorCode + " " + errorMsg);
                        if (callback != null) {
                            // state 2: the stream upload was canceled
                            if (uploader.getState() == 2)
                                callback.onException("101010", "CANCELED_ERR");
                            else
                                callback.onException(String.valueOf(errorCode), errorMsg);
                        }
                    }

                    public void handleResponse(UploadResponse response) {
                        TraceLogger.i("[Message] uploadStream suc");

                        // The ids are written into the content even when the upload was canceled,
                        // but the cache update and the send happen only when it was not.
                        mediaContent.url = MessageConverter.decodeMediaId(response.getMediaId());
                        mediaContent.authMediaId = MessageConverter.decodeMediaId(response.getAuthMediaId());
                        if (uploader.getState() == 2) {
                            if (callback != null) {
                                callback.onException("101010", "CANCELED_ERR");
                            }
                        } else {
                            MessageCache messageCache = ServiceHub.getInstance().getMessageCache();
                            messageCache.updateMessageContentSilently(cid, message, mediaContent);
                            if (callback != null) {
                                callback.onProgress(message, 100);
                            }
                            MessageRpc messageRpc = ServiceHub.getInstance().getMessageRpc();
                            messageRpc.sendMessage(message, callback);
                        }
                    }
                };
                // The controller is registered with the stream uploader before the upload starts,
                // and the same controller is passed to UploadService.
                UploadController controller = new UploadController();
                uploader.setUploadController(controller);

                String path = mediaContent.url;
                // Unlike uploadForAuth, no large flag or file type is set for the streamed file.
                final UploadParams param = new UploadParams();
                param.setFilePath(path);
                param.setConversationId(cid);
                param.setAuthType(UploadParams.AuthType.CDN_ONLY);
                param.setOnlyAuth(true);
                UploadService.getInstance().doUploadStreamingFile(param, listener, controller);
            } else {
                MessageRpc messageRpc = ServiceHub.getInstance().getMessageRpc();
                messageRpc.sendMessage(message, callback);
            }
        }
    }

    /**
     * Uploads a video and then its cover picture in sequence, and sends the message only after
     * both succeed. messageContent must be a CommonVideoContent, or the cast throws
     * ClassCastException.
     */
    static void uploadAttachment(final MessageImpl message, final Callback<MessageImpl> callback) {
        final MessageContentBase.CommonVideoContent commonVideoContent = (MessageContentBase.CommonVideoContent) message.messageContent;
        if (ImUtils.isFilePath(commonVideoContent.url)) {
            // Holds the size from the video upload's first progress report so that the picture
            // upload can add it.
            final AtomicLong totalSize = new AtomicLong();

            final String cid = message.conversation().conversationId();

            UploadListener<UploadResponse> listener = new UploadListener<UploadResponse>() {
                @Override
                public void onSuccess(UploadResponse uploadResponse) {
                    handleResponse(uploadResponse);
                }

                @Override
                public void onProgress(long currentFileSize, long totalFileSize, int percent) {
                    // Only the first call stores currentFileSize, so a first report of 4096 bytes
                    // keeps totalSize at 4096 from then on. Percent is forwarded unfiltered,
                    // including 100.
                    if (totalSize.get() == 0) {
                        totalSize.set(currentFileSize);
                    }

                    if (callback != null) {
                        callback.onProgress(message, percent);
                    }
                }

                @Override
                public void onException(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onException(String.valueOf(errorCode), errorMsg);
                    }
                }

                public void handleResponse(UploadResponse response) {
                    // The video's ids are cached before the picture upload starts, so if the
                    // picture upload fails, the cached video already points at the remote file.
                    commonVideoContent.url = MessageConverter.decodeMediaId(response.getMediaId());
                    commonVideoContent.authMediaId = MessageConverter.decodeMediaId(response.getAuthMediaId());
                    ServiceHub.getInstance().getMessageCache().updateMessageContentSilently(cid, message, commonVideoContent);

                    // A cover value that is not a local file path is sent as it is, right after
                    // the video upload.
                    if (ImUtils.isFilePath(commonVideoContent.picUrl)) {
                        UploadListener<UploadResponse> tmpListener = new UploadListener<UploadResponse>() {
                            @Override
                            public void onSuccess(UploadResponse uploadResponse) {
                                handleResponse(uploadResponse);
                            }

                            @Override
                            public void onProgress(long currentFileSize, long totalFileSize, int percent) {
                                // Picture progress is not reported to the callback. While
                                // localTimestamp is still zero, the first call stores the picture
                                // bytes plus the saved video size, e.g. 2048 + 4096 = 6144.
                                if (message.localTimestamp == 0l) {
                                    message.localTimestamp = currentFileSize + totalSize.get();
                                }
                            }

                            @Override
                            public void onException(int errorCode, String errorMsg) {
                                if (callback != null) {
                                    callback.onException(String.valueOf(errorCode), errorMsg);
                                }
                            }

                            public void handleResponse(UploadResponse response) {
                                commonVideoContent.picUrl = MessageConverter.decodeMediaId(response.getMediaId());
                                commonVideoContent.picAuthMediaId = MessageConverter.decodeMediaId(response.getAuthMediaId());
                                ServiceHub.getInstance().getMessageCache().updateMessageContentSilently(cid, message, commonVideoContent);
                                if (callback != null) {
                                    callback.onProgress(message, 100);
                                }
                                ServiceHub.getInstance().getMessageRpc().sendMessage(message, callback);
                            }
                        };
                        uploadForAuth(commonVideoContent.picUrl, message, null, tmpListener);
                    } else {
                        ServiceHub.getInstance().getMessageRpc().sendMessage(message, callback);
                    }
                }
            };

            // The video upload gets a new controller, but the picture upload is started with null.
            UploadController controller = new UploadController();
            uploadForAuth(commonVideoContent.url, message, controller, listener);
        } else {
            ServiceHub.getInstance().getMessageRpc().sendMessage(message, callback);
        }
    }

    /**
     * Entry point. Null content fails with code "101002" and nothing is sent; otherwise media
     * content is uploaded first and any other content is sent directly.
     */
    public static void upload(final MessageImpl message,
                              final Callback<MessageImpl> callback) {
        if (null == message.messageContent) {
            if (null != callback) {
                callback.onException("101002", "PARAMETER_ERR messageContent is null");
            }
            return;
        }

        TraceLogger.i("[Message] start upload type=%d", message.messageContent.type());

        if (message.messageContent instanceof MessageContentBase.MediaBaseContent) {
            uploadMedia(message, callback);
        } else if (message.messageContent instanceof MessageContentBase.MultiContent) {
            dispatchWithoutUpload(message, callback);
        } else {
            ServiceHub.getInstance().getMessageRpc().sendMessage(message, callback);
        }
    }
}
