/*
 * Process-wide singleton that holds base URLs and converts between media ID strings and URLs. Both
 * ID generations are URL-safe Base64 without padding or wrapping. First-generation bytes go
 * through MessageDecoder; second-generation bytes go through the "p" cast into MediaIdMessage and
 * then MediaIdConverter. fromBaseUrl mutates the shared instance, so URLs built afterwards use the
 * new bases.
 */
package com.alibaba.wukong.im;

import android.util.Base64;

import com.selrovel.pack.common.Cast;
import com.selrovel.pack.common.CastFactory;

public class MediaUrls {
  private static final MediaUrls INSTANCE = new MediaUrls();
  private static final Cast caster = CastFactory.getCast("p");
  
  private String publicBaseUrl = "https://static.example/media/";
  private String privateBaseUrl = "https://static.example/media/";
  private String downloadUrl = "https://down.example";
  private String downloadCdnUrl = "https://down-cdn.example";
  /**
   * URL-safe alphabet with no "=" padding and no line breaks, shared by every encode and decode in
   * this class.
   */
  private int flag = Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE;
  
  public static MediaUrls fromBaseUrl(String baseUrl) {
    if (baseUrl == null) return INSTANCE;
    int idx = baseUrl.lastIndexOf("/");
    if (idx == baseUrl.length() - 1) {
      INSTANCE.publicBaseUrl = baseUrl + "media/";
      INSTANCE.privateBaseUrl = INSTANCE.publicBaseUrl;
      INSTANCE.downloadUrl = baseUrl.substring(0, idx);
      INSTANCE.downloadCdnUrl = INSTANCE.downloadUrl;
    } else {
      INSTANCE.publicBaseUrl = baseUrl + "/media/";
      INSTANCE.privateBaseUrl = INSTANCE.publicBaseUrl;
      INSTANCE.downloadUrl = baseUrl;
      INSTANCE.downloadCdnUrl = INSTANCE.downloadUrl;
    }
    return INSTANCE;
  }
  
  public static MediaUrls getInstance() {
    return INSTANCE;
  }

  /**
   * Decimal digit split of the sequence: 230000000000000042 gives idc 2 here, and authType 3 in
   * getAuthTypeFromId from the digit below 10^17.
   */
  public static int getIdc(long sequence) {
    return (int)(sequence / 100000000000000000L);
  }

  public static int getAuthTypeFromId(long sequence) {
    long leftSequence = sequence % 100000000000000000L;
    return (int)(leftSequence / 10000000000000000L);
  }

  public boolean isMediaUrl(String url) {
    return url.contains("/media/") || url.contains("ddmedia/");
  }
  
  public MediaId parseMediaId(String mediaId) throws MediaException {
    try {
      byte[] data = Base64.decode(mediaId, flag);
      MessageDecoder decoder = new MessageDecoder(data);
      // After decoding, idc and authType are overwritten from the sequence digits, whatever the
      // decoder set.
      MediaId id = decoder.decode();
      id.setIdc(getIdc(id.getSequence()));
      id.setAuthType(getAuthTypeFromId(id.getSequence()));
      return id;
    } catch (Throwable t) {
      throw new MediaException(t);
    }
  }
  
  public MediaId parseMediaIdMessage(String mediaId) throws MediaException {
    try {
      byte[] data = Base64.decode(mediaId, flag);
      return MediaIdConverter.fromMessage((MediaIdMessage)caster.cast(data, MediaIdMessage.class));
    } catch (Throwable t) {
      throw new MediaException(t);
    }
  }
  
  public String encodeMediaId(MediaId mediaId) throws MediaException {
    try {
      MessageEncoder encoder = new MessageEncoder();
      byte[] data = encoder.encode(mediaId);
      return Base64.encodeToString(data, flag);
    } catch (Throwable t) {
      throw new MediaException(t);
    }
  }
  
  public String buildDownloadUrl(String mediaId, String extType) throws MediaException {
    MediaId mId = parseMediaIdMessage(mediaId);
    String fileName = buildFileName(mId, mediaId);
    if (fileName == null) return null;
    
    // Second-generation IDs with NO_AUTH or CDN_ONLY use the CDN base. For example, "abc" with
    // extension png and authType 0 gives downloadCdnUrl + "/ddmedia/abc.png", and extType "webp"
    // appends "_webp".
    String baseUrl = downloadUrl;
    int authType = mId.getAuthType();
    if (2 == mId.getVersion() && (AuthType.NO_AUTH.getValue() == authType ||
        AuthType.CDN_ONLY.getValue() == authType)) {
      baseUrl = downloadCdnUrl;
    }
    String url = baseUrl + "/ddmedia/" + fileName;
    if (extType != null && extType.length() > 0) {
      url += ("_" + extType);
    }
    return url;
  }
  
  public String buildMediaUrl(String mediaId, String extType, boolean hd, boolean webp) throws MediaException {
    MediaId mId = parseMediaId(mediaId);
    // hd is always false here, so image paths take the plain or tfsprivate form; webp adds
    // "_.webp" after the whole path.
    if (mId.isBurn()) {
      return privateBaseUrl + buildMediaPath(mId, mediaId, extType, hd) + (webp ? "_.webp" : "");
    } else {
      String baseUrl = publicBaseUrl;
      if (2 == mId.getVersion() && AuthType.CDN_ONLY.getValue() == mId.getAuthType()) {
        baseUrl = downloadCdnUrl;
      }
      return baseUrl + buildMediaPath(mId, mediaId, extType, hd) + (webp ? "_.webp" : "");
    }
  }
  
  /**
   * Image example: mediaId "abc", width 200, height 100, ext "jpg", no extType and version not 2
   * gives "abc_200_100.jpg", the form that parseFileName reverses; extType "x" gives
   * "abc_200_100.x.jpg". A null mediaId is first re-encoded from mId.
   */
  public String buildMediaPath(MediaId mId, String mediaId, String extType, boolean hd) throws MediaException {
    if (mediaId == null) {
      mediaId = encodeMediaId(mId);
    }
    
    String type = mId.getType().name().toLowerCase();
    String ext = mId.getExtension();
    if (type.startsWith("image")){
      String path = null;
      String extTypeSuffix = "";
      if (extType != null && extType.length() > 0) {
        extTypeSuffix = "." + extType;
      }
      
      if (mId.getVersion() == 2){
        path = (mediaId + "." + ext);
      }
      else if (hd){
        if (mId.isBurn()) {
          path = (mediaId + "_hd" + ".tfsprivate_" + mId.getWidth() + "_" + mId.getHeight() + extTypeSuffix + "." + ext);
        } else {
          path = (mediaId + "_hd_" + mId.getWidth() + "_" + mId.getHeight() + extTypeSuffix + "." + ext);
        }
      }
      else if (mId.isBurn()){
        path = (mediaId + ".tfsprivate_" + mId.getWidth() + "_" + mId.getHeight() + extTypeSuffix + "." + ext);
      }
      else {
        path = (mediaId + "" + "_" + mId.getWidth() + "_" + mId.getHeight() + extTypeSuffix + "." + ext);
      }
      return path;
    }

    // Non-image types ignore width, height, hd and extType.
    if (mId.isBurn()) {
      return mediaId + ".tfsprivate." + ext;
    } else {
      return mediaId + "." + ext;
    }
  }
  
  public String buildFileName(MediaId mId, String mediaId) throws MediaException {
    if (mId == null) {
      if (mediaId == null) {
        throw new MediaException("mediaId empty");
      }
      mId = parseMediaIdMessage(mediaId);
    }
    
    String ext = mId.getExtension();
    // The "$" prefix is stripped if present; buildDownloadUrl already passes IDs without it.
    if (mediaId.startsWith("$")) {
      return mediaId.substring(1) + "." + ext;
    } 
    return mediaId + "." + ext;
  }
  
}
