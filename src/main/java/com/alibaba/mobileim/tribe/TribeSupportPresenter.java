/*
 * Looks up, through the contact manager of the given YWIMCore, the contact group whose id is 1,
 * and returns null when the core, the manager or such a group is absent.
 */
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.lib.presenter.contact.IContactManager;

import java.util.List;

public class TribeSupportPresenter {
	/**
	 * 获取群二级group（id为1的联系人分组）
	 * @param ywimCore
	 */

	public static IGroup getSubContactGroup(YWIMCore ywimCore){
		IGroup group = null;
		if(ywimCore!=null){
			IContactManager contactManager = ywimCore.getWXContactManager();	
			if(contactManager!=null){
				List<IGroup> contactGroups = contactManager.getGroupContacts(); 
				for (int i=0;i<contactGroups.size();i++) {
					// The first group with id 1 is returned, so any later group with the same id
					// is never reached.
					if(contactGroups.get(i).getId() == 1l){
						return contactGroups.get(i);
					}
				}
			}
		}
		return group;
	}
	
	


}
