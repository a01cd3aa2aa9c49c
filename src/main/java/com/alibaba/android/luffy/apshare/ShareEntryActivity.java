package com.alibaba.android.luffy.apshare;

import com.umeng.socialize.media.f;

/**
 * Adds nothing of its own; all behaviour comes from the superclass.
 */
public class ShareEntryActivity extends f {

}
