/*
 * Holds the decoded fields of one media ID. MediaIdConverter and MediaUrls fill them through
 * setters, and they are read back when file names and URLs are built. The file extension comes
 * from an explicit extType when one is set, otherwise from the part of the type constant's name
 * after its first underscore.
 */
package com.alibaba.wukong.im;

import java.util.Arrays;

public class MediaId {
  private MediaType2 type;
  /**
   * MediaUrls derives idc and authType from the decimal digits of this value that lie above 10^16.
   */
  private long sequence;                // mediaId的底层id
  @Deprecated
  private boolean burn = false;
  private int height = 0;
  private int width = 0;
  private int idc = 0;
  private String extType;               // 额外的文件类型
  private int authType;                 // 额外的下载保护鉴权方式
  private byte[] randomFactor;
  /**
   * MediaIdConverter sets this to 2, and MediaUrls switches to the second-generation path layout
   * and CDN rules when it equals 2.
   */
  private int version;
  private long openId;
  private long timestamp;
  
  public MediaId(MediaType2 type) {
    this.type = type;
  }

  public void setExtType(String extType) {
    this.extType = extType;
  }

  @Deprecated
  public boolean isBurn() {
    return burn;
  }

  @Deprecated
  public void setBurn(boolean burn) {
    this.burn = burn;
  }

  public long getSequence() {
    return sequence;
  }

  public byte[] getRandomFactor() {
    return randomFactor;
  }

  /**
   * Example: with no extType and type FILE_UNKNOWN, the lowercase name "file_unknown" yields
   * "unknown"; a name without an underscore, or one that starts with it, yields null.
   */
  public String getExtension() {
    if (extType != null && extType.length() > 0) {
      return extType;
    }
    String typeStr = type.name().toLowerCase();
    int index = typeStr.indexOf("_");
    if (index > 0) {
      return typeStr.substring(index + 1);
    }
    return null;
  }

  public MediaType2 getType() {
    return type;
  }

  public void setRandomFactor(byte[] randomFactor) {
    this.randomFactor = randomFactor;
  }

  public void setIdc(int idc) {
    this.idc = idc;
  }

  public int getAuthType() {
    return authType;
  }

  public int getHeight() {
    return height;
  }

  public int getVersion() {
    return version;
  }

  public int getWidth() {
    return width;
  }

  public void setSequence(long sequence) {
    this.sequence = sequence;
  }

  public void setOpenId(long openId) {
    this.openId = openId;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public void setAuthType(int authType) {
    this.authType = authType;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  @Override
  public String toString() {
    return "MediaId{" +
            "type=" + type +
            ", sequence=" + sequence +
            ", burn=" + burn +
            ", height=" + height +
            ", width=" + width +
            ", idc=" + idc +
            ", extType='" + extType + '\'' +
            ", authType=" + authType +
            ", randomFactor=" + Arrays.toString(randomFactor) +
            ", version=" + version +
            ", openId=" + openId +
            '}';
  }
}
