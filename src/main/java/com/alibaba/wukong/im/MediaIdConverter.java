/*
 * Turns a decoded MediaIdMessage into a second-generation MediaId, filling in defaults where
 * message fields are absent.
 */
package com.alibaba.wukong.im;

public class MediaIdConverter {
  public static MediaId fromMessage(MediaIdMessage message) {
    if (message == null) return null;
    
    MediaId mediaId = new MediaId(MediaType2.FILE_UNKNOWN);
    if (message.type != null) {
      MediaType2 type = null;
      // Keeps the last constant whose name after the first underscore equals message.type,
      // ignoring case; for example "Unknown" matches FILE_UNKNOWN, and with no match the type
      // stays null.
      for (MediaType2 value : MediaType2.values()) {
        String name = value.name();
        String suffix = name.substring(name.indexOf("_") + 1);
        if (suffix.equalsIgnoreCase(message.type)) {
          type = value;
        }
      }
      mediaId = new MediaId(type);
      mediaId.setExtType(message.type);
    }
    
    mediaId.setVersion(2);
    if (message.authType != null) {
      mediaId.setAuthType(message.authType);
    } else {
      // An absent authType defaults to 1, the STRICT_AUTH value.
      mediaId.setAuthType(1);
    }
    if (message.width != null) mediaId.setWidth(message.width);
    if (message.height != null) mediaId.setHeight(message.height);
    if (message.idc != null) mediaId.setIdc(message.idc);
    if (message.openId != null) mediaId.setOpenId(message.openId);
    mediaId.setRandomFactor(message.randomFactor);
    if (message.timestamp != null) mediaId.setTimestamp(message.timestamp);
    return mediaId;
  }
}
