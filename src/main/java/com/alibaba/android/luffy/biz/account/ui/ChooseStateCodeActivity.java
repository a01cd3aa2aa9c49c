/*
 * Screen listing international calling codes: it reads a JSON asset on a pool thread, sorts the
 * entries with StateCodeComparator, and hands them to StateCodeAdapter on the main thread. The
 * same sorted list also feeds letterIndexMap, which links each index letter to its first adapter
 * position. The side LetterListView uses this map to scroll and briefly shows the touched letter
 * in an overlay. The intent extra must be read before the layout is inflated, and the progress
 * view must exist before loading starts.
 */
package com.alibaba.android.luffy.biz.account.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.biz.account.model.StateCodeBean;
import com.alibaba.android.luffy.biz.friends.widget.LetterListView;
import com.alibaba.android.luffy.modules.account.adapter.StateCodeAdapter;
import com.alibaba.android.luffy.modules.account.common.StateCodeComparator;
import com.alibaba.android.rainbow_infrastructure.tools.RainbowFileUtil;
import com.alibaba.android.rainbow_infrastructure.tools.ThreadPoolFactory;
import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择国际电话号码区号
 */
@Route(path = "/rainbow/account/country")
public class ChooseStateCodeActivity extends BaseActivity {

	// 弹出显示分类字母的提示框延时隐藏的毫秒数
	private static final int OVERLAY_HIDE_DELAY_MS = 1500;

	/**
	 * Created at construction on the thread building the activity. It is used only to delay hiding
	 * the letter overlay.
	 */
	private Handler handler = new Handler();
	private StateCodeAdapter adapter;
	private RecyclerView recyclerView;
	private TextView overlayText;
	private LetterListView letterListView;
	/**
	 * Maps an index letter to the first adapter position that uses it. It is cleared and rebuilt
	 * on every buildLetterIndex call.
	 */
	private Map<String, Integer> letterIndexMap = new HashMap<>();
	/**
	 * Letters the index accepts; any other key from a bean is filed under the last entry, "Z".
	 */
	private List<String> letterList = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
		"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
		"Y", "Z");
	private ImageView progressView;
	private Animation rotateAnimation;

	private boolean whiteStyle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because whiteStyle chooses both the layout and the
		// status bar colour.
		readIntentExtras();

		if (whiteStyle) {
			setContentView(R.layout.activity_choose_state_code_white);
			setWhiteStatusBar();
		} else {
			setContentView(R.layout.activity_choose_state_code);
			setBlackStatusBar();
		}

		initTitleBar();
		// Must come before initView, since initView starts the load whose main-thread callback
		// calls hideProgress on progressView.
		initProgress();
		initLetterList();
		initView();
	}

	private void initProgress() {
		progressView = (ImageView) findViewById(R.id.iv_state_code_progress);
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_rotation);
		showProgress();
	}

	/**
	 * 展示上部的title bar组件
	 */
	private void initTitleBar() {

		View titleLayout = findViewById(R.id.state_code_title_layout);
		View backPressLayout = titleLayout.findViewById(R.id.fl_title_back_layout);
		backPressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView tiltleName = (TextView) titleLayout.findViewById(R.id.tv_title_name);
		tiltleName.setText(getResources().getString(R.string.login_choose_state_code_text));

		// Only the dark style swaps in the white back icon and a white title colour; the white
		// layout keeps its own.
		if (!whiteStyle) {
			ImageView backView = (ImageView) titleLayout.findViewById(R.id.iv_title_back);
			backView.setImageDrawable(getResources().getDrawable(R.drawable.ico_back_white));
			tiltleName.setTextColor(getResources().getColor(R.color.white));
		}
	}

	/**
	 * Parses on a pool thread, then touches views only through runOnUiThread. An open or parse
	 * failure returns early without posting anything.
	 */
	private void loadCountryData() {
		ThreadPoolFactory.getMultiThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				InputStream inputStream = null;
				try {
					inputStream = getAssets().open("country/country_json.txt");
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				StringWriter writer = new StringWriter();
				RainbowFileUtil.copy(inputStream, writer);

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(writer.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}

				List<StateCodeBean> stateCodes;
				try {
					// The value under "state" is taken as text and parsed by fastjson into
					// StateCodeBean objects.
					stateCodes = JSON.parseArray(jsonObject.getString("state"), StateCodeBean.class);
				} catch (JSONException ex) {
					// A JSONException here, such as a missing "state" key, is raised as an
					// AssertionError instead of being an early return.
					throw new AssertionError(ex);
				}

				// A null or empty list posts nothing, so the UI is left as it was.
				if (stateCodes != null && stateCodes.size() > 0) {
					// Sorting happens before both indexing and display, so the positions stored in
					// letterIndexMap match the adapter's positions.
					Collections.sort(stateCodes, new StateCodeComparator());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideProgress();
							showStateCodes(stateCodes);
						}
					});
				}
			}
		});
	}

	private void readIntentExtras() {

		Intent intent = getIntent();
		if (intent.hasExtra("isWhite")) {
			// Without the "isWhite" extra, whiteStyle stays false and the dark layout is used.
			whiteStyle = intent.getBooleanExtra("isWhite", false);
		}
	}

	private void showStateCodes(List<StateCodeBean> stateCodes) {
		// The index is built from the exact list given to the adapter, so the recorded positions
		// line up with adapter rows.
		buildLetterIndex(stateCodes);
		adapter.refreshList(stateCodes);
	}

	private void showProgress() {
		progressView.setVisibility(View.VISIBLE);
		progressView.startAnimation(rotateAnimation);
	}

	private void hideProgress() {
		progressView.setVisibility(View.GONE);
		rotateAnimation.cancel();
		progressView.clearAnimation();
	}

	private void initView() {

		recyclerView = (RecyclerView) findViewById(R.id.recycler_state_code);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);

		adapter = new StateCodeAdapter(this, whiteStyle);
		recyclerView.setAdapter(adapter);

		loadCountryData();
	}

	/**
	 * Walks the sorted list and records the first position of each key. For example, with beans
	 * indexed "A", "A", "B", the map ends as A→0 and B→2. Null beans and beans with an empty index
	 * letter are skipped without advancing index.
	 */
	private void buildLetterIndex(List<StateCodeBean> stateCodeBeans) {

		letterIndexMap.clear();

		String defaultLetter = letterList.get(letterList.size() - 1);
		int index = 0;
		for (StateCodeBean bean : stateCodeBeans) {
			if (bean == null) {
				continue;
			}

			// Beans with empty pinyin keep the key "" instead of a letter.
			String firstItem = "";
			if (!TextUtils.isEmpty(bean.getItemPinYin())) {
				firstItem = bean.getItemForIndex();
				if (TextUtils.isEmpty(firstItem)) {
					continue;
				}

				if (!letterList.contains(firstItem)) {
					firstItem = defaultLetter;
				}
			}

			// Only the first occurrence is stored, so later beans with the same letter do not move
			// the scroll target.
			Integer i = letterIndexMap.get(firstItem);
			if (i == null) {
				letterIndexMap.put(firstItem, index);
			}

			index++;
		}
	}

	private void initLetterList() {
		overlayText = (TextView) findViewById(R.id.overlay_alpha_text);
		letterListView = (LetterListView) findViewById(R.id.state_code_Letter);
		letterListView
			.setOnTouchingLetterChangedListener(
				new LetterListView.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String letter) {
						Integer index = letterIndexMap.get(letter);
						// Letters without an entry, for example one no country falls under, are
						// ignored: there is no scroll and no overlay.
						if (index != null && index >= 0) {
							((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(index, 0);

							overlayText.setText(letter);
							overlayText.setVisibility(View.VISIBLE);
							// Removing the pending hide before reposting restarts the 1500 ms
							// timer on each new letter. Without it, an earlier touch's timer would
							// hide the overlay early.
							handler.removeCallbacks(hideOverlayRunnable);
							handler.postDelayed(hideOverlayRunnable,
								OVERLAY_HIDE_DELAY_MS);
						}
					}
				});
	}

	/**
	 * A field initializer, so it already exists at construction, before onCreate registers the
	 * letter listener that posts it.
	 */
	private Runnable hideOverlayRunnable = new Runnable() {
		@Override
		public void run() {
			overlayText.setVisibility(View.GONE);
		}
	};
}
