package com.alibaba.android.rainbow_data_remote.model.community.like;

import com.alibaba.android.rainbow_data_remote.model.community.post.PostScoreModel;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable bean that fastjson fills from the "result" string in RefreshPostScoreVO, using the
 * public no-argument constructor and the setters.
 */
public class RefreshPostScoreBean implements Serializable
{
	private int count;
	
	private List<PostScoreModel> postScoreModels;
	
	public RefreshPostScoreBean()
	{
		
	}
	/**
	 * @return the count
	 */
	public int getCount()
	{
		return count;
	}

	/**
	 * @return the postScoreModels
	 */
	public List<PostScoreModel> getPostScoreModels()
	{
		return postScoreModels;
	}

	/**
	 * @param count the count to set
	 */
	public void setCount(int count)
	{
		this.count = count;
	}

	/**
	 * @param postScoreModels the postScoreModels to set
	 */
	public void setPostScoreModels(List<PostScoreModel> postScoreModels)
	{
		this.postScoreModels = postScoreModels;
	}
}
