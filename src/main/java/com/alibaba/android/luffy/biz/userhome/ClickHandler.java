/*
 * Routes a tap on a face-light row's button through UserInfoAspect before any action runs.
 * onClickButton wraps itself, the bean and a join point in a UserFaceLightInvoker, then passes the
 * resulting proceeding join point and the method's Tracked annotation to
 * checkUserInfoComplemented. handleClick holds the action: a bean of type "u" opens a chat when
 * the user is already a friend or followed, and otherwise sends a friend request through the
 * activity. Any other type goes to the activity's onLightBeanClick.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.alibaba.com.aspectj.UserInfoAspect;
import android.alibaba.com.aspectj.annotation.Tracked;

import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

class ClickHandler implements FaceLightAdapter.FaceLightListener {

	final UserFaceLightActivity activity;

	ClickHandler(UserFaceLightActivity activity) {
		this.activity = activity;
	}

	// AspectJ static join point for onClickButton
	private static JoinPoint.StaticPart joinPoint;

	private static void initJoinPoints() {
		Factory factory =
				new Factory("UserFaceLightActivity.java", ClickHandler.class);
		// The signature describes onClickButton taking one FaceLightBean named bean and returning
		// void; it is built once here and reused for every click.
		joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClickButton", "com.alibaba.android.luffy.biz.userhome.UserFaceLightActivity$3", "com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean", "bean", "", "void"), 131);
	}

	static {
		initJoinPoints();
	}

	@Override
	@Tracked(event = "AddFriend")
	public void onClickButton(FaceLightBean bean) {
		try {
			JoinPoint jp = Factory.makeJP(joinPoint, this, this, bean);
			UserInfoAspect aspect = UserInfoAspect.aspectOf();
			Object[] args = {this, bean, jp};
			UserFaceLightInvoker invoker = new UserFaceLightInvoker(args);
			ProceedingJoinPoint joinPointWithAnnotation = invoker.linkClosureAndJoinPoint(69648);
			// The annotation is read by reflection on the first click only and kept in the static
			// cachedAnnotation, so later clicks skip getDeclaredMethod.
			Annotation annotation = cachedAnnotation;
			if (annotation == null) {
				Class<ClickHandler> aClass = ClickHandler.class;
				Method method = aClass.getDeclaredMethod("onClickButton"
						, FaceLightBean.class);
				annotation = method.getAnnotation(Tracked.class);
				cachedAnnotation = annotation;
			}
			aspect.checkUserInfoComplemented(joinPointWithAnnotation, (Tracked) annotation);
		} catch (Throwable throwable) {
			// Checked exceptions leave onClickButton as they are, not wrapped, even though the
			// interface method declares none.
			throw sneakyThrow(throwable);
		}
	}

	private static Annotation cachedAnnotation;

	static final void handleClick(final ClickHandler clickHandler, final FaceLightBean bean, JoinPoint jp) {
		// A null bean does nothing.
		if (null == bean) return;

		if ("u".equals(bean.getType())) {
			if (bean.isFriend() || bean.isFollow()) {
				UserManager manager = UserManager.getInstance();
				// The chat opens only once the callback delivers the IM id. A non-numeric lighted
				// uid makes parseLong throw before any lookup.
				manager.getIMPaasIdByUid(Long.parseLong(bean.getLightedUid()),
						paasId -> RBActivityLauncherUtils.enterChattingActivity(
								clickHandler.activity
								, bean.getLightedUid()
								, paasId
								, bean.getName()));
			} else {
				clickHandler.activity.addFriend2(bean);
			}
		} else {
			clickHandler.activity.onLightBeanClick(bean);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so this cast is unchecked and lets a checked exception pass out; the
		// RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
