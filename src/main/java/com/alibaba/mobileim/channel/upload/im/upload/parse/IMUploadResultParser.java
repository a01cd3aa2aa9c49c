/*
 * Turns the upload server's JSON reply into the content placed in the outgoing chat message, and
 * stores upload results as JSON so they can be read back. signature picks single-chat or group
 * handling from the reply's biztype: single chat takes the URLs the server returns, while group
 * chat builds its own fetch URLs from the server's ftsip, ftsport and ssession fields plus request
 * data. Image URLs then go through a fixed chain: swap width and height for portrait images, add
 * original-image tags, set or clear showType, and resize the thumbnail. Image URLs produced are
 * mapped to the message's local content and preview in TribeFtsproxyCache.
 */
package com.alibaba.mobileim.channel.upload.im.upload.parse;

import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.helper.WXMsgSendHandler;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.upload.im.IMUploadReuqest;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.xplugin.tribe.TribeFtsproxyCache;
import com.alibaba.sharkupload.core.UploadRequest;
import com.alibaba.sharkupload.core.upload.IUploader.UploadResult;
import com.alibaba.sharkupload.core.upload.parse.IUploadResultParser;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IMUploadResultParser implements IUploadResultParser {


    /**
     * Inverse of packToDB: reads code, body and the headers sub-object back into a result built as
     * UploadResult(true, true).
     */
    @Override
    public UploadResult unpackFromDB(String result) {
        // The object exists before parsing, so malformed JSON still returns a result, holding only
        // the fields set before the exception.
        UploadResult blocRet = new UploadResult(true, true);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // getInt throws when code is missing or not numeric, which skips body and headers;
            // optString gives an empty string for a missing body.
            blocRet.setResponseCode(jsonObject.getInt("code"));
            blocRet.setResponseBody(jsonObject.optString("body"));
            Map<String, String> headers = new HashMap<String, String>();
            // 头信息在packToDB中存放于"headers"子对象内
            JSONObject headersObject = jsonObject.optJSONObject("headers");
            // A record without headers gets an empty map rather than null.
            if (headersObject != null) {
                Iterator<String> iterator = headersObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optString turns non-string values into their text form, so every header
                    // value comes back as a string.
                    headers.put(key, headersObject.optString(key));
                }
            }
            blocRet.setHeaders(headers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return blocRet;
    }

    /**
     * Writes the result as one JSON object with code, body and a nested headers object; on a
     * JSONException the partly filled object is still returned as text.
     */
    @Override
    public String packToDB(UploadResult result) {
        // 序列化合并之后的数据
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", result.getResponseCode());
            // JSONObject.put drops the key when the value is null, so a null body is read back by
            // unpackFromDB as an empty string.
            jsonObject.put("body", result.getResponseBody());

            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : result.getHeaders().entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            jsonObject.put("headers", object);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Replaces the response body with the rewritten message content and returns the same result
     * object.
     */
    @Override
    public UploadResult signature(UploadRequest request, UploadResult uploadResult) {
        String body = uploadResult.getResponseBody();
        // A body that is not a JSON object throws at the constructor, and the result keeps its
        // original body.
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject content = null;
            // Only a biztype exactly equal to WX_S selects single-chat parsing; anything else,
            // including a missing biztype, goes to group parsing.
            if (TextUtils.equals("WX_S", jsonObject.optString(("biztype")))) {
                content = parseSingleChat(request, jsonObject.optJSONObject("data"));

            } else {
                content = parseMultiChat(request, jsonObject.optJSONObject("data"));
            }
            // Both parsers return an empty object when data is absent, so the body then becomes
            // {}.
            uploadResult.setResponseBody(content.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return uploadResult;
    }


    /**
     * 处理单聊的响应结果
     *
     * @param request 上传的数据
     * @param data 上传返回的数据
     * @return 构造后的Json对象
     */
    private JSONObject parseSingleChat(UploadRequest request, JSONObject data) {
        IMsg localMessage = null;
        // Every request handed to this parser must be an IMUploadReuqest, or the cast fails.
        IMUploadReuqest rq = (IMUploadReuqest)request;
        localMessage = rq.getMsg();

        JSONObject json = new JSONObject();
        if (data != null) {
            String url, thumbUrl = "";
            int type = data.optInt("type");

            try {
                // Missing url or thumbnail keys reach checkHttpUrl as empty strings through
                // optString.
                url = WXUtil.checkHttpUrl(data.optString("url"));
                thumbUrl = WXUtil.checkHttpUrl(data.optString("thumbnail"));

                // Sub-types 1 and 4 are treated as images and 2 as audio; any other sub-type
                // leaves the returned object empty.
                if (localMessage.getSubType() == 1 || localMessage.getSubType() == 4) {
                    String[] ret = updateImageContent((WXMsgSendHandler.ISendImageMsg) localMessage, url, thumbUrl);
                    json.put("content", ret[0]);
                    json.put("thumbnail", ret[1]);
                    // Keys are the rewritten URLs: the content URL maps to the message's current
                    // content and the thumbnail URL to its preview URL.
                    TribeFtsproxyCache.put(ret[0], localMessage.getContent());
                    TribeFtsproxyCache.put(ret[1], ((WXMsgSendHandler.ISendImageMsg) localMessage).getImagePreUrl());
                } else if (localMessage.getSubType() == 2) {
                    json.put("content", updateAudioContent((WXMsgSendHandler.ISendAudioMsg) localMessage, url));
                }
            } catch (JSONException e) {
                // The reply's type only decides how the failure is logged; the object is returned
                // with whatever was put before the exception.
                if (type == 1) {
                    WxLog.w("IMUpload", "getSingleChattingMessage", e);
                } else {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    /**
     * Audio content is the uploaded URL exactly as passed in.
     */
    private String updateAudioContent(WXMsgSendHandler.ISendAudioMsg audioMsg, String audioCont){
        return audioCont;
    }

    /**
     * 更新发送消息内容
     */
    private String[] updateImageContent(WXMsgSendHandler.ISendImageMsg msg, String content, String thumb) {
        // The width/height swap runs first, so the later steps append their parameters to the
        // corrected URLs.
        String[] ret = reworkImageHeightAndWidth(msg, content, thumb);
        content = ret[0];
        thumb = ret[1];
        String[] contents = new String[2];
        // Resolution tags are added before showType is handled, so both parameter sets end up on
        // the same content URL.
        contents[0] = reworkImageMessageBySendImageResolutionType(msg, content);
        contents[0] = reworkMessageShowType(msg, contents[0]);
        // The thumbnail size comes from the message's own width and height, not from the URL's
        // query values, and is passed with the swapped thumbnail URL to build the returned
        // thumbnail.
        int result[] = ImageMsgPacker.calculateThumailSize(msg.getWidth(), msg.getHeight());

        contents[1] = OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(
                thumb, result[0], result[1]);
        return contents;
    }

    /*
     * 消息图片是竖图，而url里的请求参数中width比height大时，交换url中的宽高
     */
    private String[] reworkImageHeightAndWidth(WXMsgSendHandler.ISendImageMsg msg, String content, String thumb) {
        // Starts from the inputs, so any failure below returns them untouched.
        String[] ret = new String[2];
        ret[0] = content;
        ret[1] = thumb;
        try {
            Uri uri = Uri.parse(content);
            // Integer.valueOf throws NumberFormatException when a parameter is missing or not
            // numeric; the catch then keeps the original URLs.
            Integer width = Integer.valueOf(uri.getQueryParameter("width"));
            Integer height = Integer.valueOf(uri.getQueryParameter("height"));

            if (msg.getHeight() > msg.getWidth() && height < width) {
                // Two first-match replacements swap the values, e.g. for a portrait message with
                // width=800&height=600 the first turns width into 600 and the second turns height
                // into 800.
                String newContent = content.replaceFirst("width=" + width, "width=" + height).replaceFirst("height=" + height, "height=" + width);
                Uri thumbnailUri = Uri.parse(thumb);
                // The thumbnail's values are swapped as strings, without their own comparison,
                // whenever the content URL needed swapping.
                String thumbnailWidth = thumbnailUri.getQueryParameter("width");
                String thumbnailHeight = thumbnailUri.getQueryParameter("height");
                String newThumbnail = thumb.replaceFirst("width=" + thumbnailWidth, "width=" + thumbnailHeight).replaceFirst("height=" + thumbnailHeight, "height=" + thumbnailWidth);
                ret[0] = newContent;
                ret[1] = newThumbnail;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 根据消息的showType在url中设置showType参数
     */
    private String reworkMessageShowType(WXMsgSendHandler.ISendImageMsg msg, String initContent) {
        String ret = initContent;
        // Only messages with a non-zero sub-type and a URL that holds no showType text at all are
        // rewritten; other show types leave the URL as it is.
        if (msg.getSubType() != 0) {
            if (msg.getShowType() == YWEnum.MessageShowType.WITHOUT_BUBBLE && !initContent.contains("showType")) {
                ret = reworkURLBasedOnShowType(initContent, YWEnum.MessageShowType.WITHOUT_BUBBLE);
            } else if (msg.getShowType() == YWEnum.MessageShowType.DEFAULT && !initContent.contains("showType")) {
                ret = reworkURLBasedOnShowType(initContent, YWEnum.MessageShowType.DEFAULT);
            }
        }
        return ret;
    }

    /**
     * WITHOUT_BUBBLE时在url中追加showType=1，DEFAULT时去掉url中的showType
     */
    private String reworkURLBasedOnShowType(String originUrl, YWEnum.MessageShowType showType) {
        String resultUrl = originUrl;
        // Empty URLs and those that URLUtil.isNetworkUrl rejects (anything not http or https) come
        // back unchanged.
        if (!TextUtils.isEmpty(originUrl) && URLUtil.isNetworkUrl(originUrl)) {
            if (showType == YWEnum.MessageShowType.WITHOUT_BUBBLE) {
                // Any existing showType is cleared first, so the appended showType=1 is the only
                // one on the URL.
                resultUrl = clearShowTypeParam(originUrl);
                StringBuilder builder = WXUtil.appendParam(
                        resultUrl, "showType=1");
                resultUrl = builder.toString();
            } else if (showType == YWEnum.MessageShowType.DEFAULT) {
                resultUrl = clearShowTypeParam(originUrl);
            }
        }
        return resultUrl;
    }

    /**
     * 清除URL中showType的信息
     */
    private String clearShowTypeParam(String url) {
        String clearUrl = WXUtil.clearUrl(url);
        // Ampersand-prefixed forms are removed before bare forms so no stray separator is left,
        // e.g. a?x=2&showType=1 becomes a?x=2; the bare forms catch a showType that directly
        // follows the question mark.
        String ret = clearUrl.replaceAll("&showType=0", "").replaceAll("&showType=1", "");
        ret = ret.replaceAll("showType=0", "").replaceAll("showType=1", "");
        ret = WXUtil.removeLastQuestionMark(ret);
        return ret;
    }

    /*
     * 上传能处理原图的情况下：SendImageResolutionType.BIG_IMAGE 显示大图，
     * SendImageResolutionType.ORIGINAL_IMAGE 显示原图
     */
    private String reworkImageMessageBySendImageResolutionType(WXMsgSendHandler.ISendImageMsg msg, String initContent) {
        String ret = initContent;
        // Only messages that isOriginalPicRelatedType accepts are changed, and a URL already
        // holding YWOriginalImage is left alone, so the tags are not added twice by this method.
        if (OriginalImageRelatedBasicProcesser.isOriginalPicRelatedType(msg)) {
            if (msg.getSendImageResolutionType() == YWEnum.SendImageResolutionType.BIG_IMAGE && !initContent.contains("YWOriginalImage")) {
                ret = reworkURLBasedOnSendImageResolution(initContent, YWEnum.SendImageResolutionType.BIG_IMAGE);
            } else if (msg.getSendImageResolutionType() == YWEnum.SendImageResolutionType.ORIGINAL_IMAGE && !initContent.contains("YWOriginalImage")) {
                ret = reworkURLBasedOnSendImageResolution(initContent, YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
            }
        }
        return ret;
    }

    /*
     * 重构url,根据图片分辨率设置图片是原图 还是 非原图 在URL追加参数 YWOriginalImage=1 表示原图
     * YWOriginalImage=0 非原图
     */
    private String reworkURLBasedOnSendImageResolution(String originUrl, YWEnum.SendImageResolutionType sendImageSolution) {
        String resultUrl;

        // Both branches add YWShowOriginal=1 and differ only in YWOriginalImage, 0 for big image
        // and 1 for original; any other resolution type returns the URL unchanged.
        if (sendImageSolution == YWEnum.SendImageResolutionType.BIG_IMAGE) {
            resultUrl = clearOriginalImageParam(originUrl);
            StringBuilder builder = WXUtil.appendParam(resultUrl, "YWOriginalImage=0&YWShowOriginal=1");
            resultUrl = builder.toString();
        } else if (sendImageSolution == YWEnum.SendImageResolutionType.ORIGINAL_IMAGE) {
            resultUrl = clearOriginalImageParam(originUrl);
            StringBuilder builder = WXUtil.appendParam(resultUrl, "YWOriginalImage=1&YWShowOriginal=1");
            resultUrl = builder.toString();
        } else {
            resultUrl = originUrl;
        }

        return resultUrl;
    }

    private String clearOriginalImageParam(String originUrl) {
        String clearUrl = WXUtil.clearUrl(originUrl);
        // Same pattern as clearShowTypeParam, for YWOriginalImage and YWShowOriginal with values 0
        // and 1; for each tag the ampersand forms are removed before the bare ones.
        String ret = clearUrl.replaceAll("&YWOriginalImage=0", "").replaceAll("&YWOriginalImage=1", "").replaceAll("&YWShowOriginal=1", "");
        ret = ret.replaceAll("&YWShowOriginal=0", "").replaceAll("YWOriginalImage=0", "").replaceAll("YWOriginalImage=1", "");
        ret = ret.replaceAll("YWShowOriginal=1", "").replaceAll("YWShowOriginal=0", "");
        ret = WXUtil.removeLastQuestionMark(ret);
        return ret;
    }


    /**
     * Builds group-chat content: audio uses the reply's url directly, and every other sub-type is
     * treated as an image whose original and thumbnail fetch URLs are assembled from the group
     * media domain, the request's uid and tid, and the server's ftsip, ftsport and ssession.
     * getString and getInt throw when those reply fields are missing, which is logged and returns
     * the object as filled so far.
     */
    private JSONObject parseMultiChat(UploadRequest request, JSONObject jsonObj) {
        IMUploadReuqest info = (IMUploadReuqest)request;
        JSONObject modifySendObject = new JSONObject();

        if (jsonObj != null) {
            final IMsg ysfTribeMessage = info.getMsg();
            try {
               if (ysfTribeMessage.getSubType() == 2) {
                    String audioContent = jsonObj.optString("url");
                    modifySendObject.put("content", updateAudioContent((WXMsgSendHandler.ISendAudioMsg) ysfTribeMessage, audioContent));
                } else {
                    // Every non-audio message must implement ISendImageMsg for this cast to
                    // succeed.
                    WXMsgSendHandler.ISendImageMsg img = (WXMsgSendHandler.ISendImageMsg) ysfTribeMessage;
                    long tid = info.getTid();
                    String uid = info.getUid();
                    String ftsip = jsonObj.getString("ftsip");
                    int ftsport = jsonObj.getInt("ftsport");
                    String sessionId = jsonObj.getString("ssession");

                    String mimeType = img.getMimeType();
                    // Without a MIME type, sub-type 1 becomes jpg, 4 becomes gif and others stay
                    // as they were; with one, everything from its last dot onwards is cut, e.g.
                    // x.y becomes x.
                    if (TextUtils.isEmpty(mimeType)) {
                        if (img.getSubType() == 1) {
                            mimeType = "jpg";
                        } else if (img.getSubType() == 4) {
                            mimeType = "gif";
                        }
                    } else {
                        int temp = mimeType.lastIndexOf(".");
                        if (temp != -1) {
                            mimeType = mimeType.substring(0, temp);
                        }
                    }

                    String filename = "";
                    // The server filename loses its extension, e.g. abc.jpg becomes abc; a name
                    // with no dot, or a missing key, gives an empty string, and this value is
                    // later sent as filehash.
                    if (jsonObj.has("filename")) {
                        filename = jsonObj.optString("filename");
                        int temp = filename.lastIndexOf(".");
                        if (temp != -1) {
                            filename = filename.substring(0, temp);
                        } else {
                            filename = "";
                        }
                    }


                    int fileLength = 0;
                    // A server-reported filesize wins; otherwise the local file length is narrowed
                    // from long to int, and a file that does not exist gives 0.
                    if (jsonObj.has("filesize")) {
                        fileLength = jsonObj.getInt("filesize");
                    } else {
                        fileLength = (int) new File(request.getFilePath()).length();
                    }


                    StringBuilder originalUrl = new StringBuilder();
                    StringBuilder thumbnailUrl = new StringBuilder();
                    // Both URLs share this prefix, and their query parameters start right after
                    // the question mark.
                    String tribeUrl = HttpChannel.getTribeMediaDomain() + "fetch?";

                    ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());

                    // The packer's rect is overwritten with the chosen size: the message's own
                    // width and height when positive, else the packer defaults.
                    Rect originalSize = packer.getOriImageSize();
                    int needWidth = packer.getDefaultWidth();
                    if (img.getWidth() > 0) {
                        needWidth = img.getWidth();
                    }
                    int needHeight = packer.getDefaultHeight();
                    if (img.getHeight() > 0) {
                        needHeight = img.getHeight();
                    }
                    originalSize.left = 0;
                    originalSize.right = needWidth;
                    originalSize.top = 0;
                    originalSize.bottom = needHeight;

                    // The packer derives the thumbnail size from the full size; in debug builds a
                    // side above 900 is logged as an error, but the values are still used.
                    Rect thumbnailSize = packer.getNeedServerToGivePreImageSize(originalSize);
                    int thumbWidth = thumbnailSize.width();
                    int thumbHeight = thumbnailSize.height();
                    if (IMChannel.DEBUG) {
                        if (thumbHeight > 900 || thumbWidth > 900) {
                            WxLog.e("IMUpload", "parseMultiChat 超出大小 thumbHeight=" + thumbHeight + ",thumbWidth=" + thumbWidth + ",data=" + jsonObj);
                        }
                    }


                    try {
                        // Only uid is URL-encoded; the other values are appended as they are. The
                        // original URL carries thumbnail=0 and the full size, and the filename is
                        // rebuilt as name plus dot plus mimeType.
                        originalUrl
                                .append(tribeUrl)
                                .append("uid=")
                                .append(URLEncoder.encode(uid, "UTF-8"))
                                .append("&tid=")
                                .append(tid)
                                .append("&ftsip=")
                                .append(ftsip)
                                .append("&ftsport=")
                                .append(ftsport)
                                .append("&ssession=")
                                .append(sessionId)
                                .append("&filesize=")
                                .append(fileLength)
                                .append("&filename=")
                                .append(filename)
                                .append(".")
                                .append(mimeType)
                                .append("&thumbnail=0")
                                .append("&width=")
                                .append(needWidth)
                                .append("&height=")
                                .append(needHeight)
                                .append("&format=")
                                .append(mimeType);

                        // Same base fields as the original URL, but with thumbnail=2 and the
                        // thumbnail size given both as width/height and as
                        // thumb_width/thumb_height.
                        thumbnailUrl
                                .append(tribeUrl)
                                .append("uid=")
                                .append(URLEncoder.encode(uid, "UTF-8"))
                                .append("&tid=")
                                .append(tid)
                                .append("&ftsip=")
                                .append(ftsip)
                                .append("&ftsport=")
                                .append(ftsport)
                                .append("&ssession=")
                                .append(sessionId)
                                .append("&filesize=")
                                .append(fileLength)
                                .append("&filename=")
                                .append(filename)
                                .append(".")
                                .append(mimeType)
                                .append("&thumbnail=2")
                                .append("&width=")
                                .append(thumbWidth)
                                .append("&height=")
                                .append(thumbHeight)
                                .append("&format=")
                                .append(mimeType)
                                .append("&thumb_width=")
                                .append(thumbWidth)
                                .append("&thumb_height=")
                                .append(thumbHeight);
                        if (!TextUtils.isEmpty(originalUrl) &&
                                !TextUtils.isEmpty(thumbnailUrl)) {
                            if (info.getMsg() instanceof WXMsgSendHandler.ISendImageMsg) {
                                // The built URLs go through the same rewrite chain as single chat,
                                // and the server address, session, file hash and length are copied
                                // into the content as well.
                                String[] contents = updateImageContent((WXMsgSendHandler.ISendImageMsg) info.getMsg(), originalUrl.toString(), thumbnailUrl.toString());
                                modifySendObject.put("content", contents[0]);
                                modifySendObject.put("thumbnail", contents[1]);
                                modifySendObject.put("ssession", sessionId);
                                modifySendObject.put("ftsip", ftsip);
                                modifySendObject.put("ftsport", ftsport);
                                modifySendObject.put("filehash", filename);
                                modifySendObject.put("filelen", fileLength);
                            }
                        }
                        // Unlike single chat, the cache keys here are the raw built URLs, not the
                        // ones rewritten by updateImageContent.
                        TribeFtsproxyCache.put(originalUrl.toString(), ysfTribeMessage.getContent());
                        TribeFtsproxyCache.put(thumbnailUrl.toString(), ((WXMsgSendHandler.ISendImageMsg) ysfTribeMessage).getImagePreUrl());
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                // Missing or mistyped reply fields end here; the object is returned empty or
                // partly filled.
                WxLog.e("IMUpload", e.getMessage(), e);
            }
        }
        return modifySendObject;
    }

}
