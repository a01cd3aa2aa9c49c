package com.alibaba.mobileim.ui.multi.common;

/**
 * Told when the gallery's checked pictures change.
 */
public interface OnCheckChangedListener {
    void OnCheckChanged();
}
