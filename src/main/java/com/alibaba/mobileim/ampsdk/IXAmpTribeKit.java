package com.alibaba.mobileim.ampsdk;

import android.content.Intent;

import com.alibaba.mobileim.utility.UserContext;

/**
 * 群模块（AMP群）提供给聊天界面的入口
 */
public interface IXAmpTribeKit {

	/**
	 * 选择群成员界面的Intent
	 */
	Intent getTbSelectTribeMemberIntent(UserContext userContext, String tribeId);
}
