package com.alibaba.mobileim.kit.photodeal;

/**
 * Told when the picture has been cropped.
 */
public interface CropActionListener {
    void onCrop();
}
