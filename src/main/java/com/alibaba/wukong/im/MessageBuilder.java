/*
 * Every method returns a Message: the build methods make one from content arguments, and the
 * attribute methods take a message plus one attribute, so their results can be passed on to the
 * next call.
 */
package com.alibaba.wukong.im;

import java.util.List;
import java.util.Map;

/**
 * Builds unsent messages of each content kind and sets their attributes.
 */
public interface MessageBuilder {
    Message setAttribute(Message msg, Message.CreatorType msgType);
    Message setAttribute(Message msg, Map<String, String> localExtras);
    Message appendAttributes(Message msg, XPNInfo xpnInfo);
    Message setAttributeExtension(Message msg, Map<String, String> extension);
    Message buildTextMessage(String text);
    Message buildImageMessage(String picUrl, String imgKey);
    Message buildGeoMessage(String picUrl, double longitude, double latitude, String address);
    /**
     * Three audio overloads: the mediaId alone, with a duration and the volumns list, or with a
     * stream flag.
     */
    Message buildAudioMessage(String mediaId);
    Message buildAudioMessage(String mediaId, long duration, List<Integer> volumns);
    Message buildAudioMessage(String mediaId, boolean streamMode);
    /**
     * Width is a long and height an int, and thumb sits between them, so arguments must follow
     * this order.
     */
    Message buildImageMessage(String picUrl, String imageKey, long width, String thumb, int height);
    Message buildLinkedMessage(String title, String description, String cover, String link, Map<String, String> extension);
    Message buildVideoMessage(String videoId, long width, String thumb, long height, int thumbkHeight, int thumbWidth, String videoName, long videoLength, String sex);
    Message buildCustomMessage(int contentType, int customType, String data, long mediaSize, Map<String, String> extension);
    Message buildTextMessage(String text, Map<Long, String> atOpenIds);
    Message buildTextMessage(String text, String tag, List<String> urlList);
}
