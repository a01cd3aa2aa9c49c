/*
 * Runs a click-on-image captcha check for the session id passed in the fragment arguments. When
 * the view is created it fetches a captcha and shows one or two target words next to the image.
 * Each tap sends the touch position and the view size to the auth check. Every callback is posted
 * through a main-looper Handler before it touches views. An empty success result means the check
 * passed, so the hosting activity gets RESULT_OK and the fragment removes itself; an integer
 * result greys the matched word. Error code 5 fetches a fresh image, and other errors show a
 * failure state.
 */
package com.alibaba.mobileim.kit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAuthCheckHelper;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.kit.common.IMAsyncLoadImageViewTask;
import com.alibaba.mobileim.kit.common.IMBaseFragment;
import com.alibaba.mobileim.utility.IMBitmapCache;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.sdk.android.R;

public class CheckCodeFragment extends IMBaseFragment {
    /**
     * Key for the session id that onCreateView reads through getArguments(), so the fragment has
     * to be created with an arguments bundle set.
     */
    public static final String EXTRA_SESSION_ID = "sessionId";
    /**
     * Key read into mRequestCode; Bundle.getInt yields 0 when the key is absent.
     */
    public static final String REQUEST_CODE = "requestCode";
    private static final String CHECK_CODE_STYLE = "wangxin_click";
    private static final String CHECK_CODE_IDENTITY = "wangxin_click";
    /**
     * Every IWxCallback result is reposted through this main-looper handler, so view updates run
     * on the UI thread whatever thread the callback arrives on.
     */
    private Handler mHandler = new Handler(Looper
            .getMainLooper());
    /**
     * Set in onCreate only when a conversation manager exists; used later for resources and
     * toasts.
     */
    private Activity mActivity;
    private TextView checkCode1;
    private TextView checkCode2;
    private TextView checkCodeClick;
    private TextView checkCodeAnd;
    private TextView checkCodeComplete;
    private TextView checkCodeFail;
    private Button cancel;
    private Button change;
    private ImageView image;
    /**
     * tag1, tag2, imgurl and imgid are written by getCheckCode from result[0..3] and read by the
     * display code and the tap handler. tag2 stays null when the captcha has only one word to
     * click.
     */
    private String tag1 = null;
    private String tag2 = null;
    private String imgurl = null;
    private String imgid;

    /**
     * Starts as the argument value; setSessionId replaces it when the auth check reports code 5
     * with a non-empty message.
     */
    private String sessionid;
    private int mRequestCode;
    private ImageView failImage;

    public static CheckCodeFragment newInstance() {
        return new CheckCodeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a conversation manager the fragment removes itself at once and mActivity is left
        // unset.
        if (mUserContext.getIMCore().getConversationManager() == null) {
            finish();
        } else {
            mActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.aliwx_check_code, container, false);
        failImage = (ImageView) view.findViewById(R.id.check_code_tip);
        checkCode1 = (TextView) view.findViewById(R.id.check_code_tag1);
        checkCode2 = (TextView) view.findViewById(R.id.check_code_tag2);
        checkCodeClick = (TextView) view.findViewById(R.id.check_code_click);
        checkCodeAnd = (TextView) view.findViewById(R.id.check_code_and);
        checkCodeComplete =
                (TextView) view.findViewById(R.id.check_code_complete);
        checkCodeFail = (TextView) view.findViewById(R.id.check_code_fail);

        cancel = (Button) view.findViewById(R.id.cancel_button);
        change = (Button) view.findViewById(R.id.change_button);

        image = (ImageView) view.findViewById(R.id.check_image);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports cancellation to the hosting activity first, because finish() only
                // removes this fragment and does not close the activity.
                getActivity().setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        change.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passing "change" makes changeCheckImage clear the failure marks and restore the
                // normal prompt once the new image arrives.
                changeCheckImage("change");
            }
        });

        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only ACTION_DOWN sends a check, so each touch makes one request. The position is
                // in view coordinates and goes with the view's current width and height. Returning
                // true consumes the whole gesture.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    YWAuthCheckHelper.authCheckCode(mUserContext.getIMCore(),
                            sessionid,
                            imgid,
                            v.getWidth(),
                            v.getHeight(),
                            event.getX(),
                            event.getY(),
                            new IWxCallback() {

                                @Override
                                public void onSuccess(final Object... result) {
                                    // An empty result means every word was matched. Both words
                                    // turn grey, a success toast shows, RESULT_OK is set on the
                                    // activity and the fragment removes itself.
                                    if (result.length == 0) {
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                checkCode1
                                                        .setTextColor(getResources()
                                                                              .getColor(
                                                                                      R.color.aliwx_second_grade_color));
                                                if (checkCode2 != null) {
                                                    checkCode2
                                                            .setTextColor(getResources()
                                                                                  .getColor(
                                                                                          R.color.aliwx_second_grade_color));
                                                }
                                                IMNotificationUtils.getInstance().showToast(mActivity.getResources().getString(R.string.aliwx_checkcode_success), mActivity);
                                                getActivity().setResult(Activity.RESULT_OK);
                                                finish();
                                            }
                                        });

                                    } else {
                                        // A non-empty result carries the index of the word just
                                        // matched. For example, [0] greys checkCode1 and [1] greys
                                        // checkCode2; any other value changes nothing.
                                        final int i =
                                                (Integer) result[0];
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                if (i == 0) {
                                                    checkCode1
                                                            .setTextColor(getResources()
                                                                                  .getColor(
                                                                                          R.color.aliwx_second_grade_color));
                                                } else if (i == 1) {
                                                    checkCode2
                                                            .setTextColor(getResources()
                                                                                  .getColor(
                                                                                          R.color.aliwx_second_grade_color));
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onProgress(int progress) {

                                }

                                public void onError(int code, final String errorMsg) {
                                    // The network check comes before the code check, so with no
                                    // network only a toast appears, even for code 5.
                                    if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
                                        IMNotificationUtils.getInstance().showToast(mActivity.getResources()
                                                .getString(R.string.aliyw_common_net_null_setting), mActivity);
                                    } else {
                                        // 5: the session must be refreshed; errorMsg carries the new session id
                                        if (code == 5) {
                                            mHandler.post(new Runnable() {
                                                public void run() {
                                                    if (!TextUtils.isEmpty(errorMsg)) {
                                                        CheckCodeFragment.this
                                                                .setSessionId(errorMsg);
                                                    }
                                                    changeCheckImage("error");
                                                }
                                            });
                                        } else {
                                            // Any code other than 5 replaces the captcha with the
                                            // failure state.
                                            mHandler.post(new Runnable() {
                                                public void run() {
                                                    getCheckCodeError();
                                                }
                                            });
                                        }
                                    }

                                }
                            });
                }
                return true;
            }
        });

        // Initial prompt state: the click and complete texts are shown, while the failure marks
        // and the "and" connector stay hidden until displayCheckCode knows whether a second word
        // exists.
        failImage.setVisibility(View.GONE);
        checkCodeFail.setVisibility(View.GONE);
        checkCodeAnd.setVisibility(View.GONE);
        checkCodeClick.setVisibility(View.VISIBLE);
        checkCodeComplete.setVisibility(View.VISIBLE);
        // The session id must be read before getCheckCode, which sends it with the captcha
        // request.
        sessionid =
                this.getArguments().getString(EXTRA_SESSION_ID);
        mRequestCode = this.getArguments().getInt(REQUEST_CODE);
        getCheckCode(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                // The success callback carries no values, so this reads the shared fields. A
                // missing image url or first word is routed to onError(0, ""), which shows the
                // failure state.
                if (imgurl != null && tag1 != null) {
                    displayCheckCode(tag1, tag2, imgurl);
                } else {
                    onError(0, "");
                }

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String errorMsg) {
                getCheckCodeError();

            }

        });

        return view;
    }

    /**
     * Requests a captcha for the current sessionid and stores the four strings in the shared
     * fields on the callback's thread. It then posts callback.onSuccess() with no arguments to the
     * main thread. Errors are reposted with their code and text unchanged. The success path
     * expects at least four elements in result.
     */
    private void getCheckCode(final IWxCallback callback) {
        YWAuthCheckHelper.getAuthCaptcha(sessionid, new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                imgurl = (String) result[0];
                imgid = (String) result[1];
                tag1 = (String) result[2];
                tag2 = (String) result[3];
                mHandler.post(new Runnable() {
                    public void run() {
                        callback.onSuccess();
                    }
                });

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(final int code, final String info) {
                mHandler.post(new Runnable() {
                    public void run() {
                        callback.onError(code, info);
                    }
                });

            }
        });

    }

    /**
     * The parameters shadow the fields with the same values. The second word and its connector are
     * shown only when tag2 exists; the image comes from the cache or an async load.
     */
    private void displayCheckCode(String tag1, String tag2, String imgurl) {
        checkCode1.setText("\ufffd\ufffd" + tag1 + "\ufffd\ufffd");
        checkCode1.setVisibility(View.VISIBLE);
        if (tag2 != null) {
            checkCode2.setText("\ufffd\ufffd" + tag2 + "\ufffd\ufffd");
            checkCode2.setVisibility(View.VISIBLE);
            checkCodeAnd.setVisibility(View.VISIBLE);
        }
        setImageView(image, imgurl);
    }

    /**
     * Swaps the captcha for the bundled failure drawable and hides every prompt piece. checkCode1
     * becomes the message line: the no-network text when the network is down, the generic failure
     * text otherwise.
     */
    private void getCheckCodeError() {
        Bitmap img = BitmapFactory.decodeResource(mActivity.getResources(),
                R.drawable.aliwx_emptystate_fail_image);
        image.setImageBitmap(img);
        checkCodeClick.setVisibility(View.GONE);
        checkCodeAnd.setVisibility(View.GONE);
        checkCodeComplete.setVisibility(View.GONE);
        checkCode2.setVisibility(View.GONE);
        checkCodeFail.setVisibility(View.GONE);
        failImage.setVisibility(View.GONE);
        if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
            checkCode1.setText(mActivity.getResources()
                    .getString(R.string.aliyw_common_net_null_setting));
        } else {
            checkCode1.setText(mActivity.getResources()
                    .getString(R.string.aliwx_checkcode_fail));
        }
        checkCode1.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches a new captcha and resets both words to black, undoing the grey from earlier partial
     * matches. The type "error", compared case-insensitively, shows the failure icon and text; any
     * other value restores the normal prompt. Unlike displayCheckCode, it also hides checkCode2
     * and the connector when tag2 is null, because a previous captcha may have shown them.
     */
    private void changeCheckImage(final String type) {
        getCheckCode(new IWxCallback() {

            @Override
            public void onSuccess(Object... result) {
                if (type.equalsIgnoreCase("error")) {
                    failImage.setVisibility(View.VISIBLE);
                    checkCodeFail.setVisibility(View.VISIBLE);
                    checkCodeComplete.setVisibility(View.GONE);
                } else {
                    failImage.setVisibility(View.GONE);
                    checkCodeFail.setVisibility(View.GONE);
                    checkCodeClick.setVisibility(View.VISIBLE);
                    checkCodeComplete.setVisibility(View.VISIBLE);
                }
                checkCode1.setText("“" + tag1 + "”");
                checkCode1
                        .setTextColor(getResources().getColor(R.color.aliwx_black));
                if (tag2 != null) {
                    checkCode2.setText("“" + tag2 + "”");
                    checkCode2.setTextColor(getResources()
                                                    .getColor(R.color.aliwx_black));
                    checkCode2.setVisibility(View.VISIBLE);
                    checkCodeAnd.setVisibility(View.VISIBLE);
                } else {
                    checkCode2.setVisibility(View.GONE);
                    checkCodeAnd.setVisibility(View.GONE);
                }
                setImageView(image, imgurl);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(int code, String info) {
                getCheckCodeError();
            }
        });
    }

    /**
     * Uses the shared bitmap cache from IMBitmapCache.getInstance(2). On a hit the bitmap is set
     * directly. On a miss an async load starts only when no load for the same url is already
     * running.
     */
    private void setImageView(ImageView iv, String imgurl) {
        IMBitmapCache image_cache =
                IMBitmapCache.getInstance(2);
        Bitmap bm = image_cache.get(imgurl);
        if (bm != null) {
            iv.setImageBitmap(bm);
        } else if (!IMAsyncLoadImageViewTask.isOnlineStatusPathInLoading(imgurl, true, iv)) {
            // iv is registered for imgurl here; the task sets the image on the views registered for it.
            IMAsyncLoadImageViewTask load_image_task =
                    new IMAsyncLoadImageViewTask(image_cache, null);
            load_image_task.execute(imgurl);
        }
    }

    private void setSessionId(String sessionid) {
        this.sessionid = sessionid;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onShow() {
    }

    /**
     * Commits a transaction that removes only this fragment from the activity's support fragment
     * manager. Callers set any activity result before calling it, and getActivity() must still be
     * non-null.
     */
    private void finish() {
        FragmentTransaction ft =
                getActivity().getSupportFragmentManager().beginTransaction();
        ft.remove(CheckCodeFragment.this);
        ft.commit();
    }

}
