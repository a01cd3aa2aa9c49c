/*
 * Styles face-capture views from theme data kept in a lazily created singleton. Text colors come
 * from assets/facetheme/theme.json, which loadThemeJson reads once. Images are resolved through a
 * chain of fallbacks that runs from bundled assets and drawables to theme files downloaded into
 * the app's files directory. changeTheme selects the current theme and loads its file list into
 * configJson, which the download fallback needs. downloadTheme fills a shared queue with missing
 * files and drains it with up to maxCount download chains. setContext must come first, because
 * every asset and file lookup uses the context.
 */
package com.alibaba.security.biometrics.build;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.security.biometrics.face.auth.FaceAuthConstants;
import com.alibaba.security.biometrics.face.auth.image.AssetFileUtil;
import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.log.LogUtil;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceTheme {

    /**
     * Theme names accepted by readThemeConfig; the build channel constant serves as the default
     * theme.
     */
    public static String themeOrange = "orange";

    public static String themeBlue = "blue";

    /**
     * Icon keys, used both by setImageBitmap and getDrawableResId and as the "name" field of file
     * entries in a theme config.
     */
    public static String faceCircleInnerBg = "face_circle_inner_bg";

    public static String faceNavButton = "face_nav_button";

    public static String faceTopBack = "face_top_back";

    public static String faceTopSoundOff = "face_top_sound_off";

    public static String faceTopSoundOn = "face_top_sound_on";

    public static String faceResultIconFail = "face_result_icon_fail";

    public static String faceResultIconOk = "face_result_icon_ok";

    public static String faceWaiting = "face_waiting";

    /**
     * Color keys, looked up in themeConfig by applyColor.
     */
    public static String colorErrorText = "color_error_text";

    public static String colorButtonText = "color_button_text";

    public static String colorPromptText = "color_prompt_text";

    public static String colorTipText = "color_tip_text";

    /**
     * File list of the theme set by changeTheme; it stays null until a non-default theme loads,
     * and while it is null findFileInfo returns null.
     */
    private JSONObject configJson;

    /**
     * While this equals the build channel, getDrawableResId also maps the navigation and top-bar
     * icons to bundled drawables.
     */
    private String currentTheme = FaceAuthConstants.buildChannel;

    /**
     * Pending file bundles shared by every download chain; poll hands each bundle to only one
     * chain. downloadTheme replaces it on each call.
     */
    private ConcurrentLinkedQueue<Bundle> downloadQueue;

    /**
     * Color map from facetheme/theme.json, loaded once by loadThemeJson.
     */
    private JSONObject themeConfig;

    protected Context context;

    /**
     * Created by getInstance on first use and dropped by release.
     */
    private static FaceTheme instance;

    private void setTextColor(final View view, final int textColor) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        }
    }

    /**
     * An ImageView gets the bitmap directly; any other view gets it as a background only on API 16
     * and above, and below that nothing is set.
     */
    private void setViewBitmap(final View view, final Bitmap bitmap) {
        try {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(new BitmapDrawable(bitmap));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs one download chain: it takes the next bundle, skips files that are already valid by
     * recursing to the next one, and otherwise downloads the file and continues from either
     * callback until poll returns null.
     */
    private void doDownload(final FileDownloader fileDownloader) {
        LogUtil.debug(TAG, "[doDownload] start" + " ...");
        try {
            Bundle bundle = downloadQueue.poll();
            if (bundle != null) {
                String fileName = bundle.getString("name") + "." + bundle.getString("type");
                String url = bundle.getString("url");
                String filePath = bundle.getString("path");
                int fileSize = bundle.getInt("size", -1);
                // 检查文件一致性,如果文件已经存在且一致,跳过下载
                int fileStatus = FileDownloader.checkFile(filePath, fileSize);
                if (fileStatus == FileDownloader.statusOk) {
                    doDownload(fileDownloader);
                    return;
                }

                fileDownloader.download(url, filePath, fileSize, null, new FileDownloader.DownloadCallback() {

                    @Override
                    public void onDownloadFailed(int error, String url, String savedPath, int fileSize) {
                        LogUtil.e("download onError, error=" + error + ", url=" + url);
                        LogUtil.debug(TAG, "... download onError" + " --error: " + error + " url: " + url);
                        // A failed file is not queued again; the chain simply moves on to the next
                        // entry.
                        if (downloadQueue != null && downloadQueue.size() > 0) {
                            doDownload(fileDownloader);
                        }
                    }

                    @Override
                    public void onDownloadSucceeded(String url, String savedPath, int fileSize) {
                        LogUtil.debug(TAG, "... download download onFinish");
                        if (downloadQueue != null && downloadQueue.size() > 0) {
                            doDownload(fileDownloader);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }
        LogUtil.debug(TAG, "[doDownload] ... end");
    }

    /**
     * Fills defaults for missing fields: type "png", size -1, empty md5 and url. "path" is not set
     * here, so callers add or compute it.
     */
    private Bundle buildFileBundle(JSONObject tmpJson) {
        Bundle bundle = new Bundle();
        bundle.putString("name", tmpJson.optString("name"));
        bundle.putString("type", tmpJson.optString("type", "png"));
        bundle.putInt("size", tmpJson.optInt("size", -1));
        bundle.putString("md5", tmpJson.optString("md5", ""));
        bundle.putString("url", tmpJson.optString("url", ""));

        return bundle;
    }

    /**
     * A call after release builds a fresh instance with no context and no loaded config.
     */
    public static FaceTheme getInstance() {
        if (instance == null) {
            instance = new FaceTheme();
        }

        return instance;
    }

    public static void release() {
        LogUtil.debug(TAG, "[release]" + " start" + " ...");
        instance = null;
        LogUtil.debug(TAG, "[release]" + " ... end");
    }

    /**
     * Only "blue" and "orange" map to a config file at the asset root; any other theme returns
     * null. A read or parse failure also returns null, and the bytes are decoded with the platform
     * default charset.
     */
    private JSONObject readThemeConfig(String theme) {
        LogUtil.debug(TAG, "[readConfigFromAsset] start" + " ... --theme: " + theme);
        String templateString = null;
        if (themeBlue.equals(theme)) {
            templateString = "theme_blue.json";
        } else if (themeOrange.equals(theme)) {
            templateString = "theme_orange.json";
        } else {
            LogUtil.debug(TAG, "... UnknownTheme:" + theme);
            return null;
        }
        try {
            byte[] configBytes = AssetFileUtil.getAssetsData(context, templateString);
            String json = new String(configBytes);
            return new JSONObject(json);
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }

        LogUtil.debug(TAG, "[readConfigFromAsset] ... end");
        return null;
    }

    public FaceTheme setContext(Context context) {
        this.context = context;
        return this;
    }

    /**
     * The value is read as an int color; nothing happens if theme.json has not been loaded, lacks
     * the key, or the view is not a TextView.
     */
    public void applyColor(View view, String colorName) {
        try {
            if (themeConfig != null && themeConfig.has(colorName)) {
                int textColor = themeConfig.getInt(colorName);
                setTextColor(view, textColor);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Selecting the default channel keeps the previous configJson, and a theme that fails to load
     * leaves configJson null.
     */
    public void changeTheme(String theme) {
        LogUtil.debug(TAG, "[changeTheme]" + " start" + " ... --mCurrentTheme: " + theme);
        this.currentTheme = theme;
        if (!FaceAuthConstants.buildChannel.equals(theme)) {
            configJson = readThemeConfig(theme);
            if (configJson == null) {
                LogUtil.e("mConfig == null");
            }
        }
        LogUtil.debug(TAG, "[changeTheme]" + " ... end");
    }

    /**
     * Rebuilds the queue and then starts min(maxCount, queue size) chains, each with its own
     * FileDownloader; maxCount 3 with 5 missing files starts 3 chains that drain all 5, and
     * maxCount 0 downloads nothing.
     */
    public void downloadTheme(String theme, int maxCount) {
        LogUtil.debug(TAG, "[downloadTheme]" + " start" + " ... --theme: " + theme
                + " concurrentCount: " + maxCount);
        try {
            downloadQueue = buildDownloadQueue(theme);
            LogUtil.debug(TAG, "... downloadQueue=" + downloadQueue);
            // The size is read once before any chain starts polling.
            int downloadCount = downloadQueue.size();
            for (int i = 0; i < maxCount && i < downloadCount; i++) {
                FileDownloader fileDownloader = new FileDownloader(context);
                doDownload(fileDownloader);
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }
        LogUtil.debug(TAG, "[downloadTheme] ... end");
    }

    /**
     * The default and orange themes give an empty queue, and readThemeConfig knows no other theme,
     * so only blue can yield entries.
     */
    public ConcurrentLinkedQueue<Bundle> buildDownloadQueue(String theme) {
        LogUtil.debug(TAG, "[ConcurrentLinkedQueue]" + " start" + " ... --theme: " + theme);
        ConcurrentLinkedQueue<Bundle> concurrentLinkedQueue = new ConcurrentLinkedQueue<Bundle>();
        if (FaceAuthConstants.buildChannel.equals(theme) || themeOrange.equals(theme)) {
            return concurrentLinkedQueue;
        }
        try {
            JSONObject config = readThemeConfig(theme);
            if (config != null) {
                // A missing "files" array or a bad entry throws into the catch, which returns
                // whatever was queued before the failure.
                JSONArray jsonArray = config.getJSONArray("files");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Bundle bundle = buildFileBundle(jsonObject);
                        String fileName = bundle.getString("name") + "." + bundle.getString("type");
                        // For example the files directory plus "blue/face_nav_button.png"; entries
                        // whose file already passes checkFile are not queued.
                        String filePath = getThemeDir(theme) + fileName;
                        bundle.putString("path", filePath);
                        int fileSize = bundle.getInt("size", -1);
                        int fileStatus = FileDownloader.checkFile(filePath, fileSize);
                        if (fileStatus == FileDownloader.statusOk) {
                            continue;
                        }
                        concurrentLinkedQueue.add(bundle);
                    }
                }
            } else {
                LogUtil.debug(TAG, "... mConfig == null, " + config);
                return concurrentLinkedQueue;
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }
        LogUtil.debug(TAG, "[ConcurrentLinkedQueue]" + " ... end");

        return concurrentLinkedQueue;
    }

    /**
     * Tries four sources in order and stops at the first that works: assets/facetheme/<key>.png, a
     * bundled drawable id, assets/facetheme/<currentTheme>/<key>.png, and finally the currentTheme
     * file from configJson, read from disk or downloaded first.
     */
    public void setImageBitmap(final View view, final String iconResName) {
        LogUtil.debug(TAG, "[setImageBitmap]" + " start" + " ... --key: " + iconResName);
        try {
            String assetImage1 = "facetheme/" + iconResName + ".png";
            byte[] imageBytes = AssetFileUtil.getAssetsData(context, assetImage1);
            if (imageBytes != null) {
                LogUtil.d("setImageBitmap assets/" + assetImage1 + " exist");
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                if (bitmap != null) {
                    setViewBitmap(view, bitmap);
                    return;
                }
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }

        try {
            // An id of -1 means no bundled drawable, so the lookup falls through to the theme
            // asset.
            int resId = getDrawableResId(iconResName);
            if (resId > 0) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(resId);
                } else {
                    // Non-image views take the drawable as their background.
                    view.setBackgroundResource(resId);
                }
                return;
            }

            try {
                String assetImage2 = "facetheme/" + currentTheme + "/" + iconResName + ".png";
                byte[] imageBytes = AssetFileUtil.getAssetsData(context, assetImage2);
                if (imageBytes != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    if (bitmap != null) {
                        setViewBitmap(view, bitmap);
                        return;
                    }
                }
            } catch (Throwable e) {
                LogUtil.error(TAG, e);
            }
            // This step needs configJson from changeTheme; without it, no image is applied.
            Bundle bundle = findFileInfo(iconResName);
            if (bundle != null) {
                String fileName = bundle.getString("name") + "." + bundle.getString("type");
                String fileUrl = bundle.getString("url");
                // The download path uses currentTheme, the same layout buildDownloadQueue uses, so
                // files fetched by downloadTheme for that theme are found here.
                String filePath = getThemeDir(currentTheme) + fileName;
                int fileSize = bundle.getInt("size", -1);
                int fileStatus = FileDownloader.checkFile(filePath, fileSize);
                if (fileStatus == FileDownloader.statusOk) {
                    setViewBitmap(view, BitmapFactory.decodeFile(filePath));
                } else {
                    FileDownloader fileDownloader = new FileDownloader(context);
                    fileDownloader.download(fileUrl, filePath, fileSize, null,
                            new FileDownloader.DownloadCallback() {
                                @Override
                                public void onDownloadFailed(int error, String url,
                                                             String savedPath, int fileSize) {

                                }

                                @Override
                                public void onDownloadSucceeded(String url,
                                                                String savedPath, int fileSize) {
                                    // The bitmap is applied whenever the download finishes; a
                                    // failed download leaves the view unchanged.
                                    setViewBitmap(view, BitmapFactory.decodeFile(savedPath));
                                }
                            });
                }
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }
        LogUtil.debug(TAG, "[setImageBitmap]" + " ... end");
    }

    /**
     * Returns the first entry whose name equals the key, which has no extension; the bundle has no
     * "path".
     */
    private Bundle findFileInfo(String iconResName) {
        try {
            JSONArray fileArray = configJson.getJSONArray("files");
            for (int i = 0; i < fileArray.length(); i++) {
                JSONObject tmpJson = fileArray.getJSONObject(i);
                if (tmpJson.optString("name", "").equals(iconResName)) {
                    return buildFileBundle(tmpJson);
                }
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }
        return null;
    }

    private String getFilesDirPath() {
        String result = context.getFilesDir().getAbsolutePath();
        // The trailing separator lets getThemeDir append the theme name directly.
        if (!result.endsWith(File.separator)) {
            result += File.separator;
        }
        return result;
    }

    /**
     * The waiting, OK and fail icons always map to bundled drawables, and every other key returns
     * -1 unless the default theme is active.
     */
    private int getDrawableResId(String iconResName) {
        int resId = -1;
        if (faceWaiting.equals(iconResName)) {
            resId = R.drawable.face_waiting;
        } else if (faceResultIconOk.equals(iconResName)) {
            resId = R.drawable.face_result_icon_ok;
        } else if (faceResultIconFail.equals(iconResName)) {
            resId = R.drawable.face_result_icon_fail;
        }
        if (!FaceAuthConstants.buildChannel.equals(currentTheme)) {
            return resId;
        }
        // The inner circle background keeps -1 even in the default theme, so it always comes from
        // assets or a theme file.
        if (faceCircleInnerBg.equals(iconResName)) {
            // no bundled drawable for the inner circle background
        } else if (faceNavButton.equals(iconResName)) {
            resId = R.drawable.face_nav_button;
        } else if (faceTopBack.equals(iconResName)) {
            resId = R.drawable.face_top_back;
        } else if (faceTopSoundOff.equals(iconResName)) {
            resId = R.drawable.face_top_sound_off;
        } else if (faceTopSoundOn.equals(iconResName)) {
            resId = R.drawable.face_top_sound_on;
        }
        return resId;
    }

    /**
     * Loads only once; a failed or missing read leaves themeConfig null, so a later call tries
     * again.
     */
    public void loadThemeJson() {
        if (themeConfig != null) {
            return;
        }
        try {
            String jsonName = "facetheme/theme.json";
            byte[] jsonByte = AssetFileUtil.getAssetsData(context, jsonName);
            if (jsonByte != null) {
                String json = new String(jsonByte);
                themeConfig = new JSONObject(json);
            }
        } catch (Throwable e) {
            LogUtil.error(TAG, e);
        }
    }

    /**
     * Each theme gets its own subdirectory of the app's files directory, ending in a separator.
     */
    private String getThemeDir(String theme) {
        return getFilesDirPath() + theme + File.separator;
    }

    private static String TAG = "FaceTheme";

}
