/*
 * Content kinds form an interface tree: TextContent and MultiMessageContent sit directly under the
 * root, while image, audio, file, linked, geo and custom content extend MediaContent, which adds a
 * URL, a size and an extension map. CommonVideoContent extends FileContent, and VideoContent
 * extends CommonVideoContent. type() reports the kind as an int.
 */
package com.alibaba.wukong.im;

import java.util.List;
import java.util.Map;

/**
 * The content of a message, by kind. The implementations are the nested classes of
 * MessageContentBase.
 */
public interface MessageContent {

    int type();

    /**
     * Declared to return MessageContent, so a caller must cast the copy back to the sub-interface
     * whose methods it needs.
     */
    MessageContent cloneContent();

    interface TextContent extends MessageContent {
        String text();

        String templateId();

        List<String> templateData();
    }

    interface MediaContent extends MessageContent {
        String url();

        long size();

        Map<String, String> getExtension();
    }

    interface ImageContent extends MediaContent {
        String fileExtension();

        int fileType();

        String filename();

        byte[] getData();

        int getHeight();

        int getWidth();

        int getOrientation();

        int picType();
    }

    interface AudioContent extends MediaContent {
        long duration();

        byte[] getData();

        byte[] getOpusData();

        List<Integer> volumns();
    }

    interface FileContent extends MediaContent {
        String fileName();

        String fileType();
    }

    interface CommonVideoContent extends FileContent {
        long duration();

        int getHeight();

        int getWidth();

        int getPicHeight();

        int getPicWidth();

        String picUrl();
    }

    interface VideoContent extends CommonVideoContent {
        long bitrate();
    }

    interface LinkedContent extends MediaContent {
        String title();

        String text();

        String picUrl();

        /**
         * LinkedContent and CustomMessageContent each declare extension() beside the
         * getExtension() inherited from MediaContent, so both accessors exist on them.
         */
        Map<String, String> extension();
    }

    interface GeoContent extends MediaContent {
        double latitude();

        double longitude();

        String locationName();

        int getPicHeight();

        int getPicWidth();
    }

    interface CustomMessageContent extends MediaContent {
        int customType();

        Map<String, String> extension();
    }

    /**
     * Holds other MessageContent values of any kind; add and remove change the held contents and
     * size counts them.
     */
    interface MultiMessageContent extends MessageContent {
        List<MessageContent> contents();

        void add(MessageContent content);

        void remove(MessageContent content);

        int size();
    }
}
