/*
 * Shows the impressions left on a face before registration: score, label and comment counts with
 * the number highlighted, and up to six overlapping avatars across two containers.
 * loadImpressionResult parses the JSON from the intent. For each category with a positive count,
 * it builds avatar beans through buildAvatarStatusList, which checks the avatarList field so that
 * avatars from earlier categories are skipped. Label avatars carry a disclose flag, and
 * undisclosed ones are loaded through a blurred image URL. The register button forwards the face
 * data from the intent to the register info route with request code 16, and a successful result
 * from there is passed back and closes this screen.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.account.model.AvatarStatusBean;
import com.alibaba.android.luffy.biz.account.model.UserEvaluationBean;
import com.alibaba.android.luffy.face.RegPathTracker;
import com.alibaba.android.luffy.tools.DensityUtil;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.luffy.tools.TextHighlighter;
import com.alibaba.android.rainbow_data_remote.tools.JsonParseUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@Route(path = "/rainbow/face/impression")
public class ImpressionActivity extends BaseActivity {

    private FrameLayout containerOne;
    private FrameLayout containerTwo;
    private TextView likeText;
    private TextView friendText;
    private TextView messageText;

    private static final int AVATAR_SIZE_DP = 68;
    private static final int AVATAR_OVERLAP_DP = 10;
    private static final int AVATAR_STROKE_DP = 3;

    /**
     * Score and comment lists take the plain path in buildAvatarStatusList, where every avatar is
     * disclosed. Only label lists read disclose flags.
     */
    private static final int TYPE_SCORE = 0;
    private static final int TYPE_LABEL = 1;
    private static final int TYPE_COMMENT = 2;

    /**
     * Collects beans from each category in score, label, comment order. Both builders read it to
     * skip avatars already present, and loadImpressionResult replaces it with a deduplicated copy.
     */
    private List<AvatarStatusBean> avatarList = new ArrayList<>();
    /**
     * Sum of the score and label counts, without comments. It is forwarded to the register info
     * screen.
     */
    private int impressionCount = 0;

    private void initView() {
        Button registerButton = findViewById(R.id.btn_impression_register);
        registerButton.setActivated(true);
        registerButton.setOnClickListener(view -> jumpToRegisterInfoActivity());

        containerOne = findViewById(R.id.fl_impression_container_one);
        containerTwo = findViewById(R.id.fl_impression_container_two);
        likeText = findViewById(R.id.tv_impression_like_text);
        friendText = findViewById(R.id.tv_impression_friend_text);
        messageText = findViewById(R.id.tv_impression_message_text);
    }

    private void jumpToRegisterInfoActivity() {
        // The face, user and register info extras are copied unchanged onto the route, with 0 as
        // the default user id and beauty. The route is started for request code 16, which
        // onActivityResult handles.
        String faceId = getIntent().getStringExtra("extra_face_id");
        long userId = getIntent().getLongExtra("extra_user_id", 0);
        String liveFaceUrl = getIntent().getStringExtra("extra_live_face_url");
        String remoteFaceUrl = getIntent().getStringExtra("extra_remote_face_url");
        String gender = getIntent().getStringExtra("extra_register_info_gender");
        int beauty = getIntent().getIntExtra("extra_register_info_beauty", 0);
        ArrayList<String> attributeTags = getIntent().getStringArrayListExtra("extra_register_info_attribute_tags");
        ARouter.getInstance().build("/rainbow/account/register/info")
                .withInt("extra_login_path", 3)
                .withInt("extra_face_identify", 10)
                .withString("extra_live_face_url", liveFaceUrl)
                .withString("extra_remote_face_url", remoteFaceUrl)
                .withString("extra_face_id", faceId)
                .withLong("extra_user_id", userId)
                .withString("extra_register_info_gender", gender)
                .withInt("extra_register_info_beauty", beauty)
                .withStringArrayList("extra_register_info_attribute_tags", attributeTags)
                .withInt("extra_register_impression_count", impressionCount)
                .navigation(this, 16);
    }

    /**
     * Builds beans for the avatars not already in avatarList and returns an empty list for null or
     * empty input. The caller appends the result to avatarList, so later categories see these
     * avatars.
     */
    private List<AvatarStatusBean> buildAvatarStatusList(List<String> avatars, int messageType, List<Boolean> disCloseList) {
        if (avatars == null || avatars.size() == 0) {
            return new ArrayList<>();
        }
        List<AvatarStatusBean> tempList = new ArrayList<>();
        boolean contain = false;
        if (messageType == TYPE_SCORE || messageType == TYPE_COMMENT) {
            int avatarSize = avatars.size();
            for (int i = 0; i < avatarSize; i++) {
                String avatar = avatars.get(i);
                appendUniqueAvatar(tempList, avatar);
            }
        } else {
            for (int i = 0; i < avatars.size(); i++) {
                String avatar = avatars.get(i);
                //默认所有avatar将显示出来
                boolean isDisClose = true;
                // The flag at the same index of disCloseList applies; if the list has no entry at
                // that index, the avatar stays disclosed.
                if (i < disCloseList.size() && !disCloseList.get(i)) {
                    isDisClose = false;
                }
                // Empty avatar strings are skipped in both branches.
                if (!TextUtils.isEmpty(avatar) && avatarList != null && avatarList.size() != 0) {
                    contain = false;
                    for (AvatarStatusBean bean : avatarList) {
                        if (avatar.equals(bean.getAvatar())) {
                            //头像已存在时，公开则保留原来的
                            //不公开则把原来的移除，重新插入不公开的
                            if (!isDisClose) {
                                // The break right after this removal means the for-each never
                                // advances the iterator after the list has changed. Example: an
                                // avatar that scores left disclosed but a label marks undisclosed
                                // loses its score bean here and gets a new undisclosed bean below,
                                // so it is later shown blurred.
                                avatarList.remove(bean);
                            } else {
                                contain = true;
                            }
                            break;
                        }
                    }
                    // contain is false both for a new avatar and for one whose old bean was just
                    // removed.
                    if (contain == false) {
                        AvatarStatusBean bean = new AvatarStatusBean();
                        bean.setAvatar(avatars.get(i));
                        bean.setDisclose(isDisClose);
                        tempList.add(bean);
                    }
                } else if (!TextUtils.isEmpty(avatar)) {
                    AvatarStatusBean bean = new AvatarStatusBean();
                    bean.setAvatar(avatar);
                    bean.setDisclose(isDisClose);
                    tempList.add(bean);
                }
            }
        }
        return tempList;
    }


    private void loadImpressionResult() {
        String impressionResultJson = getIntent().getStringExtra("extra_register_impression_result");
        // A missing extra or a failed parse leaves every count text and avatar container
        // untouched.
        if (TextUtils.isEmpty(impressionResultJson)) {
            return;
        }
        UserEvaluationBean userEvaluation = JsonParseUtil.parserJsonObject(UserEvaluationBean.class, impressionResultJson);
        if (userEvaluation == null) {
            return;
        }
        // Each category call sees the avatars added by the categories before it.
        if (userEvaluation.getScoreCount() > 0) {
            avatarList.addAll(buildAvatarStatusList(userEvaluation.getScoreAvatarList(), TYPE_SCORE, null));
            setCountText(likeText, R.string.impression_like_count_text, userEvaluation.getScoreCount());
        }
        if (userEvaluation.getLabelCount() > 0) {
            avatarList.addAll(buildAvatarStatusList(userEvaluation.getLabelAvatarList(), TYPE_LABEL, userEvaluation.getLabelDiscloseList()));
            setCountText(friendText, R.string.impression_friend_count_text, userEvaluation.getLabelCount());
        }
        if (userEvaluation.getCommentCount() > 0) {
            avatarList.addAll(buildAvatarStatusList(userEvaluation.getCommentAvatarList(), TYPE_COMMENT, null));
            setCountText(messageText, R.string.impression_message_count_text, userEvaluation.getCommentCount());
        }

        impressionCount = userEvaluation.getScoreCount() + userEvaluation.getLabelCount();
        if (avatarList.size() > 0) {
            // Removes duplicates while keeping order; which beans count as equal depends on
            // AvatarStatusBean's equals and hashCode.
            Set set = new LinkedHashSet();
            set.addAll(avatarList);
            avatarList = new ArrayList<>(set);
            // At most six avatars are shown: up to four in the first container and at most two in
            // the second. With 3 avatars all go first; with 5 the fifth sits alone in the second;
            // with 9 only the first six appear.
            if (avatarList.size() < 5) {
                showAvatars(containerOne, avatarList.subList(0, avatarList.size()));
            } else if (avatarList.size() < 6) {
                showAvatars(containerOne, avatarList.subList(0, 4));
                showAvatars(containerTwo, avatarList.subList(4, avatarList.size()));
            } else {
                showAvatars(containerOne, avatarList.subList(0, 4));
                showAvatars(containerTwo, avatarList.subList(4, 6));
            }
        }
    }

    /**
     * Adds a disclosed bean unless the avatar is empty or already in avatarList. It compares only
     * against avatarList, not against beans already in list.
     */
    private void appendUniqueAvatar(List<AvatarStatusBean> list, String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            return;
        }

        if (avatarList == null || avatarList.size() == 0) {
            AvatarStatusBean bean = new AvatarStatusBean();
            bean.setAvatar(avatar);
            bean.setDisclose(true);
            list.add(bean);
            return;
        }

        boolean contain = false;
        for (AvatarStatusBean bean : avatarList) {
            if (avatar.equals(bean.getAvatar())) {
                contain = true;
                break;
            }
        }
        if (!contain) {
            AvatarStatusBean bean = new AvatarStatusBean();
            bean.setAvatar(avatar);
            bean.setDisclose(true);
            list.add(bean);
        }
    }

    private void showAvatars(FrameLayout container, List<AvatarStatusBean> urlList) {
        int avatarSize = DensityUtil.dip2px(this, AVATAR_SIZE_DP);
        int overlapWidth = DensityUtil.dip2px(this, AVATAR_OVERLAP_DP);
        int strokeWidth = DensityUtil.dip2px(this, AVATAR_STROKE_DP);
        for (int i = 0; i < urlList.size(); i++) {
            String url;
            // Disclosed avatars use their URL as is. Others go through the blur URL built from the
            // same avatar with 30 dp in pixels and the fixed values 40, 40 and true.
            if (urlList.get(i).isDisclose()) {
                url = urlList.get(i).getAvatar();
            } else {
                int l = DensityUtil.dip2px(this, 30);
                url = OssImageUrlBuilder.getBlurUrl(urlList.get(i).getAvatar(), l, 40, 40, true);
            }
            DraweeView imageView = new SimpleDraweeView(this);
            GenericDraweeHierarchyBuilder builder =
                    new GenericDraweeHierarchyBuilder(getResources());
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(20F);
            roundingParams.setBorderColor(getResources().getColor(R.color.impression_avatar_stroke_color));
            roundingParams.setBorderWidth(strokeWidth);
            // Rounds the avatar to a circle with a border strokeWidth wide.
            roundingParams.setRoundAsCircle(true);
            GenericDraweeHierarchy hierarchy = builder
                    .setPlaceholderImage(R.drawable.ic_launcher)
                    .setRoundingParams(roundingParams)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(url).setOldController(imageView.getController()).build();

            imageView.setController(controller);
            imageView.setHierarchy(hierarchy);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(avatarSize, avatarSize);
            // Avatar i starts about (68 − 10) × i dp from the left, so it overlaps the previous
            // one by 10 dp; the third avatar, i = 2, starts near 116 dp.
            if (i != 0) {
                layoutParams.leftMargin = (avatarSize - overlapWidth) * i;
            }

            container.addView(imageView, layoutParams);
        }
    }

    private void setCountText(TextView textView, int textResId, int count) {
        // The count is formatted into the string resource, and the same digits are colored; a
        // count of 12 highlights "12".
        String mainText = String.format(getResources().getString(textResId), count);
        TextHighlighter textHighlighter = new TextHighlighter(this, mainText, String.valueOf(count), R.color.donut_finished_color).fillColor();
        // Only categories with a positive count reach here, so only those texts are made visible.
        textView.setVisibility(View.VISIBLE);
        textView.setText(textHighlighter.getResult());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful register info result is passed on as RESULT_OK and this screen closes;
        // other results keep it open.
        if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_impression);
        setBlackStatusBar();


        // initView must come first, because loadImpressionResult writes into the views it looks
        // up.
        initView();
        loadImpressionResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name is updated only while a registration is in progress.
        if (RegPathTracker.getInstance().isRegistering())
            RegPathTracker.getInstance().updateNameOnRegister(this, "ScanMsg");
    }
}
