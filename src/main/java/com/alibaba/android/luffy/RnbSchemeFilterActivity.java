/*
 * Reuses SchemeFilterActivity's link handling unchanged under another activity class.
 */
package com.alibaba.android.luffy;

public class RnbSchemeFilterActivity extends SchemeFilterActivity {
}
