/*
 * Forces an upload of the current user's IM log and reports the outcome to the developer side.
 * Once isValid passes, WxLog.forceUploadIMLog is called with the short user id in both id
 * arguments. Its callback builds a result of "Success" or "Error:<code>". Both branches switch to
 * the main thread through uiHandler before looking up the conversation and calling sendResponse.
 */
package com.alibaba.mobileim.assisttool.handlers.user;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;

import org.json.JSONException;
import org.json.JSONObject;

public class UNormalLogCollection extends LogCollection{

    private YWIMCore imCore;

    /**
     * This handler is bound to the main looper when the object is built, so the callbacks can run
     * on any thread and still send their replies from the main thread.
     */
    private Handler uiHandler;
    public  UNormalLogCollection( YWIMCore imCore ) {
        this.imCore = imCore;
        uiHandler = new Handler( Looper.getMainLooper() );
    }

    @Override
    public void executeCommand( final String conversationId ) {
        // A failed check means no upload is started and no reply is sent.
        if( isValid( imCore, conversationId ) ) {
            WxLog.forceUploadIMLog(imCore.getUserContext().getShortUserId(), imCore.getUserContext().getShortUserId(), new IWxCallback() {
                @Override
                public void onSuccess(Object... objects) {
                    final JSONObject result = new JSONObject();
                    try {
                        result.put( "result", "Success" );
                    } catch( JSONException e ) {
                        e.printStackTrace();
                    }
                    uiHandler.post( new Runnable() {
                        @Override
                        public void run() {
                            YWConversation conversationByConversationId = imCore.getConversationService()
                                                                                .getConversationByConversationId( conversationId );
                            sendResponse( conversationByConversationId, result );
                        }
                    } );
                }

                @Override
                public void onError(int code, String info) {
                    final JSONObject result = new JSONObject();
                    try {
                        // For example, error code 7 gives {"result":"Error:7"}; the info string is
                        // not included in the reply.
                        result.put( "result", "Error:" + code );
                    } catch( JSONException e ) {
                        e.printStackTrace();
                    }
                    uiHandler.post( new Runnable() {
                        @Override
                        public void run() {
                            YWConversation conversationByConversationId = imCore.getConversationService()
                                                                                .getConversationByConversationId( conversationId );
                            sendResponse( conversationByConversationId, result );
                        }
                    } );
                }

                // Progress updates are ignored; only the final success or error callback produces
                // a reply.
                @Override
                public void onProgress(int progress) {

                }
            });
        }
    }

    @Override
    public String getOperationCode() {
        return "log.upload";
    }
}
