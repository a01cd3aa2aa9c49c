package com.alibaba.android.rainbow_data_remote.model.community.poi;

/**
 * Common view of a POI: an id from getAoiId and a name from getPoiName.
 */
public interface IPoiBean
{
	/**
	 * POI编号
	 * 
	 * @return
	 */
	String getAoiId();

	/**
	 * POI名称
	 * 
	 * @return String
	 */
	String getPoiName();
}
