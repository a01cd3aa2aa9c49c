// Stand-in for the Aliyun recorder SDK's OnAutoFocusCallBack.
package com.qu.preview.callback;

public interface OnAutoFocusCallBack {
    void onAutoFocus(boolean success);
}
