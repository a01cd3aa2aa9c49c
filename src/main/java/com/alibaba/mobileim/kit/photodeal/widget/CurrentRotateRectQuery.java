package com.alibaba.mobileim.kit.photodeal.widget;

import android.graphics.RectF;

/**
 * Where the picture is shown on the view.
 */
public interface CurrentRotateRectQuery {
    RectF getRealCurrentRotateRectF();
}
