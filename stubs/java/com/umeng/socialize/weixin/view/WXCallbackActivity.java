// Stand-in for the Umeng share SDK's WXCallbackActivity: the base of the screen the WeChat app
// returns to (wxapi.WXEntryActivity), which hands the intent to the WeChat API itself.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
