/*
 * Manages up to four recommended-filter thumbnails on the camera screen: which filters they show,
 * which one is selected and bordered, and the animations that reveal them. A list arrives either
 * from a recommendation (setRecommendListByAI) or as one user-chosen filter
 * (setRecommendListByUser). Selection then runs through setSelectedFilter, which notifies the
 * FilterMenuListener, updates selectPosition and the borders, and, unless told to skip, records
 * the filter in FilterParamsManager and as JSON in preferences. initView must run before any
 * method that touches the views, and most view updates are posted to a main-looper handler.
 */
package com.alibaba.android.luffy.biz.effectcamera.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterManager;
import com.alibaba.android.luffy.biz.effectcamera.utils.FilterParamsManager;
import com.alibaba.android.luffy.face.AnimationHelper;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_infrastructure.realm.bean.FilterItemRemoteBean;
import com.alibaba.android.rainbow_infrastructure.tools.PreferenceUtils;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜推荐项控制类
 */
public class FilterRecommendController implements View.OnClickListener {
    private SimpleDraweeView ivRecommendOne; // 第一个框图(推荐效果图子项)
    private SimpleDraweeView ivRecommendTwo; // 第二个框图(推荐效果图子项)
    private SimpleDraweeView ivRecommendThree; // 第三个框图(推荐效果图子项)
    private SimpleDraweeView ivRecommendFour; // 第四个框图(推荐效果图子项)
    private CameraFilterMenu.FilterMenuListener filterItemListener; // 推荐框图选中监听器
    private volatile int selectPosition = -1; // 选中的框图在数组中的索引位置，-1 为没有选中
    private List<FilterItemRemoteBean> recommendList; // 推荐框图具体数据列表
    private FilterRecommendController.ShowFilterMenuCallback showFilterMenuCallback; // 显示滤镜菜单回调
    private Context context;
    /**
     * Main-looper handler: runnables posted to it touch the views on the UI thread, whichever
     * thread called the posting method.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean isItemAnimationShown = false; // 推荐框图列表动画展示标记，false 为未展示，true 为已展示
    private boolean isAvatarMode = false; // 是否处于 AvatarMode 模式中，false 非AvatarMode模式，true 为AvatarMode模式


    public FilterRecommendController() {
        recommendList = new ArrayList<>();
    }

    public void setShowFilterMenuCallback(ShowFilterMenuCallback mOpenMenuCallback) {
        this.showFilterMenuCallback = mOpenMenuCallback;
    }

    /**
     * Must be called before setFilterItemRotation, selectRecommendItem or updateItemBorder, which
     * use the four views and the context without null checks. This controller is the click
     * listener for all four thumbnails.
     */
    public void initView(Context context, View view) {
        this.context = context;
        ivRecommendOne = view.findViewById(R.id.iv_filter_recommend_one);
        ivRecommendTwo = view.findViewById(R.id.iv_filter_recommend_two);
        ivRecommendThree = view.findViewById(R.id.iv_filter_recommend_three);
        ivRecommendFour = view.findViewById(R.id.iv_filter_recommend_four);
        ivRecommendOne.setOnClickListener(this);
        ivRecommendTwo.setOnClickListener(this);
        ivRecommendThree.setOnClickListener(this);
        ivRecommendFour.setOnClickListener(this);
    }

    /**
     * 获取滤镜 URL
     *
     * @param itemRemoteBean 滤镜 Bean
     */
    public static String getFilterUrl(FilterItemRemoteBean itemRemoteBean) {

        // Only URLs starting with "http" are rewritten to a 180-size thumbnail; null, empty and
        // local URIs such as asset URIs are returned unchanged.
        String url = itemRemoteBean.getIconUri();
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            url = OssImageUrlBuilder.getThumbnailUrl(url, 180, true);
        }

        return url;
    }


    /**
     * 开启或关闭滤镜菜单栏的自动推荐切换，true 为开启，false 为禁用
     */
    public void setAutoRecommendSwitch(boolean autoRecommendSwitch) {
        // Uses the same key as canFilterAutoRecommendSwitch, which reads true when the key was
        // never written.
        PreferenceUtils.getInstance().putBoolean("key_filter_recommend_item", autoRecommendSwitch);

    }

    /**
     * 是否支持滤镜菜单栏自动推荐切换，true 为开启，false 为禁用
     */
    public boolean canFilterAutoRecommendSwitch() {
        return PreferenceUtils.getInstance().getBoolean("key_filter_recommend_item", true);
    }

    /**
     * 设置 AvatarMode 模式，即；设置当前相机是否处于 AvatarMode 模式中
     *
     * @param avatarMode false 非AvatarMode模式，true 为AvatarMode模式
     */
    public void isEffectAvatarCamera(boolean avatarMode) {
        isAvatarMode = avatarMode;
    }

    /**
     * 保存用户最近滤镜选择项
     *
     * @param filterItemRemoteBean 滤镜 Bean
     */
    public void saveUserSelectFilterItem(FilterItemRemoteBean filterItemRemoteBean) {

        // In avatar mode nothing is recorded, not even a null clear.
        if (isAvatarMode) {
            return;
        }

        // With auto recommendation off, both the local index and the one in FilterParamsManager
        // are reset. Because setSelectedFilter calls this right after selecting, selectPosition is
        // -1 again, so a second tap on the same thumbnail counts as a new selection instead of
        // opening the menu.
        if (!canFilterAutoRecommendSwitch()) {
            clearUserSelectPosition();
            FilterParamsManager.getInstance().setSelectFilterItem(null, -1);
        }

        // A null bean stores null, and getUserSelectFilterItem treats an empty stored value as no
        // selection.
        if (filterItemRemoteBean == null) {
            PreferenceUtils.getInstance().putString("key_user_select_filter_item", null);
            return;
        }

        // Stored as a fastjson string; getUserSelectFilterItem parses it back into a new bean.
        String filterItemJSONString = JSON.toJSONString(filterItemRemoteBean);

        PreferenceUtils.getInstance().putString("key_user_select_filter_item", filterItemJSONString);

    }


    /**
     * 根据滤镜 id 获取真实的推荐滤镜数据
     *
     * @param userRecommendId 滤镜 id
     * @return FilterItemRemoteBean 真实的推荐滤镜数据
     */
    public FilterItemRemoteBean getRealRecommendFilterItem(long userRecommendId) {
        // Ids of zero or below are never looked up and give null.
        if (userRecommendId <= 0) {
            return null;
        }
        return FilterManager.getInstance().getFilterItemById(userRecommendId);
    }

    /**
     * 获取用户最近选择的滤镜数据
     *
     * @return FilterItemRemoteBean 用户最近选择的滤镜数据
     */
    public FilterItemRemoteBean getUserSelectFilterItem() {
        String filterItemJSONString = PreferenceUtils.getInstance().getString("key_user_select_filter_item", null);
        if (TextUtils.isEmpty(filterItemJSONString)) {
            return null;
        }
        return JSON.parseObject(filterItemJSONString, FilterItemRemoteBean.class);
    }

    /**
     * 设置所有推荐项的旋转角度
     *
     * @param rotation 旋转角度
     */
    public void setFilterItemRotation(float rotation) {
        ivRecommendOne.animate().rotation(rotation);
        ivRecommendTwo.animate().rotation(rotation);
        ivRecommendThree.animate().rotation(rotation);
        ivRecommendFour.animate().rotation(rotation);
    }

    /**
     * 未选中的推荐框图播放缩放动画
     */
    private void filterItemShowAnimation() {
        // Does nothing until filterItemOneByOneAnimation has set isItemAnimationShown, so earlier
        // list updates change data without animating.
        if (recommendList.size() == 0 || !isItemAnimationShown) {
            return;
        }
        handler.post(() -> {
            // The stored selection comes from FilterParamsManager, not from selectPosition;
            // clearUserSelectPosition resets only the local index.
            int userSelectPosition = FilterParamsManager.getInstance().getSelectFilterPosition();

            LogUtils.e("filterItemShowAnimation", " userSelectPosition = " + userSelectPosition);

            // Each thumbnail except the stored selection replays its scale animation with its new
            // image, limited by list size; e.g. size 2 with stored selection 1 animates only the
            // first.
            if (userSelectPosition != 0) {
                AnimationHelper.filterScaleAnimation(FilterRecommendController.this.ivRecommendOne, FilterRecommendController.this.ivRecommendOne, getFilterUrl(recommendList.get(0)));
            }
            if (userSelectPosition != 1 && recommendList.size() > 1) {
                AnimationHelper.filterScaleAnimation(FilterRecommendController.this.ivRecommendTwo, FilterRecommendController.this.ivRecommendTwo, getFilterUrl(recommendList.get(1)));
            }
            if (userSelectPosition != 2 && recommendList.size() > 2) {
                AnimationHelper.filterScaleAnimation(FilterRecommendController.this.ivRecommendThree, FilterRecommendController.this.ivRecommendThree, getFilterUrl(recommendList.get(2)));
            }
            if (userSelectPosition != 3 && recommendList.size() > 3) {
                AnimationHelper.filterScaleAnimation(FilterRecommendController.this.ivRecommendFour, FilterRecommendController.this.ivRecommendFour, getFilterUrl(recommendList.get(3)));
            }
        });

    }

    /**
     * 推荐滤镜列表逐个平滑移走动画
     *
     * @param scale 滤镜已经放大会的 scale 大小
     */
    public void filterItemOneByOneAnimation(int scale) {
        if (recommendList.size() == 0) {
            return;
        }
        // After the first run sets isItemAnimationShown, later calls return here.
        if (isItemAnimationShown) {
            return;
        }

        handler.post(() -> {
            // Setting the flag enables filterItemShowAnimation for later list updates.
            isItemAnimationShown = true;

            ivRecommendOne.setVisibility(View.INVISIBLE);
            ivRecommendTwo.setVisibility(View.INVISIBLE);
            ivRecommendThree.setVisibility(View.INVISIBLE);
            ivRecommendFour.setVisibility(View.INVISIBLE);

            // Only four thumbnails exist, so longer lists show their first four items.
            int statusNum = recommendList.size();
            if (statusNum > 4) {
                statusNum = 4;
            }

            // 依次向下穿透，显示前 statusNum 个框图
            switch (statusNum) {
                // The cases fall through, so size 3 enters case 3 and fills the third, second and
                // first thumbnails, while the fourth stays INVISIBLE from above.
                case 4:
                    ivRecommendFour.setImageURI(getFilterUrl(recommendList.get(3)));
                    ivRecommendFour.setVisibility(View.VISIBLE);

                case 3:
                    ivRecommendThree.setImageURI(getFilterUrl(recommendList.get(2)));
                    ivRecommendThree.setVisibility(View.VISIBLE);

                case 2:
                    ivRecommendTwo.setImageURI(getFilterUrl(recommendList.get(1)));
                    ivRecommendTwo.setVisibility(View.VISIBLE);

                case 1:
                    ivRecommendOne.setImageURI(getFilterUrl(recommendList.get(0)));
                    ivRecommendOne.setVisibility(View.VISIBLE);
                default:
                    break;
            }


            // All four views are passed, including any left INVISIBLE, with the same scale
            // argument and 200ms duration.
            AnimationHelper.filterButtonMoveAnimation(FilterRecommendController.this.ivRecommendOne, scale, 0, 200L, null);
            AnimationHelper.filterButtonMoveAnimation(FilterRecommendController.this.ivRecommendTwo, scale, 0, 200L, null);
            AnimationHelper.filterButtonMoveAnimation(FilterRecommendController.this.ivRecommendThree, scale, 0, 200L, null);
            AnimationHelper.filterButtonMoveAnimation(FilterRecommendController.this.ivRecommendFour, scale, 0, 200L, null);


        });
    }


    /**
     * 用户最近选择的滤镜保留在 UI 上
     */
    public void filterItemShowByUserSelect() {
        // Only reloads the first thumbnail's image; visibility and animation are unchanged.
        handler.post(() -> {

            if (FilterRecommendController.this.recommendList == null || FilterRecommendController.this.recommendList.size() == 0) {
                return;
            }

            ivRecommendOne.setImageURI(getFilterUrl(recommendList.get(0)));


        });
    }


    /**
     * 用户最近选择的滤镜展示动画
     *
     * @param scale 滤镜已经放大会的 scale 大小
     */
    public void filterItemUserSelectAnimation(final int scale) {
        handler.post(() -> {

            if (FilterRecommendController.this.recommendList == null || FilterRecommendController.this.recommendList.size() == 0) {
                return;
            }

            // Makes the first thumbnail visible even if hideRecommendItems set it GONE earlier.
            ivRecommendOne.setVisibility(View.VISIBLE);
            ivRecommendOne.setImageURI(getFilterUrl(recommendList.get(0)));

            AnimationHelper.filterButtonMoveAnimation(FilterRecommendController.this.ivRecommendOne, scale, 0, 200L, null);


        });

    }

    /**
     * 设置推荐滤镜数据
     *
     * @param filterItemRemoteBeans 推荐滤镜数据
     * @param recommendItem         推荐滤镜中的某一项
     */
    public void setRecommendListByAI(List<FilterItemRemoteBean> filterItemRemoteBeans, int recommendItem) {
        // A null or empty input keeps the current list and selection.
        if (filterItemRemoteBeans == null || filterItemRemoteBeans.size() == 0) {
            return;
        }

        recommendList.clear();
        recommendList.addAll(filterItemRemoteBeans);
        clearUserSelectPosition();
        // The reveal animation is posted before the selection updates the borders.
        filterItemShowAnimation();
        // -1 means no pick and falls back to the first item. skipSaveRecommend is true, so an AI
        // pick is never stored as the user's choice. selectPosition is cleared after the list swap,
        // so the picked item is always applied and highlighted in setSelectedFilter.
        setSelectedFilter((recommendItem == -1) ? 0 : recommendItem, true, false, false);

    }

    /**
     * Replaces the list with the one filter. isShowAnimal true refreshes its image, false hides
     * all four thumbnails.
     */
    public void setRecommendListByUser(FilterItemRemoteBean filterItemRemoteBean, boolean isShowAnimal, boolean showFilterMenu) {
        if (filterItemRemoteBean == null) {
            return;
        }

        recommendList.clear();
        recommendList.add(filterItemRemoteBean);

        if (isShowAnimal) {
            filterItemShowByUserSelect();
        } else {
            hideRecommendItems();
        }
        // selectRecommendItem borders the first thumbnail and sets selectPosition to 0. The
        // setSelectedFilter call that follows then finds selectIndex equal to selectPosition and
        // leaves through its early branch with autoShowMenu false.
        selectPosition = 0;
        selectRecommendItem(selectPosition);
        setSelectedFilter(0, true, false, showFilterMenu);

    }

    /**
     * 清除用户选择的滤镜索引
     */
    public void clearUserSelectPosition() {
        selectPosition = -1;
    }

    /**
     * 推荐框图选中监听
     *
     * @param listener 监听事件
     */
    public void setFilterItemListener(CameraFilterMenu.FilterMenuListener listener) {
        this.filterItemListener = listener;

    }

    /**
     * 判断推荐滤镜数量是否在给定范围内
     *
     * @param leastNumber 至少的数量
     * @param mostNumber  至多的数量
     */
    public boolean isFilterRecommendList(int leastNumber, int mostNumber) {
        // The lower bound is exclusive and the upper inclusive: (0, 4) is true for sizes 1 to 4.
        return (recommendList != null && recommendList.size() > leastNumber && recommendList.size() <= mostNumber);
    }

    /**
     * 从 index 起向后查找第一个可用的推荐滤镜
     *
     * @return int 索引位置
     */
    private int findNextValidIndex(int index) {

        // Status 0 or 3 counts as usable. An empty list gives -1. If no usable item is found from
        // index to the end, the result falls back to 0 without checking item 0's status; e.g. four
        // items all of status 1 searched from 2 give 0.
        int result = 0;// 默认为第一个选中项

        int size = recommendList.size();
        if (size == 0) {
            return -1;
        }

        for (int i = index; i < size; i++) {
            FilterItemRemoteBean itemRemoteBean = recommendList.get(i);
            int status = itemRemoteBean.getStatus();
            if (status == 0 || status == 3) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * 从 index 起向前查找第一个可用的推荐滤镜
     *
     * @return int 索引位置
     */
    private int findPreviousValidIndex(int index) {

        // Scans from index down to 0 with the same usable statuses and the same fallback to 0. An
        // index below 0 skips the loop and gives 0.
        int result = 0;// 默认为第一个选中项

        int size = recommendList.size();
        if (size == 0) {
            return -1;
        }

        for (int i = index; i >= 0; i--) {
            FilterItemRemoteBean itemRemoteBean = recommendList.get(i);
            int status = itemRemoteBean.getStatus();
            if (status == 0 || status == 3) {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * 隐藏推荐框图子项
     */
    private void hideRecommendItems() {

        // GONE, unlike the INVISIBLE used in filterItemOneByOneAnimation, also frees the
        // thumbnails' layout space.
        handler.post(() -> {
            FilterRecommendController.this.ivRecommendOne.setVisibility(View.GONE);
            FilterRecommendController.this.ivRecommendTwo.setVisibility(View.GONE);
            FilterRecommendController.this.ivRecommendThree.setVisibility(View.GONE);
            FilterRecommendController.this.ivRecommendFour.setVisibility(View.GONE);

        });

    }

    @Override
    public void onClick(View v) {
        // Maps the four thumbnail ids to 0 to 3. A user tap is saved (skipSaveRecommend false),
        // and tapping the thumbnail that is already selected opens the menu (autoShowMenu true).
        int index = -1;
        switch (v.getId()) {
            case R.id.iv_filter_recommend_one:
                index = 0;
                break;
            case R.id.iv_filter_recommend_two:
                index = 1;
                break;
            case R.id.iv_filter_recommend_three:
                index = 2;
                break;
            case R.id.iv_filter_recommend_four:
                index = 3;
                break;
            default:
                break;
        }
        setSelectedFilter(index, false, true, false);
    }

    /**
     * 其他设置推荐项选择状态
     *
     * @param selectIndex 索引
     */
    public void setSelectedFilter(int selectIndex, boolean skipSaveRecommend, boolean autoShowMenu, boolean scrollTop) {

        if (recommendList == null || recommendList.size() == 0) {
            return;
        }

        // This equality check comes before the range check, so reselecting the current index can
        // only open the menu, and only when autoShowMenu is set.
        if (selectPosition == selectIndex) {
            if (showFilterMenuCallback != null && autoShowMenu) {
                showFilterMenuCallback.showMenu();
            }
            return;
        }

        if (selectIndex < 0 || selectIndex >= recommendList.size()) {
            return;
        }

        // The direction is computed before selectRecommendItem overwrites selectPosition, since
        // isOnFlingToLeft compares against the old index.
        boolean isOnFlingToLeft = isOnFlingToLeft(selectIndex);

        if (filterItemListener != null) {
            filterItemListener.onFilterItemSelect(recommendList.get(selectIndex), isOnFlingToLeft, scrollTop);
        }
        selectRecommendItem(selectIndex);
        if (!skipSaveRecommend) {
            // selectPosition equals selectIndex here, because selectRecommendItem has just
            // assigned it.
            FilterParamsManager.getInstance().setSelectFilterItem(recommendList.get(selectPosition), selectPosition);
            saveUserSelectFilterItem(recommendList.get(selectPosition));
        }


    }

    /**
     * 判断是向左或者向右滑动，true 为向左，false 为向右
     *
     * @return boolean
     */
    private boolean isOnFlingToLeft(int currentSelect) {

        LogUtils.i("isOnFlingToLeft", " select = " + selectPosition + " current = " + currentSelect);

        // True for a one-step move forward or a wrap from last to first. With size 4: old 3, new 0
        // gives true; old 0, new 2 gives false; old -1, new 0 gives true.
        return ((selectPosition < currentSelect && currentSelect - selectPosition == 1) || ((currentSelect == 0) && (selectPosition == recommendList.size() - 1)));
    }

    /**
     * 切换到相邻的推荐项
     *
     * @param onFling true 切换到下一项，false 切换到上一项
     */
    public void switchFilterOnFling(boolean onFling, CameraFilterMenu.SelectFilterItemListener selectFilterItemListener) {
        int position = 0;

        int len = recommendList.size();
        if (len == 0) {
            return;
        }

        if (onFling) {
            // Wraps around: from the last item the forward search starts at 0, and from -1 it
            // starts at 0. Backwards, 0 wraps to len - 1, and -1 gives index -2, so
            // findPreviousValidIndex returns 0.
            position = findNextValidIndex(selectPosition == (len - 1) ? 0 : (selectPosition + 1));
        } else {
            int index = (selectPosition == 0) ? (len - 1) : (selectPosition - 1);
            position = findPreviousValidIndex(index);
        }


        // Catches the -1 that the find helpers return for an empty list.
        if (position >= recommendList.size() || position < 0) {
            return;
        }

        FilterItemRemoteBean filter = recommendList.get(position);
        String url;
        // Status 0 icons are asset names and are turned into an asset URI; other icons are used as
        // given. This method does not change the selection; it only reports the candidate to the
        // listener.
        if (filter.getStatus() == 0) {
            url = RainbowFileUtil.getAssetUri(filter.getIcon()).toString();
        } else {
            url = filter.getIcon();
        }

        if (selectFilterItemListener != null) {

            selectFilterItemListener.onSelectFilterItem(position, url, filter);

        }
    }

    /**
     * 选中的推荐项
     *
     * @param selectIndex 索引
     */
    private void selectRecommendItem(int selectIndex) {
        // Reloads only the selected thumbnail's image and gives it a 1dp border in
        // download_select_border_color; the others get a zero-width transparent border. Any index
        // other than 0 to 2 takes the last branch, which reads item 3.
        selectPosition = selectIndex;
        if (selectIndex == 0) {
            ivRecommendOne.setImageURI(getFilterUrl(recommendList.get(0)));
            updateItemBorder(ivRecommendOne, true);
            updateItemBorder(ivRecommendTwo, false);
            updateItemBorder(ivRecommendThree, false);
            updateItemBorder(ivRecommendFour, false);

        } else if (selectIndex == 1) {
            ivRecommendTwo.setImageURI(getFilterUrl(recommendList.get(1)));
            updateItemBorder(ivRecommendOne, false);
            updateItemBorder(ivRecommendTwo, true);
            updateItemBorder(ivRecommendThree, false);
            updateItemBorder(ivRecommendFour, false);
        } else if (selectIndex == 2) {
            ivRecommendThree.setImageURI(getFilterUrl(recommendList.get(2)));
            updateItemBorder(ivRecommendOne, false);
            updateItemBorder(ivRecommendTwo, false);
            updateItemBorder(ivRecommendThree, true);
            updateItemBorder(ivRecommendFour, false);
        } else {
            ivRecommendFour.setImageURI(getFilterUrl(recommendList.get(3)));
            updateItemBorder(ivRecommendOne, false);
            updateItemBorder(ivRecommendTwo, false);
            updateItemBorder(ivRecommendThree, false);
            updateItemBorder(ivRecommendFour, true);
        }

    }

    /**
     * 选中的推荐项状态变更
     *
     * @param view    控件对象
     * @param isHaven 是否选中
     */
    private void updateItemBorder(SimpleDraweeView view, boolean isHaven) {
        if (isHaven) {
            // Changes the hierarchy's existing RoundingParams and sets them back so the border
            // takes effect; the view must already have rounding params.
            RoundingParams rd = view.getHierarchy().getRoundingParams();
            rd.setBorder(context.getResources().getColor(R.color.download_select_border_color), DisplayUtils.dp2px(1.0f));
            view.getHierarchy().setRoundingParams(rd);
        } else {
            RoundingParams rd = view.getHierarchy().getRoundingParams();
            rd.setBorder(context.getResources().getColor(R.color.transparent), DisplayUtils.dp2px(0.0f));
            view.getHierarchy().setRoundingParams(rd);
        }
    }

    /**
     * 滤镜菜单弹窗回调
     */
    public interface ShowFilterMenuCallback {
        void showMenu();
    }

    public void updateUserSelectFilter(FilterItemRemoteBean filter) {
        if (filter == null) {
            return;
        }
        // Acts only while a list exists and something is selected.
        if (recommendList.size() == 0 || selectPosition < 0) {
            return;
        }
        int index = -1;
        // Filters are matched by icon string. If no match is found, the new filter replaces the
        // item at selectPosition, or item 0 when that index is out of range; e.g. [A,B,C] with
        // selectPosition 1 and new D becomes [A,D,C] with index 1.
        for (int i = 0; i < recommendList.size(); i++) {
            if (recommendList.get(i).getIcon().equals(filter.getIcon())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            if (selectPosition < recommendList.size()) {
                index = selectPosition;
                recommendList.remove(selectPosition);
                recommendList.add(selectPosition, filter);
            } else {
                index = 0;
                selectPosition = 0;
                recommendList.remove(0);
                recommendList.add(0, filter);
            }


        }
        selectRecommendItem(index);
        // The filter is recorded in FilterParamsManager but not written to preferences, and
        // filterItemListener is not notified.
        FilterParamsManager.getInstance().setSelectFilterItem(recommendList.get(index), index);

    }


}
