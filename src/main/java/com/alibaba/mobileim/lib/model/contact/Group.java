/*
 * Models a contact group as a database row with an id, a name and a parent id, plus an in-memory
 * list of its contacts. setGroupInfo reads the same keys that getContentValues writes, so a group
 * survives a save-and-load round trip. The contact list is not part of that row.
 */
package com.alibaba.mobileim.lib.model.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.mobileim.gingko.model.datamodel.DataBaseModel;
import com.alibaba.mobileim.gingko.presenter.contact.IGroup;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;

import java.util.ArrayList;
import java.util.List;

public class Group extends DataBaseModel implements IGroup {
    public static final int TYPE_WW = 1;

	private long id;
	private String name;
	/**
	 * Starts empty rather than null, so getContacts returns a usable list until setContacts is
	 * given something else.
	 */
	private List<IWxContact> contactList = new ArrayList<IWxContact>();
	private long parentId;

	public Group() {

	}

    public void setId(long id) {
        this.id = id;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getParentId() {
        return parentId;
    }

    public void setGroupInfo(Cursor cursor) {
		id = cursor.getLong(cursor
				.getColumnIndex("groupId"));
		name = cursor.getString(cursor
				.getColumnIndex("groupName"));
		parentId = cursor.getLong(cursor
				.getColumnIndex("parentId"));
	}

	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("groupId", id);
		contentValues.put("groupName", name);
		contentValues.put("parentId", parentId);
		return contentValues;
	}

	/**
	 * Returns the list itself, so callers that add or remove entries change this group's contacts.
	 */
	public List<IWxContact> getContacts() {
		return contactList;
	}

	public void setContacts(List<IWxContact> conatctList) {
		this.contactList = conatctList;
	}

}
