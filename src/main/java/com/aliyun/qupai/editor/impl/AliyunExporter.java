/*
 * Exposes the editor's export controls on top of a PlayerControl. Tail watermark settings and
 * compose start and cancel are forwarded to it, and compose start and cancel each also push a
 * debug log event. The native result of compose is mapped to an SDK error code through
 * AliyunErrorCodeInternal.
 */
package com.aliyun.qupai.editor.impl;

import android.content.Context;

import com.aliyun.log.core.AliyunLogger;
import com.aliyun.log.core.LogService;
import com.aliyun.log.core.LoggerRegistry;
import com.aliyun.querrorcode.AliyunErrorCodeInternal;
import com.aliyun.qupai.editor.AliyunIExporter;
import com.aliyun.qupai.editor.OnComposeCallback;
import com.aliyun.svideo.sdk.external.struct.TailWatermark;

import java.util.HashMap;
import java.util.Map;

class AliyunExporter implements AliyunIExporter {

    private PlayerControl playerControl;
    /**
     * Last watermark handed to the player; it is created lazily by the five-argument setter and
     * replaced by the object overload.
     */
    private TailWatermark tailWatermark;

    public AliyunExporter(PlayerControl playerControl, Context context){
        this.playerControl = playerControl;
    }

    @Override
    public void setTailWatermark(String text, float x, float y, float width, float height) {
        // One instance is reused and mutated in place, then passed to the player again; once the
        // object overload has stored a caller's instance, this setter writes into that
        // caller-owned object.
        if(tailWatermark == null){
            tailWatermark = new TailWatermark();
        }
        tailWatermark.setText(text);
        tailWatermark.setX(x);
        tailWatermark.setY(y);
        tailWatermark.setWidth(width);
        tailWatermark.setHeight(height);
        playerControl.setTailWatermark(tailWatermark);
    }

    @Override
    public void setTailWatermark(TailWatermark tailWatermark) {
        this.tailWatermark = tailWatermark;
        playerControl.setTailWatermark(tailWatermark);
    }

    @Override
    public void clearTailWatermark() {
        playerControl.setTailWatermark((TailWatermark)null);
    }

    @Override
    public int startCompose(String file, OnComposeCallback callback) {
        // The log event is issued before compose starts, so it goes out whatever result the native
        // call returns.
        logStartCompose(file);
        return AliyunErrorCodeInternal.getErrorByNative(playerControl.startCompose(file, callback));
    }

    private void logStartCompose(final String filepath) {

        // The logger is looked up under the editor class name, so export events share the editor's
        // logger; when no logger or LogService is registered, the event is dropped without error.
        AliyunLogger logger  = LoggerRegistry.getLogger(AliyunEditor.class.getName());


        if(logger != null) {
            LogService logService = logger.getLogService();
            if(logService != null) {
                logService.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> map = new HashMap<String, String>();
                        // Key "rp" carries the output path; code 3011 marks compose start, while
                        // logCancel sends 3012 with no map.
                        map.put("rp", filepath);
                        logger.pushLog(map, "debug", "svideo_pro", "edit", 3011);
                    }
                });
            }
        }
    }


    @Override
    public void cancel() {
        playerControl.cancelCompose();
        logCancel();
    }

    private void logCancel() {

        AliyunLogger logger  = LoggerRegistry.getLogger(AliyunEditor.class.getName());


        if(logger != null) {
            LogService logService = logger.getLogService();
            if(logService != null) {
                logService.execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.pushLog(null, "debug", "svideo_pro", "edit", 3012);
                    }
                });
            }
        }
    }
}
