/*
 * Converts chat message bodies between JSON text and typed content objects in both directions.
 * parse turns a string into a JSONObject, and parseJson picks a subclass by the "tp" number, using
 * the caller's type only when that key is absent. Each subclass has a private fromJson that reads
 * its own keys and a toJson that writes them, and toString serializes through toJson. The media
 * kinds share url, size, auth id and extension map through MediaBaseContent, and several getters
 * work out picture sizes or file extensions by parsing a url as a media id. copy and cloneContent
 * build new objects, copying some lists and maps and sharing others.
 */
package com.alibaba.wukong.im;

import android.text.TextUtils;

import com.alibaba.wukong.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base type for every content kind. On its own it carries only a type number and serializes to
 * null, and parse returns it with type -1 for empty or unreadable input.
 */
public class MessageContentBase implements MessageContent {
    /**
     * Type number set by each subclass constructor: 1 text, 2 image, 3 audio, 4 file, 102 link,
     * 103 video, 104 location, 202 common video. Custom and multi content take it as an argument,
     * and -1 marks empty or unreadable input.
     */
    protected int mType;

    public MessageContentBase(int type) {
        mType = type;
    }

    /**
     * Null or empty content yields a type -1 base object. So does text that is not valid JSON,
     * because the caught exception leaves json null and parseJson maps null to the same result.
     * The type argument is only a fallback for JSON that has no "tp" key.
     */
    public static MessageContentBase parse(int type, String content) {
        if (TextUtils.isEmpty(content)) {
            return new MessageContentBase(-1);
        }
        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parseJson(json, type);
    }

    /**
     * Builds the comma-separated string that AudioContent.toJson writes; for example, [3, 5, 7]
     * gives "3,5,7". A null or empty list gives "", which splitIntegers turns back into null
     * rather than an empty list. The first element is appended as it is, and the rest go through
     * Utils.intValue.
     */
    public static String join(List<Integer> volumns) {
        StringBuilder sb = new StringBuilder();
        if ((volumns != null) && (!volumns.isEmpty())) {
            sb.append(volumns.get(0));
            int size = volumns.size();
            for (int i = 1; i < size; ++i) {
                sb.append(",");
                sb.append(Utils.intValue(volumns.get(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Reverses join: "3,5,7" splits into three pieces, and Utils.toInt turns each into [3, 5, 7].
     * For null or empty input it returns null, not an empty list, so AudioContent.volumns() and
     * its callers must allow null.
     */
    public static List<Integer> splitIntegers(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        List<Integer> integers = new ArrayList<Integer>();
        String[] items = str.split(",");
        for (String item : items) {
            integers.add(Utils.toInt(item));
        }
        return integers;
    }

    /**
     * Returns null whenever toJson does, which is always the case for the plain base class and
     * whenever a subclass hits a JSONException.
     */
    @Override
    public String toString() {
        JSONObject json = toJson();
        return json == null ? null : json.toString();
    }

    @Override
    public int type() {
        return mType;
    }

    /**
     * Picks the class by the "tp" value, defaulting to contentType. TextContent, ImageContent,
     * AudioContent, FileContent and LocationContent do not write "tp" in toJson, so re-parsing
     * their output picks the right class only if the caller passes the matching type. For example,
     * parse(2, imageJson) returns an ImageContent, while parse(0, imageJson) falls to the default
     * branch and becomes a CustomContent of type 0.
     */
    private static MessageContentBase parseJson(JSONObject json, int contentType) {
        if (json == null) {
            return new MessageContentBase(-1);
        }
        MessageContentBase c = null;
        int type = json.optInt("tp", contentType);
        switch (type) {
            case 1:
                c = TextContent.fromJson(json);
                break;
            case 2:
                c = ImageContent.fromJson(json);
                break;
            case 3:
                c = AudioContent.fromJson(json);
                break;
            case 4:
                c = FileContent.fromJson(json);
                break;
            case 103:
                c = VideoContent.fromJson(json);
                break;
            case 102:
                c = LinkedContent.fromJson(json);
                break;
            case 104:
                c = LocationContent.fromJson(json);
                break;
            case 202:
                c = CommonVideoContent.fromJson(json);
                break;
            // Any other type first tries a "multi" array, and without one the JSON becomes a
            // CustomContent. CustomContent reads "tp" itself with a default of 0, so custom
            // content parsed from JSON that lacks "tp" gets type 0 whatever contentType was.
            default:
                MultiContent multi = MultiContent.fromJson(json);
                c = multi;
                if (c != null) {
                    // a multi content holding a single item is unwrapped
                    if (multi.subContents != null && multi.subContents.size() == 1) {
                        // MultiContent.fromJson builds its items as CustomContent objects, so this
                        // cast holds and the caller gets that single CustomContent instead of the
                        // wrapper. With zero or several items the MultiContent itself is returned.
                        c = (MessageContentBase) multi.subContents.get(0);
                    }
                } else {
                    c = CustomContent.fromJson(json);
                }
        }
        return c;
    }

    /**
     * Serializes to null by default. Each subclass overrides this, and MultiContent relies on
     * those overrides when it serializes its items.
     */
    protected JSONObject toJson() {
        return null;
    }

    /**
     * The plain base object holds only its type number, so it returns itself; subclasses override
     * this to return a fresh copy().
     */
    @Override
    public MessageContent cloneContent() {
        return this;
    }

    /**
     * Type 1 content: plain text plus an optional template id and list of template strings.
     */
    public static class TextContent extends MessageContentBase implements MessageContent.TextContent {
        private String text;
        private String templateId;
        private List<String> templateData;

        public TextContent(String text, String templateId, List<String> templateData) {
            super(1);
            this.text = text;
            this.templateId = templateId;
            this.templateData = templateData;
        }

        /**
         * optString with a null fallback keeps a missing "txt" or "tplId" as null rather than "".
         * optJSONArray passes null to ImUtils.toStringList when "tplData" is missing or is not an
         * array.
         */
        private static MessageContentBase.TextContent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            String text = json.optString("txt", null);
            String templateId = json.optString("tplId", null);
            List<String> templateData = ImUtils.toStringList(json.optJSONArray("tplData"));
            return new MessageContentBase.TextContent(text, templateId, templateData);
        }

        /**
         * "txt" is always put, but "tplId" is left out when empty and "tplData" when null, so
         * fromJson reads a left-out template id back as null.
         */
        @Override
        protected JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("txt", text);
                if (!TextUtils.isEmpty(templateId)) {
                    json.put("tplId", templateId);
                }
                if (templateData != null) {
                    json.put("tplData", new JSONArray(templateData));
                }
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Copies the template list into a new ArrayList so edits to the copy's list do not reach
         * this one; the strings themselves are shared.
         */
        public MessageContentBase.TextContent copy() {
            List<String> dataCopy = this.templateData == null ? null : new ArrayList<String>(
                    this.templateData);
            return new MessageContentBase.TextContent(this.text, this.templateId, dataCopy);
        }

        @Override
        public MessageContent cloneContent() {
            return copy();
        }

        @Override
        public List<String> templateData() {
            return this.templateData;
        }

        @Override
        public String templateId() {
            return this.templateId;
        }

        @Override
        public String text() {
            return this.text;
        }
    }

    /**
     * Type 2 picture content. Width, height and, unless given, the file extension are not stored
     * in the JSON. They are worked out on first use from the url parsed as a media id and kept in
     * the cache fields below.
     */
    public static class ImageContent extends MessageContentBase.MediaBaseContent implements
            MessageContent.ImageContent {
        private String filename;
        private int picType;
        private int fileType;
        private byte[] mData;
        private int mOrientation;
        /**
         * -1 means not looked up yet. After the first getWidth or getHeight call it holds the
         * size, or 0 on failure, so a failed lookup is not retried.
         */
        private int cachedWidth = -1;
        private int cachedHeight = -1;
        /**
         * null means not yet resolved. The six-argument constructor presets it, and
         * fileExtension() stores "" after a parse failure so that failure is not retried.
         */
        private String cachedFileExtension = null;

        /**
         * Leaves all three caches unresolved; they fill on first use.
         */
        public ImageContent(String url, long size, String filename, int picType, int fileType,
                byte[] data, int orientation, Map<String, String> extension) {
            super(2, url, size);
            this.filename = filename;
            this.picType = picType;
            this.fileType = fileType;
            this.mData = data;
            mOrientation = orientation;
            this.extension = extension;
        }

        /**
         * Presets the extension so fileExtension() returns it without parsing the url; picType,
         * fileType and data start as 0, 0 and null.
         */
        public ImageContent(String url, long size, String filename, String fileExtension,
                int orientation, Map<String, String> extension) {
            this(url, size, filename, 0, 0, null, orientation, extension);

            cachedFileExtension = fileExtension;
        }

        /**
         * Image bytes are never read from JSON, so parsed images have null data. A missing
         * orientation or picture type reads as 0, and "picExt" holds the extension map as a JSON
         * string that Utils.fromJsonString decodes.
         */
        private static MessageContentBase.ImageContent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            String url = json.optString("url");
            long size = json.optLong("size");
            String filename = json.optString("fileName");
            int picType = json.optInt("picType");
            int fileType = json.optInt("fileType");
            int orientation = json.optInt("picOrientation");
            String ext = json.optString("picExt");
            Map<String, String> extension = Utils.fromJsonString(ext);
            MessageContentBase.ImageContent c = new MessageContentBase.ImageContent(url, size, filename, picType, fileType, null,
                    orientation, extension);
            c.authMediaId = MessageConverter.decodeMediaId(json.optString("authMediaId"));
            return c;
        }

        /**
         * Mirrors fromJson key for key, with no "tp" and without the image bytes or cached values.
         * The extension map goes under "picExt" as a nested JSON string, not as an object.
         */
        @Override
        protected JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("size", size);
                json.put("fileName", filename);
                json.put("picType", picType);
                json.put("fileType", fileType);
                json.put("picOrientation", mOrientation);
                json.put("picExt", Utils.toJsonString(extension));
                json.put("authMediaId", authMediaId);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Copies the extension map through ImUtils.copyMap but shares the image byte array. The
         * eight-argument constructor is used, so the copy starts with empty caches and works out
         * width, height and extension again from the url; an extension preset through the
         * six-argument constructor is not carried over.
         */
        public MessageContentBase.ImageContent copy() {
            Map<String, String> m = ImUtils.copyMap(extension);
            MessageContentBase.ImageContent copy = new MessageContentBase.ImageContent(url, size, filename, picType, fileType, mData,
                    mOrientation, m);
            copy.authMediaId = authMediaId;
            copy.authExt = authExt;
            return copy;
        }

        @Override
        public MessageContent cloneContent() {
            return copy();
        }

        /**
         * When the media id has a type, the extension comes from IMUtil.mediaExtension of that
         * type's value. Otherwise it is the id's own extension, or "" if the url parses to null.
         */
        @Override
        public String fileExtension() {
            // extension loaded
            if (this.cachedFileExtension != null) {
                return this.cachedFileExtension;
            }

            // decode from media id
            try {
                MediaId mediaId = MediaIdUtils.parseMediaId(MessageConverter
                        .encodeMediaId(this.url));
                MediaType2 type = null == mediaId ? null : mediaId.getType();
                if (type != null) {
                    // cached
                    cachedFileExtension = IMUtil.mediaExtension(type.getValue());
                } else {
                    cachedFileExtension = null == mediaId ? "" : mediaId.getExtension();
                }

                return cachedFileExtension;
            } catch (MediaException e) {
                cachedFileExtension = "";
                return "";
            }
        }

        @Override
        public int fileType() {
            return fileType;
        }

        @Override
        public String filename() {
            return filename;
        }

        @Override
        public byte[] getData() {
            return mData;
        }

        /**
         * Uses the same caching rule as getWidth, with the media id's height instead of its width.
         */
        @Override
        public int getHeight() {
            // cached
            if (cachedHeight >= 0) {
                return cachedHeight;
            }

            try {
                MediaId mediaId = MediaIdUtils.parseMediaId(MessageConverter
                        .encodeMediaId(this.url));
                cachedHeight = null == mediaId ? 0 : mediaId.getHeight();
            } catch (MediaException e) {
                cachedHeight = 0;
            }

            return cachedHeight;
        }

        @Override
        public int getOrientation() {
            return this.mOrientation;
        }

        /**
         * Reads the width from the url's media id once. Later calls return the cached value,
         * including a cached 0 after a failure or a null id.
         */
        @Override
        public int getWidth() {
            // cached
            if (cachedWidth >= 0) {
                return cachedWidth;
            }

            try {
                MediaId mediaId = MediaIdUtils.parseMediaId(MessageConverter
                        .encodeMediaId(this.url));
                cachedWidth = null == mediaId ? 0 : mediaId.getWidth();
            } catch (MediaException e) {
                cachedWidth = 0;
            }

            return cachedWidth;
        }

        @Override
        public int picType() {
            return picType;
        }
    }

    /**
     * Type 3 voice content. The size passed to the base is always 0, and the volumns list is
     * written as a comma string by join and read back by splitIntegers.
     */
    public static class AudioContent extends MessageContentBase.MediaBaseContent implements
            MessageContent.AudioContent {
        /**
         * Package-private, so other classes in this package can read and set duration and volumns
         * directly.
         */
        long duration;
        List<Integer> volumns;
        /**
         * Raw audio bytes and a second byte array returned by getOpusData. Neither is written to
         * or read from JSON, so parsed audio has both set to null.
         */
        private byte[] mData;
        private byte[] opusData;

        /**
         * Leaves both byte arrays null.
         */
        public AudioContent(String url, long duration, List<Integer> volumns) {
            super(3, url, 0L);
            this.duration = duration;
            this.volumns = volumns;
        }

        public AudioContent(String url, long duration, List<Integer> volumns, byte[] data,
                byte[] opusData) {
            super(3, url, 0L);
            this.duration = duration;
            this.volumns = volumns;
            this.mData = data;
            this.opusData = opusData;
        }

        /**
         * A missing "volumns" key reads as "" and becomes a null list. The extension map is read
         * from the "ext" string, and the auth id goes through MessageConverter.decodeMediaId.
         */
        private static MessageContentBase.AudioContent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            String url = json.optString("url");
            long duration = json.optLong("duration");
            String volumns = json.optString("volumns");
            List<Integer> ints = MessageContentBase.splitIntegers(volumns);
            MessageContentBase.AudioContent c = new MessageContentBase.AudioContent(url, duration, ints);
            c.extension = Utils.fromJsonString(json.optString("ext"));
            c.authMediaId = MessageConverter.decodeMediaId(json.optString("authMediaId"));
            return c;
        }

        @Override
        protected JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("duration", duration);
                json.put("volumns", MessageContentBase.join(volumns));
                json.put("authMediaId", authMediaId);
                json.put("ext", Utils.toJsonString(extension));
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Copies the volume list but shares the byte arrays and the extension map itself, so
         * changing the map through either object changes both.
         */
        public MessageContentBase.AudioContent copy() {
            List<Integer> ints = this.volumns == null ? null : new ArrayList<Integer>(this.volumns);

            MessageContentBase.AudioContent copy = new MessageContentBase.AudioContent(url, duration, ints, mData, opusData);
            copy.authMediaId = authMediaId;
            copy.authExt = authExt;
            copy.extension = extension;
            return copy;
        }

        @Override
        public MessageContent cloneContent() {
            return copy();
        }

        @Override
        public long duration() {
            return this.duration;
        }

        @Override
        public byte[] getData() {
            return mData;
        }

        @Override
        public byte[] getOpusData() {
            return opusData;
        }

        @Override
        public List<Integer> volumns() {
            return this.volumns;
        }
    }

    /**
     * Type 103 video that adds a bitrate to the fields of CommonVideoContent.
     */
    public static class VideoContent extends MessageContentBase.CommonVideoContent implements
            MessageContent.VideoContent {
        private long bitrate;

        public VideoContent(String url, long size, String fileName, String fileType,
                long duration, int width, int height, long bitrate, String picUrl) {
            super(103, url, size, fileName, fileType, duration, width, height, picUrl);
            this.bitrate = bitrate;
        }

        /**
         * Unlike CommonVideoContent.fromJson, neither authMediaId nor picAuthMediaId is read, and
         * toJson() does not write them. After a round trip, url() and picUrl() therefore return the
         * raw fields.
         */
        private static MessageContentBase.VideoContent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            String url = json.optString("url");
            long size = json.optLong("size");
            String fileName = json.optString("fileName");
            String fileType = json.optString("fileType");
            long duration = json.optLong("duration");
            int width = json.optInt("width");
            int height = json.optInt("height");
            long bitrate = json.optLong("bitrate");
            String picUrl = json.optString("picUrl");

            MessageContentBase.VideoContent c = new MessageContentBase.VideoContent(url, size, fileName, fileType, duration, width,
                    height, bitrate, picUrl);
            c.extension = Utils.fromJsonString(json.optString("ext"));
            return c;
        }

        /**
         * Unlike the file, text and image forms, this writes "tp", so its output re-parses as a
         * VideoContent whatever type the caller passes.
         */
        @Override
        protected JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("tp", mType);
                json.put("url", url);
                json.put("size", size);
                json.put("fileName", fileName);
                json.put("fileType", fileType);
                json.put("duration", duration);
                json.put("width", width);
                json.put("height", height);
                json.put("bitrate", bitrate);
                json.put("picUrl", picUrl);
                json.put("ext", Utils.toJsonString(extension));
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The copy keeps the auth id, auth ext and picture auth fields set on this object, and it
         * shares the extension map rather than duplicating it.
         */
        @Override
        public MessageContentBase.VideoContent copy() {
            MessageContentBase.VideoContent copy = new MessageContentBase.VideoContent(url, size, fileName, fileType, duration, width,
                    height, bitrate, picUrl);
            copy.authMediaId = authMediaId;
            copy.authExt = authExt;
            copy.picAuthMediaId = picAuthMediaId;
            copy.authPicUrl = authPicUrl;
            copy.extension = extension;
            return copy;
        }

        @Override
        public long bitrate() {
            return this.bitrate;
        }

        @Override
        public MessageContent cloneContent() {
            return copy();
        }
    }

    /**
     * Type 4 file attachment. The name and type strings are public fields as well as getter
     * results.
     */
    public static class FileContent extends MessageContentBase.MediaBaseContent implements
            MessageContent.FileContent {
        public String fileName;
        public String fileType;

        public FileContent(String url, long size, String fileName, String fileType) {
            this(4, url, size, fileName, fileType);
        }

        /**
         * Lets CommonVideoContent and VideoContent reuse the file fields under their own type.
         */
        public FileContent(int tp, String url, long size, String fileName, String fileType) {
            super(tp, url, size);
            this.fileName = fileName;
            this.fileType = fileType;
        }

        /**
         * Missing keys read as "", or 0 for size, through optString and optLong. authMediaId is
         * not read, so url() on a parsed file returns the raw url.
         */
        private static MessageContentBase.FileContent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            String url = json.optString("url");
            long size = json.optLong("size");
            String fileName = json.optString("fileName");
            String fileType = json.optString("fileType");
            MessageContentBase.FileContent c = new MessageContentBase.FileContent(url, size, fileName, fileType);
            c.extension = Utils.fromJsonString(json.optString("ext"));
            return c;
        }

        /**
         * No "tp" is written, so parse must be given type 4 to rebuild a FileContent from this
         * output.
         */
        @Override
        protected JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("size", size);
                json.put("fileName", fileName);
                json.put("fileType", fileType);
                json.put("ext", Utils.toJsonString(extension));
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Built with the four-argument constructor, so the copy always has type 4; subclasses
         * override copy to keep their own type. Auth fields are not copied, and the extension map
         * is shared.
         */
        public MessageContentBase.FileContent copy() {
            MessageContentBase.FileContent copy = new MessageContentBase.FileContent(this.url, size, fileName, fileType);
            copy.extension = extension;
            return copy;
        }

        @Override
        public MessageContent cloneContent() {
            return copy();
        }

        @Override
        public String fileName() {
            return this.fileName;
        }

        @Override
        public String fileType() {
            return this.fileType;
        }
    }

    /**
     * Type 102 link preview with a title, text and picture url.
     */
    public static class LinkedContent extends MessageContentBase.MediaBaseContent implements
            MessageContent.LinkedContent {
        protected String title;
        protected String text;
        protected String picUrl;

        public LinkedContent(String url, String title, String text, String picUrl,
                Map<String, String> extension) {
            super(102, url, 0L);
            this.title = title;
            this.text = text;
            this.picUrl = picUrl;
            this.extension = extension;
        }

        /**
         * Stores its text under "txt", like TextContent. Every key falls back to "" when missing.
         */
        private static MessageContentBase.LinkedContent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            String url = json.optString("url");
            String title = json.optString("title");
            String text = json.optString("txt");
            String picUrl = json.optString("picUrl");
            String ext = json.optString("ext");
            Map<String, String> extension = Utils.fromJsonString(ext);
            return new MessageContentBase.LinkedContent(url, title, text, picUrl, extension);
        }

        /**
         * Writes "tp", so a re-parse reaches LinkedContent without a matching type argument.
         */
        @Override
        protected JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("tp", mType);
                json.put("url", url);
                json.put("txt", text);
                json.put("title", title);
                json.put("picUrl", picUrl);
                json.put("ext", Utils.toJsonString(extension));
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Duplicates the extension map with ImUtils.copyMap; the strings are shared.
         */
        public MessageContentBase.LinkedContent copy() {
            Map<String, String> m = ImUtils.copyMap(extension);
            return new MessageContentBase.LinkedContent(url, title, text, picUrl, m);
        }

        @Override
        public MessageContent cloneContent() {
            return copy();
        }

        @Override
        public Map<String, String> extension() {
            return this.extension;
        }

        @Override
        public String picUrl() {
            return this.picUrl;
        }

        @Override
        public String text() {
            return this.text;
        }

        @Override
        public String title() {
            return this.title;
        }
    }

    /**
     * Type 104 location with coordinates and a place name. Its url is parsed as a media id to give
     * the picture size reported by getPicWidth and getPicHeight.
     */
    public static class LocationContent extends MessageContentBase.MediaBaseContent implements
            MessageContent.GeoContent {
        private double latitude;
        private double longitude;
        private String locationName;

        public LocationContent(String url, double latitude, double longitude, String locationName) {
            super(104, url, 0L);
            this.latitude = latitude;
            this.longitude = longitude;
            this.locationName = locationName;
        }

        /**
         * optDouble returns NaN when a coordinate is missing or not a number, so callers cannot
         * assume finite latitude or longitude.
         */
        private static LocationContent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            String url = json.optString("url");
            double latitude = json.optDouble("latitude");
            double longitude = json.optDouble("longitude");
            String locationName = json.optString("locationName");

            LocationContent c = new LocationContent(url, latitude, longitude, locationName);
            c.extension = Utils.fromJsonString(json.optString("ext"));
            return c;
        }

        /**
         * Putting a NaN or infinite coordinate makes JSONObject.put throw. The exception is
         * caught, so this method and toString() then return null.
         */
        @Override
        protected JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("url", url);
                json.put("latitude", latitude);
                json.put("longitude", longitude);
                json.put("locationName", locationName);
                json.put("ext", Utils.toJsonString(extension));
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Shares the extension map with the original.
         */
        public LocationContent copy() {
            LocationContent copy = new LocationContent(url, latitude, longitude, locationName);
            copy.extension = extension;
            return copy;
        }

        @Override
        public MessageContent cloneContent() {
            return copy();
        }

        /**
         * Not cached: every call parses the url again. A parse failure is logged and reported as
         * 0, and so is a url that parses to null.
         */
        @Override
        public int getPicHeight() {
            try {
                MediaId mediaId = MediaIdUtils.parseMediaId(MessageConverter
                        .encodeMediaId(this.url));
                return null == mediaId ? 0 : mediaId.getHeight();
            } catch (MediaException e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Worked out the same way as getPicHeight, using the media id's width.
         */
        @Override
        public int getPicWidth() {
            try {
                MediaId mediaId = MediaIdUtils.parseMediaId(MessageConverter
                        .encodeMediaId(this.url));
                return null == mediaId ? 0 : mediaId.getWidth();
            } catch (MediaException e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        public double latitude() {
            return this.latitude;
        }

        @Override
        public String locationName() {
            return this.locationName;
        }

        @Override
        public double longitude() {
            return this.longitude;
        }
    }

    /**
     * Content whose type number is not one of the built-in kinds, kept as a custom subtype, url,
     * size and string extension map. MultiContent also uses it as the type of every parsed item.
     */
    public static class CustomContent extends MessageContentBase.MediaBaseContent implements
            MessageContent.CustomMessageContent {
        private int customType;

        public CustomContent(int tp, int customType, String url, long size,
                Map<String, String> extension) {
            super(tp, url, size);
            this.customType = customType;
            this.extension = extension;
        }

        public CustomContent(int tp, int customType, String url, long size,
                Map<String, String> extension, Map<String, TextPair> resources) {
            super(tp, url, size);
            this.customType = customType;
            this.extension = extension;
        }

        /**
         * Reads its own "tp" with a default of 0 and "customType" with a default of 0; every other
         * key falls back to "" or 0.
         */
        private static CustomContent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            int type = json.optInt("tp");
            int customType = json.optInt("customType", 0);
            String url = json.optString("url");
            long size = json.optLong("size");
            String ext = json.optString("ext");
            Map<String, String> extension = Utils.fromJsonString(ext);

            return new CustomContent(type, customType, url, size, extension);
        }

        /**
         * Writes "tp", so the output re-parses to a CustomContent as long as that type is not a
         * built-in kind and there is no "multi" array.
         */
        @Override
        protected JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("tp", mType);
                json.put("customType", customType);
                json.put("url", url);
                json.put("size", size);
                json.put("ext", Utils.toJsonString(extension));
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Duplicates the extension map; the auth fields of MediaBaseContent are not copied.
         */
        public CustomContent copy() {
            Map<String, String> m = ImUtils.copyMap(extension);
            return new CustomContent(mType, customType, url, size, m);
        }

        @Override
        public MessageContent cloneContent() {
            return copy();
        }

        @Override
        public int customType() {
            return this.customType;
        }

        @Override
        public Map<String, String> extension() {
            return this.extension;
        }
    }

    /**
     * Groups several contents under one type number and serializes them as a "multi" array of item
     * JSON objects.
     */
    public static class MultiContent extends MessageContentBase implements
            MessageContent.MultiMessageContent {
        /**
         * Every constructor sets this to a new ArrayList owned by this object.
         */
        private List<MessageContent> subContents;

        public MultiContent(int tp) {
            this(tp, null);
        }

        /**
         * Copies the given list into a new ArrayList, so later changes to the caller's list do not
         * affect this content, and a null list gives an empty one.
         */
        public MultiContent(int tp, List<MessageContent> subContents) {
            super(tp);
            this.subContents = new ArrayList<MessageContent>();
            if (subContents != null) {
                this.subContents.addAll(subContents);
            }
        }

        /**
         * Returns null when there is no "multi" array, which parseJson takes to mean the JSON is
         * not multi content. Non-object entries are skipped, and every object entry becomes a
         * CustomContent whatever its "tp". For example, [{"tp":1,"txt":"hi"}] yields one
         * CustomContent of type 1, not a TextContent, and parseJson then unwraps it. The type
         * defaults to -1 when "tp" is missing.
         */
        private static MultiContent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            int tp = json.optInt("tp", -1);
            JSONArray array = json.optJSONArray("multi");
            if (array == null) {
                return null;
            }
            int len = array.length();
            List<MessageContent> list = new ArrayList<MessageContent>();
            for (int i = 0; i < len; i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    CustomContent c = CustomContent.fromJson(obj);
                    list.add(c);
                }
            }
            return new MultiContent(tp, list);
        }

        /**
         * Each item must be a MessageContentBase for the cast to hold. An item whose toJson
         * returns null is stored as a JSON null in the array, which fromJson later skips.
         */
        @Override
        protected JSONObject toJson() {
            if (subContents == null) {
                return null;
            }
            JSONObject json = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (MessageContent c : subContents) {
                    array.put(((MessageContentBase) c).toJson());
                }
                json.put("tp", mType);
                json.put("multi", array);
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Shallow copy: the new list holds the same item objects, so editing an item through the
         * copy also changes the original's item.
         */
        public MultiContent copy() {
            List<MessageContent> m = new ArrayList<MessageContent>(subContents);
            return new MultiContent(mType, m);
        }

        @Override
        public MessageContent cloneContent() {
            return copy();
        }

        @Override
        public List<MessageContent> contents() {
            return subContents;
        }

        /**
         * Changes the list in place without checking the item, but toJson later casts every item
         * to MessageContentBase.
         */
        @Override
        public void add(MessageContent content) {
            subContents.add(content);
        }

        /**
         * Removes the first item for which equals() matches. None of the classes here override
         * equals, so for them that is the same object.
         */
        @Override
        public void remove(MessageContent content) {
            subContents.remove(content);
        }

        @Override
        public int size() {
            return subContents.size();
        }
    }

    /**
     * Shared base for content that carries a url. It holds the url, the byte size, the auth media
     * id, an auth extension string, and the string extension map that subclasses fill from their
     * "ext" or "picExt" JSON.
     */
    public static abstract class MediaBaseContent extends MessageContentBase implements
            MessageContent.MediaContent {
        protected String url;
        protected long size;
        protected String authMediaId;
        /**
         * Only the copy methods pass it between objects; no toJson here writes it and no fromJson
         * reads it.
         */
        protected String authExt;
        protected Map<String, String> extension;

        public MediaBaseContent(int tp, String url, long size) {
            super(tp);
            this.url = url;
            this.size = size;
        }

        @Override
        public Map<String, String> getExtension() {
            return extension;
        }

        @Override
        public long size() {
            return this.size;
        }

        /**
         * Returns authMediaId instead of the stored url only when that id parses and its auth type
         * is CDN_ONLY or NO_AUTH. Any other auth type, a parse failure or an empty id returns the
         * raw url.
         */
        @Override
        public String url() {
            if (!TextUtils.isEmpty(authMediaId)) {
                try {
                    MediaId mediaId = MediaIdUtils.parseMediaId(MessageConverter
                            .encodeMediaId(authMediaId));

                    int authType = mediaId.getAuthType();

                    if ((authType == AuthType.CDN_ONLY.getValue())
                            || (authType == AuthType.NO_AUTH.getValue())) {
                        return authMediaId;
                    }
                } catch (MediaException e) {
                    return url;
                }
            }
            return url;
        }
    }

    /**
     * Type 202 video built on FileContent, adding a duration, a frame size, a picture url and that
     * picture's auth id. VideoContent extends it under type 103.
     */
    public static class CommonVideoContent extends MessageContentBase.FileContent implements
            MessageContent.CommonVideoContent {
        protected long duration;
        protected int width;
        protected int height;
        protected String picUrl;
        /**
         * Read from "picAuthMediaId" through decodeMediaId, and used by picUrl() in the same way
         * url() uses authMediaId.
         */
        protected String picAuthMediaId;
        /**
         * Passed along by the copy methods but never read from or written to JSON here.
         */
        protected String authPicUrl;

        public CommonVideoContent(String url, long size, String fileName, String fileType,
                long duration, int width, int height, String picUrl) {
            super(202, url, size, fileName, fileType);
            this.duration = duration;
            this.width = width;
            this.height = height;
            this.picUrl = picUrl;
        }

        /**
         * Package-private, so VideoContent can reuse all these fields under its own type number.
         */
        CommonVideoContent(int tp, String url, long size, String fileName, String fileType,
                long duration, int width, int height, String picUrl) {
            super(tp, url, size, fileName, fileType);
            this.duration = duration;
            this.width = width;
            this.height = height;
            this.picUrl = picUrl;
        }

        /**
         * Reads both auth ids through MessageConverter.decodeMediaId. toJson writes every field
         * back under the same keys and adds "tp".
         */
        private static MessageContentBase.CommonVideoContent fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            String url = json.optString("url");
            long size = json.optLong("size");
            String fileName = json.optString("fileName");
            String fileType = json.optString("fileType");
            long duration = json.optLong("duration");
            int width = json.optInt("width");
            int height = json.optInt("height");
            String picUrl = json.optString("picUrl");

            MessageContentBase.CommonVideoContent c = new MessageContentBase.CommonVideoContent(url, size, fileName, fileType, duration,
                    width, height, picUrl);
            c.authMediaId = MessageConverter.decodeMediaId(json.optString("authMediaId"));
            c.picAuthMediaId = MessageConverter.decodeMediaId(json.optString("picAuthMediaId"));
            c.extension = Utils.fromJsonString(json.optString("ext"));
            return c;
        }

        @Override
        protected JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("tp", mType);
                json.put("url", url);
                json.put("size", size);
                json.put("fileName", fileName);
                json.put("fileType", fileType);
                json.put("duration", duration);
                json.put("width", width);
                json.put("height", height);
                json.put("picUrl", picUrl);
                json.put("authMediaId", authMediaId);
                json.put("picAuthMediaId", picAuthMediaId);
                json.put("ext", Utils.toJsonString(extension));
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Overrides FileContent.copy so the copy keeps type 202 and the video fields. The
         * extension map is shared, not duplicated.
         */
        @Override
        public MessageContentBase.CommonVideoContent copy() {
            MessageContentBase.CommonVideoContent copy = new MessageContentBase.CommonVideoContent(url, size, fileName, fileType,
                    duration, width, height, picUrl);
            copy.authMediaId = authMediaId;
            copy.authExt = authExt;
            copy.picAuthMediaId = picAuthMediaId;
            copy.authPicUrl = authPicUrl;
            copy.extension = extension;
            return copy;
        }

        @Override
        public MessageContent cloneContent() {
            return copy();
        }

        @Override
        public long duration() {
            return this.duration;
        }

        /**
         * Returns the stored value from JSON, unlike ImageContent, which works its size out from
         * the url.
         */
        @Override
        public int getHeight() {
            return this.height;
        }

        @Override
        public int getWidth() {
            return this.width;
        }

        /**
         * Taken from the picture url's media id, not from the video's stored height. It is
         * recomputed on every call and is 0 when parsing fails or yields null.
         */
        @Override
        public int getPicHeight() {
            try {
                MediaId mediaId = MediaIdUtils.parseMediaId(MessageConverter
                        .encodeMediaId(this.picUrl));
                return null == mediaId ? 0 : mediaId.getHeight();
            } catch (MediaException e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Width counterpart of getPicHeight, with the same fallback to 0.
         */
        @Override
        public int getPicWidth() {
            try {
                MediaId mediaId = MediaIdUtils.parseMediaId(MessageConverter
                        .encodeMediaId(this.picUrl));
                return null == mediaId ? 0 : mediaId.getWidth();
            } catch (MediaException e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Follows the same rule as url(): returns picAuthMediaId only when it parses with auth
         * type CDN_ONLY or NO_AUTH, and otherwise returns the raw picUrl.
         */
        @Override
        public String picUrl() {
            if (!TextUtils.isEmpty(picAuthMediaId)) {
                try {
                    MediaId mediaId = MediaIdUtils.parseMediaId(MessageConverter
                            .encodeMediaId(picAuthMediaId));

                    int authType = mediaId.getAuthType();

                    if ((authType == AuthType.CDN_ONLY.getValue())
                            || (authType == AuthType.NO_AUTH.getValue())) {
                        return picAuthMediaId;
                    }
                } catch (MediaException e) {
                    return picUrl;
                }
            }
            return picUrl;
        }
    }
}
