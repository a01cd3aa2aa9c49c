/*
 * Base fragment that resolves a UserContext when created, from the arguments, the host activity's
 * intent or saved state, and uses it to look up the IM kit for that user and app key. Each
 * lifecycle override notifies every FragmentLifeCycleCallback in a static set shared by all
 * instances, which registerFragmentLifeCycleCallback fills. Most overrides call the superclass
 * before notifying; onCreateView notifies first and calls the superclass last. Subclasses
 * implement onShow and onBackPressed. They get helpers that read extras from the intent and the
 * arguments, hide the keyboard, and wire back and scroll-to-top buttons.
 */
package com.alibaba.mobileim.kit.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.widget.CustomCommonWidgetAdvice;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.utility.FragmentLifeCycleCallback;
import com.alibaba.mobileim.utility.LeakCanaryHandler;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.SysUtil;

import java.util.HashSet;
import java.util.Set;

public abstract class IMBaseFragment extends Fragment implements Pointcut {
	/**
	 * Created and measured once by getDisplayMetrics and then shared by every instance, so later
	 * calls return the first measured values.
	 */
	private static DisplayMetrics sDm;
	private FragmentActivity mContext;

	/**
	 * Set in onCreate; onCreateView, onSaveInstanceState and getUserContext read or refill it.
	 */
	protected UserContext mUserContext;
	protected YWIMKit mIMKit;
	protected String mPageName;

	private static FragmentLifeCycleCallback fragmentLifeCycleCallback;
	/**
	 * Static and created lazily on the first registration, so it stays null until a callback is
	 * registered, which is why every lifecycle loop checks for null first; as a HashSet,
	 * registering the same callback twice notifies it once.
	 */
	private static Set<FragmentLifeCycleCallback> fragmentLifeCycleCallbackSet;


	protected CustomCommonWidgetAdvice mCommonWidgetAdvice;

	protected void createPage(String pageName)
	{
		mPageName = pageName;
	}

	@Override
	public void registerAdvice(Advice advice) {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lookup order is arguments, then the host activity's intent extra, then saved state, each
		// tried only when the previous step left the context null.
		Bundle args = getArguments();
		if (args != null)
			mUserContext = (UserContext) args.getParcelable("user_context");
		if (mUserContext == null) {
			mUserContext = (UserContext) getActivity().getIntent().getParcelableExtra("user_context");
		}
		if(mUserContext == null && savedInstanceState != null){
			mUserContext = (UserContext)savedInstanceState.getParcelable("user_context");
		}
		// With no context from any source, debug builds fail fast; otherwise a placeholder context
		// is stored so later null checks pass, the host activity is finished, and the method
		// returns before the kit lookup and the creation callbacks, leaving mIMKit null.
		if (mUserContext == null) {
			if(SysUtil.isDebug()){
				throw new RuntimeException("mUserContext is null，需要传UserContext作为参数,具体设置方式请参考demo的FragmentTabs,mTabHost.addTab方法");
			} else {
				WxLog.e("IMBaseFragment", "userContext is null");
				mUserContext = new UserContext("is null auto create", "");
				if (getActivity() != null) {
                    getActivity().finish();
                }
				return;
			}
		}

		// The kit instance is keyed by the short user id and app key of the resolved context.
		mIMKit = YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());

        if (fragmentLifeCycleCallbackSet != null) {
            for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
                fragmentLifeCycleCallback.onFragmentCreate(this);
            }
        }
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
        // Storing the context here lets onCreate's saved-state fallback recover it when the
        // fragment is recreated without arguments or an intent extra.
        if (mUserContext != null && outState != null) {
            outState.putParcelable("user_context", mUserContext);
        }
		super.onSaveInstanceState(outState);
	}

	public abstract void onShow();

	public abstract boolean onBackPressed();

	@Override
	@Nullable
    public View onCreateView(LayoutInflater inflater,
			 @Nullable ViewGroup container,
			 @Nullable Bundle savedInstanceState) {
	    if (fragmentLifeCycleCallbackSet!= null) {
	        for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
	            fragmentLifeCycleCallback.onFragmentCreateView(this);
	        }
        }
		// View creation keeps the context resolved in onCreate, reads the arguments only when it is
		// missing, and throws when it is still absent. The view-create callbacks have already run
		// by this point.
		if (mUserContext == null && getArguments() != null)
			mUserContext = getArguments().getParcelable("user_context");
		if (mUserContext == null) {
			throw new WXRuntimeException("userContext is null");
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        if (fragmentLifeCycleCallbackSet!= null) {
            for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
                fragmentLifeCycleCallback.onFragmentViewCreated(this);
            }
        }
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        if (fragmentLifeCycleCallbackSet!= null) {
            for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
                fragmentLifeCycleCallback.onFragmentActivityCreated(this);
            }
        }
	}
	@Override
	public void onStart() {
		super.onStart();
        if (fragmentLifeCycleCallbackSet!= null) {
            for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
                fragmentLifeCycleCallback.onFragmentStart(this);
            }
        }
	}
	@Override
	public void onStop() {
		super.onStop();
        if (fragmentLifeCycleCallbackSet!= null) {
            for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
                fragmentLifeCycleCallback.onFragmentStop(this);
            }
        }
	}
	@Override
	public void onDetach() {
		super.onDetach();
        if (fragmentLifeCycleCallbackSet!= null) {
            for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
                fragmentLifeCycleCallback.onFragmentDetach(this);
            }
        }
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
        if (fragmentLifeCycleCallbackSet!= null) {
            for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
                fragmentLifeCycleCallback.onFragmentDestroyView(this);
            }
        }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
        if (fragmentLifeCycleCallbackSet!= null) {
            for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
                fragmentLifeCycleCallback.onFragmentDestroy(this);
            }
        }

		// The fragment is handed to the leak watcher only after the destroy callbacks have run.
		LeakCanaryHandler.getInstance().watch(this);
	}
	@Override
	public void onPause() {
		super.onPause();
        if (fragmentLifeCycleCallbackSet!= null) {
            for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
                fragmentLifeCycleCallback.onFragmentPause(this);
            }
        }
	}
	@Override
	public void onResume() {
		super.onResume();
        if (fragmentLifeCycleCallbackSet!= null) {
            for (FragmentLifeCycleCallback fragmentLifeCycleCallback : fragmentLifeCycleCallbackSet) {
                fragmentLifeCycleCallback.onFragmentResume(this);
            }
        }
		// mContext is refreshed to the current host activity on each resume, after the resume
		// callbacks.
		mContext = getActivity();
	}
	
	/**
	 * Measured from the first caller's window display; because sDm is static, a later rotation or
	 * another activity does not remeasure it.
	 */
	protected DisplayMetrics getDisplayMetrics() {
		if (sDm == null) {
			sDm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(sDm);
		}
		return sDm;
	}

	protected void setBackListener(View backView) {
		if (backView != null) {
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The keyboard is dismissed while the focused view still has a window token,
					// before the activity is finished.
					hideKeyBoard();
					getActivity().finish();
				}
			});
		}
	}

	protected void hideKeyBoard() {
		// Dismissing the soft input needs the focused view's window token; with no focused view
		// nothing happens.
		View focusView = getActivity().getCurrentFocus();
		if (focusView != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	protected void setBackToListTop(final AbsListView listView, View view, int backToListTopId) {
		View backToListTopView = view.findViewById(backToListTopId);
		if (backToListTopView != null) {
			backToListTopView.setOnClickListener(new View.OnClickListener() {
				@Override
				@TargetApi(11)
				public void onClick(View v) {
					// Needs both a list and an adapter; selection 0 jumps straight to the first
					// item without a smooth scroll.
					if (listView != null && listView.getAdapter() != null) {
						listView.setSelection(0);
					}
				}
			});
		}
	}

	protected boolean isFinished() {
		Activity act = getActivity();
		View v = getView();
		// Counts as finished when detached from an activity, when that activity is finishing, or
		// when no view exists yet or any more.
		return (act == null || act.isFinishing() || v == null);
	}

	/**
	 * The default declines the new intent by returning false; subclasses override it to handle
	 * one.
	 */
	public boolean onNewIntent(Intent intent) {
		return false;
	}

	public static void registerFragmentLifeCycleCallback(FragmentLifeCycleCallback fragmentLifeCycleCallback) {
		if (IMBaseFragment.fragmentLifeCycleCallbackSet == null) {
			IMBaseFragment.fragmentLifeCycleCallbackSet = new HashSet<>();
		}
		IMBaseFragment.fragmentLifeCycleCallbackSet.add(fragmentLifeCycleCallback);
	}

	/**
	 * The intent value wins unless it is null or empty, in which case the arguments value of the
	 * same name is used.
	 */
	protected String getStringExtra(String name){
		String result = null;
		if(getActivity().getIntent() != null)
			result = getActivity().getIntent().getStringExtra(name);
		if(TextUtils.isEmpty(result) && getArguments() != null)
			result = getArguments().getString(name);
		return result;
	}
	protected byte[] getByteArrayExtra(String name){
		byte[] result = null;
		Intent intent = getActivity().getIntent();
		if(intent != null)
			result = intent.getByteArrayExtra(name);
		// Here only a null intent value falls back to the arguments; an empty array from the
		// intent is kept.
		if(result == null && getArguments() != null)
			result = getArguments().getByteArray(name);
		return result;
	}

	protected boolean getBooleanExtra(String name, boolean defaultValue){
		boolean result = false;
		if(getActivity().getIntent() != null)
			result = getActivity().getIntent().getBooleanExtra(name, defaultValue);
		// Arguments override the intent: the intent value, or defaultValue, becomes the fallback
		// passed to getBoolean, so a key present in the arguments wins and a missing key keeps the
		// intent result.
		if(getArguments() != null)
			result = getArguments().getBoolean(name, result);
		return result;
	}

	protected int getIntExtra(String name, int defaultValue){
		int result = -1;
		if(getActivity().getIntent() != null)
			result = getActivity().getIntent().getIntExtra(name, defaultValue);
		// For example, intent 5 with the key absent from the arguments gives 5, arguments 7 gives
		// 7, and neither source gives defaultValue.
		if(getArguments() != null)
			result = getArguments().getInt(name, result);
		return result;
	}

	public UserContext getUserContext(){
		// Unlike onCreate, the arguments are read on every call and overwrite the field, so
		// arguments without the key reset it to null before the intent is tried.
		if(getArguments() != null)
			mUserContext = (UserContext)getArguments().getParcelable("user_context");
		if(mUserContext == null && getActivity() != null)
			mUserContext = (UserContext)getActivity().getIntent().getParcelableExtra("user_context");
		return mUserContext;
	}

}
