/*
 * Hosts a Flutter page and bridges it to native code over a MethodChannel named "real.app".
 * onCreate registers FlutterMethodHandler, which maps each method string to a command code and
 * answers through the channel Result; network and upload work runs off the UI thread, and its
 * replies are posted back with runOnUiThread. onActivityResult reshapes results passed under the
 * "_flutter_result_" extra: it shortens multi-page pops by one level and turns a picked media Uri
 * into a file path. Static helpers launch the screen from the top activity and read that extra
 * back, and subclasses choose the status bar style through shouldUseLightStatusBar.
 */
package com.alibaba.android.luffy;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;

import com.alibaba.aliflutter.container.ALiFlutterActivity;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.luffy.base.TopBarActivity;
import com.alibaba.android.luffy.tools.ActivityStack;
import com.alibaba.android.luffy.tools.AusUtil;
import com.alibaba.android.luffy.tools.RBActivityLauncherUtils;
import com.alibaba.android.luffy.tools.UserManager;
import com.alibaba.android.rainbow_data_remote.tools.ApiRequestUtils;
import com.alibaba.android.rainbow_infrastructure.tools.AnalyticsTracker;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import mtopsdk.mtop.domain.MtopResponse;

/**
 * Description: 线上的Flutter Activity可完成的几个功能
 * mtop类型的post请求
 * 文件的上传
 * 账号信息的获取与钉钉账号的更新
 * 状态栏亮暗模式的设置与打点
 */

@Route(path = "/rainbow/main/flutter/home")
public class FlutterMainActivity extends ALiFlutterActivity {

    private static final String TAG = "FlutterActivity";

    /**
     * 0x100 is 256, so this code and REQUEST_CODE_PICK_MEDIA (257) are adjacent but distinct;
     * onActivityResult branches on them.
     */
    public static final int REQUEST_CODE_POP = 0x100;

    public static final int REQUEST_CODE_PICK_MEDIA = 257;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For a pop request, super delivers the result first. Then, if the returned map asks for
        // two or more pops, this activity forwards the same intent with popCount lowered by one
        // and finishes. Example with callers that are also this activity: popCount 3 arrives, this
        // screen forwards 2 and closes, its caller forwards 1 and closes, and the next caller gets
        // 1 and stays.
        if (requestCode == REQUEST_CODE_POP) {
            super.onActivityResult(requestCode, resultCode, data);
            HashMap<String, Object> flutterResult = null;
            if (data != null) {
                Serializable result = data.getSerializableExtra("_flutter_result_");
                if (result instanceof HashMap) {
                    flutterResult = (HashMap<String, Object>) result;
                }
                // A missing or non-map result stops here; super has already received it.
                if (flutterResult == null) {
                    return;
                }
                Object popCount = flutterResult.get("popCount");
                // Only a boxed Integer counts; any other number type, such as Long, falls through
                // and leaves this activity open.
                if (popCount instanceof Integer) {
                    int popCountValue = (int) popCount;
                    if (popCountValue >= 2) {
                        popCountValue--;
                        flutterResult.put("popCount", popCountValue);
                        data.putExtra("_flutter_result_", flutterResult);
                        setResult(resultCode, data);
                        finish();
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_PICK_MEDIA) {
            // The picked Uri becomes a path stored under the "path" key of a new map put in the
            // same extra, and a null Uri still yields an empty map. super is called after this
            // rewrite, so it receives the rewritten intent.
            if (data != null) {
                Uri uri = data.getData();
                HashMap<String, Object> flutterResult = new HashMap<>();
                if (uri != null) {
                    String absolutePath = getPathFromUri(uri);
                    flutterResult.put("path", absolutePath);
                }
                data.putExtra("_flutter_result_", flutterResult);
            }
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatch happens in two steps: the method name becomes a CMD_ constant, then a second switch
     * runs that command. Unknown names keep CMD_UNKNOWN and reach notImplemented. The mtop and
     * upload commands reply later, from a worker thread or an upload callback, posted through
     * runOnUiThread.
     */
    public class FlutterMethodHandler implements MethodChannel.MethodCallHandler {

        private final static int CMD_UNKNOWN = -1;
        private final static int CMD_MTOP_POST = 0;
        private final static int CMD_UPLOAD = 1;
        private final static int CMD_PROFILE_GET = 2;
        private final static int CMD_PROFILE_UPDATE = 3;
        private final static int CMD_STATUSBAR_COLOR = 4;
        private final static int CMD_UT_EVENT = 5;

        @Override
        public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
            final String method = methodCall.method;
            Map response = null;
            int cmd = CMD_UNKNOWN;
            switch (method) {
                case "mtop.post":
                    cmd = CMD_MTOP_POST;
                    break;
                case "file.upload":
                    cmd = CMD_UPLOAD;
                    break;
                case "user.profile":
                    cmd = CMD_PROFILE_GET;
                    break;
                case "user.profile.update":
                    cmd = CMD_PROFILE_UPDATE;
                    break;
                case "statusbar.light":
                    cmd = CMD_STATUSBAR_COLOR;
                    break;
                case "ut.event":
                    cmd = CMD_UT_EVENT;
                    break;
                default:
                    break;
            }
            switch (cmd) {
                case CMD_MTOP_POST: {
                    // 通过mtop进行接口请求
                    String apiName = methodCall.argument("name");
                    // An empty or missing name fails with code "0" before any thread starts.
                    if (TextUtils.isEmpty(apiName)) {
                        result.error("0", "no api name", null);
                        return;
                    }

                    // The token is sent only when needToken is an explicit true; if it is absent
                    // or false, null goes in place of the token map.
                    boolean needToken = false;
                    Boolean needTokenObj = (Boolean) methodCall.argument("needToken");
                    if (needTokenObj != null && needTokenObj) {
                        needToken = true;
                    }
                    Map tokenParams = new HashMap();
                    if (needToken) {
                        tokenParams.put("accessToken", UserManager.getInstance().getAccessToken());
                    }

                    Map param = methodCall.argument("param");
                    Map<String, String> requestParams = new HashMap<>();
                    // Values are converted with toString and null values are dropped; for example
                    // {page: 1, q: null} becomes {page: "1"}.
                    if (param != null) {
                        for (String key : (Set<String>) param.keySet()) {
                            Object value = param.get(key);
                            if (value != null) {
                                requestParams.put(key, value.toString());
                            }
                        }
                    }
                    Log.v(TAG, "params: " + param);
                    final Map tokenArg = needToken ? tokenParams : null;
                    // The request runs on a new thread so the UI thread is not blocked. The reply
                    // is posted back to the UI thread: the body decoded with the platform default
                    // charset, or error "0" when the body is null.
                    new Thread(() -> {
                        MtopResponse mtopResponse = ApiRequestUtils.call(apiName, tokenArg, requestParams);
                        Log.v(TAG, "response" + mtopResponse);
                        runOnUiThread(() -> {
                            byte[] body = mtopResponse.getBytedata();
                            if (body == null) {
                                result.error("0", "empty response", null);
                            } else {
                                result.success(new String(body));
                            }
                        });
                    }).start();
                    break;
                }
                case CMD_UPLOAD:
                    // 进行文件上传
                    String filePath = methodCall.argument("path");
                    String fileType = methodCall.argument("fileType");
                    String bizType = methodCall.argument("bizType");
                    // uploadFile answers result later, from its upload callbacks.
                    uploadFile(filePath, fileType, bizType, result);
                    break;

                case CMD_STATUSBAR_COLOR: {
                    // 状态栏的亮暗模式
                    try {
                        Boolean light = methodCall.argument("light");
                        // A null light argument passes false; any exception from this call is
                        // returned as a channel error instead of being thrown.
                        TopBarActivity.setLightStatusBar(FlutterMainActivity.this, light != null ? !light : false);
                        result.success(Boolean.TRUE);
                    } catch (Exception e) {
                        result.error(e.getLocalizedMessage(), e.toString(), e);
                    }
                    break;
                }
                case CMD_PROFILE_GET: {
                    // 获取当前账号相关信息
                    response = new HashMap();
                    response.put("mobile", UserManager.getInstance().getAccount());
                    response.put("dingTalkAccount", UserManager.getInstance().getDingAccount());
                    response.put("uid", UserManager.getInstance().getUid());
                    response.put("avatar", UserManager.getInstance().getUserAvatar());
                    result.success(response);
                    break;
                }
                case CMD_PROFILE_UPDATE: {
                    // 更新钉钉账号
                    String dingAccount = methodCall.argument("dingTalkAccount");
                    UserManager.getInstance().setDingAccount(dingAccount);
                    result.success(null);
                    break;
                }

                case CMD_UT_EVENT:
                    // 记录打点数据
                    try {
                        String pageName = methodCall.argument("pageName");
                        String event = methodCall.argument("event");

                        // A page name alone updates the tracked page name, and a page name with an
                        // event records a click. With no page name nothing is recorded, but
                        // success is still returned.
                        if (!TextUtils.isEmpty(pageName)) {
                            if (TextUtils.isEmpty(event)) {
                                // 更新页面名
                                AnalyticsTracker.updatePageName(FlutterMainActivity.this, pageName);
                            } else {
                                AnalyticsTracker.onUTPageClick(pageName, event);
                            }
                        }
                        result.success(Boolean.TRUE);
                    } catch (Exception e) {
                        result.error(e.getLocalizedMessage(), e.toString(), e);
                    }
                    break;
                default:
                    result.notImplemented();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dart code must use the same channel name "real.app" to reach this handler, which is
        // attached during onCreate.
        final MethodChannel channel =
                new MethodChannel(getFlutterEngine().getDartExecutor().getBinaryMessenger(), "real.app");
        channel.setMethodCallHandler(new FlutterMethodHandler());
        boolean light = shouldUseLightStatusBar();
        TopBarActivity.setLightStatusBar(this, light);
    }

    /**
     * Hook for subclasses: the base returns true for a light status bar, and
     * DarkFlutterMainActivity returns false.
     */
    protected boolean shouldUseLightStatusBar() {
        return true;
    }

    private void uploadFile(String path, String fileType, String bizType, MethodChannel.Result result) {
        // bizType picks an upload type code: image gives 2, video gives 3, and anything else,
        // including null, gives 4. The same code goes to doUpload and to the callback adapter.
        int type;
        if ("image".equals(bizType)) {
            type = 2;
        } else if ("video".equals(bizType)) {
            type = 3;
        } else {
            type = 4;
        }
        AusUtil.getInstance().doUpload(path, fileType, type, new AusUtil.UploadCBAdapter(type) {
            @Override
            public void onProcessUrl(String url) {
                // The success reply carries "OK" as errorCode and errorMsg and the url under
                // result, and it is posted to the UI thread before answering.
                Map response = new HashMap();
                response.put("errorCode", "OK");
                response.put("errorMsg", "OK");
                response.put("result", url);
                runOnUiThread(() -> {
                    result.success(response);
                });
            }

            @Override
            public void onCancel(IUploaderTask bosTask) {
                super.onCancel(bosTask);
            }

            @Override
            public void onProgress(IUploaderTask bosTask, int i) {

            }

            @Override
            public void onFailure(IUploaderTask bosTask, com.uploader.export.TaskError bosException) {
                // A null error gives "unknown" for code, message and details; otherwise the
                // error's code and subcode become the error code and message.
                runOnUiThread(() -> {
                    if (bosException == null) {
                        result.error("unknown", "unknown", "unknown");
                    } else {
                        result.error(bosException.code, bosException.subcode, "");
                    }
                });
            }
        });
    }

    private String getPathFromUri(Uri uri) {
        // With no cursor the Uri's own path is used. With a cursor, the first row's DATA column is
        // read if that column exists; otherwise the result is null. The cursor is closed once it
        // has been read.
        Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
        String path = null;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            if (cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(ImageColumns.DATA);
                if (idx >= 0) {
                    path = cursor.getString(idx);
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Both launchers start from whatever activity is on top of ActivityStack and pass the dark
     * flag through to RBActivityLauncherUtils.
     */
    public static void start(String uri, boolean dark) {
        RBActivityLauncherUtils.enterFlutterActivity(ActivityStack.getInstance().getTopActivity(), uri, dark);
    }

    public static void startForResult(String uri, int requestCode, boolean dark) {
        RBActivityLauncherUtils.enterFlutterActivityForResult(ActivityStack.getInstance().getTopActivity(),
                uri, requestCode, dark);
    }

    /**
     * Reads back the map stored under "_flutter_result_". It returns null for a null intent or for
     * any value that is not a HashMap, so callers must check for null.
     */
    public static HashMap<String, Object> parseFlutterResult(Intent data) {
        if (data == null) {
            return null;
        }
        Serializable result = data.getSerializableExtra("_flutter_result_");
        if (result instanceof HashMap) {
            return (HashMap<String, Object>) result;
        }
        return null;
    }
}
