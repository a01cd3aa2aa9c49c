/*
 * Shows the list of face-light entries for the user whose id arrives in the intent. onCreate reads
 * the extras first, because isSelf is needed when the adapter is built. It then builds the empty
 * view and the list, and only then starts the presenter, because the presenter's callbacks touch
 * refreshLayout, adapter and lightLayout. The presenter reports each page to dataCallback:
 * refreshList for the first page and loadMoreList for later pages, which the refresh layout
 * requests on scroll. Row button taps reach ClickHandler, which calls back into addFriend2 or
 * onLightBeanClick here.
 */
package com.alibaba.android.luffy.biz.userhome;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.FloatingActivity;
import com.alibaba.android.luffy.biz.feedadapter.utils.SocialActions;
import com.alibaba.android.luffy.biz.userhome.feedsender.FaceLightListPresenter;
import com.alibaba.android.luffy.biz.userhome.feedsender.FaceLightListView;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.luffy.widget.dialog.CustomToast;
import com.alibaba.android.rainbow_data_remote.model.bean.FaceLightBean;
import com.alibaba.android.rainbow_infrastructure.tools.SystemUtils;
import com.alibaba.rainbow.commonui.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.List;

@Route(path = "/rainbow/home/userhome/facelight")
public class UserFaceLightActivity extends FloatingActivity {
	
	/**
	 * Intent key for the viewed user's id; the id is also compared with the signed-in uid to set
	 * isSelf.
	 */
	public static final String USER_ID_EXTRA = "userId";
	
	private RecyclerView recyclerView;
	private FaceLightAdapter adapter;
	private SmartRefreshLayout refreshLayout;
	private String userId;
	private FaceLightListPresenter presenter;
	private boolean isSelf;
	
	private View emptyRootView;
	private TextView emptyNoticeView;
	
	private int statusBarColor;
	
	/**
	 * Handles button clicks on face light items
	 */
	private FaceLightAdapter.FaceLightListener clickListener = new ClickHandler(this);

	/**
	 * Sends a friend request for the bean's lighted uid. On success it sets friend when the follow
	 * is mutual, or follow otherwise, on the bean passed in, then redraws the whole adapter so the
	 * row's button reflects the new state. On failure it shows a short toast.
	 */
	final void addFriend2(final FaceLightBean bean) {
		if (null == bean) return;

		SocialActions.addFriend(
				Long.parseLong(bean.getLightedUid())
				, bean.getName()
				, new SocialActions.AddFriendCallback() {
					@Override
					public void addFriend(long uid, boolean success, String reason, boolean isMutualAttention) {
						if (success) {
							if (isMutualAttention) {
								bean.setFriend(true);
								adapter.notifyDataSetChanged();
							} else {
								bean.setFollow(true);
								adapter.notifyDataSetChanged();
							}
						} else {
							ToastUtils.show(UserFaceLightActivity.this, R.string.add_friend_fail, Toast.LENGTH_SHORT);
						}
					}
				});
	}

	private void initEmptyView() {
		emptyRootView = findViewById(R.id.ll_empty_root_view);
		emptyNoticeView = findViewById(R.id.tv_empty_notice);
		emptyNoticeView.setText(getResources().getString(R.string.face_light_empty_notice));
	}
	
	private void initData() {
		presenter = new FaceLightListPresenter();
		// The view must be attached before the first request, so the first page has a target.
		presenter.setView(dataCallback);
		presenter.refreshFaceLightList(userId);
	}
	
	private FaceLightListView dataCallback = new FaceLightListView() {
		@Override
		public void refreshList(List<FaceLightBean> list, boolean hasMore) {
			// Stops the refresh indicator before any branch, including the empty case.
			refreshLayout.finishRefresh();
			
			// A null or empty first page hides the list and shows the empty notice, with
			// lightLayout visible on a white background.
			if (null == list || 0 == list.size()) {
				emptyRootView.setVisibility(View.VISIBLE);
				refreshLayout.setVisibility(View.GONE);
				lightLayout.setBackgroundColor(getResources().getColor(R.color.white));
				lightLayout.setVisibility(View.VISIBLE);
				return;
			}
			
			if (hasEnoughItems(list.size())) {
				lightLayout.setBackgroundColor(getResources().getColor(R.color.rb_bg_color));
				lightLayout.setVisibility(View.GONE);
				
				// When the server reports no more pages, the footer marks the end and the
				// load-more trigger is switched off.
				if (hasMore) {
					adapter.setHasFooter(false);
				} else {
					adapter.setHasFooter(true);
					refreshLayout.setLoadmoreFinished(true);
				}
				
			} else {
				if (hasMore) {
					refreshLayout.setEnableLoadmore(true);
				} else {
					refreshLayout.setEnableLoadmore(false);
				}
				lightLayout.setBackgroundColor(getResources().getColor(R.color.rb_bg_color));
				lightLayout.setVisibility(View.VISIBLE);
			}
			
			emptyRootView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);
			adapter.refreshDataList(list, true);
		}

		@Override
		public void loadMoreList(List<FaceLightBean> list, boolean hasMore) {
			refreshLayout.finishLoadmore();
			
			// An empty follow-up page ends paging: the footer is shown and no further load-more is
			// requested.
			if (null == list || 0 == list.size()) {
				adapter.setHasFooter(true);
				adapter.notifyDataSetChanged();
				refreshLayout.setLoadmoreFinished(true);
				return;
			}
			
			if (hasMore) {
				adapter.setHasFooter(false);
			} else {
				adapter.setHasFooter(true);
				refreshLayout.setLoadmoreFinished(true);
			}
			
			adapter.refreshDataList(list, false);
		}
	};

	private boolean hasEnoughItems(int space) {
		return true;
	}
	
	private void initRecyclerView() {
		refreshLayout = findViewById(R.id.face_light_swipe_refresh);
		refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				presenter.refreshFaceLightList(userId);
			}

			@Override
			public void onLoadmore(RefreshLayout refreshLayout) {
				presenter.loadMoreFaceLightList(userId);
			}
		});
		
		// Pull-to-refresh is off, so the first page comes only from initData, and the listener's
		// onRefresh is not reached by a pull gesture.
		refreshLayout.setEnableRefresh(false);
		
		recyclerView = (RecyclerView) findViewById(R.id.face_light_recycler);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				LinearLayoutManager layoutManager2 = (LinearLayoutManager) recyclerView.getLayoutManager();
				// Dragging is enabled only while item 0 is fully visible, that is, with the list
				// at its top. When no item is fully visible, the position is
				// RecyclerView.NO_POSITION (-1), which also disables it.
				int firstVisitPos = layoutManager2.findFirstCompletelyVisibleItemPosition();
				setDraggEnabled(firstVisitPos == 0);
			}
		});
		// isSelf must already be set by readIntentExtras, because the adapter receives it at
		// construction.
		adapter = new FaceLightAdapter(this, isSelf);
		adapter.setListener(clickListener);
		recyclerView.setAdapter(adapter);
	}

	final void onLightBeanClick(final FaceLightBean bean) {
		if (null == bean) return;

		// Without an invite code, the share text formatted with the signed-in user's name is
		// copied to the clipboard and a confirmation toast is shown. With a code, the invite
		// dialog is opened for this bean.
		if (TextUtils.isEmpty(bean.getInviteCode())) {
			SystemUtils.copyStringToClipBoard(
					this
					, String.format(getString(R.string.share_label_sms_text), UserManager.getInstance().getUserName()));
			CustomToast.showToast(
					this
					, getString(R.string.copy_complete)
					, getString(R.string.customize_toast_message)
					, false);
		} else {
			new InviteCodeDialog.InviteCodeDialogBuilder()
					.setFaceLightBean(bean)
				.build(this).show();
		}
	}

	private void readIntentExtras() {
		userId = getIntent().getStringExtra(USER_ID_EXTRA);
		// A missing extra leaves userId null, and equals then returns false, so the page is
		// treated as another user's.
		isSelf = UserManager.getInstance().getUid().equals(userId);
	}
	
	/**
	 * Set in initView and read by dataCallback, so presenter results must not arrive before
	 * initView runs.
	 */
	private FrameLayout lightLayout;
	
	private void initView() {
		setTitle(R.string.face_feed_light);	
		initRecyclerView();
		Button moreButton = findViewById(R.id.btn_face_light_more);
		moreButton.setOnClickListener(moreClickListener);
		lightLayout = (FrameLayout) findViewById(R.id.fl_face_light_layout);
	}
	
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RBActivityLauncherUtils.enterFaceGalleryActivity(true, false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same color tints the decor view and is returned by getBackgroundColor.
		statusBarColor = ContextCompat.getColor(this, R.color.gray_alpha_40_color);
		setLightStatusBar(true);
		getWindow().getDecorView().setBackgroundColor(statusBarColor);

		setContentView(R.layout.activity_user_facelight);
		
		readIntentExtras();
		initEmptyView();
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// presenter is created in initData during onCreate, so cancel here stops requests whose
		// callbacks would touch destroyed views.
		presenter.cancel();
	}
	
	@Override
	protected int getBackgroundColor() {
		return statusBarColor;
	}
}
