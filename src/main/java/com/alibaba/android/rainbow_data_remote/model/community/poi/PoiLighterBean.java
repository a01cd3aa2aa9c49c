/*
 * Inherits AoiLighterBean unchanged, adding no members of its own.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import com.alibaba.android.rainbow_data_remote.model.community.aoi.AoiLighterBean;

public class PoiLighterBean extends AoiLighterBean
{
}
