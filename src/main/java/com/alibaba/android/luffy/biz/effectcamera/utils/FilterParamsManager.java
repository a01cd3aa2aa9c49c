/*
 * Keeps the beauty-camera adjustment values in memory, saves each change to Realm, and restores
 * them when the singleton is first created. The values are per-filter and per-makeup intensities,
 * four skin values, the selected face shape, and twelve face-shaping sliders, with a separate set
 * of shaping fields for each of the three face shapes. getFaceProgress and setFaceProgress take
 * one int code space that mixes the shape constants and the shaping-parameter constants. The
 * shaping helpers then choose the field set of whichever shape is selected, so setSelectedFaceType
 * must be called before any read or write meant for that shape. The class also builds random
 * filter recommendation lists and looks up sticker categories and filter positions through
 * FilterManager and StickerManager.
 */
package com.alibaba.android.luffy.biz.effectcamera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.rainbow_data_remote.model.bean.ResourceCategoryBean;
import com.alibaba.android.rainbow_infrastructure.realm.RealmManager;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FodderItemBean;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FaceDownload;
import com.alibaba.android.rainbow_infrastructure.realm.bean.MakeupItemBean;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class FilterParamsManager {

    private static final String TAG = "FilterParamsManager";

    /**
     * Neutral value of 50. getters return it for the three shape strengths, the skin value of type
     * 0, lower jaw, lip height, lip width, philtrum, any unknown code, and a filter bean that is
     * null or has no name. Both reset methods write it back for the same slots.
     */
    private static final int DEFAULT_PROGRESS = 50;

    /**
     * Value of 0. The remaining shaping sliders and the other three skin values fall back to it,
     * and resetFaceParams and resetSkinProgress write it to those slots.
     */
    private static final int MIN_PROGRESS = 0;

    private static final int DEFAULT_MAKEUP_PROGRESS = 50;

    /**
     * Returned by getMakeupItemProgress when the bean is null or has no name.
     */
    private static final int MIN_MAKEUP_PROGRESS = 0;

    /**
     * The three shape codes are consecutive from 0x1001 to 0x1003, and setSelectedFaceType relies
     * on that when it range-checks. They sit just below the PARAM codes, so both groups can be
     * cases of one switch without clashing.
     */
    public static final int FACE_TYPE_NORMAL = 0x00001001;
    public static final int FACE_TYPE_LONG = 0x00001002;
    public static final int FACE_TYPE_CIRCLE = 0x00001003;

    /**
     * The PARAM codes run on from the shape codes, 0x1004 to 0x100F. Callers pass them to
     * getFaceProgress, setFaceProgress and isDefaultProgress.
     */
    public static final int PARAM_THIN_FACE = 0x00001004; // 瘦脸
    public static final int PARAM_NARROW_FACE = 0x00001005; // 窄脸
    public static final int PARAM_SMALL_FACE = 0x00001006; // 小脸
    public static final int PARAM_EYE = 0x00001007; // 大眼
    public static final int PARAM_LOWER_JAW = 0x00001008; // 下巴
    public static final int PARAM_NOSE_THIN = 0x00001009; // 瘦鼻
    public static final int PARAM_LIP_HEIGHT = 0x0000100A; // 唇高
    public static final int PARAM_LIP_WIDTH = 0x0000100B; // 唇宽
    public static final int PARAM_PHILTRUM = 0x0000100C; // 人中
    public static final int PARAM_THIN_MANDIBLE = 0x0000100D; // 瘦下颌骨
    public static final int PARAM_CUT_CHEEK = 0x0000100E; // 瘦颧骨
    public static final int PARAM_THIN_JAW = 0x0000100F; // 瘦腮


    /**
     * Created lazily by getInstance. Its constructor does all loading.
     */
    private static FilterParamsManager instance;

    /**
     * Restored from preferences in loadCachedParams without a range check. Every shaping getter
     * and setter reads it to pick the plain, long or circle field set. A stored value outside long
     * or circle falls into their default branch, which is the plain set.
     */
    private int selectedFaceType = FACE_TYPE_NORMAL;

    /**
     * The three shape-strength fields are read and written by shape code alone, so they stay
     * independent of the selected shape.
     */
    private FaceDownload face; // 标准

    private FaceDownload longFace; // 长脸

    private FaceDownload circleFace; // 圆脸

    /**
     * Holds at most one entry per filter name, because setFilterItemProgress removes a match
     * before it appends. At load it is filled from Realm records with type code 0.
     */
    private List<FaceDownload> filterProgresses = new ArrayList<>(); // 滤镜列表

    /**
     * Follows the same one-entry-per-name rule as the filter list. It is filled from Realm records
     * with type code 20, the code the makeup setters write.
     */
    private List<FaceDownload> makeupProgresses = new ArrayList<>(); // 美妆列表

    /**
     * The unprefixed shaping fields serve the normal shape and any selected type that is neither
     * long nor circle. A null field means no value was stored, and the getter returns its default.
     */
    private FaceDownload thinFace; // 瘦脸
    private FaceDownload narrowFace; // 窄脸
    private FaceDownload smallFace; // 小脸
    private FaceDownload eyeFace; // 大眼
    private FaceDownload noseThinFace; // 瘦鼻

    private FaceDownload thinJaw; // 瘦腮

    /**
     * Used only while FACE_TYPE_LONG is selected.
     */
    private FaceDownload longThinFace; // 瘦脸
    private FaceDownload longNarrowFace; // 窄脸
    private FaceDownload longSmallFace; // 小脸
    private FaceDownload longEyeFace; // 大眼
    private FaceDownload longNoseThinFace; // 瘦鼻

    private FaceDownload longThinJaw; // 瘦腮

    /**
     * Used only while FACE_TYPE_CIRCLE is selected.
     */
    private FaceDownload circleThinFace; // 瘦脸
    private FaceDownload circleNarrowFace; // 窄脸
    private FaceDownload circleSmallFace; // 小脸
    private FaceDownload circleEyeFace; // 大眼
    private FaceDownload circleNoseThinFace; // 瘦鼻

    private FaceDownload circleThinJaw; // 瘦腮

    /**
     * For lower jaw, lip height, lip width and philtrum, a null field reads back as 50, not 0.
     */
    private FaceDownload lowerJawFace; // 下巴
    private FaceDownload longLowerJawFace; // 长脸下巴
    private FaceDownload circleLowerJawFace; // 圆脸下巴

    private FaceDownload lipHeight; // 唇高
    private FaceDownload longLipHeight; // 长脸唇高
    private FaceDownload circleLipHeight; // 圆脸唇高

    private FaceDownload lipWidth; // 唇宽
    private FaceDownload longLipWidth; // 长脸唇宽
    private FaceDownload circleLipWidth; // 圆脸唇宽

    private FaceDownload philtrum; // 人中
    private FaceDownload longPhiltrum; // 长脸人中
    private FaceDownload circlePhiltrum; // 圆脸人中

    private FaceDownload thinMandible; // 瘦下颌骨
    private FaceDownload longThinMandible; // 长脸瘦下颌骨
    private FaceDownload circleThinMandible; // 圆脸瘦下颌骨

    private FaceDownload cutCheek; // 颧骨
    private FaceDownload longCutCheek; // 长脸颧骨
    private FaceDownload circleCutCheek; // 圆脸颧骨

    /**
     * The four skin fields are shared by all face shapes. setSkinProgress writes them, and
     * getSkinProgress reads them.
     */
    private FaceDownload muscleFace; // 美肌

    private FaceDownload whiteMuscleFace; // 美白

    private FaceDownload pouchMuscleFace; // 去眼袋

    private FaceDownload nasolabialFoldsFace; // 去法令纹

    /**
     * Set only through setSelectFilterItem and not persisted. buildRecommendList uses the item and
     * its position to leave out its id and to insert it back at a chosen index. The starting -1 is
     * outside 0..3, so the item goes to the front of the list.
     */
    private FilterItemRemoteBean selectedFilterItem = null;

    private int selectedFilterPosition = -1;

    /**
     * An AtomicBoolean, so reads need no lock.
     */
    private AtomicBoolean effectAnimationPlayed = new AtomicBoolean(false);

    /**
     * Loads preferences and Realm synchronously, so the first getInstance call pays this cost on
     * whichever thread makes it.
     */
    private FilterParamsManager() {
        loadCachedParams();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances and load the cache
     * twice.
     */
    public static synchronized FilterParamsManager getInstance() {
        if (instance == null) {
            instance = new FilterParamsManager();
        }
        return instance;
    }

    public int getSelectedFaceType() {
        return selectedFaceType;
    }

    public void setSelectedFaceType(int type) {
        // Accepts only the three consecutive shape codes. For example, PARAM_THIN_FACE (0x1004)
        // fails the check and returns, keeping both the old selection and the stored preference.
        if (type < FACE_TYPE_NORMAL || type > FACE_TYPE_CIRCLE) {
            return;
        }
        this.selectedFaceType = type;
        // Saved under the key that loadCachedParams reads at startup.
        PreferenceUtils.getInstance().putInt("key_selected_face_type", selectedFaceType);
    }

    /**
     * Keyed by the bean's name. A null bean is ignored. Any entry with the same name is dropped
     * first, so the new value replaces it and moves to the end of the list.
     */
    public void setFilterItemProgress(FilterItemRemoteBean bean, int progress) {
        if (null == bean) {
            return;
        }
        for (int i = 0; i < filterProgresses.size(); ++i) {
            if (bean.getName().equals(filterProgresses.get(i).getName())) {
                filterProgresses.remove(i);
                break;
            }
        }
        // Type code 0 is the code loadCachedParams queries to rebuild filterProgresses, so this
        // value is restored on the next launch.
        FaceDownload fd = new FaceDownload(bean.getName(), progress, 0);
        saveToRealm(fd);
        filterProgresses.add(fd);
    }

    public int getFilterItemProgress(FilterItemRemoteBean bean) {
        // A null bean or an empty name gets 50 without any lookup.
        if (null == bean || TextUtils.isEmpty(bean.getName())) {
            return DEFAULT_PROGRESS;
        }
        // The bean's own intensity is used only when no saved entry matches. For example,
        // intensity 80 with no entry gives 80, but after setFilterItemProgress(bean, 30) it gives
        // 30.
        int progress = bean.getIntensity();
        for (int i = 0; i < filterProgresses.size(); ++i) {
            if (bean.getName().equals(filterProgresses.get(i).getName())) {
                progress = filterProgresses.get(i).getProgress();
                break;
            }
        }
        return progress;
    }

    /**
     * Touches only the selected shape. Its strength goes back to 50, and because the shaping
     * setters route by selection, only that shape's shaping fields are reset, while the other two
     * shapes keep their values.
     */
    public void resetFaceParams() {
        int faceType = getSelectedFaceType();
        // For the three valid types this switch matches setFaceProgress(faceType, 50). A stored
        // type outside the range skips the strength reset, but the shaping resets below still
        // apply to the plain field set.
        switch (faceType) {
            case FACE_TYPE_NORMAL:
                setFaceProgress(FACE_TYPE_NORMAL, DEFAULT_PROGRESS);
                break;
            case FACE_TYPE_LONG:
                setFaceProgress(FACE_TYPE_LONG, DEFAULT_PROGRESS);
                break;
            case FACE_TYPE_CIRCLE:
                setFaceProgress(FACE_TYPE_CIRCLE, DEFAULT_PROGRESS);
                break;
            default:
                break;
        }
        // These reset values equal the getters' null defaults, so isDefaultProgress is true for
        // every code right after a reset.
        setFaceProgress(PARAM_THIN_FACE, MIN_PROGRESS);
        setFaceProgress(PARAM_NARROW_FACE, MIN_PROGRESS);
        setFaceProgress(PARAM_SMALL_FACE, MIN_PROGRESS);
        setFaceProgress(PARAM_EYE, MIN_PROGRESS);
        setFaceProgress(PARAM_NOSE_THIN, MIN_PROGRESS);
        setFaceProgress(PARAM_LOWER_JAW, DEFAULT_PROGRESS);
        setFaceProgress(PARAM_LIP_HEIGHT, DEFAULT_PROGRESS);
        setFaceProgress(PARAM_LIP_WIDTH, DEFAULT_PROGRESS);
        setFaceProgress(PARAM_PHILTRUM, DEFAULT_PROGRESS);
        setFaceProgress(PARAM_THIN_MANDIBLE, MIN_PROGRESS);
        setFaceProgress(PARAM_CUT_CHEEK, MIN_PROGRESS);
        setFaceProgress(PARAM_THIN_JAW, MIN_PROGRESS);
    }

    /**
     * Compares the current value with the default that the matching getter returns when nothing is
     * stored. For example, PARAM_EYE at 0 gives true, while PARAM_LIP_WIDTH at 0 gives false
     * because its default is 50. An unknown code reads 50 against a default of 0, so it gives
     * false.
     */
    public boolean isDefaultProgress(int type) {
        int progress = getFaceProgress(type);

        int defaultProgress;
        switch (type) {
            case PARAM_LOWER_JAW:
            case PARAM_LIP_HEIGHT:
            case PARAM_LIP_WIDTH:
            case PARAM_PHILTRUM:
            case FACE_TYPE_LONG:
            case FACE_TYPE_CIRCLE:
            case FACE_TYPE_NORMAL:
                defaultProgress = DEFAULT_PROGRESS;
                break;
            default:
                defaultProgress = MIN_PROGRESS;
                break;
        }
        return progress == defaultProgress;
    }

    /**
     * Shape codes read their own strength field whatever the selection is. PARAM codes go to
     * helpers that read the selected shape's field. Unknown codes give 50.
     */
    public int getFaceProgress(int type) {
        int progress;
        switch (type) {
            case FACE_TYPE_NORMAL:
                progress = this.face == null ? DEFAULT_PROGRESS : this.face.getProgress();
                break;
            case FACE_TYPE_LONG:
                progress = this.longFace == null ? DEFAULT_PROGRESS : this.longFace.getProgress();
                break;
            case FACE_TYPE_CIRCLE:
                progress = this.circleFace == null ? DEFAULT_PROGRESS : this.circleFace.getProgress();
                break;
            case PARAM_THIN_FACE:
                progress = getThinProgress();
                break;
            case PARAM_NARROW_FACE:
                progress = getNarrowProgress();
                break;
            case PARAM_SMALL_FACE:
                progress = getSmallProgress();
                break;
            case PARAM_EYE:
                progress = getEyeProgress();
                break;
            case PARAM_LOWER_JAW:
                progress = getLowerJawProgress();
                break;
            case PARAM_NOSE_THIN:
                progress = getNoseThinProgress();
                break;
            case PARAM_LIP_HEIGHT:
                progress = getLipHeightProgress();
                break;
            case PARAM_LIP_WIDTH:
                progress = getLipWidthProgress();
                break;
            case PARAM_PHILTRUM:
                progress = getPhiltrumProgress();
                break;
            case PARAM_THIN_MANDIBLE:
                progress = getThinMandibleProgress();
                break;
            case PARAM_CUT_CHEEK:
                progress = getCutCheekProgress();
                break;
            case PARAM_THIN_JAW:
                progress = getThinJawProgress();
                break;
            default:
                progress = DEFAULT_PROGRESS;
                break;
        }
        return progress;
    }

    /**
     * Writes the field and saves it to Realm in one step, without clamping progress. Unknown codes
     * are ignored with no effect.
     */
    public void setFaceProgress(int type, int progress) {
        switch (type) {
            case FACE_TYPE_NORMAL:
                // These record names must match the names that loadCachedParams looks up, or the
                // value will not come back after a restart. The third constructor argument is the
                // record's type code.
                this.face = new FaceDownload("rb_face_new", progress, 3);
                saveToRealm(this.face);
                break;
            case FACE_TYPE_LONG:
                this.longFace = new FaceDownload("rb_face_long_new", progress, 5);
                saveToRealm(this.longFace);
                break;
            case FACE_TYPE_CIRCLE:
                this.circleFace = new FaceDownload("rb_face_circle_new", progress, 6);
                saveToRealm(this.circleFace);
                break;
            case PARAM_THIN_FACE:
                setThinFaceProgress(progress);
                break;
            case PARAM_NARROW_FACE:
                setNarrowProgress(progress);
                break;
            case PARAM_SMALL_FACE:
                setSmallProgress(progress);
                break;
            case PARAM_EYE:
                setEyeProgress(progress);
                break;
            case PARAM_LOWER_JAW:
                setLowerJawProgress(progress);
                break;
            case PARAM_NOSE_THIN:
                setNoseThinProgress(progress);
                break;
            case PARAM_LIP_HEIGHT:
                setLipHeightProgress(progress);
                break;
            case PARAM_LIP_WIDTH:
                setLipWidthProgress(progress);
                break;
            case PARAM_PHILTRUM:
                setPhiltrumProgress(progress);
                break;
            case PARAM_THIN_MANDIBLE:
                setThinMandibleProgress(progress);
                break;
            case PARAM_CUT_CHEEK:
                setCutCheekProgress(progress);
                break;
            case PARAM_THIN_JAW:
                setThinJawProgress(progress);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the caller's type to a field: 0 to muscleFace, 3 to whiteMuscleFace, 1 to
     * pouchMuscleFace, and any other value, including 2, to nasolabialFoldsFace. The record type
     * codes written here (1, 4, 15, 16) are the ones loadCachedParams uses to find these records.
     */
    public void setSkinProgress(int progress, int type) {
        if (type == 0) {
            // 美肌
            this.muscleFace = new FaceDownload("rb_muscle", progress, 1);
            saveToRealm(this.muscleFace);
        } else if (type == 3) {
            // 美白
            this.whiteMuscleFace = new FaceDownload("rb_muscle_white", progress, 4);
            saveToRealm(this.whiteMuscleFace);
        } else if (type == 1) {
            // 去眼袋
            this.pouchMuscleFace = new FaceDownload("rb_muscle_pouch", progress, 15);
            saveToRealm(this.pouchMuscleFace);
        } else {
            // 去法令纹
            this.nasolabialFoldsFace = new FaceDownload("rb_muscle_nasolabial_folds", progress, 16);
            saveToRealm(this.nasolabialFoldsFace);
        }

    }

    /**
     * Calls the reset once each for types 0, 3, 1 and 2. Type 2 reaches the last branch, so all
     * four skin fields are covered: muscleFace goes to 50 and the other three to 0.
     */
    public void resetSkinProgress() {
        resetSkinProgress(0);
        resetSkinProgress(3);
        resetSkinProgress(1);
        resetSkinProgress(2);
    }

    public void resetSkinProgress(int type) {
        // Type 0 resets to DEFAULT_PROGRESS, and every other type resets to MIN_PROGRESS, matching
        // getSkinProgress's fallbacks.
        if (type == 0)
            setSkinProgress(DEFAULT_PROGRESS, type);
        else if (type == 0)
            setSkinProgress(MIN_PROGRESS, type);
        else if (type == 1)
            setSkinProgress(MIN_PROGRESS, type);
        else
            setSkinProgress(MIN_PROGRESS, type);
    }

    public int getSkinProgress(int type) {
        // The type mapping matches setSkinProgress, with any value besides 0, 1 and 3 reading
        // nasolabialFoldsFace. A missing record gives 50 for type 0 and 0 for the rest.
        if (type == 0) {
            return this.muscleFace == null ? DEFAULT_PROGRESS : this.muscleFace.getProgress();
        } else if (type == 3) {
            return this.whiteMuscleFace == null ? MIN_PROGRESS : this.whiteMuscleFace.getProgress();
        } else if (type == 1) {
            return this.pouchMuscleFace == null ? MIN_PROGRESS : this.pouchMuscleFace.getProgress();
        } else {
            return this.nasolabialFoldsFace == null ? MIN_PROGRESS : this.nasolabialFoldsFace.getProgress();
        }
    }

    public String getFilterCategoryName(String name) {
        // Resolves text through the top activity's resources. It returns an empty string when name
        // is empty or no activity is on the stack, and maps any unrecognized non-empty key to the
        // "other" label.
        String filterName = "";
        Context context = ActivityStack.getInstance().getTopActivity();
        if (!TextUtils.isEmpty(name) && context != null) {
            if ("face".equals(name)) {
                filterName = context.getResources().getString(R.string.filter_category_face);
            } else if ("food".equals(name)) {
                filterName = context.getResources().getString(R.string.filter_category_food);
            } else if ("view".equals(name)) {
                filterName = context.getResources().getString(R.string.filter_category_view);
            } else if ("pet".equals(name)) {
                filterName = context.getResources().getString(R.string.filter_category_pet);
            } else {
                filterName = context.getResources().getString(R.string.filter_category_other);
            }
        }
        return filterName;
    }

    /**
     * The position is stored with the item, and buildRecommendList uses it as the insertion index
     * when it is within 0..3.
     */
    public void setSelectFilterItem(FilterItemRemoteBean selectFilterItem, int position) {
        this.selectedFilterItem = selectFilterItem;
        this.selectedFilterPosition = position;
    }

    public int getSelectFilterPosition() {
        return this.selectedFilterPosition;
    }

    public FilterItemRemoteBean getSelectFilterItem() {
        return this.selectedFilterItem;
    }

    public List<FilterItemRemoteBean> getArticleFilter(int type, boolean selected) {
        // Copies the ids into a new list and returns null when FilterManager has none for this
        // type. Otherwise the result is a random recommendation list of up to four items.
        List<Long> idList = new ArrayList<>();
        List<Long> filterIdList = FilterManager.getInstance().getFilterListByType(type);
        if (filterIdList == null || filterIdList.size() == 0) {
            return null;
        }
        idList.addAll(filterIdList);
        return buildRecommendList(idList, selected);
    }

    public List<FilterItemRemoteBean> getFaceFilterUrl(int type, boolean selected) {
        // Follows the same steps as getArticleFilter for the given type: null when there are no
        // ids, otherwise a random recommendation list.
        List<Long> idList = new ArrayList<>();
        List<Long> filterIdList = FilterManager.getInstance().getFilterListByType(type);

        if (filterIdList == null || filterIdList.size() == 0) {
            return null;
        }
        idList.addAll(filterIdList);
        return buildRecommendList(idList, selected);
    }

    public void setSelectFilterFormList(FilterItemRemoteBean selectFilterItem) {
        // Replaces only the item and keeps the position last set, so later recommendation lists
        // insert the new item at the old index.
        setSelectFilterItem(selectFilterItem, selectedFilterPosition);
    }

    /**
     * Picks a random item from the recommended stickers
     *
     * @param name category
     * @return the item of sticker
     */
    public FodderItemBean getStickerRecommendItem(String name) {
        FodderItemBean selectFodderItemBean = null;
        // Returns null when the category has no recommendations.
        List<FodderItemBean> fodderList = StickerManager.getInstance().getStickerRecommendList(name);
        if (null == fodderList || fodderList.size() == 0) {
            return null;
        }
        int size = fodderList.size();
        // A new Random is made on each call, and nextInt(size) draws a uniform index from 0 to
        // size-1, so any recommended sticker can be returned.
        Random random = new Random();
        int s = random.nextInt(size);

        if (s >= 0 && s < fodderList.size()) {
            selectFodderItemBean = fodderList.get(s);
        }
        return selectFodderItemBean;
    }

    public String getImageUrlByCategoryId(long albumId) {
        // Searches linearly for the first category whose id equals albumId. It returns null when
        // the list is empty or nothing matches.
        List<ResourceCategoryBean> categoryList = StickerManager.getInstance().getCategoryList();
        if (null == categoryList || categoryList.size() <= 0) {
            return null;
        }
        String url = null;
        for (int i = 0; i < categoryList.size(); i++) {
            if (albumId == categoryList.get(i).getId()) {
                url = categoryList.get(i).getIconSelectUrl();
                break;
            }
        }
        return url;
    }

    public int getPositionByCategoryId(long albumId) {
        // Uses the same linear search as getImageUrlByCategoryId but returns the index. It gives
        // -1 for an empty list or no match.
        List<ResourceCategoryBean> categoryList = StickerManager.getInstance().getCategoryList();
        if (null == categoryList || categoryList.size() <= 0) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < categoryList.size(); i++) {
            if (albumId == categoryList.get(i).getId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    public String getImageUrlFromFirstCategory() {
        String url = null;
        // Reads from the face category list, not the general list the two lookups above use, and
        // takes the icon of its first entry. It returns null when that list is empty.
        List<ResourceCategoryBean> categoryList = StickerManager.getInstance().getFaceCategoryList();
        if (null != categoryList && categoryList.size() > 0) {
            url = categoryList.get(0).getIconSelectUrl();
        }
        return url;
    }

    public int getFilterPosition(String value) {
        // Returns 0 when value is empty, the list is empty or no item matches. That is the same
        // result as a match at index 0.
        int position = 0;
        if (TextUtils.isEmpty(value)) {
            return position;
        }
        List<FilterItemRemoteBean> list = new ArrayList<FilterItemRemoteBean>();
        // Searches a copy of FilterManager's list, so the index refers to the order at the moment
        // of the copy.
        list.addAll(FilterManager.getInstance().getFilterItemList());
        if (list.size() == 0) {
            return position;
        }
        for (int i = 0; i < list.size(); i++) {
            FilterItemRemoteBean item = list.get(i);
            if (item != null && value.equals(item.getName())) {
                position = i;
                break;
            }
        }

        return position;
    }

    public boolean getEffectAnimationPlayed() {
        // Reads the AtomicBoolean without taking the manager's lock.
        return effectAnimationPlayed.get();
    }

    /**
     * Synchronized on the manager instance even though the AtomicBoolean's set is atomic by
     * itself.
     */
    public synchronized void setEffectAnimationPlayed(boolean effectAnimationPlayed) {
        this.effectAnimationPlayed.set(effectAnimationPlayed);
    }

    // region Makeup item

    public void setMakeupItemProgress(MakeupItemBean bean, int progress) {
        // Follows the same replace-then-append rule as setFilterItemProgress, keyed by bean name.
        if (bean == null) {
            return;
        }
        // count is taken once before the loop. That is safe here because the loop breaks right
        // after the single remove, so it never indexes the shrunk list.
        for (int i = 0, count = makeupProgresses.size(); i < count; ++i) {
            String name = makeupProgresses.get(i).getName();
            if (bean.getName().equals(name)) {
                makeupProgresses.remove(i);
                break;
            }
        }

        // Type code 20 is the code loadCachedParams queries to rebuild makeupProgresses.
        FaceDownload fd = new FaceDownload(bean.getName(), progress, 20);
        saveToRealm(fd);
        makeupProgresses.add(fd);
    }

    /**
     * A saved progress wins over the bean's own intensity. A null bean or an empty name gives 0.
     */
    public int getMakeupItemProgress(MakeupItemBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getName())) {
            return MIN_MAKEUP_PROGRESS;
        }
        // For example, a bean with intensity 60 and a saved entry of 25 returns 25. With no saved
        // entry it returns 60.
        int progress = bean.getIntensity();
        for (int i = 0, count = makeupProgresses.size(); i < count; ++i) {
            String name = makeupProgresses.get(i).getName();
            if (bean.getName().equals(name)) {
                progress = makeupProgresses.get(i).getProgress();
                break;
            }
        }
        return progress;
    }

    public void resetMakeupProgress(MakeupItemBean bean) {
        // Unlike a delete, this saves the bean's current intensity as an explicit entry. Later
        // reads return that captured value even if a bean with the same name later carries a
        // different intensity.
        if (bean == null) {
            return;
        }
        for (int i = 0, count = makeupProgresses.size(); i < count; ++i) {
            String name = makeupProgresses.get(i).getName();
            if (bean.getName().equals(name)) {
                makeupProgresses.remove(i);
                break;
            }
        }

        FaceDownload fd = new FaceDownload(bean.getName(), bean.getIntensity(), 20);
        saveToRealm(fd);
        makeupProgresses.add(fd);
    }

    // endregion

    public void resetDefaultParams() {
        // Resets the skin values first and then the face values. The face part affects only the
        // selected shape, and filter and makeup entries are left unchanged.
        resetSkinProgress();
        resetFaceParams();
    }

    /**
     * Combine recommendation lists
     *
     * @param idList    id
     * @param hasSelect Whether it has been selected
     * @return recommend list
     */
    private List<FilterItemRemoteBean> buildRecommendList(List<Long> idList, boolean hasSelect) {
        List<FilterItemRemoteBean> recommendList = null;
        // A null or empty id list gives null, not an empty list.
        if (idList == null || idList.size() == 0) {
            return recommendList;
        }
        // number of ids to pick
        int count = 4;
        // With a selection, only three ids are drawn, so after the selected item is inserted below
        // the list has four entries.
        if (hasSelect) {
            count = 3;
        }
        recommendList = new ArrayList<FilterItemRemoteBean>();
        List<Long> idListRandom = new ArrayList<Long>();
        // When there are no more ids than count, all of them are taken in their given order, with
        // no shuffle and no isOtherFilter check.
        if (idList.size() <= count) {
            idListRandom.addAll(idList);
        } else {
            // Draws from a copy with replacement. A duplicate or excluded id rolls i back so the
            // draw is repeated, and the loop stops only once count distinct eligible ids are
            // collected. For example, with 10 ids and selected id 7, it keeps drawing until it
            // holds three different ids, none of them 7.
            List tempList = new ArrayList(idList);

            int s = tempList.size();

            Random random = new Random();

            for (int i = 0; i < count; i++) {
                // tempList is a raw list, so the element must be cast back to Long before
                // unboxing.
                long filterId = (Long) tempList.get(random.nextInt(s));
                if (!idListRandom.contains(filterId) && isOtherFilter(hasSelect, filterId)) {
                    idListRandom.add(filterId);
                } else {
                    i--;
                }
            }
        }
        LogUtils.i(TAG, "idList" + idListRandom.toString());

        // Ids that FilterManager cannot resolve are dropped, so the list can end up shorter than
        // count.
        for (int j = 0; j < idListRandom.size(); j++) {
            FilterItemRemoteBean bean = FilterManager.getInstance().getFilterItemById(idListRandom.get(j));
            if (null != bean) {
                recommendList.add(bean);
            }
        }

        LogUtils.i(TAG, "recommendList1" + recommendList.toString() + " hasSelect = " + hasSelect);

        // A position from 0 to 3 is used as the insertion index, capped at the list size, and
        // List.add accepts an index equal to size as an append. Any other position, including the
        // starting -1, puts the item first. For example, position 3 with only one resolved bean
        // appends at index 1.
        if (hasSelect) {
            if (selectedFilterPosition <= 3 && selectedFilterPosition >= 0) {
                if (selectedFilterPosition <= recommendList.size()) {
                    recommendList.add(selectedFilterPosition, selectedFilterItem);
                } else {
                    recommendList.add(recommendList.size(), selectedFilterItem);
                }
            } else {
                recommendList.add(0, selectedFilterItem);
            }
        }

        LogUtils.i(TAG, "recommendList2" + recommendList.toString());

        return recommendList;
    }

    /**
     * Whether the id may be recommended: with a selection, only ids other than the selected filter's
     *
     * @param hasSelect whether a filter is selected
     * @param id        filter id
     * @return bool
     */
    private boolean isOtherFilter(boolean hasSelect, long id) {
        // Without a selection every id is allowed. With a selection, the selected filter's id is
        // rejected, and every id is rejected when no item is stored.
        if (hasSelect && (selectedFilterItem == null || selectedFilterItem.getId() == id)) {
            return false;
        }
        return true;
    }

    // region 滤镜参数加载及保存

    private void loadCachedParams() {
        // Read before touching Realm, so the face type is restored even if no Realm is available.
        this.selectedFaceType = PreferenceUtils.getInstance().getInt("key_selected_face_type", FACE_TYPE_NORMAL);

        Realm defaultRealm = RealmManager.getInstance().getRealm();
        // With no Realm, the lists stay empty and every field stays null, so all getters return
        // their defaults.
        if (defaultRealm == null) {
            return;
        }

        // copyFromRealm detaches the results, so the list entries stay usable after the Realm is
        // closed at the end of this method. Type code 0 selects the records written by
        // setFilterItemProgress.
        List<FaceDownload> results = defaultRealm.copyFromRealm(defaultRealm.where(FaceDownload.class).equalTo("type", 0).findAll());
        if (null != results) {
            this.filterProgresses.addAll(results);
        }

        // makeup entries are restored into makeupProgresses in the same way
        List<FaceDownload> makeupResults = defaultRealm.copyFromRealm(defaultRealm.where(FaceDownload.class).equalTo("type", 20)
                .findAll());
        if (null != makeupResults) {
            this.makeupProgresses.addAll(makeupResults);
        }
        // Shape and shaping records are found by exact name, the same names the setters write.
        // findFirst gives null when no record exists.
        FaceDownload defaultParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_new").findFirst();
        FaceDownload thinParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_thin_new").findFirst();
        FaceDownload smallParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_small_new").findFirst();
        FaceDownload narrowParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_narrow_new").findFirst();
        FaceDownload eyeParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_eye_new").findFirst();
        FaceDownload noseThinParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_nose_thin_new").findFirst();
        FaceDownload longParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_new").findFirst();
        FaceDownload longThinParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_thin_new").findFirst();
        FaceDownload longsmallParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_small_new").findFirst();
        FaceDownload longnarrowParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_narrow_new").findFirst();
        FaceDownload longeyeParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_eye_new").findFirst();
        FaceDownload longNoseThinParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_nose_thin_new").findFirst();
        FaceDownload circleParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_new").findFirst();
        FaceDownload circleThinParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_thin_new").findFirst();
        FaceDownload circlesmallParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_small_new").findFirst();
        FaceDownload circlenarrowParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_narrow_new").findFirst();
        FaceDownload circleeyeParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_eye_new").findFirst();
        FaceDownload circleNoseThinParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_nose_thin_new").findFirst();
        FaceDownload lowerJawParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_lower_jaw_new").findFirst();
        FaceDownload longLowerJawParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_lower_jaw_new").findFirst();
        FaceDownload circleLowerJawParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_lower_jaw_new").findFirst();
        FaceDownload lipHeightParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_lip_height_new").findFirst();
        FaceDownload longLipHeightParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_lip_height_new").findFirst();
        FaceDownload circleLipHeightParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_lip_height_new").findFirst();
        FaceDownload lipWidthParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_lip_width_new").findFirst();
        FaceDownload longLipWidthParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_lip_width_new").findFirst();
        FaceDownload circleLipWidthParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_lip_width_new").findFirst();
        FaceDownload philtrumParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_philtrum_new").findFirst();
        FaceDownload longPhiltrumParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_philtrum_new").findFirst();
        FaceDownload circlePhiltrumParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_philtrum_new").findFirst();
        FaceDownload thinMandibleParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_thin_mandible_new").findFirst();
        FaceDownload longThinMandibleParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_thin_mandible_new").findFirst();
        FaceDownload circleThinMandibleParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_thin_mandible_new").findFirst();
        FaceDownload cutCheekParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_cut_cheek_new").findFirst();
        FaceDownload longCutCheekParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_cut_cheek_new").findFirst();
        FaceDownload circleCutCheekParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_cut_cheek_new").findFirst();
        FaceDownload thinJawParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_thin_jaw_new").findFirst();
        FaceDownload longThinJawParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_long_thin_jaw_new").findFirst();
        FaceDownload circleThinJawParam = defaultRealm.where(FaceDownload.class).equalTo("name", "rb_face_circle_thin_jaw_new").findFirst();
        // Skin records are found by type code, not by name, using the codes setSkinProgress
        // writes: 1, 4, 15 and 16.
        FaceDownload muscleParam = defaultRealm.where(FaceDownload.class).equalTo("type", 1).findFirst();
        FaceDownload muscleWhiteParam = defaultRealm.where(FaceDownload.class).equalTo("type", 4).findFirst();
        FaceDownload muscleManyParam = defaultRealm.where(FaceDownload.class).equalTo("type", 15).findFirst();
        FaceDownload nasolabialFolds = defaultRealm.where(FaceDownload.class).equalTo("type", 16).findFirst();
        // Each found record is detached into its field. Records not found leave the field null, so
        // its getter returns the default.
        if (null != muscleParam) {
            this.muscleFace = defaultRealm.copyFromRealm(muscleParam);
        }
        if (null != muscleWhiteParam) {
            this.whiteMuscleFace = defaultRealm.copyFromRealm(muscleWhiteParam);
        }
        if (null != muscleManyParam) {
            this.pouchMuscleFace = defaultRealm.copyFromRealm(muscleManyParam);
        }
        if (null != nasolabialFolds) {
            this.nasolabialFoldsFace = defaultRealm.copyFromRealm(nasolabialFolds);
        }
        if (null != defaultParam) {
            this.face = defaultRealm.copyFromRealm(defaultParam);
        }
        if (null != thinParam) {
            this.thinFace = defaultRealm.copyFromRealm(thinParam);
        }

        if (null != smallParam) {
            this.smallFace = defaultRealm.copyFromRealm(smallParam);
        }

        if (null != narrowParam) {
            this.narrowFace = defaultRealm.copyFromRealm(narrowParam);
        }

        if (null != eyeParam) {
            this.eyeFace = defaultRealm.copyFromRealm(eyeParam);
        }

        if (null != noseThinParam) {
            this.noseThinFace = defaultRealm.copyFromRealm(noseThinParam);
        }

        if (null != longParam) {
            this.longFace = defaultRealm.copyFromRealm(longParam);
        }

        if (null != longThinParam) {
            this.longThinFace = defaultRealm.copyFromRealm(longThinParam);
        }
        if (null != longsmallParam) {
            this.longSmallFace = defaultRealm.copyFromRealm(longsmallParam);
        }
        if (null != longnarrowParam) {
            this.longNarrowFace = defaultRealm.copyFromRealm(longnarrowParam);
        }
        if (null != longeyeParam) {
            this.longEyeFace = defaultRealm.copyFromRealm(longeyeParam);
        }

        if (null != longNoseThinParam) {
            this.longNoseThinFace = defaultRealm.copyFromRealm(longNoseThinParam);
        }

        if (null != circleParam) {
            this.circleFace = defaultRealm.copyFromRealm(circleParam);
        }

        if (null != circleThinParam) {
            this.circleThinFace = defaultRealm.copyFromRealm(circleThinParam);
        }

        if (null != circlesmallParam) {
            this.circleSmallFace = defaultRealm.copyFromRealm(circlesmallParam);
        }

        if (null != circlenarrowParam) {
            this.circleNarrowFace = defaultRealm.copyFromRealm(circlenarrowParam);
        }
        if (null != circleeyeParam) {
            this.circleEyeFace = defaultRealm.copyFromRealm(circleeyeParam);
        }

        if (null != circleNoseThinParam) {
            this.circleNoseThinFace = defaultRealm.copyFromRealm(circleNoseThinParam);
        }

        if (null != lowerJawParam) {
            this.lowerJawFace = defaultRealm.copyFromRealm(lowerJawParam);
        }

        if (null != longLowerJawParam) {
            this.longLowerJawFace = defaultRealm.copyFromRealm(longLowerJawParam);
        }

        if (null != circleLowerJawParam) {
            this.circleLowerJawFace = defaultRealm.copyFromRealm(circleLowerJawParam);
        }

        if (null != lipHeightParam) {
            this.lipHeight = defaultRealm.copyFromRealm(lipHeightParam);
        }

        if (null != longLipHeightParam) {
            this.longLipHeight = defaultRealm.copyFromRealm(longLipHeightParam);
        }

        if (null != circleLipHeightParam) {
            this.circleLipHeight = defaultRealm.copyFromRealm(circleLipHeightParam);
        }

        if (null != lipWidthParam) {
            this.lipWidth = defaultRealm.copyFromRealm(lipWidthParam);
        }

        if (null != longLipWidthParam) {
            this.longLipWidth = defaultRealm.copyFromRealm(longLipWidthParam);
        }

        if (null != circleLipWidthParam) {
            this.circleLipWidth = defaultRealm.copyFromRealm(circleLipWidthParam);
        }

        if (null != philtrumParam) {
            this.philtrum = defaultRealm.copyFromRealm(philtrumParam);
        }

        if (null != longPhiltrumParam) {
            this.longPhiltrum = defaultRealm.copyFromRealm(longPhiltrumParam);
        }

        if (null != circlePhiltrumParam) {
            this.circlePhiltrum = defaultRealm.copyFromRealm(circlePhiltrumParam);
        }

        if (null != thinMandibleParam) {
            this.thinMandible = defaultRealm.copyFromRealm(thinMandibleParam);
        }

        if (null != longThinMandibleParam) {
            this.longThinMandible = defaultRealm.copyFromRealm(longThinMandibleParam);
        }

        if (null != circleThinMandibleParam) {
            this.circleThinMandible = defaultRealm.copyFromRealm(circleThinMandibleParam);
        }

        if (null != cutCheekParam) {
            this.cutCheek = defaultRealm.copyFromRealm(cutCheekParam);
        }

        if (null != longCutCheekParam) {
            this.longCutCheek = defaultRealm.copyFromRealm(longCutCheekParam);
        }

        if (null != circleCutCheekParam) {
            this.circleCutCheek = defaultRealm.copyFromRealm(circleCutCheekParam);
        }

        if (null != thinJawParam) {
            this.thinJaw = defaultRealm.copyFromRealm(thinJawParam);
        }

        if (null != longThinJawParam) {
            this.longThinJaw = defaultRealm.copyFromRealm(longThinJawParam);
        }

        if (null != circleThinJawParam) {
            this.circleThinJaw = defaultRealm.copyFromRealm(circleThinJawParam);
        }

        // Closed only after every result has been copied out with copyFromRealm. None of the
        // managed objects from findFirst are used after this line.
        defaultRealm.close();
    }

    /**
     * Each call opens its own Realm, writes in a single transaction, and closes it. A null object
     * or an unavailable Realm skips the write silently, so the in-memory field the caller already
     * set keeps its value only until the process ends.
     */
    private void saveToRealm(FaceDownload o) {
        if (null == o) {
            return;
        }
        Realm defaultRealm = RealmManager.getInstance().getRealm();
        if (defaultRealm == null) {
            return;
        }
        defaultRealm.beginTransaction();
        // copyToRealmOrUpdate updates the stored object that has the same primary key, or inserts
        // a new one, so repeated saves of one name or code replace each other.
        defaultRealm.copyToRealmOrUpdate(o);
        defaultRealm.commitTransaction();
        defaultRealm.close();
    }

    private void setThinFaceProgress(int progress) {
        // The three shape variants share type code 9 but differ in name, and loadCachedParams
        // tells them apart by name.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longThinFace = new FaceDownload("rb_face_long_thin_new", progress, 9);
                saveToRealm(longThinFace);
                break;
            case FACE_TYPE_CIRCLE:
                circleThinFace = new FaceDownload("rb_face_circle_thin_new", progress, 9);
                saveToRealm(circleThinFace);
                break;
            default:
                thinFace = new FaceDownload("rb_face_thin_new", progress, 9);
                saveToRealm(thinFace);
                break;
        }
    }

    private void setThinJawProgress(int progress) {
        // Routes by the selected shape like the other shaping setters. The three variants share
        // type code 19.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longThinJaw = new FaceDownload("rb_face_long_thin_jaw_new", progress, 19);
                saveToRealm(longThinJaw);
                break;
            case FACE_TYPE_CIRCLE:
                circleThinJaw = new FaceDownload("rb_face_circle_thin_jaw_new", progress, 19);
                saveToRealm(circleThinJaw);
                break;
            default:
                thinJaw = new FaceDownload("rb_face_thin_jaw_new", progress, 19);
                saveToRealm(thinJaw);
                break;
        }
    }

    private void setSmallProgress(int progress) {
        // Routes by the selected shape. The three variants share type code 8.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longSmallFace = new FaceDownload("rb_face_long_small_new", progress, 8);
                saveToRealm(longSmallFace);
                break;
            case FACE_TYPE_CIRCLE:
                circleSmallFace = new FaceDownload("rb_face_circle_small_new", progress, 8);
                saveToRealm(circleSmallFace);
                break;
            default:
                smallFace = new FaceDownload("rb_face_small_new", progress, 8);
                saveToRealm(smallFace);
                break;
        }

    }

    private int getThinProgress() {
        // Reads the selected shape's field. A missing record gives 0, the same value
        // resetFaceParams writes.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longThinFace == null ? MIN_PROGRESS : this.longThinFace.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleThinFace == null ? MIN_PROGRESS : this.circleThinFace.getProgress();
            default:
                return this.thinFace == null ? MIN_PROGRESS : this.thinFace.getProgress();
        }
    }

    private int getThinJawProgress() {
        // Reads the selected shape's field, with 0 when nothing is stored.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longThinJaw == null ? MIN_PROGRESS : this.longThinJaw.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleThinJaw == null ? MIN_PROGRESS : this.circleThinJaw.getProgress();
            default:
                return this.thinJaw == null ? MIN_PROGRESS : this.thinJaw.getProgress();
        }
    }

    private int getSmallProgress() {
        // Reads the selected shape's field, with 0 when nothing is stored.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longSmallFace == null ? MIN_PROGRESS : this.longSmallFace.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleSmallFace == null ? MIN_PROGRESS : this.circleSmallFace.getProgress();
            default:
                return this.smallFace == null ? MIN_PROGRESS : this.smallFace.getProgress();
        }
    }

    private void setNarrowProgress(int progress) {
        // Routes by the selected shape. The three variants share type code 7.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longNarrowFace = new FaceDownload("rb_face_long_narrow_new", progress, 7);
                saveToRealm(longNarrowFace);
                break;
            case FACE_TYPE_CIRCLE:
                circleNarrowFace = new FaceDownload("rb_face_circle_narrow_new", progress, 7);
                saveToRealm(circleNarrowFace);
                break;
            default:
                narrowFace = new FaceDownload("rb_face_narrow_new", progress, 7);
                saveToRealm(narrowFace);
                break;
        }
    }

    private int getNarrowProgress() {
        // Reads the selected shape's field, with 0 when nothing is stored.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longNarrowFace == null ? MIN_PROGRESS : this.longNarrowFace.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleNarrowFace == null ? MIN_PROGRESS : this.circleNarrowFace.getProgress();
            default:
                return this.narrowFace == null ? MIN_PROGRESS : this.narrowFace.getProgress();
        }
    }

    private void setNoseThinProgress(int progress) {
        // Routes by the selected shape. The three variants share type code 11.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longNoseThinFace = new FaceDownload("rb_face_long_nose_thin_new", progress, 11);
                saveToRealm(longNoseThinFace);
                break;
            case FACE_TYPE_CIRCLE:
                circleNoseThinFace = new FaceDownload("rb_face_circle_nose_thin_new", progress, 11);
                saveToRealm(circleNoseThinFace);
                break;
            default:
                noseThinFace = new FaceDownload("rb_face_nose_thin_new", progress, 11);
                saveToRealm(noseThinFace);
                break;
        }
    }

    private int getNoseThinProgress() {
        // Reads the selected shape's field, with 0 when nothing is stored.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longNoseThinFace == null ? MIN_PROGRESS : this.longNoseThinFace.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleNoseThinFace == null ? MIN_PROGRESS : this.circleNoseThinFace.getProgress();
            default:
                return this.noseThinFace == null ? MIN_PROGRESS : this.noseThinFace.getProgress();
        }
    }

    private void setEyeProgress(int progress) {
        // Routes by the selected shape. The three variants share type code 2.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longEyeFace = new FaceDownload("rb_face_long_eye_new", progress, 2);
                saveToRealm(longEyeFace);
                break;
            case FACE_TYPE_CIRCLE:
                circleEyeFace = new FaceDownload("rb_face_circle_eye_new", progress, 2);
                saveToRealm(circleEyeFace);
                break;
            default:
                eyeFace = new FaceDownload("rb_face_eye_new", progress, 2);
                saveToRealm(eyeFace);
                break;
        }
    }

    private int getEyeProgress() {
        // Reads the selected shape's field, with 0 when nothing is stored.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longEyeFace == null ? MIN_PROGRESS : this.longEyeFace.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleEyeFace == null ? MIN_PROGRESS : this.circleEyeFace.getProgress();
            default:
                return this.eyeFace == null ? MIN_PROGRESS : this.eyeFace.getProgress();
        }
    }

    private void setLowerJawProgress(int progress) {
        // Routes by the selected shape. The three variants share type code 10.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longLowerJawFace = new FaceDownload("rb_face_long_lower_jaw_new", progress, 10);
                saveToRealm(longLowerJawFace);
                break;
            case FACE_TYPE_CIRCLE:
                circleLowerJawFace = new FaceDownload("rb_face_circle_lower_jaw_new", progress, 10);
                saveToRealm(circleLowerJawFace);
                break;
            default:
                lowerJawFace = new FaceDownload("rb_face_lower_jaw_new", progress, 10);
                saveToRealm(lowerJawFace);
                break;
        }
    }

    private int getLowerJawProgress() {
        // Unlike the slimming getters, a missing lower-jaw record gives 50, which matches both
        // resetFaceParams and isDefaultProgress.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longLowerJawFace == null ? DEFAULT_PROGRESS : this.longLowerJawFace.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleLowerJawFace == null ? DEFAULT_PROGRESS : this.circleLowerJawFace.getProgress();
            default:
                return this.lowerJawFace == null ? DEFAULT_PROGRESS : this.lowerJawFace.getProgress();
        }
    }

    private void setLipHeightProgress(int progress) {
        // Routes by the selected shape. The three variants share type code 12.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longLipHeight = new FaceDownload("rb_face_long_lip_height_new", progress, 12);
                saveToRealm(longLipHeight);
                break;
            case FACE_TYPE_CIRCLE:
                circleLipHeight = new FaceDownload("rb_face_circle_lip_height_new", progress, 12);
                saveToRealm(circleLipHeight);
                break;
            default:
                lipHeight = new FaceDownload("rb_face_lip_height_new", progress, 12);
                saveToRealm(lipHeight);
                break;
        }
    }

    private int getLipHeightProgress() {
        // Falls back to 50 when nothing is stored for the selected shape.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longLipHeight == null ? DEFAULT_PROGRESS : this.longLipHeight.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleLipHeight == null ? DEFAULT_PROGRESS : this.circleLipHeight.getProgress();
            default:
                return this.lipHeight == null ? DEFAULT_PROGRESS : this.lipHeight.getProgress();
        }
    }

    private void setLipWidthProgress(int progress) {
        // Routes by the selected shape. The three variants share type code 13.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longLipWidth = new FaceDownload("rb_face_long_lip_width_new", progress, 13);
                saveToRealm(longLipWidth);
                break;
            case FACE_TYPE_CIRCLE:
                circleLipWidth = new FaceDownload("rb_face_circle_lip_width_new", progress, 13);
                saveToRealm(circleLipWidth);
                break;
            default:
                lipWidth = new FaceDownload("rb_face_lip_width_new", progress, 13);
                saveToRealm(lipWidth);
                break;
        }
    }

    private int getLipWidthProgress() {
        // Falls back to 50 when nothing is stored for the selected shape.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longLipWidth == null ? DEFAULT_PROGRESS : this.longLipWidth.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleLipWidth == null ? DEFAULT_PROGRESS : this.circleLipWidth.getProgress();
            default:
                return this.lipWidth == null ? DEFAULT_PROGRESS : this.lipWidth.getProgress();
        }
    }

    private void setPhiltrumProgress(int progress) {
        // Routes by the selected shape. The three variants share type code 14.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longPhiltrum = new FaceDownload("rb_face_long_philtrum_new", progress, 14);
                saveToRealm(longPhiltrum);
                break;
            case FACE_TYPE_CIRCLE:
                circlePhiltrum = new FaceDownload("rb_face_circle_philtrum_new", progress, 14);
                saveToRealm(circlePhiltrum);
                break;
            default:
                philtrum = new FaceDownload("rb_face_philtrum_new", progress, 14);
                saveToRealm(philtrum);
                break;
        }
    }

    private int getPhiltrumProgress() {
        // Falls back to 50 when nothing is stored for the selected shape.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longPhiltrum == null ? DEFAULT_PROGRESS : this.longPhiltrum.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circlePhiltrum == null ? DEFAULT_PROGRESS : this.circlePhiltrum.getProgress();
            default:
                return this.philtrum == null ? DEFAULT_PROGRESS : this.philtrum.getProgress();
        }
    }

    private void setThinMandibleProgress(int progress) {
        // Routes by the selected shape. The three variants share type code 17.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longThinMandible = new FaceDownload("rb_face_long_thin_mandible_new", progress, 17);
                saveToRealm(longThinMandible);
                break;
            case FACE_TYPE_CIRCLE:
                circleThinMandible = new FaceDownload("rb_face_circle_thin_mandible_new", progress, 17);
                saveToRealm(circleThinMandible);
                break;
            default:
                thinMandible = new FaceDownload("rb_face_thin_mandible_new", progress, 17);
                saveToRealm(thinMandible);
                break;
        }
    }

    private int getThinMandibleProgress() {
        // Falls back to 0 when nothing is stored for the selected shape.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longThinMandible == null ? MIN_PROGRESS : this.longThinMandible.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleThinMandible == null ? MIN_PROGRESS : this.circleThinMandible.getProgress();
            default:
                return this.thinMandible == null ? MIN_PROGRESS : this.thinMandible.getProgress();
        }
    }

    private void setCutCheekProgress(int progress) {
        // Routes by the selected shape. The three variants share type code 18.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                longCutCheek = new FaceDownload("rb_face_long_cut_cheek_new", progress, 18);
                saveToRealm(longCutCheek);
                break;
            case FACE_TYPE_CIRCLE:
                circleCutCheek = new FaceDownload("rb_face_circle_cut_cheek_new", progress, 18);
                saveToRealm(circleCutCheek);
                break;
            default:
                cutCheek = new FaceDownload("rb_face_cut_cheek_new", progress, 18);
                saveToRealm(cutCheek);
                break;
        }
    }

    private int getCutCheekProgress() {
        // Falls back to 0 when nothing is stored for the selected shape.
        int faceType = getSelectedFaceType();
        switch (faceType) {
            case FACE_TYPE_LONG:
                return this.longCutCheek == null ? MIN_PROGRESS : this.longCutCheek.getProgress();
            case FACE_TYPE_CIRCLE:
                return this.circleCutCheek == null ? MIN_PROGRESS : this.circleCutCheek.getProgress();
            default:
                return this.cutCheek == null ? MIN_PROGRESS : this.cutCheek.getProgress();
        }
    }

    // endregion

}
