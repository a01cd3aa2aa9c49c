/*
 * A screen that lists photo or video albums and returns the user's choice to the caller. onCreate
 * reads the intent extras and builds the top bar and the list. loadBuckets then runs
 * BucketListLoader on a pool thread. Its callback puts a combined "all" entry in front, adds the
 * buckets to bucketList, and gives that list to the adapter on the UI thread. Tapping a row
 * returns RESULT_OK with bucket name and alias extras, while the cancel menu returns
 * RESULT_CANCELED. finish plays the in/out transition while animateOnFinish is true.
 */
package com.alibaba.android.luffy.biz.faceverify.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.biz.faceverify.model.ImageBean;
import com.alibaba.android.luffy.biz.faceverify.model.PhotoBucket;
import com.alibaba.android.luffy.face.verify.ImageResolveCallback;
import com.alibaba.android.luffy.face.verify.adapter.BucketListAdapter;
import com.alibaba.android.luffy.tools.BucketListLoader;
import com.alibaba.android.luffy.widget.dialog.LoadingDialog;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/rainbow/image/bucket/list")
public class BucketListActivity extends TopBarActivity {

	/**
	 * The keys below are read in readIntent.
	 */
	public static final String EXTRA_LOAD_VIDEO = "extra_load_video";
	public static final String EXTRA_LIGHT_STYLE = "extra_light_style";
	/**
	 * These extras give animation resource ids for finish. If absent, they default to right-in and
	 * left-out.
	 */
	public static final String EXTRA_IN_ANIMATION = "extra_in_animation";
	public static final String EXTRA_OUT_ANIMATION = "extra_out_animation";

	private BucketListAdapter adapter;
	private boolean loadVideo;
	private boolean lightStyle;
	private TextView titleView5;
	private View rootView;
	private LoadingDialog loadingDialog;
	private int inAnimation;
	private int outAnimation;

	/**
	 * The adapter receives this same list, so a tapped position is also its index here. It starts
	 * empty, so taps before loading fail the bounds check.
	 */
	private List<PhotoBucket> bucketList = new ArrayList<>();
	private boolean animateOnFinish = true;

	/**
	 * It puts a combined entry at index 0. Its count is the sum of all buckets and its cover is
	 * the first bucket's cover. For example, buckets of 3 and 5 items give an entry of 8. The
	 * given list is changed and returned. A null or empty list is returned unchanged, so with no
	 * albums there is no combined entry.
	 */
	private List<PhotoBucket> addAllBucket(List<PhotoBucket> bucketList) {
		if (bucketList == null || bucketList.isEmpty()) {
			return bucketList;
		}
		PhotoBucket photoBucketAll = new PhotoBucket();
		photoBucketAll.setBucketName(getString(R.string.face_verify_all_photo_text));
		photoBucketAll.setAll(true);
		int totalCount = 0;
		for (int i = 0; i < bucketList.size(); i++) {
			PhotoBucket photoBucket = bucketList.get(i);
			totalCount += photoBucket.getItemCount();
			if (i == 0) {
				photoBucketAll.setBucketCoverPath(photoBucket.getBucketCoverPath());
			}
		}
		photoBucketAll.setItemCount(totalCount);
		bucketList.add(0, photoBucketAll);
		return bucketList;
	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition must come right after finish to change the closing animation.
		// That is why super.finish runs first.
		if (animateOnFinish) {
			overridePendingTransition(inAnimation, outAnimation);
		}
	}

	private void initRecycler() {
		RecyclerView recycler = findViewById(R.id.bucket_recycler);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(RecyclerView.VERTICAL);
		recycler.setLayoutManager(manager);
		adapter = new BucketListAdapter(this, position -> {
			if (position < 0 || bucketList == null || bucketList.size() <= position) {
				return;
			}
			String bucketName = bucketList.get(position).getBucketName();
			String bucketAliName = bucketList.get(position).getBucketAliasName();
			// An alias equal to the name is dropped to null, so the caller gets no duplicate
			// alias.
			if (!TextUtils.isEmpty(bucketName) && bucketName.equals(bucketAliName)) {
				bucketAliName = null;
			}
			Intent data = new Intent();
			// The combined entry returns empty strings instead of its display name, which marks
			// the choice as "all".
			data.putExtra("extra_face_link_photo_bucket", bucketList.get(position).isAll() ? "" : bucketName);
			data.putExtra("extra_face_link_photo_bucket_alias", bucketList.get(position).isAll() ? "" : bucketAliName );

			setResult(RESULT_OK, data);
			finish();
		}, lightStyle);
		recycler.setAdapter(adapter);
	}

	private void initTopBar() {
		View menu = View.inflate(this, R.layout.single_text_menu, null);
		titleView5 = menu.findViewById(R.id.text);
		titleView5.setClickable(true);
		titleView5.setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			setAnimateAndFinish(true);
		});
		titleView5.setText(R.string.cancel);
		addMenuView(menu);
		setTitle(R.string.all_gallerys);
		setLayoutFullScreen(false);
		setBackMenuVisible(false);
		setImmerseStatusBar(true);
		// The light style puts black items on white, and the dark style does the reverse. rootView
		// must already be found, which onCreate does first.
		if (lightStyle) {
			setLightStatusBar(true);
			setTopBarItemColor(Color.BLACK);
			setTopBarBackgroundColor(Color.WHITE);
			rootView.setBackgroundColor(Color.WHITE);
			setTopBarBottomDividerVisible(true);
		} else {
			setLightStatusBar(false);
			setTopBarItemColor(Color.WHITE);
			setTopBarBackgroundColor(Color.BLACK);
			rootView.setBackgroundColor(Color.BLACK);
			setTopBarBottomDividerVisible(false);
		}
	}

	private void loadBuckets() {
		// The loading dialog is dismissed in both the success callback and the failure callback.
		loadingDialog.show();
		final BucketListLoader loader = new BucketListLoader();
		loader.setQueryVideo(loadVideo);
		loader.setListener(new ImageResolveCallback() {
			@Override
			public void onResolveFinished(String bucketName, ArrayList<ImageBean> images) {
				// The list is built inside the callback. Only the adapter update and the dialog
				// dismissal are posted to the UI thread.
				List<PhotoBucket> bucketArrayList = addAllBucket(loader.getBucketPathList());
				if (bucketArrayList != null) {
					bucketList.addAll(bucketArrayList);
				}
				runOnUiThread(() -> {
					adapter.setDataList(bucketList);
					loadingDialog.dismiss();
				});
			}

			@Override
			public void onPageResolved(String s, ArrayList<ImageBean> arrayList, int i) {
				// ignore
			}

			@Override
			public void queryFailed(String result) {
				// On failure the adapter still gets the current list, which may be empty, and the
				// loading dialog closes.
				runOnUiThread(() -> {
					adapter.setDataList(bucketList);
					loadingDialog.dismiss();
				});
			}
		});

		ThreadPoolFactory.getMultiThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// The query runs on a pool thread so the UI thread is not blocked.
				loader.query();
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bucket_list);
		// The order matters. rootView and loadingDialog are needed by initTopBar and loadBuckets,
		// and readIntent sets lightStyle before initTopBar and initRecycler read it.
		rootView = findViewById(R.id.abl_root);
		loadingDialog = new LoadingDialog.Builder(this).Build();
		setBlackStatusBar();
		readIntent();
		initTopBar();
		initRecycler();
		loadBuckets();
	}

	private void readIntent() {
		Intent i = getIntent();
		// With no intent, both flags stay false and both animation ids stay 0, so finish plays no
		// transition.
		if (i != null) {
			loadVideo = i.getBooleanExtra(EXTRA_LOAD_VIDEO, false);
			lightStyle = i.getBooleanExtra(EXTRA_LIGHT_STYLE, false);
			inAnimation = i.getIntExtra(EXTRA_IN_ANIMATION, R.anim.anim_right_in);
			outAnimation = i.getIntExtra(EXTRA_OUT_ANIMATION, R.anim.anim_left_out);
		}
	}

	/**
	 * It sets the flag that finish checks, then finishes.
	 */
	private void setAnimateAndFinish(boolean animate) {
		animateOnFinish = animate;
		finish();
	}
}
