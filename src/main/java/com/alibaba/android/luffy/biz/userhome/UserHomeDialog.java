/*
 * Builds a dialog of user actions from options collected on UserHomeDialogBuilder. The actions are
 * recommend, a list-entry toggle chosen by flag, report, delete friend, delete follow, ignore
 * posts, shield my posts, and cancel. Setters record values that build() reads when it inflates
 * dialog_user_home and shows, hides and labels each row. The two delete-visibility setters also
 * toggle their row if build() already ran. Each action row calls its listener, if one was set,
 * with the dialog and a button code, then cancels the dialog; the cancel row only cancels.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.alibaba.android.luffy.R;
import com.alibaba.rainbow.commonui.dialog.BottomDialog;

/**
 * Adds only a constructor; all content comes from UserHomeDialogBuilder.build().
 */
public class UserHomeDialog extends BottomDialog {

    public UserHomeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public static class UserHomeDialogBuilder {
        /**
         * isInBlackList hides the recommend row and chooses the list-entry text when flag is 0.
         * showIgnore governs both the ignore and shield rows, whose texts come from ignored and
         * isShieldedMy.
         */
        private boolean isInBlackList, showIgnore, ignored, isShieldedMy;
        /**
         * Both delete rows are visible unless turned off.
         */
        private boolean showDeleteFriend = true, showDeleteFollow = true;
        private Context context;
        private DialogInterface.OnClickListener addBlackListener, extraListener, ignoreListener, shieldMyListener, recommendClickListener,
            deleteFollowListener, reportListener, deleteFriendListener;
        private boolean isMale = true;
        /**
         * Filled by build() and kept afterwards, which lets the delete-visibility setters reach
         * their rows later.
         */
        private TextView addBlackView, recommendView, reportView, cancelView, deleteView, deleteFollowView;
        /**
         * Chooses the text of the list-entry row in build().
         */
        private int flag = 0;

        public UserHomeDialogBuilder(Context context) {
            this.context = context;
            showIgnore = false;
        }

        public UserHomeDialogBuilder setIsInBlackList(boolean inBlackList) {
            isInBlackList = inBlackList;
            return this;
        }

        public UserHomeDialogBuilder setAddBlackListener(DialogInterface.OnClickListener listener) {
            addBlackListener = listener;
            return this;
        }

        public UserHomeDialogBuilder setRecommendClickListener(DialogInterface.OnClickListener listener) {
            recommendClickListener = listener;
            return this;
        }

        public UserHomeDialogBuilder setIsMale(boolean male) {
            isMale = male;
            return this;
        }

        public UserHomeDialogBuilder setReportListener(DialogInterface.OnClickListener reportListener) {
            this.reportListener = reportListener;
            return this;
        }

        public UserHomeDialogBuilder setDeleteFriendListener(DialogInterface.OnClickListener deleteFriendListener) {
            this.deleteFriendListener = deleteFriendListener;
            return this;
        }

        /**
         * Before build() this only records the choice. After it, the kept deleteView is toggled as
         * well, but only the row itself; its divider keeps the state build() gave it.
         */
        public UserHomeDialogBuilder setDeleteFriendShow(boolean showDelete) {
            showDeleteFriend = showDelete;
            if (deleteView != null) {
                if (showDeleteFriend) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
            return this;
        }

        /**
         * Works like setDeleteFriendShow, but for the delete-follow row and its kept view.
         */
        public UserHomeDialogBuilder setDeleteFollowShow(boolean showDelete) {
            showDeleteFollow = showDelete;
            if (deleteFollowView != null) {
                if (showDeleteFollow) {
                    deleteFollowView.setVisibility(View.VISIBLE);
                } else {
                    deleteFollowView.setVisibility(View.GONE);
                }
            }
            return this;
        }

        /**
         * Values 0, 1 and 4 each select their own text; any other value uses the post-shield
         * remove text.
         */
        public UserHomeDialogBuilder setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        public UserHomeDialogBuilder setDeleteFollowListener(DialogInterface.OnClickListener deleteFollowListener) {
            this.deleteFollowListener = deleteFollowListener;
            return this;
        }

        public UserHomeDialogBuilder setShowIgnore(boolean showIgnore) {
            this.showIgnore = showIgnore;
            return this;
        }

        public UserHomeDialogBuilder setIgnoreListener(DialogInterface.OnClickListener ignoreListener) {
            this.ignoreListener = ignoreListener;
            return this;
        }

        public UserHomeDialogBuilder setIgnored(boolean ignored) {
            this.ignored = ignored;
            return this;
        }

        public UserHomeDialogBuilder setShieldMyListener(DialogInterface.OnClickListener shieldListener) {
            this.shieldMyListener = shieldListener;
            return this;
        }

        public UserHomeDialogBuilder setIsShieldedMy(boolean shieldedMy) {
            this.isShieldedMy = shieldedMy;
            return this;
        }

        public UserHomeDialog build() {
            // Inflates without a parent, then attaches with MATCH_PARENT params in both
            // directions.
            final UserHomeDialog dialog = new UserHomeDialog(context, R.style.RBDialog);
            LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dialog_user_home, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            addBlackView = layout.findViewById(R.id.duh_add_black);
            recommendView = layout.findViewById(R.id.duh_recommend);
            // The recommend row and its divider appear only when not black-listed; the row's text
            // depends on isMale.
            if (isInBlackList) {
                recommendView.setVisibility(View.GONE);
                layout.findViewById(R.id.duh_recommend_divider).setVisibility(View.GONE);
            } else {
                recommendView.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.duh_recommend_divider).setVisibility(View.VISIBLE);
                recommendView.setText(isMale ? R.string.recommend_friend_male : R.string.recommend_friend_female);
                recommendView.setOnClickListener(v -> {
                    if (recommendClickListener != null) {
                        // Recommend passes BUTTON_NEUTRAL while every other action row passes
                        // BUTTON_POSITIVE, so a listener shared between rows can tell recommend
                        // apart.
                        recommendClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                    }
                    dialog.cancel();
                });
            }
            // Example: flag 0 with isInBlackList true shows remove_from_black_list, and flag 2
            // falls through to the post-shield text.
            if (flag == 0) {
                addBlackView.setText(isInBlackList ? R.string.remove_from_black_list : R.string.add_black_list);
            } else if (flag == 1) {
                addBlackView.setText(R.string.remove_from_mask_off_list);
            } else if (flag == 4) {
                addBlackView.setText(R.string.remove_from_uninteresting_list);
            } else {
                addBlackView.setText(R.string.remove_from_post_sheild_list);
            }
            reportView = layout.findViewById(R.id.duh_report);
            cancelView = layout.findViewById(R.id.duh_cancel);
            deleteView = layout.findViewById(R.id.duh_delete);
            // A hidden delete row takes its divider with it.
            if (showDeleteFriend) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.duh_delete_divider).setVisibility(View.GONE);
                deleteView.setVisibility(View.GONE);
            }
            deleteFollowView = layout.findViewById(R.id.duh_delete_follow);
            if (showDeleteFollow) {
                deleteFollowView.setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.duh_delete_follow_divider).setVisibility(View.GONE);
                deleteFollowView.setVisibility(View.GONE);
            }
            View ignoreDivider = layout.findViewById(R.id.duh_ignore_divider);
            TextView ignorePost = layout.findViewById(R.id.duh_ignore_post);
            // The lambdas read the builder's listener fields when clicked, not at build time, so a
            // listener set after build() is still used.
            ignorePost.setOnClickListener(v -> {
                if (ignoreListener != null) {
                    ignoreListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.cancel();
            });
            TextView shieldMyPost = layout.findViewById(R.id.duh_shield_my_post);
            View shieldMyPostDivider = layout.findViewById(R.id.duh_shield_my_post_divider);
            shieldMyPost.setOnClickListener(v -> {
                if (shieldMyListener != null) {
                    shieldMyListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.cancel();
            });
            // The ignore and shield-my-post rows share this one switch; their texts flip on
            // ignored and isShieldedMy.
            if (showIgnore) {
                ignoreDivider.setVisibility(View.VISIBLE);
                ignorePost.setVisibility(View.VISIBLE);
                ignorePost.setText(ignored ? R.string.not_ignore_his_post
                    : R.string.ignore_his_post);

                shieldMyPostDivider.setVisibility(View.VISIBLE);
                shieldMyPost.setVisibility(View.VISIBLE);
                shieldMyPost.setText(isShieldedMy ? R.string.unshield_my_post : R.string.shield_my_post);
            } else {
                ignoreDivider.setVisibility(View.GONE);
                ignorePost.setVisibility(View.GONE);

                shieldMyPostDivider.setVisibility(View.GONE);
                shieldMyPost.setVisibility(View.GONE);
            }

            addBlackView.setOnClickListener(v -> {
                if (addBlackListener != null) {
                    addBlackListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.cancel();
            });
            reportView.setOnClickListener(v -> {
                if (reportListener != null) {
                    reportListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.cancel();
            });
            deleteView.setOnClickListener(v -> {
                if (deleteFriendListener != null) {
                    deleteFriendListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.cancel();
            });
            deleteFollowView.setOnClickListener(v -> {
                if (deleteFollowListener != null) {
                    deleteFollowListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
                dialog.cancel();
            });
            // Cancel only closes the dialog and calls no listener.
            cancelView.setOnClickListener(v -> dialog.cancel());
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
