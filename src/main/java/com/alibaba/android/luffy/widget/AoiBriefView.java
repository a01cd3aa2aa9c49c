/*
 * Shows a place summary card: a name line, a brief line, up to three hot-post cover thumbnails and
 * up to three user avatars, each avatar inside a crown container. View references are looked up
 * once in onFinishInflate, and setName, setAoiInfo and setBrief then push data into them, so a
 * setter called before inflation finishes finds null fields. setBrief reuses the same three slots
 * on every call: it first makes them all visible, then hides the slots beyond the list length, so
 * the card can be rebound with new data.
 */
package com.alibaba.android.luffy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.tools.OssImageUrlBuilder;
import com.alibaba.android.rainbow_data_remote.model.bean.AoiMapInfoBean;
import com.alibaba.android.rainbow_data_remote.model.bean.SimpleUserBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.FeedPostBean;
import com.alibaba.android.rainbow_data_remote.model.community.post.PostContentDetail;
import com.alibaba.rainbow.commonui.DisplayUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class AoiBriefView extends ConstraintLayout {


    /**
     * Both sizes are pixel values fixed once when the class loads. Thumbnails are requested at
     * these sizes rather than at the views' measured sizes, so a later change in screen width is
     * not picked up.
     */
    private static final int AVATAR_SIZE = DisplayUtils.dp2px(44.0F);
    private static final int HALF_SCREEN_WIDTH = DisplayUtils.getScreenWidthPx() / 2;
    private SimpleDraweeView hotContentView1;
    private SimpleDraweeView hotContentView2;
    private SimpleDraweeView hotContentView3;
    private TextView nameView;

    private TextView briefView;

    private SimpleDraweeView avatarView1;
    private SimpleDraweeView avatarView2;
    private SimpleDraweeView avatarView3;

    private View crownContainer1;
    private View crownContainer2;
    private View crownContainer3;

    private int index = 0;

    /**
     * Asks for an avatar thumbnail whose size is the 44dp avatar edge converted to pixels.
     */
    private String toAvatarUrl(String src) {
        return OssImageUrlBuilder.getThumbnailUrl(src, AVATAR_SIZE, false);
    }

    /**
     * Returns null when the post bean or its inner post is missing. Otherwise it takes the post
     * detail's preview image and requests a thumbnail half the screen width wide.
     */
    private String toPostCoverUrl(FeedPostBean postBean) {
        if (postBean == null) {
            return null;
        }
        if (postBean.getPost() == null) {
            return null;
        }
        return OssImageUrlBuilder.getThumbnailUrl(PostContentDetail.getPreviewUrl(postBean.getPost().getPostDetail()), HALF_SCREEN_WIDTH, false);
    }

    public AoiBriefView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = findViewById(R.id.ail_aoi_name);
        briefView = findViewById(R.id.ail_aoi_brief);

        hotContentView1 = findViewById(R.id.ail_aoi_hot_content_1);
        hotContentView2 = findViewById(R.id.ail_aoi_hot_content_2);
        hotContentView3 = findViewById(R.id.ail_aoi_hot_content_3);

        crownContainer1 = findViewById(R.id.iap_crown_1_container);
        crownContainer2 = findViewById(R.id.iap_crown_2_container);
        crownContainer3 = findViewById(R.id.iap_crown_3_container);

        avatarView1 = findViewById(R.id.iap_avatar_1);
        avatarView2 = findViewById(R.id.iap_avatar_2);
        avatarView3 = findViewById(R.id.iap_avatar_3);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Writes into the brief text view; the name text view is filled only by setName.
     */
    public void setAoiInfo(String name) {
        briefView.setText(name);
    }

    /**
     * A null bean leaves every view as it was. A null list gives size -1 and is handled like an
     * empty one. Lists longer than three show only their first three entries.
     */
    public void setBrief(AoiMapInfoBean mapInfoBean) {
        if (mapInfoBean != null) {
            List<FeedPostBean> postBeanList = mapInfoBean.getPostList();
            int size = postBeanList == null ? -1 : postBeanList.size();

            // Resets all three slots to visible first, so slots hidden by an earlier call with
            // fewer posts come back before the branches below hide the unused ones again.
            hotContentView1.setVisibility(View.VISIBLE);
            hotContentView2.setVisibility(View.VISIBLE);
            hotContentView3.setVisibility(View.VISIBLE);

            // Post slots use INVISIBLE, which keeps their layout space, while the crown slots
            // below use GONE and collapse. Example: two posts fill slots 1 and 2 and blank slot 3
            // without shifting the others.
            if (size <= 0) {
                hotContentView1.setVisibility(View.INVISIBLE);
                hotContentView2.setVisibility(View.INVISIBLE);
                hotContentView3.setVisibility(View.INVISIBLE);
            } else if (size == 1) {
                hotContentView1.setImageURI(toPostCoverUrl(postBeanList.get(0)));
                hotContentView2.setVisibility(View.INVISIBLE);
                hotContentView3.setVisibility(View.INVISIBLE);
            } else if (size == 2) {
                hotContentView1.setImageURI(toPostCoverUrl(postBeanList.get(0)));
                hotContentView2.setImageURI(toPostCoverUrl(postBeanList.get(1)));
                hotContentView3.setVisibility(View.INVISIBLE);
            } else {
                hotContentView1.setImageURI(toPostCoverUrl(postBeanList.get(0)));
                hotContentView2.setImageURI(toPostCoverUrl(postBeanList.get(1)));
                hotContentView3.setImageURI(toPostCoverUrl(postBeanList.get(2)));
            }


            // Users follow the same pattern: a null list gives -1, and each shown avatar gets a
            // thumbnail of that user's avatar URL.
            List<SimpleUserBean> userBeanList = mapInfoBean.getUserList();
            size = userBeanList == null ? -1 : userBeanList.size();
            crownContainer1.setVisibility(View.VISIBLE);
            crownContainer2.setVisibility(View.VISIBLE);
            crownContainer3.setVisibility(View.VISIBLE);

            if (size <= 0) {
                crownContainer1.setVisibility(View.GONE);
                crownContainer2.setVisibility(View.GONE);
                crownContainer3.setVisibility(View.GONE);
            } else if (size == 1) {
                avatarView1.setImageURI(toAvatarUrl(userBeanList.get(0).getAvatar()));
                crownContainer2.setVisibility(View.GONE);
                crownContainer3.setVisibility(View.GONE);
            } else if (size == 2) {
                avatarView1.setImageURI(toAvatarUrl(userBeanList.get(0).getAvatar()));
                avatarView2.setImageURI(toAvatarUrl(userBeanList.get(1).getAvatar()));
                crownContainer3.setVisibility(View.GONE);
            } else {
                avatarView1.setImageURI(toAvatarUrl(userBeanList.get(0).getAvatar()));
                avatarView2.setImageURI(toAvatarUrl(userBeanList.get(1).getAvatar()));
                avatarView3.setImageURI(toAvatarUrl(userBeanList.get(2).getAvatar()));
            }
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

}
