/*
 * Controls a streamed audio upload for one message built in stream mode. cancel marks it cancelled
 * and cancels the upload. finish runs on the shared executor: it writes the final duration and
 * volumes into the audio content, persists the message when its conversation has an id, then marks
 * it finished and commits the upload. Both rely on setUploadController having been called first;
 * otherwise they only log an error.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.analytics.TraceLogger;
import com.alibaba.wukong.upload.UploadController;

import java.util.List;

public class MessageStreamUploader implements AudioStreamController {

    private MessageImpl message;

    private UploadController uploadController;

    /**
     * State: 0 initial, 1 finished, 2 cancelled
     */
    private volatile int mState = 0;

    MessageStreamUploader(MessageImpl msg) {
        message = msg;
    }

    @Override
    public void cancel() {
        TraceLogger.i("[Message] Cancel stream upload");
        // The state becomes cancelled even when no controller is set yet.
        mState = 2;
        // cancel upload
        if (null != uploadController) {
            uploadController.cancel();
        } else {
            TraceLogger.e("[Message] cancel stream upload err, ctl is null");
        }
    }

    @Override
    public void finish() {
        finish(0, null);
    }

    public int getState() {
        return mState;
    }

    @Override
    public void finish(final long duration, final List<Integer> volumns) {
        // The work runs on the executor, so finish returns at once and getState does not show 1
        // until the task ends.
        ImContext.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != message) {
                        if (null != message.messageContent) {
                            TraceLogger.i("[Message] Finish stream upload");
                            if (message.messageContent instanceof MessageContentBase.AudioContent) {
                                final MessageContentBase.AudioContent param = (MessageContentBase.AudioContent) message.messageContent;
                                param.duration = duration;
                                param.volumns = volumns;
                            }

                            final Conversation conversation = message.conversation;
                            if (null != conversation) {
                                if (!TextUtils.isEmpty(conversation.conversationId())) {
                                    MessageImpl.persistSent(message, conversation.conversationId());
                                }
                            }
                        }
                    }
                } finally {
                    // Runs even if persisting throws, so the state becomes 1 and commit is
                    // attempted; a prior cancel's state 2 is overwritten.
                    mState = 1;
                    commit();
                }
            }
        });
    }

    private void commit() {
        if (null != uploadController) {
            uploadController.commit();
        } else {
            TraceLogger.e("[Message] commit stream upload err, ctl is null");
        }
    }

    void setUploadController(UploadController ctl) {
        uploadController = ctl;
    }

}
