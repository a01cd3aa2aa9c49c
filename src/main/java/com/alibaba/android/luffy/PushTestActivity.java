/*
 * Test screen that sends the text typed in the edit field to a hello-world API and shows the
 * response. It also displays each payload the app rebroadcasts with action "action_agoo_push".
 * onCreate reads the access token, wires the views and registers the push receiver, which
 * onDestroy unregisters. The API call runs on an IO thread through RxJava, and its result comes
 * back on the main thread, where views are updated.
 */
package com.alibaba.android.luffy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.TestHelloworldApi;
import com.alibaba.android.rainbow_data_remote.model.TestHelloworldVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Description : 用于调用开发的API项目中的示范接口
 */

public class PushTestActivity extends BaseActivity {
  private static final String TAG = "PushTestActivity";
  private String mAccessToken;
  private Button mButton;
  private EditText mETParams;
  private TextView mTVResponse;
  private TextView mTVPush;
  private CheckBox mCBPost;
  /**
   * Clears the previous response first, so empty input leaves the area blank and sends no request.
   */
  private View.OnClickListener mHelloOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      mTVResponse.setText("");
      String params = mETParams.getText().toString();
      if (params.length() == 0) {
        return;
      }
      doHelloWorld(params);
    }
  };
  /**
   * Registered without a handler, so onReceive runs on the main thread and may set the view
   * directly. It shows the key_push_data extra, which AccsCallbackService fills with the raw
   * payload text.
   */
  private BroadcastReceiver mPushReceive = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      LogUtils.i(TAG, "onReceive " + intent.getStringExtra("key_push_data"));
      mTVPush.setText(intent.getStringExtra("key_push_data"));
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_push_test);
    parseIntent();
    // Views are bound before the receiver is registered, so an early broadcast cannot reach a null
    // mTVPush.
    initView();
    initReceive();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in onCreate; leaving the receiver registered would keep this
    // destroyed activity reachable.
    unregisterReceiver(mPushReceive);
  }

  /**
   * Reads the access token from UserManager. The intent itself is not read.
   */
  private void parseIntent() {
    mAccessToken = UserManager.getInstance().getAccessToken();
  }

  private void initView() {
    mTVPush = (TextView) findViewById(R.id.push);
    mTVResponse = (TextView) findViewById(R.id.response);
    // Lets long response or push text scroll inside the fixed-size TextViews.
    mTVResponse.setMovementMethod(new ScrollingMovementMethod());
    mTVPush.setMovementMethod(new ScrollingMovementMethod());
    mButton = (Button) findViewById(R.id.button);
    mETParams = (EditText) findViewById(R.id.edittext);
    mButton.setOnClickListener(mHelloOnClickListener);
    mCBPost = (CheckBox) findViewById(R.id.cb_method);
  }

  private void initReceive() {
    LogUtils.i(TAG, "init" + Thread.currentThread().getName() + ", " + Process.myPid() + ", " + Process.myTid() + ", " + Process.myUid());
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_agoo_push");
    registerReceiver(mPushReceive, intentFilter);
  }

  private void doHelloWorld(String param) {
    // subscribeOn moves this map, and thus the network call, to an IO thread, and observeOn brings
    // the result back to the main thread for the views.
    Observable.just(param).map(new Func1<String, TestHelloworldVO>() {
      @Override
      public TestHelloworldVO call(String s) {
        Map<String, String> params = new HashMap<>();
        params.put("param", s);
        // The input is sent under the single key "param"; no extra request options are passed.
        return (TestHelloworldVO) ApiRequestProxy.acquireVO(new TestHelloworldApi(), params, null);
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<TestHelloworldVO>() {
          @Override
          public void call(TestHelloworldVO ret) {
            // Only transport success is checked here; a null result or a transport failure shows a
            // retry toast instead.
            if (ret != null && ret.isMtopSuccess()) {
              String response = ret.getResponseData();
              mTVResponse.setText(response);
            } else {
              Toast.makeText(PushTestActivity.this, "调用失败，请重试", Toast.LENGTH_SHORT).show();
            }
          }
        });
  }
}
