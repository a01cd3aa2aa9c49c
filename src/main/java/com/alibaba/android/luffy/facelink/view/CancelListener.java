/*
 * Single callback that receives a name and a URL on cancel.
 */
package com.alibaba.android.luffy.facelink.view;

public interface CancelListener {

    void onCancel(String name, String url);

}
