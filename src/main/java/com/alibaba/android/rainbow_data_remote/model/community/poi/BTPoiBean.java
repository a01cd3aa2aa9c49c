/*
 * Serializable data holder for IPoiBean: getAoiId and getPoiName serve that interface, while
 * deviceId is extra state reachable only through this class.
 */
package com.alibaba.android.rainbow_data_remote.model.community.poi;

import java.io.Serializable;

public class BTPoiBean implements IPoiBean, Serializable
{
	/**
	 * Every field starts null until its setter runs.
	 */
	private String deviceId;
	private String aoiId;
	private String poiName;

	@Override
	public String getAoiId()
	{
		return aoiId;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	@Override
	public String getPoiName()
	{
		return poiName;
	}

	public void setAoiId(String aoiId)
	{
		this.aoiId = aoiId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public void setPoiName(String poiName)
	{
		this.poiName = poiName;
	}

}
