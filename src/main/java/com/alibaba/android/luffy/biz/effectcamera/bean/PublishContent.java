/*
 * Holds an unsent post: its media list, its mention spans and its typed text. One copy of it is
 * kept as a JSON string under a single preference key. save writes that copy, savedContent reads
 * and parses it, and remove blanks it. savedOrNewContent falls back to a new empty instance, so it
 * never returns null.
 */
package com.alibaba.android.luffy.biz.effectcamera.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.view.AtSpanEditText;

import java.io.Serializable;
import java.util.List;

public class PublishContent implements Serializable {

    public static final String TAG = "PublishContent";

    private List<MediaBean> medias;
    private List<AtSpanEditText.SpanItem> atItems;
    private String editString;

    /**
     * Returns null for null or empty input. It also returns null for text that fastjson fails to
     * parse, logging the error instead of throwing.
     */
    public static PublishContent parse(String content) {
        if (TextUtils.isEmpty(content))
            return null;
        try {
            return JSON.parseObject(content, PublishContent.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "parse publish content error: " + e);
            return null;
        }
    }

    /**
     * Writes an empty string instead of deleting the key. parse treats that as empty, so
     * savedContent returns null afterwards.
     */
    public static void remove() {
        LogUtils.e(TAG, "publish content removed");
        //清理UNSEND_RECORDS
        PreferenceUtils.getInstance().putString("key_camera_media_unsend_record_content", "");
    }

    /**
     * Overwrites any earlier saved content. If JSON conversion throws, the error is only logged
     * and nothing is written, so the earlier stored value stays.
     */
    public static void save(@NonNull PublishContent content) {
        try {
            String string = JSON.toJSONString(content);
            LogUtils.w(TAG, "save publish content: " + string);
            PreferenceUtils.getInstance().putString("key_camera_media_unsend_record_content", string);
        } catch (Exception e) {
            LogUtils.e(TAG, "save publish content error: " + e);
        }

    }

    /**
     * Returns null when nothing was saved, after remove, or when the stored text does not parse.
     */
    public static PublishContent savedContent() {
        String content = PreferenceUtils.getInstance().getString("key_camera_media_unsend_record_content");
        LogUtils.w(TAG, "saved content: " + content);
        return parse(content);
    }

    @NonNull
    public static PublishContent savedOrNewContent() {
        PublishContent content = savedContent();
        if (content == null) {
            return new PublishContent();
        }
        return content;
    }

    public List<AtSpanEditText.SpanItem> getAtItems() {
        return atItems;
    }

    public String getEditString() {
        return editString;
    }

    public List<MediaBean> getMedias() {
        return medias;
    }

    public void setAtItems(List<AtSpanEditText.SpanItem> atItems) {
        this.atItems = atItems;
    }

    public void setEditString(String editString) {
        this.editString = editString;
    }

    public void setMedias(List<MediaBean> medias) {
        this.medias = medias;
    }
}
