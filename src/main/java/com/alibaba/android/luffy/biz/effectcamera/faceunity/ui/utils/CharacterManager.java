/*
 * Holds the process-wide list of animoji characters and the one the user has selected. The list
 * starts with built-in entries from three parallel arrays. Server config data is then merged in by
 * addCharactersByServerData, and refreshDownloadedCharacter updates bundle path and status after a
 * download. initUserCharacter takes the selection first from a persisted preference and then from
 * the server, both through setCurrentCharacter(String), which records the name so a later server
 * merge can apply it again. The class also keeps the user's animoji video and cover, push video
 * and cover parsed from JSON, and a help list.
 */
package com.alibaba.android.luffy.biz.effectcamera.faceunity.ui.utils;

import android.text.TextUtils;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.bean.AnimojiHelpBean;
import com.alibaba.android.luffy.biz.effectcamera.faceunity.bean.CharacterItemBean;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.animoji.GetAnimojiApi;
import com.alibaba.android.rainbow_data_remote.model.animoji.GetAnimojiVO;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RbFileUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;

public class CharacterManager {
    private String TAG = "CharacterManager";
    private static CharacterManager mInstance;

    /**
     * The three arrays are parallel: entry i of each builds the i-th built-in character, so they
     * must stay the same length.
     */
    private static final int[] EFFECT_ITEM_RES_ARRAY = new int[]{
            R.drawable.baimao
    };

    private static final String[] EFFECT_ITEM_FILE_NAME = new String[]{
            "animoji_bundle/baimao.bundle"
    };

    private static final String[] EFFECT_ITEM_NAME = new String[]{
            "baimao"
    };
    /**
     * Starts as the first built-in entry, so it is non-null once construction finishes.
     */
    private CharacterItemBean mCurrentCharacter;
    private List<CharacterItemBean> mCharacterList = new ArrayList<CharacterItemBean>();
    /**
     * Last name passed to setCurrentCharacter(String); applied again after server data arrives, so
     * a character known only to the server can be selected then.
     */
    private String mCurrentCharacterName = null;
    /**
     * Set true whenever a non-empty name is applied; setAnimojiSettedState can override it.
     */
    private boolean mIsSettedAnimoji = false;
    private List<AnimojiHelpBean> mHelpList = new ArrayList<>();

    /**
     * Video address of the user's animoji from the server; null when absent or "-1".
     */
    private String mAnimojiVideo;
    private String mAnimojiCover;
    private String mPushVideo;
    private String mPushCover;

    private CharacterManager() {
        initBuiltInCharacter();
    }

    /**
     * Lazily created singleton; synchronized so concurrent first calls build one instance.
     */
    public static synchronized CharacterManager getInstance() {
        if (mInstance == null) {
            mInstance = new CharacterManager();
        }
        return mInstance;
    }

    private void initBuiltInCharacter() {
        for (int i = 0; i < EFFECT_ITEM_RES_ARRAY.length; i++) {
            CharacterItemBean item = new CharacterItemBean(EFFECT_ITEM_RES_ARRAY[i], EFFECT_ITEM_FILE_NAME[i], EFFECT_ITEM_NAME[i]);
            LogUtils.i(TAG, "initBuiltInCharacter " + i + ", " + item.toString());
            mCharacterList.add(item);
        }
        // Defaults the selection to the first built-in entry; the fallback in setCurrentCharacter
        // relies on index 0 existing.
        mCurrentCharacter = mCharacterList.get(0);
        LogUtils.i(TAG, "initBuiltInCharacter end ");
    }

    private void initDownloadedCharacter() {
        File bundle_path = new File(RbFileUtil.ANIMOJI_BUNDLE_PATH);
        if (!bundle_path.exists() || !bundle_path.isDirectory()) {
            return;
        }
        File[] bundle_files = bundle_path.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.getName().endsWith(".bundle");
            }
        });

        for (int i = 0; i < bundle_files.length; i++) {
        }

    }

    /**
     * 解析配置中的animoji数据
     */
    public void addCharactersByServerData(String data) {
        LogUtils.i(TAG, "addCharactersByServerData " + data);
        List<CharacterItemBean> serverCharacters = null;
        try {
            // A parse failure is logged and leaves the list null, so nothing is merged.
            serverCharacters = JSON.parseArray(data, CharacterItemBean.class);
        } catch (Exception e) {
            LogUtils.i(TAG, e.toString());
        }
        LogUtils.i(TAG, "addCharactersByServerData " + serverCharacters);
        if (serverCharacters != null) {
            for (int i = 0; i < serverCharacters.size(); i++) {
                LogUtils.i(TAG, "addCharactersByServerData " + i + ", " + serverCharacters.get(i).toString());
                // Matching uses the bean's equality. A known character only takes the server's
                // icons and display name, and it is removed from the server list so that only new
                // characters are appended below; i-- keeps the loop on the element that shifted
                // into slot i. Example: for [A known, B new], A is merged and removed at i=0, i
                // goes to -1 and back to 0, and B is handled next.
                if (mCharacterList.contains(serverCharacters.get(i))) {
                    int index = mCharacterList.indexOf(serverCharacters.get(i));
                    mCharacterList.get(index).setIconHd(serverCharacters.get(i).getIconHd());
                    mCharacterList.get(index).setIcon(serverCharacters.get(i).getIcon());
                    mCharacterList.get(index).setDisplayName(serverCharacters.get(i).getDisplayName());

                    serverCharacters.remove(i);
                    i--;

                } else {
                    // A new character whose bundle file already exists locally gets its path and
                    // status 3, so it can be used without downloading.
                    String bundle_path = RbFileUtil.getBundlePath(serverCharacters.get(i).getName());
                    if (RbFileUtil.isExists(bundle_path)) {
                        serverCharacters.get(i).setBundlePath(bundle_path);
                        serverCharacters.get(i).setStatus(3);  // 加载本地文件
                    }
                }
            }
            mCharacterList.addAll(serverCharacters);
            // Applies the remembered name again now that more characters exist; does nothing if no
            // name was set.
            setCurrentCharacter(mCurrentCharacterName);
        }

    }

    /**
     * Returns the display name of the first character whose name equals the input, or the input
     * itself when it is empty or unmatched.
     */
    public String getCharacterChineseName(String data) {
        String targetName = data;
        if (!TextUtils.isEmpty(data)) {
            for (int i = 0; i < mCharacterList.size(); i++) {
                if (data.equals(mCharacterList.get(i).getName())) {
                    targetName = mCharacterList.get(i).getDisplayName();
                    break;
                }
            }
        }
        return targetName;
    }

    public CharacterItemBean getCurrentCharacter() {
        return mCurrentCharacter;
    }

    public void setCurrentCharacter(CharacterItemBean bean) {
        this.mCurrentCharacter = bean;
    }

    /**
     * Returns the live list, so callers see later merges and any change they make affects this
     * manager.
     */
    public List<CharacterItemBean> getCharacterList() {
        return mCharacterList;
    }

    /**
     * Returns the first character whose name equals the type, or null when the type is empty or
     * unmatched.
     */
    public CharacterItemBean getCharacterByType(String animojiType) {
        CharacterItemBean target = null;
        if (!TextUtils.isEmpty(animojiType)) {
            for (int i = 0; i < mCharacterList.size(); i++) {
                if (animojiType.equals(mCharacterList.get(i).getName())) {
                    target = mCharacterList.get(i);
                    break;
                }
            }
        }
        return target;
    }

    public void setCurrentCharacter(String name) {
        if (!TextUtils.isEmpty(name)) {
            mCurrentCharacterName = name;
            mIsSettedAnimoji = true;
            // Persists the name even when no character matches, so initUserCharacter can restore
            // it on the next start.
            PreferenceUtils.getInstance().putString("key_user_animoji_character", name);
            // With no match, the previous selection is kept.
            for (int i = 0; i < mCharacterList.size(); i++) {
                if (name.equals(mCharacterList.get(i).getName())) {
                    mCurrentCharacter = mCharacterList.get(i);
                    break;
                }
            }
            // A character with status 1 or 2 is not selected; the first built-in entry is used
            // instead.
            if (mCurrentCharacter.getStatus() == 1 || mCurrentCharacter.getStatus() == 2) {
                mCurrentCharacter = mCharacterList.get(0);
            }
            LogUtils.e(TAG, "setCurrentCharacter " + name);
        }
    }

    public void setCurrentCharacter(GetAnimojiVO vo) {
        // Ignored when the response is null or has no type; otherwise the video, cover and type
        // are taken from it.
        if (vo != null && !TextUtils.isEmpty(vo.getAnimojiType())) {
            mAnimojiVideo = vo.getAnimojiAddr();
            // An address of "-1" is treated like a missing one.
            if (mAnimojiVideo == null || "-1".equals(mAnimojiVideo)) {
                mAnimojiVideo = null;
            }
            mAnimojiCover = vo.getAnimojiCover();
            if (TextUtils.isEmpty(vo.getAnimojiType())) {
                mIsSettedAnimoji = false;
            } else {
                mIsSettedAnimoji = true;
            }
            setCurrentCharacter(vo.getAnimojiType());
        }
    }

    public void initUserCharacter() {
        // The persisted name is applied at once. If the request succeeds, the server's choice
        // replaces it, so the local choice holds until the response arrives on the main thread.
        String currentName = PreferenceUtils.getInstance().getString("key_user_animoji_character");
        setCurrentCharacter(currentName);
        String uid = UserManager.getInstance().getUid();
        getUserCharacterFromServer(uid, new LoadUserCharacterCallback() {
            @Override
            public void onUserCharacterLoaded(boolean success, GetAnimojiVO animojiType) {
                LogUtils.e(TAG, "onUserCharacterLoaded " + success + ", animojiType " + animojiType);
                if (success && animojiType != null) {
                    CharacterManager.getInstance().setCurrentCharacter(animojiType);
                }
            }
        });


    }

    public interface LoadUserCharacterCallback {
        void onUserCharacterLoaded(boolean success, GetAnimojiVO animojiType);
    }

    /**
     * Runs the request on an IO thread and calls back on the main thread; the callback gets false
     * and null unless the response shows both transport and business success.
     */
    public static void getUserCharacterFromServer(final String uid, final LoadUserCharacterCallback callback) {
        Observable.fromCallable(new Callable<GetAnimojiVO>() {
            @Override
            public GetAnimojiVO call() throws Exception {
                Map<String, String> paramsmap = new HashMap<String, String>();
                paramsmap.put("uId", uid);
                return (GetAnimojiVO) ApiRequestProxy.acquireVO(new GetAnimojiApi(), paramsmap, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<GetAnimojiVO>() {

            @Override
            public void call(GetAnimojiVO bean) {
                boolean result = false;
                if (bean != null && bean.isMtopSuccess() && bean.isBizSuccess()) {
                    result = true;
                }
                if (callback != null) {
                    callback.onUserCharacterLoaded(result, result ? bean : null);
                }
            }
        });
    }

    public String getPushVideo() {
        return mPushVideo;
    }

    public String getPushCover() {
        return mPushCover;
    }

    /**
     * Only keys present in the JSON overwrite the stored push cover and video; missing keys keep
     * earlier values.
     */
    public void setPushInfo(String info) {
        if (!TextUtils.isEmpty(info)) {
            JSONObject jsonObject = JSON.parseObject(info);
            if (jsonObject != null) {
                if (jsonObject.containsKey("cover")) {
                    mPushCover = jsonObject.getString("cover");
                }
                if (jsonObject.containsKey("video")) {
                    mPushVideo = jsonObject.getString("video");
                }
            }
        }
    }

    /**
     * Copies bundle path and status onto every entry with the same name, not just the first.
     */
    public void refreshDownloadedCharacter(CharacterItemBean character) {
        if (character != null && !TextUtils.isEmpty(character.getName())) {
            for (int i = 0; i < mCharacterList.size(); i++) {
                if (character.getName().equals(mCharacterList.get(i).getName())) {
                    mCharacterList.get(i).setBundlePath(character.getBundlePath());
                    mCharacterList.get(i).setStatus(character.getStatus());
                }
            }
        }
    }

    public boolean isSettedAnimoji() {
        return mIsSettedAnimoji;
    }

    public void setAnimojiSettedState(boolean isSetted) {
        mIsSettedAnimoji = isSetted;
    }

    /**
     * Parsed entries are appended, so repeated calls accumulate; a parse error or an empty result
     * leaves the list unchanged.
     */
    public void setAnimojiHelpInfo(String data) {
        List<AnimojiHelpBean> result = null;
        try {
            result = JSON.parseObject(data, new TypeReference<List<AnimojiHelpBean>>() {
            });
        } catch (Exception e) {
            LogUtils.e(TAG, "setAnimojiHelpInfo error " + e.toString());
        }
        if (result != null && result.size() > 0) {
            mHelpList.addAll(result);
        }
    }

    public List<AnimojiHelpBean> getAnimojiHelpList() {
        return mHelpList;
    }

}
