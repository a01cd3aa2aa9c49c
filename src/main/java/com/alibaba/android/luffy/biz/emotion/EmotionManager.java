/*
 * Keeps one registry of emojis: built-in ones read from a bundled JSON asset and downloaded ones
 * read from an unzipped packet in the app's files directory, all indexed by name in
 * emotionsByName. getEmotionString scans text for bracketed names, looks them up in that index and
 * puts image spans over the matches, caching both decoded bitmaps and parse results. A recently
 * used list is kept in memory, saved through UserDataCache on push or clear, and can be read from
 * or written to the server. updateEmojiPacket downloads a new packet, unzips it and reloads the
 * downloaded emojis into the same index.
 */
package com.alibaba.android.luffy.biz.emotion;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.Toast;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.InitActivity;
import com.alibaba.android.luffy.commons.UserDataCache;
import com.alibaba.android.luffy.download.exception.DownloadException;
import com.alibaba.android.luffy.download.DownloadCallBack;
import com.alibaba.android.luffy.download.DownloadManager;
import com.alibaba.android.luffy.download.DownloadRequest;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.rainbow_data_remote.api.RecentEmotionGetApi;
import com.alibaba.android.rainbow_data_remote.api.RecentEmotionSetApi;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.RecentEmotionGetVO;
import com.alibaba.android.rainbow_data_remote.model.community.userhome.RecentEmotionSetVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.alibaba.rainbow.commonui.graphics.CenteredImageSpan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EmotionManager {

    private static final String DELETE_NAME = "delete";
    private static final String DELETE_ENGLISH_NAME = "delete";
    /**
     * Id given to the backspace entry that ends each page built by getPageEmotions.
     */
    static final int MAX_ID = Integer.MAX_VALUE;
    static final int INVALID_ID = -1;
    private static final String PACKET_URL_KEY = "key_emotion_packet_url";
    
    private static final String ALL_EMOTION_LIST_FILE_NAME = "all_lanemotion_list.json";
    private static final int MAX_RECENT_EMOTIONS = 21;
    /**
     * Bracketed names longer than this are skipped during parsing, e.g. "[abcdefgh]", whose name
     * has eight characters, never matches.
     */
    private static final int MAX_NAME_LENGTH = 7; // 最大的表情名称长度
    
    private static EmotionManager instance;

    /**
     * Downloaded packets are unzipped here, and both the list file and the image files named by
     * each downloaded emoji's src are read from here.
     */
    private static final String emotionDir = RBApplication.getInstance().getFilesDir() + File.separator + "emotion";

    /**
     * Maximum heap in kilobytes, used to size the bitmap cache.
     */
    private static int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024L);

    /**
     * Name-to-emoji index shared by parsing, bitmap loading and server sync; built-in names are
     * indexed first, so a downloaded emoji with the same name replaces the built-in one.
     */
    private ConcurrentHashMap<String, CustomEmotion> emotionsByName;

    private ArrayList<CustomEmotion> builtinEmotions;
    private ArrayList<CustomEmotion> netEmotions;
    /**
     * Most recent first, capped at MAX_RECENT_EMOTIONS by pushRecentEmotion.
     */
    private ArrayList<CustomEmotion> recentEmotions;

    /**
     * Decoded images keyed by emoji name.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * Parse results keyed by the full text, so a repeated text skips the bracket scan.
     */
    private LruCache<String, EmotionMatchResult> parseResultCache;
    
    private EmotionManager() {
        builtinEmotions = new ArrayList<>();
        netEmotions = new ArrayList<>();
        recentEmotions = new ArrayList<>();
        emotionsByName = new ConcurrentHashMap<>();

        // The budget is one sixteenth of the heap in kilobytes; with a 256 MB heap that is 262144
        // / 16 = 16384. Each entry costs its bitmap's kilobytes plus its key's byte length.
        bitmapCache = new LruCache<String, Bitmap>(maxMemoryKb / 16) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return key.getBytes().length + value.getByteCount() / 1024;
            }
        };
        
        // Every result costs 1, so at most 1000 distinct texts are kept.
        parseResultCache = new LruCache<String, EmotionMatchResult>(1000) {
            @Override
            protected int sizeOf(String key, EmotionMatchResult value) {
                return 1;
            }
        };

        // Runs last because init starts a background task that calls getBitmap, which needs
        // bitmapCache already in place.
        init();
    }

    /**
     * Adds or overwrites entries by name and removes none, so names from an earlier list stay
     * until they are replaced.
     */
    private void indexEmotions(ArrayList<CustomEmotion> list) {
        if (list != null && !list.isEmpty()) {
            for (CustomEmotion emotion : list) {
                emotionsByName.put(emotion.getName(), emotion);
            }
        }
    }

    /**
     * Resolves a drawable resource by name in the app package; getIdentifier yields 0 when no such
     * resource exists, and 0 is also returned if the lookup throws.
     */
    private static int getDrawableId(String name) {
        int id = 0;
        try {
            Application app = RBApplication.getInstance();
            id = app.getResources().getIdentifier(name, "drawable", app.getPackageName());
            LogUtils.i("mpp", "getDrawableIdForName " + id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds one page of gridCount + 1 slots. The first gridCount slots take emojis starting at
     * pageIndex * gridCount, slots past the end of the list get empty CustomEmotion objects, and
     * the last slot is always the backspace entry.
     */
    private static CustomEmotion[] getPageEmotions(ArrayList<CustomEmotion> emotions, int pageIndex, int gridCount) {
        final int total = emotions.size();
        // Clamped so that a page beyond the end starts at total and is filled with blanks, e.g.
        // total 10, gridCount 8 and pageIndex 2 give start 10.
        int start = Math.min(pageIndex * gridCount, total);

        // The start terms cancel, so this is gridCount + 1.
        int pageSize = gridCount + start - start + 1;
        CustomEmotion[] pageEmotion = new CustomEmotion[pageSize];

        for (int i = 0; i < pageSize; i++) {
            if (i == pageSize - 1) {
                pageEmotion[i] = new CustomEmotion();
                pageEmotion[i].setName(DELETE_NAME);
                pageEmotion[i].setEnglishName(DELETE_ENGLISH_NAME);
                pageEmotion[i].setSrc("icon_back_space");
                pageEmotion[i].setId(MAX_ID);
            } else {
                if (start + i < total) {
                    pageEmotion[i] = emotions.get(start + i);
                } else {
                    pageEmotion[i] = new CustomEmotion();
                }
            }
        }
        return pageEmotion;
    }

    /**
     * Created lazily under the class lock, so concurrent first calls build only one instance.
     */
    public static synchronized EmotionManager getInstance() {
        if (instance == null) {
            instance = new EmotionManager();
        }

        return instance;
    }

    private int getEmotionDrawableId(CustomEmotion emotion) {
        return getDrawableId(emotion.getSrc());
    }
    
    /**
     * Loads the sources in a fixed order: built-in asset, then downloaded list, then the saved
     * recent list. Indexing the downloaded list second lets its entries win for names both lists
     * share.
     */
    private void init() {
        
        Context context = RBApplication.getInstance();
        String content = null;
        
        try {
            InputStream inputStream = context.getAssets().open("lanlan_emotion_list.json");
            content = readTextFromSDcard(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // If the asset cannot be read, builtinEmotions keeps the empty list from the constructor.
        if (content != null) {
            builtinEmotions = JSON.parseObject(content, new TypeReference<ArrayList<CustomEmotion>>() {
            });
        }

        indexEmotions(builtinEmotions);

        loadNetEmotions();
        loadRecentEmotions();

        // Decodes every indexed emoji off the main thread so that later parsing finds its bitmaps
        // cached.
        ThreadPoolFactory.getDBWriteThreadPool().execute(() -> {
            for (CustomEmotion emotion : emotionsByName.values()) {
                getBitmap(emotion);
            }
        });

    }

    /**
     * Any failure to read or parse the stored list is ignored, and the recent list stays as it
     * was.
     */
    private void loadRecentEmotions() {
        try {
            String data = UserDataCache.getValue("recent_emotion");
            ArrayList<CustomEmotion> recentEmotions = JSON.parseObject(data, new TypeReference<ArrayList<CustomEmotion>>() {
            });
            
            if (recentEmotions != null) {
                this.recentEmotions.addAll(recentEmotions);
            }
        } catch (Exception ignore) {
            
        }
    }

    /**
     * Reads the whole stream line by line and ends every line with "\n", including the last one.
     */
    public static String readTextFromSDcard(InputStream inputStream) throws Exception {
        InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader bufr = new BufferedReader(in);
        StringBuilder buffer = new StringBuilder();
        String line;
        while ((line = bufr.readLine()) != null) {
            buffer.append(line).append("\n");
        }

        return buffer.toString();
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
        return resizeBitmap(bitmap, size, size);
    }

    /**
     * Reads the list file from the unzipped packet and flags each entry as downloaded so that
     * getBitmap decodes it from emotionDir. It then replaces netEmotions and indexes the entries;
     * a missing or unreadable file leaves netEmotions unchanged.
     */
    private void loadNetEmotions() {
        try {
            String data = readTextFromSDcard(new FileInputStream(new File(emotionDir + "/" + ALL_EMOTION_LIST_FILE_NAME)));
            ArrayList<CustomEmotion> allEmotions = JSON.parseObject(data, new TypeReference<ArrayList<CustomEmotion>>() {
            });
            
            if (allEmotions != null) {
                netEmotions.clear();
                netEmotions.addAll(allEmotions);
                for (CustomEmotion emotion : netEmotions) {
                    emotion.setNetEmotion(true);
                }

                indexEmotions(netEmotions);
            }
        } catch (Exception e) {
            LogUtils.e("CustomEmotion", "readNetEmotions error: " + e);
        }
    }

    /**
     * Clears the list locally and saves the empty list at once, then sends an empty emoji value to
     * the server on the IO scheduler. Any non-null response has its error message shown as a toast
     * on the main thread.
     */
    public void clearRecentEmotions() {
        recentEmotions.clear();
        UserDataCache.saveOrUpdate("recent_emotion", JSON.toJSONString(recentEmotions));
    
        rx.Observable.fromCallable(() -> {
            Map<String, String> requestMap = new HashMap<>();
            requestMap.put("emoji", "");

            RecentEmotionSetApi api = new RecentEmotionSetApi();
            RecentEmotionSetVO vo = ApiRequestProxy.acquireVO(api, requestMap, null);
            
            return vo;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            if (vo != null) {
               ToastUtils.show(RBApplication.getInstance(), vo.getErrorMsg(), Toast.LENGTH_LONG);
            }
        });
        
    }

    /**
     * Downloaded emojis take over from the built-in set as soon as at least one is loaded.
     */
    ArrayList<CustomEmotion> getEmotionList() {
        if (netEmotions.isEmpty()) {
            return builtinEmotions;
        } else {
            return netEmotions;
        }
    }

    ArrayList<CustomEmotion> getRecentEmotions() {
        return recentEmotions;
    }

    /**
     * Returns the cached bitmap unless it is absent or recycled. Otherwise it decodes from the
     * packet file for downloaded emojis or from the drawable named by src for built-in ones, and
     * caches a non-null result under a non-null name.
     */
    public Bitmap getBitmap(CustomEmotion emotion) {
        String name = emotion.getName();
        Bitmap bitmap = bitmapCache.get(name);
        
        if (bitmap == null || bitmap.isRecycled()) {
            if (emotion.isNetEmotion()) {
                bitmap = BitmapFactory.decodeFile(emotionDir + "/" + emotion.getSrc());
            } else {
                bitmap = BitmapFactory.decodeResource(RBApplication.getInstance().getResources(), getEmotionDrawableId(emotion));
            }

            if (bitmap != null && name != null) {
                bitmapCache.put(name, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Result of getEmotionString: the text, spanned where emojis were found, and whether the
     * emojis make up the whole text.
     */
    public static class EmotionText {
        public CharSequence text;
        boolean coversAll;
        
        EmotionText(CharSequence text, boolean coversAll) {
            this.text = text;
            this.coversAll = coversAll;
        }
    }
    
    /**
     * Start and end offsets with an attached object.
     */
    public static class SpanRange {
        public int start;
        public int end;
        
        public final Object payload;

        public SpanRange(int start, int end, Object payload) {
            this.start = start;
            this.end = end;
            this.payload = payload;
        }
    }

    /**
     * Returns the content unchanged when it is empty, lacks either bracket, or parsing throws;
     * otherwise returns a copy with an image span over each matched name.
     */
    public EmotionText getEmotionString(CharSequence content, int matchSize, int fallbackSize) {
       
        if (TextUtils.isEmpty(content)) {
            return new EmotionText(content, false);
        }

        if (!content.toString().contains("[") || !content.toString().contains("]")) {
            if (InitActivity.DEBUGGABLE) {
                LogUtils.i("getEmotionString", "no brackets");
            }
            return new EmotionText(content, false);
        }

        if (InitActivity.DEBUGGABLE) {
            LogUtils.i("getEmotionString", "content: " + content + ", start: " + System.currentTimeMillis());
        }

        try {
            SpannableStringBuilder s = new SpannableStringBuilder(content);
            // A cache hit reuses the offsets and bitmaps found when the text was first parsed.
            EmotionMatchResult result = parseResultCache.get(content.toString());
            
            if (result != null) {
                if (InitActivity.DEBUGGABLE) {
                    LogUtils.d("getEmotionString", "content: " + content + " was cached");
                }
            } else {
                ArrayList<EmotionMatch> matches = new ArrayList<>();
                int total = content.length();
                
                int totalReplaced = 0;
                
                // positions of unmatched '[' characters
                List<Integer> stack = new LinkedList<>();
                
                // Each ']' closes the most recent unmatched '[', so in "a[b]c]" only "[b]" is
                // considered, and the second ']' is skipped because no '[' is left.
                for (int i = 0; i < content.length(); i++) {

                    char ch = content.charAt(i);
                    if (ch == '[') {
                        stack.add(i);
                    } else if (ch == ']') {
                        int size = stack.size();
                        
                        if (size == 0) {
                            continue;
                        }
                        
                        int start = stack.get(size - 1);
                        int end = i + 1;
                        
                        stack.remove(size - 1);
                        
                        // The name excludes the brackets, e.g. "[ab]" at offsets 0 to 4 yields
                        // "ab".
                        CharSequence name = content.subSequence(start + 1, end - 1);
                        
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }

                        if (name.length() > MAX_NAME_LENGTH) {
                            continue;
                        }
                        
                        CustomEmotion emotion = emotionsByName.get(name.toString());

                        if (emotion != null) {

                            EmotionMatch match = new EmotionMatch(start,
                                                                  end,
                                                                  getBitmap(emotion));
                            // Counts the characters covered by matches, brackets included, for the
                            // coversAll test below.
                            totalReplaced += (end - start);
                            
                            matches.add(match);
                        }
                    }
                }

                // coversAll holds when the matches cover the whole text. For example, "[ab][cd]"
                // has length 8 and, with both names known, replaces 8 characters, so it is true;
                // "x[ab]" has length 5 and replaces only 4, so it is false.
                EmotionMatchResult match = new EmotionMatchResult(matches, total <= totalReplaced);
                
                result = match;
            }

            if (InitActivity.DEBUGGABLE) {
                LogUtils.i("getEmotionString",
                              "content: " + content + ", resizing: " + System.currentTimeMillis());
            }

            // Only results with at least one match are cached, so a text with brackets but no
            // known names is scanned again on every call.
            if (!result.matches.isEmpty()) {
                parseResultCache.put(content.toString(), result);
                for (EmotionMatch match : result.matches) {
                    Bitmap emotion = match.bitmap;

                    // Text made only of emojis gets matchSize and mixed text gets fallbackSize,
                    // applied to every span in the text.
                    CenteredImageSpan span = new CenteredImageSpan(RBApplication.getInstance(),
                                                           emotion,
                                                           result.coversAll ? matchSize : fallbackSize);
                            
                    s.setSpan(span, match.start, match.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            EmotionText text = new EmotionText(s, result.coversAll);

            if (InitActivity.DEBUGGABLE) {
                LogUtils.i("getEmotionString", "end: " + System.currentTimeMillis());
            }

            return text;

        } catch (Exception e) {
            LogUtils.e("getEmotionString",
                           "parse emotion error content: " + content + ", error: " + e);
            return new EmotionText(content, false);
        }
    }
    
    /**
     * Parse outcome kept in parseResultCache: the matches in text order and whether they cover the
     * whole text.
     */
    public static class EmotionMatchResult {
        ArrayList<EmotionMatch> matches;
        boolean coversAll;

        EmotionMatchResult(ArrayList<EmotionMatch> matches, boolean coversAll) {
            this.matches = matches;
            this.coversAll = coversAll;
        }
    }
    
    /**
     * Offsets into the text, with end exclusive, and the bitmap that replaces that range.
     */
    public static class EmotionMatch {
        final int start;
        final int end;
        final Bitmap bitmap;

        EmotionMatch(int start, int end, Bitmap bitmap) {
            this.start = start;
            this.end = end;
            this.bitmap = bitmap;
        }
    }

    /**
     * Scales each axis separately to exactly newWidth by newHeight, so the aspect ratio is kept
     * only if the sizes already match it; a null input gives null.
     */
    public static Bitmap resizeBitmap(Bitmap bm, int newWidth, int newHeight) {
        if (bm == null) {
            return null;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap =
                Bitmap.createBitmap(
                        bm, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    /**
     * Moves the emoji to the front and removes an earlier entry with the same name. It drops the
     * oldest entry when the list exceeds 21, then saves the result.
     */
    public void pushRecentEmotion(CustomEmotion emotion) {
        for (int i = 0; i < recentEmotions.size(); i++) {
            if (recentEmotions.get(i).getName().equals(emotion.getName())) {
                recentEmotions.remove(i);
                break;
            }
        }
        recentEmotions.add(0, emotion);

        if (recentEmotions.size() > MAX_RECENT_EMOTIONS) {
            recentEmotions.remove(recentEmotions.size() - 1);
        }

        UserDataCache.saveOrUpdate("recent_emotion", JSON.toJSONString(recentEmotions));
    }

    /**
     * True only when the text has both brackets and no cached result yet. A text with no known
     * names still reports true after parsing, because such results are not cached.
     */
    boolean needsEmotionParse(CharSequence sequence) {
        if (TextUtils.isEmpty(sequence)) {
            return false;
        }

        if (!sequence.toString().contains("[") || !sequence.toString().contains("]")) {
            return false;
        }        
        
        return parseResultCache.get(sequence.toString()) == null;
    }

    /**
     * Fetches the server's comma-separated list on the IO scheduler, then rebuilds the in-memory
     * recent list on the main thread without saving it.
     */
    public void syncRecentEmotionFromServer() {
        rx.Observable.fromCallable(() -> {
            RecentEmotionGetApi api = new RecentEmotionGetApi();
            RecentEmotionGetVO vo = ApiRequestProxy.acquireVO(api, null, null);
            return vo;
        }).subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
            if (vo != null && vo.isBizSuccess() && vo.isMtopSuccess()) {
                try {
                    String emotions = vo.getEmotions();
                    String[] nameArr = emotions.split(",");

                    if (nameArr.length == 0) {
                        return;
                    }

                    recentEmotions.clear();

                    for (String s : nameArr) {
                        // The first and last characters of each item are stripped, e.g. "[ab]"
                        // gives "ab"; items shorter than 3 characters or with unknown names are
                        // skipped.
                        if (s != null && s.length() >= 3) {
                            String name = s.substring(1, s.length() - 1);
                            CustomEmotion emotion = emotionsByName.get(name);
                            if (emotion != null) {
                                recentEmotions.add(emotion);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Joins the show names of the recent list with commas and sends them; with an empty list the
     * callable returns null and no request is made.
     */
    public void syncRecentEmotionToServer() {
        rx.Observable.fromCallable(() -> {
            Map<String, String> requestMap = new HashMap<>();
            String emojiName = "";
            for (CustomEmotion emotion : recentEmotions) {
                emojiName += emotion.getShowName() + ",";
            }
            if (emojiName.isEmpty()) {
                return null;
            }
            
            requestMap.put("emoji", emojiName.substring(0, emojiName.length() - 1));

            RecentEmotionSetApi api = new RecentEmotionSetApi();
            RecentEmotionSetVO vo = ApiRequestProxy.acquireVO(api, requestMap, null);
            return vo;
        }).subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread()).subscribe(vo -> {
        });
    }

    /**
     * Returns early when the same URL was already recorded and the list file exists; otherwise
     * downloads the packet as emotion.zip into emotionDir.
     */
    public void updateEmojiPacket(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        
        LogUtils.w("updateEmojiPacket", "updateEmojiPacket: " + url);

        String localUrl = PreferenceUtils.getInstance().getString(PACKET_URL_KEY);
        File file = new File(emotionDir + "/" + ALL_EMOTION_LIST_FILE_NAME);
        
        if (url.equals(localUrl) && file.exists()) {
            return;
        }

        File dir = new File(emotionDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        DownloadRequest request = new DownloadRequest.Builder()
                .setUri(url)
                .setName("emotion.zip") 
                .setFolder(dir)
                .build();

        DownloadManager.getInstance().download(request, new DownloadCallBack() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onConnecting() {

            }

            @Override
            public void onConnected(long total, boolean isRangeSupport) {

            }

            @Override
            public void onProgress(long finished, long total, int progress) {

            }

            // Unzips into emotionDir and records the URL so that a repeat call returns early, then
            // reloads the downloaded emojis into netEmotions and the index.
            @Override
            public void onCompleted(String path) {
                LogUtils.w("updateEmojiPacket", "onCompleted: " + path);

                RainbowFileUtil.unZipFile(path, emotionDir);
                PreferenceUtils.getInstance().putString(PACKET_URL_KEY, url);

                loadNetEmotions();
            }

            @Override
            public void onDownloadPaused() {

            }

            @Override
            public void onDownloadCanceled() {

            }

            @Override
            public void onFailed(DownloadException e) {
                LogUtils.e("updateEmojiPacket", "down load emotion error: " + e);
            }
        });

    }
}
