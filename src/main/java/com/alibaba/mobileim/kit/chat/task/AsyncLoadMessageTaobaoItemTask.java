/*
 * Turns a chat message string into a rendered item card bitmap in the background. The string may
 * carry a "trade:" prefix; the shared matcher resolves it to an info URL, the info JSON is
 * fetched, its picture is downloaded, and a card is drawn in either the trade-focus layout or the
 * item layout. Each drawn card is written to storage under a name made from the MD5 of the JSON
 * text plus VERSION, and later runs read that file before drawing again. On the UI thread,
 * onPostExecute saves the result in the bitmap cache under the original string, refreshes the
 * adapter, passes the result to the optional GetTaobaoImage callback, and clears the in-loading
 * entry that isPathInLoading set.
 */
package com.alibaba.mobileim.kit.chat.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.SystemClock;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;

import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.kit.chat.ChattingDetailAdapter;
import com.alibaba.mobileim.kit.chat.task.item.Container;
import com.alibaba.mobileim.kit.chat.task.item.Image;
import com.alibaba.mobileim.kit.chat.task.item.PriceText;
import com.alibaba.mobileim.kit.chat.task.item.Text;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMFileTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.util.WXFileTools;
import com.alibaba.wxlib.util.https.CreateHttpOrHtppsUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此task将会下载淘宝商品信息，并生成缓存图片，然后调用listener回调保存到mGetImage对象中，完成UI的显示。
 * 如果需要覆盖，请实现GetTaobaoImage接口，并自行处理。
 *
 */
public class AsyncLoadMessageTaobaoItemTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = "AsyncLoadMessageTaobaoItemTask";

    /**
     * Strings with this prefix are matched without it and are drawn with the trade-focus layout;
     * without it the item layout is used.
     */
    public static final String TRADEFOUCSPREFIX = "trade:";

    /**
     * Set in createGoodsImg to the storage file name of the card and passed to the drawing methods
     * as picName.
     */
    private String md5Name;

    private String mUrl;
    /**
     * Both references are weak, so this task does not keep the cache or adapter alive;
     * onPostExecute skips whichever one has been collected.
     */
    private WeakReference<IMBitmapCache> mWeakRefIMBitmapCache;
    private WeakReference<IWwAsyncBaseAdapter> mWeakRefAdapter;
    private Context context;
    /**
     * The width passed in plus the left and right content padding dimensions; createGoodBitamp
     * uses it as the card width on screens 500 px or wider.
     */
    private final int maxWidth;

    /**
     * Static and shared by every task; it is initialised in the constructor and again at the start
     * of doInBackground.
     */
    public static final TaobaoItemUrlMatch mMatcher = new TaobaoItemUrlMatch();

    private UserContext mUserContext;
    private GetTaobaoImage mGetImage;
    /**For the type of Item option*/
    private static final int Type_Item = 1;
    /**For the type of TradeFoucs option*/
    private static final int Type_TradeFoucs = 2;

    /**
     * 初始化 AsyncLoadMessageTaobaoItemTask
     * @param cache 图片缓存
     * @param adapter 适配器
     * @param context 上下文
     * @param maxWidth 图片最大的宽度
     */
    public AsyncLoadMessageTaobaoItemTask(UserContext userContext, IMBitmapCache cache, ChattingDetailAdapter adapter, Context context, int maxWidth) {
        mMatcher.init(context.getApplicationContext());
        mWeakRefIMBitmapCache = new WeakReference<IMBitmapCache>(cache);
        mWeakRefAdapter = new WeakReference<IWwAsyncBaseAdapter>(adapter);
        mUserContext = userContext;
        // Only the application context is kept; the drawing methods read colors and strings from
        // it.
        this.context = context.getApplicationContext();

        // Example: maxWidth 200 with paddings of 10 and 12 pixels gives a stored width of 222.
        this.maxWidth = maxWidth + context.getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_right_content_padding_left) + context.getResources().getDimensionPixelSize(R.dimen.aliwx_chatting_right_content_padding_right);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        mMatcher.init(context);
        // Exactly one argument is required; any other count yields null, which onPostExecute
        // treats as a failed load.
        if (params == null || params.length != 1) {
            return null;
        }
        mUrl = params[0];

        WxLog.i(TAG, "url=" + mUrl + " isloading");
        String url = null;
        if (mUrl.startsWith(TRADEFOUCSPREFIX)) {
            // Example: "trade:abc" is matched as "abc", while mUrl still holds the prefixed string
            // used as the cache key.
            url = mMatcher.matchItemUrl(mUserContext, mUrl.substring(TRADEFOUCSPREFIX.length()));
        } else {
            url = mMatcher.matchItemUrl(mUserContext, mUrl);
        }

        // 错误处理
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Without external storage no network work is done and the result is null.
        if (WXFileTools.isSdCardAvailable()) {
            // The prefix is tested a second time here to pick the layout type.
            return createGoodsImg(url,mUrl.startsWith(TRADEFOUCSPREFIX)? Type_TradeFoucs: Type_Item);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result caches nothing and does not refresh the adapter, but the callback below
        // still receives the null.
        if (result != null) {// 下载到了图片的情况
            WxLog.i(TAG, "url=" + mUrl + " load success");
            IMBitmapCache cache = mWeakRefIMBitmapCache.get();
            if (cache != null) {
                // The key is the original message string, prefix included, not the resolved info
                // URL.
                cache.save(mUrl, result);
            }
            IWwAsyncBaseAdapter adapter = mWeakRefAdapter.get();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        if (mGetImage != null) {
            mGetImage.setBitmap(result);
        }
        super.onPostExecute(result);
        // Removal happens after success and after failure alike, so a later isPathInLoading for
        // the same string returns false and a new load can start.
        inLoadPaths.remove(mUrl);
    }
    /**
     * Static set shared by all tasks, holding the strings whose load has started but whose
     * onPostExecute has not yet run.
     */
    private static final Set<String> inLoadPaths = new HashSet<String>(8);

    /**
     * Check-and-register in one call: true means a load is already pending; false means the path
     * has just been added and the caller should start the task, because only onPostExecute removes
     * the entry.
     */
    public static boolean isPathInLoading(String path) {
        if (inLoadPaths.contains(path)) {
            return true;
        }else{
            inLoadPaths.add(path);
            return false;
        }
    }

    /**
     * 获取淘宝商品Item的异步接口，如需自己实现，请自行添加相关触发代码
     *
     */
    public interface GetTaobaoImage {
        /**
         * Called from onPostExecute with the card bitmap, or with null when loading failed.
         */
        public void setBitmap(Bitmap bitmap);
    }

    /**
     * 生成淘宝商品图片
     * @param url 商品信息地址
     * @param type 图片类型
     * @return 生成的图片
     */

    // 得到商品页的数据并生成图片 直接返回
    private Bitmap createGoodsImg(String url, int type) {
        // Stays null for an empty URL, an empty or failed response, invalid JSON or a failed
        // picture download.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            long ts = SystemClock.elapsedRealtime();
            String goodsInfoStr = httpRequest(url);
            if (TextUtils.isEmpty(goodsInfoStr)) {
                WxLog.i(TAG, "get goods info fail url:" + url);

            } else {
                // The name depends on the full response text, so identical info reuses the stored
                // file; a different VERSION gives new names and older files are no longer read.
                md5Name = WXUtil.getMD5FileName(goodsInfoStr) + VERSION;

                if (WXFileTools.isSdCardAvailable()) {
                    Bitmap cache = IMFileTools.readBitmap(StorageConstant.getFilePath() + File.separator
                            + md5Name);
                    if (cache != null) {
                        // A stored card is returned at once, without parsing the JSON or
                        // downloading the picture.
                        return cache;
                    }
                }

                JSONObject goodsInfoJson = null;
                try {
                    goodsInfoJson = new JSONObject(goodsInfoStr);
                } catch (JSONException e) {
                    long te = SystemClock.elapsedRealtime() - ts;
                    // Invalid JSON ends the load with null.
                    return bitmap;
                }
                // optString gives an empty string when the key is absent; downResImages then
                // returns null and nothing is drawn.
                String picUrl = goodsInfoJson.optString("picUrl");

                Bitmap picBitmap = downResImages(picUrl);

                if (picBitmap != null) {
                    // Type_TradeFoucs uses the trade layout; any other value falls through to the
                    // item layout.
                    switch(type){
                        case Type_TradeFoucs:
                            bitmap = createTradeFoucsBitmap(picBitmap,goodsInfoJson,md5Name);
                            break;
                        default:
                            bitmap = createGoodBitamp(picBitmap,goodsInfoJson,md5Name);
                    }

                }
            }
        }
        return bitmap;
    }

    // 属性值
    public static final String VERSION = "v0";
    /**
     * Matches a final segment of digits, "x", digits, one character and a png or gif extension;
     * the second pattern also allows jpg.
     */
    private static Pattern imagePattern = Pattern.compile("^\\d+x\\d+.(png|gif)$");
    private static Pattern imagePattern2 = Pattern.compile("^\\d+x\\d+.(png|gif|jpg)$");

    /**
     * 获取图片的内容
     *
     * @param url
     * @return
     */
    private static Bitmap downResImages(String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            // For URLs on the two CDN hosts checked here, the segment after the last underscore
            // decides how the URL is rewritten.
            if (url.contains("taobaocdn.com") || url.contains("taobaocdn.net")) {// 限制图片大小
                int pos = url.lastIndexOf("_");
                String lastStr = url.substring(pos + 1);
                // Example: ".../a.jpg_60x60.png" has last segment "60x60.png", so its extension
                // becomes ".jpg". The next test still uses that original segment, which matches
                // imagePattern2, so no suffix is added.
                if (pos != -1 && imagePattern.matcher(lastStr).find()) {
                    int dot = url.lastIndexOf(".");
                    url = url.substring(0, dot) + ".jpg";
                }
                // Example: ".../a_b.jpg" has segment "b.jpg", which matches neither pattern and
                // does not end in "sum.jpg", so the fixed suffix is appended. A URL with no
                // underscore is left unchanged by both tests.
                if (pos != -1 && !imagePattern2.matcher(lastStr).find() && !url.endsWith("sum.jpg")) {
                    url = url + "_130x130q90.jpg";
                }
            }
            HttpURLConnection conn = null;
            try {
                URL aURL = new URL(url);
                conn = CreateHttpOrHtppsUtil.create(aURL);
                // Only the connect timeout is set, to 5 seconds.
                conn.setConnectTimeout(5000);

                // decodeStream returns null when the data is not a decodable image; an
                // OutOfMemoryError during decoding is caught and silently yields null as well.
                bitmap = BitmapFactory.decodeStream(conn.getInputStream());
            } catch (MalformedURLException e) {
                WxLog.w(TAG, "downResImages", e);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
                WxLog.w(TAG, "downResImages", e);
            } finally {
                // Runs on every path, including a failed decode.
                if (conn != null) {
                    conn.disconnect();
                    conn = null;
                }
            }
        }

        return bitmap;
    }

    /**
     * 通过http得到服务器响应的内容
     *
     * @param url 请求地址
     * @return 返回字符串
     */
    private static String httpRequest(String url) {
        HttpURLConnection urlConnection = null;
        InputStream is = null;
        BufferedReader rd = null;
        // Stays empty when the response code is not 200; createGoodsImg treats that the same as a
        // null result.
        String httpContent = "";

        try {
            URL realUrl = new URL(url);
            urlConnection = CreateHttpOrHtppsUtil.create(realUrl);
            urlConnection.setConnectTimeout(5000);

            // 通过resCode是否等于200来判断请求是否成功
            int resCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK == resCode) {
                is = urlConnection.getInputStream();
                // The body is decoded as GBK, and readLine drops the line breaks as the lines are
                // joined.
                rd = new BufferedReader(new InputStreamReader(is, "GBK"));
                String line = "";
                while ((line = rd.readLine()) != null) {
                    httpContent += line;
                }
            }
        } catch (Exception e) {
            // Any failure, from a bad URL to a read error, returns null.
            e.printStackTrace();
            return null;
        } finally {
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return httpContent;
    }



    /**
     * 聊天窗口中的商品信息
     *
     * @param picBitmap
     * @param goodsInfoJson
     * @param picName
     * @return
     */
    public Bitmap createGoodBitamp(Bitmap picBitmap, JSONObject goodsInfoJson, String picName) {

        final Bitmap bitmap;
        final Paint paint = new Paint();
        // Without a picture there is nothing to draw.
        if (picBitmap == null) {
            return null;
        }
        float dpScale = Resources.getSystem().getDisplayMetrics().density;

        int pictureDisplayWidth = 0;//商品预览图的宽度
        // Screens narrower than 500 px use a fixed 150 dp width, and wider ones use maxWidth.
        // Example: at density 2 on a 480 px wide screen the card is 300 by 168 px.
        if (Resources.getSystem().getDisplayMetrics().widthPixels < 500) {
            pictureDisplayWidth = (int) (150 * dpScale);
        } else {
            pictureDisplayWidth = maxWidth;
        }

        int finalPicBgHeight = (int) (84 * dpScale);
        int finalPicBgWidth = pictureDisplayWidth;

        try {
            bitmap = Bitmap.createBitmap(finalPicBgWidth, finalPicBgHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // If the bitmap cannot be allocated, null is returned and nothing is written to
            // storage.
            return null;
        }
        Canvas canvas = new Canvas(bitmap);

        //几个显示组件
        Container contanier = new Container(finalPicBgWidth, finalPicBgHeight, Color.argb(255,255,255,255), 0, 0, 4*dpScale);
        int imgSize = (int) (60*dpScale);
        // ThumbnailUtils centre-crops the picture to a 60 dp square, placed 10 dp from the left
        // and 12 dp from the top.
        Image image = new Image(imgSize, imgSize, ThumbnailUtils.extractThumbnail(picBitmap, imgSize, imgSize),10*dpScale,12*dpScale);
        // The name begins 12 dp to the right of the image, and its width is what remains after a
        // 10 dp right margin. Example at density 2 with a 300 px card: x = 20 + 120 + 24 = 164 and
        // width = 300 − (164 + 20) = 116.
        Text name = new Text(ContextCompat.getColor(context,R.color.aliwx_common_text_color), image.x+image.width+ 12*dpScale, image.y+14*dpScale, goodsInfoJson.optString("name"), 14*dpScale,0 , contanier.width - (image.x+image.width+ 12*dpScale+ 10*dpScale));
        String priceText = goodsInfoJson.optString("pricingAsString");
        // An empty pricingAsString becomes "0.00", and "0.00" then falls back to priceAsString.
        if(TextUtils.isEmpty(priceText))
        {
            priceText = "0.00";
        }
        if("0.00".equals(priceText))
        {
            priceText = goodsInfoJson.optString("priceAsString");
        }
        // The price shares the name's left edge and maximum width and is positioned at the image's
        // bottom edge.
        PriceText price = new PriceText(Color.argb(255, 255, 80, 0),name.x, image.y+image.height, priceText, 16*dpScale, 0, name.maxLineWidth,10*dpScale,10*dpScale);

        //添加到布局上去
        contanier.addWeight(image);
        contanier.addWeight(name);
        contanier.addWeight(price);

        //绘制到canvas上去
        contanier.onDraw(canvas,paint);
        // 缓存，方便读取
        IMFileTools.writeBitmap(StorageConstant.getFilePath(), picName, bitmap, "PNG");

        return bitmap;
    }

    /**
     * 聊天窗口中的商品信息
     *
     * @param picBitmap
     * @param itemInfoJson
     * @param picName
     * @return
     */

    public Bitmap createItemBitmap(Bitmap picBitmap, JSONObject itemInfoJson, String picName, int len) {
        final Bitmap bitmap;
        final int nameSpacing = 8;// 文本中间距
        final int nameBottomPadding = 4;// 名称底部padding
        final int priceLeftMargin = 85;

        final Paint paint = new Paint();
        if (picBitmap == null) {
            return null;
        }
        float dpScale = Resources.getSystem().getDisplayMetrics().density;

        int pictureDisplayWidth = 0;// 商品预览图的宽度
        int mainBgLeft = (int) (10 * dpScale);

        // Screens narrower than 500 px get a 150 dp card and wider ones 190 dp; the height is
        // fixed at 115 dp.
        if (Resources.getSystem().getDisplayMetrics().widthPixels < 500) {
            pictureDisplayWidth = (int) (150 * dpScale);
        } else {
            pictureDisplayWidth = (int) (190 * dpScale);
        }

        int finalPicBgHeight = (int) (115 * dpScale);
        int finalPicBgWidth = pictureDisplayWidth;

        try {
            bitmap = Bitmap.createBitmap(finalPicBgWidth, finalPicBgHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.argb(255, 255, 255, 255));

        paint.setAntiAlias(true);

        // 绘制宝贝推荐title
        paint.setColor(Color.argb(255, 46, 46, 46));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, Resources
                .getSystem().getDisplayMetrics()));
        paint.setStyle(Paint.Style.FILL);
        // The title baseline sits at twice the left margin, which is 20 dp; the separator below it
        // is drawn at 30 dp.
        canvas.drawText(context.getString(R.string.aliwx_good_info),mainBgLeft, mainBgLeft * 2, paint);
        final int titleDisplayHeight = (int) (30 * dpScale);

        // 绘制分隔线(分隔title和正文)
        int goodsBorderColor = Color.argb(255, 221, 221, 221);
        paint.setColor(goodsBorderColor);
        paint.setStrokeWidth(1);
        canvas.drawLine(mainBgLeft, titleDisplayHeight, finalPicBgWidth - mainBgLeft,
                titleDisplayHeight, paint);

        // 绘制正文：图片和标题，价格
        // 下面图片和文字的高度设置
        paint.setColor(Color.argb(255, 46, 46, 46));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, Resources
                .getSystem().getDisplayMetrics()));
        paint.setStyle(Paint.Style.FILL);
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        final int imgSize = (int) (65 * dpScale);
        // The thumbnail is centre-cropped to a 65 dp square and drawn under the separator, one
        // margin below it.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(picBitmap, imgSize, imgSize);
        Rect src = new Rect(0, 0, thumbnail.getWidth(), thumbnail.getHeight());

        int left = mainBgLeft;
        int top = titleDisplayHeight + mainBgLeft;
        int right = left + imgSize;
        int bottom = top + imgSize;
        Rect dest = new Rect(left, top, right, bottom);

        // 使商品图片圆角化
        RectF rectThumbnail = new RectF(dest);
        int roundPix = 7;// 圆角像素
        // The rounded rectangle is drawn first, the thumbnail is then drawn with SRC_IN, and the
        // mode is cleared so the later text draws normally.
        canvas.drawRoundRect(rectThumbnail, roundPix, roundPix, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(thumbnail, src, dest, paint);
        paint.setXfermode(null);

        // 绘制宝贝内容(text)
        String goodsName = itemInfoJson.optString("name");
        // Text width is the card width minus both margins and the 75 dp image column.
        float textWidth = finalPicBgWidth - mainBgLeft * 2 - 75 * dpScale;
        // breakText returns how many characters fit; fewer than the full name means two lines, and
        // len is set to 2, which moves the price baseline down by 14 dp.
        int count = paint.breakText(goodsName, true, textWidth, null);
        if (count < goodsName.length()) {
            len = 2;
            drawItemTitle(dpScale,finalPicBgWidth, mainBgLeft, canvas, paint, fontMetrics, goodsName,
                    count, mainBgLeft * 2 + nameSpacing + titleDisplayHeight);
        } else {
            len = 1;
            canvas.drawText(goodsName, mainBgLeft + 75 * dpScale, mainBgLeft * 2
                    + nameSpacing + titleDisplayHeight, paint);
        }

        // 绘制价格
        String priceText = itemInfoJson.optString("pricingAsString");
        if (TextUtils.isEmpty(priceText)) {
            priceText = "0.00";
        }
        float priceLeft = priceLeftMargin * dpScale;
        // Example at density 2 with one line: 28 + (40 + 8) + 12 + 60 = 148 px, inside the 230 px
        // card.
        float priceTop = len * 14 * dpScale + (mainBgLeft * 2 + nameBottomPadding * dpScale) + 6 * dpScale
                + titleDisplayHeight;
        if ("0.00".equals(priceText)) {
            priceText = itemInfoJson.optString("priceAsString");
        }
        int length = priceText.length();

        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, Resources
                .getSystem().getDisplayMetrics()));
        // Prices longer than 8 characters that contain a dot lose their decimals. Example:
        // "123456.78" has 9 characters, so "123456" is drawn.
        int index = priceText.indexOf(".");
        if (length > 8 && index != -1 && index <= length) {
            priceText = priceText.substring(0, index);
        }

        paint.setColor(Color.argb(255, 241, 77, 42));
        canvas.drawText("\u00a5" + priceText, priceLeft + 0, priceTop, paint);
        // The save is matched at once by restore, so the canvas state is unchanged.
        canvas.save(Canvas.ALL_SAVE_FLAG);
        // 恢复
        canvas.restore();

        // 缓存，方便读取
        IMFileTools.writeBitmap(StorageConstant.getFilePath(), picName, bitmap, "PNG");

        return bitmap;
    }

    /**
     * 绘制等用图片渲染的商品标题
     * @param dpScale 设备密度缩放因子
     * @param totalWidth
     * @param marginLeft 左边距
     * @param canvas
     * @param paint
     * @param fontMetrics
     * @param goodsName 商品名
     * @param startIndex 开始截取index
     * @param bottom 商品名底部Y
     */
    private void drawItemTitle(float dpScale, int totalWidth, int marginLeft, Canvas canvas, Paint paint, Paint.FontMetrics fontMetrics, String goodsName, int startIndex, int bottom) {
        //如果第一行没有显示完，则需要计算下一行的大小
        //下一行大小判断，如果超过就省略
        // 第一行文字
        WxLog.d("drawItemTitle", "y:" + bottom);
        // The first line holds exactly the characters that fit in the first breakText.
        String first = goodsName.substring(0, startIndex);//需要绘制的第一行的文字
        canvas.drawText(first, marginLeft + 75 * dpScale, bottom, paint);
        // The remainder is trimmed. If it is still too wide, it keeps secondCount − 1 characters
        // and ends with "...". Example: 10 characters fit, so 9 are kept plus the ellipsis.
        String second = goodsName.substring(startIndex).trim();//需要绘制的第二行的文字
        int secondCount = paint.breakText(second, true, totalWidth - marginLeft * 2 - 75 * dpScale, null);
        if(secondCount < second.length()){
            second = second.substring(0, secondCount-1)+"...";
        }
        // The second baseline is one font line height, descent minus ascent rounded up, below the
        // first.
        canvas.drawText(second, marginLeft + 75 * dpScale,bottom + (float)Math.ceil(fontMetrics.descent - fontMetrics.ascent), paint);
    }

    /**
     * 当前支持Trade Foucs
     * @param picBitmap
     * @param itemInfoJson
     * @param picName
     * @return
     */
    private Bitmap createTradeFoucsBitmap(Bitmap picBitmap, JSONObject itemInfoJson, String picName){
        Bitmap bitmap;
        if (picBitmap == null) {
            return null;
        }
        final float dpScale = Resources.getSystem().getDisplayMetrics().density;

        // Fixed 293 by 76 dp card, independent of screen width.
        final int finalPicWidth = (int) (293*dpScale);
        final int finalPicHeight = (int) (76*dpScale);
        try {
            bitmap = Bitmap.createBitmap(finalPicWidth, finalPicHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the bitmap cache is cleared and allocation is tried once more; a
            // second failure is not caught here or by the callers.
            IMBitmapCache.clearCache();
            bitmap = Bitmap.createBitmap(finalPicWidth, finalPicHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.TRANSPARENT);
        //画图片
        canvas.drawBitmap(picBitmap, new Rect(0, 0, picBitmap.getWidth(), picBitmap.getHeight()), new Rect(0, 0, (int)(76*dpScale), (int)(76*dpScale)), null);
        Paint paint = new Paint();
        paint.setAntiAlias(true);//消除锯齿
        //绘制宝贝title(text)
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, Resources.getSystem().getDisplayMetrics()));
        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // Title column 205 dp wide at x 87 dp, wrapped to at most two lines with the same ellipsis
        // rule as drawItemTitle.
        int textWidth = (int) (205*dpScale);
        String goodsName = itemInfoJson.optString("name");
        int count = paint.breakText(goodsName, true, textWidth, null);
        if(count<goodsName.length()){//文字超过一行
            String first = goodsName.substring(0, count);
            canvas.drawText(first, 87 * dpScale, 15*dpScale, paint);

            String second = goodsName.substring(count).trim();//需要绘制的第二行的文字
            int secondCount = paint.breakText(second, true, textWidth, null);
            if(secondCount < second.length()){
                second = second.substring(0, secondCount-1)+"...";
            }
            canvas.drawText(second, 87*dpScale,(float) (15 * dpScale+Math.ceil(fontMetrics.descent - fontMetrics.ascent)), paint);
        }
        else{
            canvas.drawText(goodsName, 87*dpScale, (int) (15*dpScale), paint);
        }

        //显示价格（原价和运费）
        String originPrice = itemInfoJson.optString("priceAsString");
        {//原价
            // The label is drawn in the title's black, and the amount follows in orange, offset by
            // the label's measured width.
            String prompt=context.getString(R.string.aliyw_common_origin_price);
            float price_left = 87*dpScale;
            float price_top = 55 * dpScale;
            canvas.drawText(prompt, price_left, price_top, paint);
            paint.setColor(Color.argb(255, 255, 128, 0));
            canvas.drawText("\u00A5 "+originPrice, price_left + paint.measureText(prompt), price_top, paint);
        }
        {//邮费
            // The paint is reset to black for the freight label, since the price amount left it
            // orange; a missing postFeeAsString draws the currency sign alone.
            String postPrice = itemInfoJson.optString("postFeeAsString");
            String prompt=context.getString(R.string.aliyw_common_freight);
            float price_left = 87*dpScale;
            float price_top = 72*dpScale;
            paint.setColor(Color.BLACK);
            canvas.drawText(prompt, price_left, price_top, paint);
            paint.setColor(Color.argb(255, 255, 128, 0));
            canvas.drawText("\u00A5 "+postPrice, price_left + paint.measureText(prompt), price_top, paint);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        // 恢复
        canvas.restore();
        //缓存，方便读取
        IMFileTools.writeBitmap(StorageConstant.getFilePath(), picName, bitmap, "PNG");
        return bitmap;
    }
}
