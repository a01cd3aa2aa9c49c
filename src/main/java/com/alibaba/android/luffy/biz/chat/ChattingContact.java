/*
 * Holds the string keys used to pass chat page options, animoji preview media, a background image
 * URI and conversation arguments between screens. The sender and receiver must use these same
 * constants for a value to be found.
 */
package com.alibaba.android.luffy.biz.chat;

public class ChattingContact {

    public static final String EXTRA_PAGE_BACKGROUND_IS_WHITE = "extra_page_background_color_is_white";
    public static final String EXTRA_ANIMOJI_PREVIEW_IMAGE_URL = "extra_animoji_preview_image_url";
    public static final String EXTRA_ANIMOJI_PREVIEW_VIDEO_URL = "extra_animoji_preview_video_url";
    public static final String EXTRA_ANIMOJI_PREVIEW_IS_ANIMOJI = "extra_animoji_preview_is_animoji";
    public static final String EXTRA_ANIMOJI_PREVIEW_IS_PICTURE = "extra_animoji_preview_is_picture";
    public static final String EXTRA_CHANGE_BACKGROUND_IMAGE_URI = "extra_change_background_image_uri";
    public static final String ARGUMENT_CHAT_CONVERSATION_ID = "argument_chat_conversation_id";

    public static final String ARGUMENT_CHAT_MSG_REC_FLAG = "argument_chat_msg_rec_flag";

}
