/*
 * Base for chat list handlers that render custom message types inside a shared row template with
 * left and right heads and content areas. init must run first: it stores the context, message
 * list, listeners and the conversation service that binding needs. createConvertView inflates the
 * template, builds one subclass view per side through createCustomView, and wires click and
 * long-click handlers that read the message back from a view tag. handleCustomView(View, ...)
 * later picks the side for the message at a list position, loads the head when the subclass asks
 * for it, and delegates filling the view to the abstract handleCustomView for that side.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;

import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.kit.contact.ContactHeadParser.ContactHeadParserCallback;
import com.alibaba.mobileim.utility.UIUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;

import java.util.List;

public abstract class AbstractCustomHandler implements ChattingCustomMsgHandler{
    private UserContext mUserContext;
    private IYWConversationService conversationService;
    private OnLongClickListener mContentLongClickListener;
    private OnClickListener mHeadClickListener;
    /**
     * Held by reference as passed to init; handleCustomView reads messages from it by position, so
     * it has to match the items the list is currently showing.
     */
    protected List<YWMessage> mMsgList;
    protected Context mContext;

    @Override
    public void init(final UserContext userContext, final Context context,
            final List<YWMessage> mMsgList,
            final OnLongClickListener contentLongClickListener,
            final OnClickListener headClickListener) {
        this.mUserContext = userContext;
        this.mContentLongClickListener = contentLongClickListener;
        this.mHeadClickListener = headClickListener;
        this.mContext = context;
        this.mMsgList = mMsgList;
        // Fetched once here and used by handleCustomView to look up each message's conversation,
        // so init must precede any binding.
        conversationService = mUserContext.getIMCore().getConversationService();
    }
    
    
    @Override
    public abstract int getViewTypeCount();

    protected abstract void handleCustomView(ViewGroup customViewGroup,
            YWMessage msg,int viewPosition, int viewType);

    @Override
    public abstract boolean isCustomViewType(final int viewType);

    @Override
    public abstract int getItemViewType(final YWMessage msg);

    public abstract boolean onContentLongClick(final YWMessage msg);

    public abstract void onContentClick(final YWMessage msg);

    public abstract boolean needShowHeadView(final YWMessage msg, final int type);

    /**
     * Called twice per row by createConvertView, once for each side, so it has to return a new
     * ViewGroup each time; one view cannot be added to two parents.
     */
    protected abstract ViewGroup createCustomView(int viewType);

    public static int getBaseViewTypeCount() {
        return 23;
    }
    
    @Override
    public View createConvertView(final int viewType) {
        final View convertView = View.inflate(mContext,
                R.layout.aliwx_template_custom_item, null);
        final CustomViewHolder holder = new CustomViewHolder();
        holder.leftHead = (WXNetworkImageView) convertView.findViewById(R.id.left_head);
        holder.rightHead = (WXNetworkImageView) convertView.findViewById(R.id.right_head);
        // Head listeners are optional; without one the heads get no click handling from this
        // class.
        if (mHeadClickListener != null) {
            holder.leftHead.setOnClickListener(mHeadClickListener);
            holder.rightHead.setOnClickListener(mHeadClickListener);
        }
        holder.leftContentLayout = (ViewGroup) convertView
                .findViewById(R.id.left_content_layout);
        // The clicked layout itself carries the message under the R.id.content tag, set during
        // binding; a layout that has not been bound has no such tag and the click is ignored.
        holder.leftContentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (null != v && v.getTag(R.id.content) != null) {
                    final YWMessage chattingMessage = (YWMessage) v
                            .getTag(R.id.content);
                    onContentClick(chattingMessage);
                }
            }
        });
        holder.leftContentLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(final View v) {
                if (null != v && v.getTag(R.id.content) != null) {
                    final YWMessage chattingMessage = (YWMessage) v
                            .getTag(R.id.content);
                    // The subclass gets the first chance to consume a long press; when it returns
                    // false the event goes to the shared long-click listener from init, with the
                    // same view.
                    if (AbstractCustomHandler.this
                            .onContentLongClick(chattingMessage)) {
                        return true;
                    } else {
                        return mContentLongClickListener
                                .onLongClick(v);
                    }
                }
                return false;
            }
        });
        // Each side gets its own custom view from the subclass, nested inside that side's content
        // layout.
        holder.leftCustomView = createCustomView(viewType);
        holder.leftContentLayout.addView(holder.leftCustomView);
        holder.rightContentLayout = (ViewGroup) convertView
                .findViewById(R.id.right_content_layout);
        holder.rightContentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (null != v && v.getTag(R.id.content) != null) {
                    final YWMessage chattingMessage = (YWMessage) v
                            .getTag(R.id.content);
                    onContentClick(chattingMessage);
                }
            }
        });
        holder.rightContentLayout
                .setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(final View v) {
                        if (null != v && v.getTag(R.id.content) != null) {
                            final YWMessage chattingMessage = (YWMessage) v
                                    .getTag(R.id.content);
                            if (AbstractCustomHandler.this
                                    .onContentLongClick(chattingMessage)) {
                                return true;
                            } else {
                                return mContentLongClickListener
                                        .onLongClick(v);
                            }

                        }
                        return false;
                    }
                });
        holder.rightCustomView = createCustomView(viewType);
        holder.rightContentLayout.addView(holder.rightCustomView);
        // The holder tag is how handleCustomView recognises a row built here.
        convertView.setTag(holder);
        return convertView;
    }
    
    @Override
    public boolean handleCustomView(final View convertView, final int viewPosition,
                                       final ContactHeadParser contactHeadParser,
                                       final int type) {
        if (convertView.getTag() instanceof CustomViewHolder) {
            final CustomViewHolder viewHolder = (CustomViewHolder) convertView
                    .getTag();
            // A missing list or a position past the end still returns true, so the row counts as
            // handled but keeps what it showed before; with 5 messages, position 5 returns here.
            if (mMsgList==null || viewPosition >= mMsgList.size() ||viewHolder==null) {
                return true;
            }
            final YWMessage msg = mMsgList.get(viewPosition);
            // isRight chooses which half of the template is used; the decision is made from the
            // message's conversation, the message itself and the current user's id.
            final boolean isRight = UIUtils.needShowMsgOnRight(
                    conversationService.getConversationByConversationId(msg.getConversationId()),
                    msg, mUserContext.getLongUserId());

            // Both heads get the author id under R.id.head whichever side is shown, so a head
            // click listener can read it.
            viewHolder.leftHead.setTag(R.id.head, msg.getAuthorUserId());
            viewHolder.rightHead.setTag(R.id.head, msg.getAuthorUserId());
            if (isRight) {
                // Every branch sets both heads' visibility explicitly, because a recycled row may
                // still carry the other side's state.
                if (needShowHeadView(msg, type)) {
                    contactHeadParser.parse(msg
                            .getAuthorUserId(), msg.getAuthorAppkey(),
                            true,
                            new ContactHeadParserCallback() {

                                @Override
                                public void onSuccess(final String imageUrl,
                                        final boolean isOnline) {
                                    final IMImageViewConfig config = new IMImageViewConfig(
                                            imageUrl);
                                    // The head is drawn gray when the contact is reported offline,
                                    // since !isOnline is passed as the flag.
                                    GrayRoundRectFeature.safeSetGayFeature(viewHolder.rightHead, !isOnline);
                                    viewHolder.rightHead
                                            .setImageUrl(config);
                                }

                                @Override
                                public void onError(final Bitmap bitmap) {
                                    viewHolder.rightHead
                                            .setImageBitmap(bitmap);
                                }
                            });
                    viewHolder.rightHead
                            .setVisibility(View.VISIBLE);
                    viewHolder.leftHead
                            .setVisibility(View.GONE);
                } else {
                    viewHolder.rightHead
                            .setVisibility(View.GONE);
                    viewHolder.leftHead.setVisibility(View.GONE);
                }
                viewHolder.leftContentLayout
                        .setVisibility(View.GONE);
                viewHolder.rightContentLayout
                        .setVisibility(View.VISIBLE);
                // The subclass fills the right custom view after the visible side is chosen; the
                // tags set next are what the click handlers read.
                handleCustomView(viewHolder.rightCustomView, msg, viewPosition, type);
                // The plain tag holds the position and the R.id.content tag holds the message;
                // both are replaced on every bind, so clicks act on the message currently shown.
                viewHolder.rightContentLayout
                        .setTag(viewPosition);
                viewHolder.rightContentLayout.setTag(R.id.content,msg);
            } else {
                // Mirror of the right-hand branch for messages shown on the left, using leftHead
                // and the left layouts.
                if (needShowHeadView(msg, type)) {
                    contactHeadParser.parse(msg
                            .getAuthorUserId(), msg.getAuthorAppkey(),
                            true,
                            new ContactHeadParserCallback() {

                                @Override
                                public void onSuccess(final String imageUrl,
                                        final boolean isOnline) {
                                    final IMImageViewConfig config = new IMImageViewConfig(
                                            imageUrl);
                                    GrayRoundRectFeature.safeSetGayFeature(viewHolder.leftHead, !isOnline);
                                    viewHolder.leftHead
                                            .setImageUrl(config);

                                }

                                @Override
                                public void onError(final Bitmap bitmap) {
                                    viewHolder.leftHead
                                            .setImageBitmap(bitmap);
                                }
                            });
                    viewHolder.leftHead.setVisibility(View.VISIBLE);
                    viewHolder.rightHead.setVisibility(View.GONE);
                } else {
                    viewHolder.leftHead.setVisibility(View.GONE);
                    viewHolder.rightHead.setVisibility(View.GONE);
                }
                viewHolder.rightContentLayout
                        .setVisibility(View.GONE);
                viewHolder.leftContentLayout
                        .setVisibility(View.VISIBLE);
                handleCustomView(viewHolder.leftCustomView, msg, viewPosition, type);
                viewHolder.leftContentLayout
                        .setTag(viewPosition);
                viewHolder.leftContentLayout.setTag(R.id.content,msg);
            }
            return true;
        }
        // False tells the caller this handler did not bind the view, because its tag is not a
        // CustomViewHolder.
        return false;
    }
    
    /**
     * Per-row view references stored as the convert view's tag, so binding reuses them instead of
     * looking the views up again.
     */
    class CustomViewHolder {
        protected WXNetworkImageView leftHead;
        protected WXNetworkImageView rightHead;
        protected ViewGroup leftContentLayout;
        protected ViewGroup rightContentLayout;
        protected ViewGroup leftCustomView;
        protected ViewGroup rightCustomView;
    }
}
