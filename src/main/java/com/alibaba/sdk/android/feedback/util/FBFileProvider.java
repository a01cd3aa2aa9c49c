package com.alibaba.sdk.android.feedback.util;

import android.support.v4.content.FileProvider;

/**
 * Adds nothing to FileProvider; only its class name differs.
 */
public class FBFileProvider extends FileProvider {
}
