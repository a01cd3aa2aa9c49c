/*
 * Reuses the imported EntryActivity as it is under this package, adding nothing.
 */
package com.alibaba.android.luffy.apshare;

import com.umeng.socialize.media.EntryActivity;

public class ShareEntryActivity extends EntryActivity {

}
