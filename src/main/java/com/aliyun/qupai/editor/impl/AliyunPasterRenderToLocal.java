/*
 * Adapts the paster render interface onto a PlayerControl. Display size, the resume-and-save
 * listener and each paster, subtitle, caption and watermark operation are forwarded unchanged. The
 * add and watermark methods return the native result converted through
 * AliyunErrorCodeInternal.getErrorByNative. Remove, hide and show return nothing, so their native
 * outcome is not reported to callers.
 */
package com.aliyun.qupai.editor.impl;

import android.graphics.Bitmap;

import com.aliyun.querrorcode.AliyunErrorCodeInternal;
import com.aliyun.qupai.editor.AliyunPasterRender;
import com.aliyun.qupai.editor.OnPasterResumeAndSave;
import com.aliyun.struct.effect.EffectCaption;
import com.aliyun.struct.effect.EffectImage;
import com.aliyun.struct.effect.EffectPaster;
import com.aliyun.struct.effect.EffectText;

class AliyunPasterRenderToLocal implements AliyunPasterRender {
    /**
     * Supplied by the creator; this class neither creates nor releases it.
     */
    private final PlayerControl playerControl;

    AliyunPasterRenderToLocal(PlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    @Override
    public void setDisplaySize(int width, int height) {
        // No validation is done here; zero or negative sizes reach the player unchanged.
        playerControl.setDisplaySize(width, height);
    }

    @Override
    public void setOnPasterResumeAndSave(OnPasterResumeAndSave onPasterResumeAndSave) {
        playerControl.setOnPasterResumeAndSave(onPasterResumeAndSave);
    }

    @Override
    public int addSubtitle(Bitmap bitmap, EffectText effectText) {
        return AliyunErrorCodeInternal.getErrorByNative(playerControl.addSubtitle(bitmap, effectText));
    }

    @Override
    public int addEffectPaster(EffectPaster effectPaster) {
        return AliyunErrorCodeInternal.getErrorByNative(playerControl.addEffectPaster(effectPaster));
    }

    @Override
    public int setEffectWaterMark(EffectImage effectImage) {
        return AliyunErrorCodeInternal.getErrorByNative(playerControl.setEffectWaterMark(effectImage));
    }

    @Override
    public int addCaptionPaster(Bitmap bitmap, EffectCaption effectCaption) {
        return AliyunErrorCodeInternal.getErrorByNative(playerControl.addCaptionPaster(bitmap, effectCaption));
    }


    @Override
    public void removePaster(EffectPaster effectPaster) {
        playerControl.removePaster(effectPaster);
    }

    @Override
    public void hidePaster(EffectPaster effectPaster) {
        playerControl.hidePaster(effectPaster);
    }

    @Override
    public void showPaster(EffectPaster effectPaster) {
        playerControl.showPaster(effectPaster);
    }

    @Override
    public void showTextPaster(Bitmap bitmap, EffectText effectText) {
        // Text and caption pasters are shown with a bitmap supplied on each call, while showPaster
        // passes only the effect.
        playerControl.showTextPaster(bitmap, effectText);
    }

    @Override
    public void showCaptionPaster(Bitmap bitmap, EffectCaption effectCaption) {
        playerControl.showCaptionPaster(bitmap, effectCaption);
    }
}
