/*
 * Test screen routed at /rainbow/test/push that sends the typed text to TestHelloworldApi and
 * shows the response. While the screen exists it also registers a receiver for the
 * action_agoo_push broadcast. onCreate loads the access token, binds the views and registers the
 * receiver; onDestroy unregisters it, so the two calls must stay paired. The API call runs on an
 * io thread, and its outcome is shown on the main thread.
 */
package com.alibaba.android.luffy.push;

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

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.R;
import com.alibaba.android.luffy.base.BaseActivity;
import com.alibaba.android.luffy.tools.ApiRequestProxy;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.api.TestHelloworldApi;
import com.alibaba.android.rainbow_data_remote.model.TestHelloworldVO;
import com.alibaba.android.rainbow_infrastructure.tools.LogUtils;
import com.alibaba.rainbow.commonui.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@Route(path = "/rainbow/test/push")
public class PushTestActivity extends BaseActivity {
    private static final String TAG = "PushTestActivity";

    private CheckBox methodCheckBox;
    private Button sendButton;
    private EditText inputEditText;
    private TextView pushTextView;
    private TextView responseTextView;
    private String accessToken;

    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The old response is cleared before the empty check, so pressing send with no text
            // only blanks the output.
            responseTextView.setText("");
            String param = inputEditText.getText().toString();
            if (param.length() == 0) {
                return;
            }
            requestHelloworld(param);
        }
    };

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private void initView() {
        pushTextView = findViewById(R.id.push);
        responseTextView = findViewById(R.id.response);
        // ScrollingMovementMethod lets long text scroll inside each view.
        responseTextView.setMovementMethod(new ScrollingMovementMethod());
        pushTextView.setMovementMethod(new ScrollingMovementMethod());
        sendButton = findViewById(R.id.button);
        inputEditText = findViewById(R.id.edittext);
        sendButton.setOnClickListener(sendClickListener);
        methodCheckBox = findViewById(R.id.cb_method);
    }

    private void requestHelloworld(String param) {
        // The typed text is sent as the "param" argument; subscribeOn puts the map, and with it
        // the network call, on an io thread.
        Observable.just(param)
                .map(new Func1<String, TestHelloworldVO>() {
                    @Override
                    public TestHelloworldVO call(String s) {
                        Map<String, String> map = new HashMap<>();
                        map.put("param", s);
                        return (TestHelloworldVO) ApiRequestProxy.acquireVO(new TestHelloworldApi(), map, null);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TestHelloworldVO>() {

                    @Override
                    public void call(TestHelloworldVO testHelloworldVO) {
                        // On failure the response view stays blank, because it was cleared on
                        // click, and a short toast is shown instead.
                        if (testHelloworldVO.isMtopSuccess()) {
                            responseTextView.setText(testHelloworldVO.getResponseData());
                        } else {
                            ToastUtils.show(PushTestActivity.this, "调用失败，请重试", Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    private void registerPushReceiver() {
        LogUtils.info("PushTestActivity", "init" + Thread.currentThread().getName() + ", " + Process.myPid() + ", " + Process.myTid() + ", " + Process.myUid());
        // Only the action_agoo_push action is listened for.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_agoo_push");
        registerReceiver(pushReceiver, filter);
    }

    private void loadAccessToken() {
        accessToken = UserManager.getInstance().getAccessToken();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_test);
        loadAccessToken();
        initView();
        registerPushReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; without this call the registration
        // would leak past the activity.
        unregisterReceiver(pushReceiver);
    }
}
