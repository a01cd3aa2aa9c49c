package com.alibaba.sdk.android.feedback.util;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider; only its class name differs.
 */
public class FBFileProvider extends FileProvider {
}
