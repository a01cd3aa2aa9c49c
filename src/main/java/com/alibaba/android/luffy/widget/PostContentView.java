/*
 * Shows a feed post's header (a mood state and an animated light badge with a label) together with
 * the post text and an optional topic link inside a PostTextLayout. setContent decides which parts
 * are visible and adds up the measured widths of the visible header parts in paintLen. When a
 * header shows and that width fits maxContentWidth, the text is built by URLSpanNoUnderline's
 * width-taking methods with that width. Otherwise it is built plainly, and when the header is too
 * wide it starts with a newline. Span building runs on the single background pool, and the result
 * is applied on the main thread only if textLayout's origin text still matches; the configuration
 * setters affect the next setContent.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.android.RBApplication;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.FrescoUtils;
import com.alibaba.android.rainbow_data_remote.model.bean.PostTopicBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostModel;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.android.rainbow_infrastructure.tools.StringUtils;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 动态内容(文字内容+话题+心情+好友亮区)
 */
public class PostContentView extends FrameLayout {

    /**
     * 4dp is added to the header width before it is compared with maxContentWidth.
     */
    private final int textPadding = SystemUtils.dp2px(RBApplication.getInstance(), 4);

    private View lightZone;
    private SimpleDraweeView lightDrawee;
    private PostTextLayout textLayout;
    private TextView lightText;
    private FrameLayout stateLayout;
    private FrameLayout stateContainer;
    private TextView stateText;
    private TextView stateHint;
    private SimpleDraweeView stateIcon;
    private FeedPostBean feedPost;
    private View.OnClickListener clickListener;

    private boolean animationPlayable = true;
    private boolean faceLight = false;
    private boolean goneIfEmpty = false;
    /**
     * When true the mood state gets a smallGap start margin and that gap is counted in the header
     * width.
     */
    private boolean needStateMargin = true;         //是否需要'心情'的左边距

    /**
     * -1 or any non-positive value disables the header-width check in setContent.
     */
    private int maxContentWidth = -1;
    private int maxLines = 1;
    /**
     * Pixel gaps added to the header width: largeGap per mood, smallGap when the state margin is
     * on, lightGap plus tinyGap for the light badge.
     */
    private int largeGap, smallGap, lightGap;  //大间距、小间距以及亮区间距
    private int tinyGap, mediumGap;
    private boolean showTopic = true;       //是否显示话题

    public PostContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Dimensions are set before inflation; both layouts are inflated into this frame before
        // initViews, which looks up views from each.
        initDimens();
        inflate(getContext(), R.layout.view_item_feed_content_header, this);
        inflate(getContext(), R.layout.view_item_feed_content_tail, this);
        initViews();
    }

    private void initDimens() {
        largeGap = SystemUtils.dp2px(getContext(), 30);
        smallGap = SystemUtils.dp2px(getContext(), 8);
        lightGap = SystemUtils.dp2px(getContext(), 20);
        tinyGap = SystemUtils.dp2px(getContext(), 2);
        mediumGap = SystemUtils.dp2px(getContext(), 4);
    }

    protected void initViews() {
        lightZone = findViewById(R.id.vifc_aoi_light_zone);
        lightDrawee = findViewById(R.id.vifc_light_aoi_drawee);
        textLayout = findViewById(R.id.vifc_feed_text_content);
        // Text clicks are reported with this view, not the text layout, as the source.
        textLayout.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onClick(PostContentView.this);
            }
        });
        lightText = findViewById(R.id.vifc_light_aoi_text);
        stateLayout = findViewById(R.id.vifc_post_state);
        stateText = findViewById(R.id.vifc_post_state_text);
        stateIcon = findViewById(R.id.vifc_post_state_icon);

        // Builds a Fresco controller for a drawable resource with autoplaying animation, reusing
        // the drawee's old controller.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("res://drawable/2131231966")).build();
        AbstractDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        builder.setOldController(lightDrawee.getController())
                .setImageRequest(request)
                .setAutoPlayAnimations(true);
        lightDrawee.setController(builder.build());
    }

    public int getMaxWidth() {
        return maxContentWidth;
    }

    public boolean getNeedStateMargin() {
        return needStateMargin;
    }

    public CharSequence getText() {
        return textLayout == null ? "" : textLayout.getText();
    }

    public boolean hasLightView() {
        return lightZone != null && lightZone.getVisibility() == View.VISIBLE;
    }

    /**
     * Applied at once only while the drawee is visible; otherwise the stored flag is used on the
     * next setContent.
     */
    public void setAnimationPlayable(boolean playable) {
        animationPlayable = playable;
        if (lightDrawee != null && lightDrawee.getVisibility() == View.VISIBLE) {
            FrescoUtils.updateAnimation(lightDrawee, animationPlayable);
        }
    }

    public void setContent(final FeedPostBean feedPostBean) {
        this.feedPost = feedPostBean;
        boolean visible = true;
        // With no post the text, badge and state are cleared or hidden, but lightZone and
        // textLayout keep their current visibility.
        if (feedPostBean == null || feedPostBean.getPost() == null) {
            textLayout.setText("");
            lightText.setVisibility(GONE);
            lightDrawee.setVisibility(GONE);
            stateLayout.setVisibility(GONE);
            visible = false;
        } else {
            PostModel postBean = feedPostBean.getPost();
            final PostContentDetail postContentDetail = postBean.getPostDetail();
            final PostTopicBean topicModel = feedPostBean.getTopicModel();    //话题数据
            // An isFirst value of "y" shows the area light label; faceLight shows the face label
            // instead.
            boolean isAoi = "y".equals(postBean.getIsFirst());
            boolean showAnyText = true;
            // A topic counts only when its id is positive.
            boolean hasTopic = topicModel != null && topicModel.getId() > 0L;
            // The mood shows only when both its text and its icon are non-empty.
            boolean hasMood = postContentDetail == null ? false :
                    (!TextUtils.isEmpty(postContentDetail.getMoodContent()) && !TextUtils.isEmpty(postContentDetail.getMoodIcon()));  //是否显示心情状态
            // The header row shows if any of the light, mood, face or topic cases holds.
            if (isAoi || hasMood || faceLight || hasTopic) {
                showAnyText = true;
            } else {
                showAnyText = false;
            }
            float paintLen = 0f;
            textLayout.setNeedSpaceHead(showAnyText);
            if (hasMood) {
                stateLayout.setVisibility(View.VISIBLE);
                FrescoUtils.setUrlToDraweeAsync(stateIcon, postContentDetail.getMoodIcon());
                stateText.setText(postContentDetail.getMoodContent());
                // Width example at density 2: mood text 60px + largeGap 60 + smallGap 16 = 136; a
                // light label of 50 adds 50 + 40 + 4 = 94; the 8px padding brings paintLen to 238.
                paintLen = StringUtils.measureTextSafely(stateText.getPaint(), postContentDetail.getMoodContent());
                MarginLayoutParams lp = (MarginLayoutParams) stateLayout.getLayoutParams();
                if (needStateMargin) {
                    paintLen += largeGap + smallGap;
                    lp.setMarginStart(smallGap);
                } else {
                    paintLen += largeGap;
                    lp.setMarginStart(0); //无左边距
                }
            } else {
                stateLayout.setVisibility(GONE);
            }
            if (isAoi || faceLight) {
                FrescoUtils.updateAnimation(lightDrawee, animationPlayable);
                lightText.setVisibility(View.VISIBLE);
                lightDrawee.setVisibility(View.VISIBLE);
                if (isAoi) {
                    lightText.setText(R.string.item_feed_light_aoi);
                } else {
                    lightText.setText(R.string.item_feed_light_face);
                }
                // The label is read back after setText so the resource string that was shown is
                // the one measured.
                String aoiText = lightText.getText().toString();
                paintLen += StringUtils.measureTextSafely(lightText.getPaint(), aoiText) + lightGap + tinyGap;
            } else {
                FrescoUtils.updateAnimation(lightDrawee, false);
                lightText.setVisibility(GONE);
                lightDrawee.setVisibility(GONE);
            }
            if (showAnyText) {
                lightZone.setVisibility(View.VISIBLE);
            } else {
                lightZone.setVisibility(View.GONE);
            }
            // With neither content nor topic the text is hidden, and the whole view counts as
            // visible only if the header shows.
            if (TextUtils.isEmpty(postBean.getContent()) && !hasTopic) {
                //没有内容，仅显示状态信息，隐藏文字控件
                textLayout.setVisibility(View.GONE);
                visible = showAnyText;
            } else {
                textLayout.setVisibility(View.VISIBLE);
                final String content = postBean.getContent();
                // Stored before the background work so the post-back can tell whether this content
                // is still current.
                textLayout.setOriginText(content);
                boolean exceed = false;
                paintLen += textPadding;
                // Example: paintLen 238 against a maximum of 200 sets exceed, sending the text to
                // the plain branch with a leading newline.
                if (maxContentWidth > 0 && paintLen > maxContentWidth) {
                    exceed = true;
                }
                if (showAnyText && !exceed) {
                    // Rounded up to whole pixels, so 237.2 becomes 238.
                    final int paintWidth = (int) Math.ceil(paintLen);
                    final boolean finalHasMood = hasMood;
                    final boolean finalHasTopic = hasTopic;

                    ThreadPoolFactory.getSingleThreadPool().execute(() -> {
                        final CharSequence string;
                        // The topic is left out when the post has none or setShowTopic(false) was
                        // called.
                        if (!hasTopic || !showTopic) {
                            //不处理话题
                            string = URLSpanNoUnderline.handleContentWithLighter(content, paintWidth);
                        } else {
                            //处理话题
                            String topicText = isAoi || faceLight || finalHasMood ?
                                    String.format(getResources().getString(R.string.topic_format_with_two_space_text), topicModel.getName()) :
                                    String.format(getResources().getString(R.string.topic_format_with_one_space_text), topicModel.getName());
                            // topicText uses the two-space format when a light badge or mood comes
                            // before it, the one-space format otherwise.
                            string = URLSpanNoUnderline.handleContentWithTopic(String.valueOf(topicModel.getId()), topicText, content, paintWidth);
                        }

                        RBApplication.getInstance().post(() -> {
                            // Drops the result if another setContent has since replaced the origin
                            // text.
                            if (TextUtils.equals(content, textLayout.getOriginText())) {
                                textLayout.setSpaceWidth(paintWidth);
                                // For an empty content with a topic a trailing space is appended;
                                // the cast relies on the topic handler returning a
                                // SpannableStringBuilder.
                                if (TextUtils.isEmpty(content) && finalHasTopic && showTopic) {
                                    ((SpannableStringBuilder) string).append(" ");
                                }
                                textLayout.setText(string);
                            }
                        });
                    });
                } else {
                    // Reached when no header shows or the header is wider than maxContentWidth; no
                    // width is passed to the span builders here.
                    final boolean finalExceed = exceed;
                    final boolean finalHasMood = hasMood;
                    final boolean finalHasTopic = hasTopic;

                    ThreadPoolFactory.getSingleThreadPool().execute(() -> {
                        final CharSequence content1;
                        if (!hasTopic || !showTopic) {
                            //不处理话题
                            content1 = URLSpanNoUnderline.handleComment(content);
                        } else {
                            //处理话题
                            String topicText = isAoi || faceLight || finalHasMood ?
                                    String.format(getResources().getString(R.string.topic_format_with_two_space_text), topicModel.getName()) :
                                    String.format(getResources().getString(R.string.topic_format_with_one_space_text), topicModel.getName());
                            content1 = URLSpanNoUnderline.handleCommentWithTopic(String.valueOf(topicModel.getId()), topicText, content);
                        }
                        RBApplication.getInstance().post(() -> {
                            if (TextUtils.equals(content, textLayout.getOriginText())) {
                                CharSequence contentSequence;
                                SpannableStringBuilder ssb = new SpannableStringBuilder(content1);
                                // The leading newline starts the text on the line below a header
                                // that is too wide.
                                if (finalExceed) {
                                    //添加换行符
                                    ssb.insert(0, "\n");
                                }
                                contentSequence = ssb;
                                if (TextUtils.isEmpty(content) && finalHasTopic && showTopic) {
                                    ssb.append(" ");
                                }
                                textLayout.setText(contentSequence);
                            }
                        });
                    });
                }
            }
        }
        // The view is hidden only if setGoneIfNothingToShow was called and nothing is visible;
        // otherwise it is forced visible.
        if (!visible && goneIfEmpty) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only read by setContent, so it must be set before content is bound.
     */
    public void setContentMaxWidth(int width) {
        maxContentWidth = width;
    }

    public void setFaceLight(boolean faceLight) {
        this.faceLight = faceLight;
    }

    public void setGoneIfNothingToShow() {
        goneIfEmpty = true;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        // The text layout keeps its own copy and uses it as the collapsed line limit.
        textLayout.setMaxLines(maxLines);
    }

    /**
     * @param needStateMargin 如果为false，则隐藏动态心情左边距
     */
    public void setNeedStateMargin(boolean needStateMargin) {
        this.needStateMargin = needStateMargin;
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // Stored rather than registered on the frame, so it fires only from clicks on the text
        // layout.
        clickListener = l;
    }

    /**
     * 是否显示话题
     * @param show
     */
    public void setShowTopic(boolean show) {
        showTopic = show;
    }

    /**
     * 设置切换按钮颜色
     * @param color
     */
    public void setSwitcherColor(int color) {
        textLayout.setSwitcherColor(color);
    }

    /**
     * 设置内容与切换按钮排版方向
     * @param orientation
     */
    public void setSwitcherOrientation(int orientation) {
        textLayout.setSwitcherOrientation(orientation);
    }

    /**
     * 设置收起/展示按钮是否显示
     * @param visible
     */
    public void setSwitcherVisible(boolean visible) {
        textLayout.setSwitcherVisible(visible);
    }

    /**
     * 设置文字颜色
     * @param color
     */
    public void setTextColor(int color) {
        // Applied to both the post text and the light label.
        textLayout.setTextColor(color);
        lightText.setTextColor(color);
    }

    /**
     * 设置文字大小
     * @param textSize
     */
    public void setTextSize(int textSize) {
        textLayout.setTextSize(textSize);
        // Both sizes are in sp.
        lightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }
}
