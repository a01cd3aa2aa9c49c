/*
 * Carries an employee's contact details as public string fields and converts them to and from a
 * flat JSON object keyed by the field names.
 */
package com.alibaba.mobileim.lib.model.contact;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 员工信息
 */
public class Clerk {
	public String cellphone, email, depDesc, firstName, lastName, extensionPhone, supervisorName,
			jobDesc, location, nickNameCn, empId;

	/**
	 * Builds a JSON string from all eleven fields; on a JSONException it prints the stack trace
	 * and returns null instead of throwing.
	 */
	public String pack() {
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("empId", empId);
			json.put("depDesc", depDesc);
			json.put("firstName", firstName);
			json.put("lastName", lastName);
			json.put("email", email);
			json.put("extensionPhone", extensionPhone);
			json.put("cellphone", cellphone);
			json.put("location", location);
			json.put("jobDesc", jobDesc);
			json.put("supervisorName", supervisorName);
			json.put("nickNameCn", nickNameCn);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Overwrites every field from the JSON, and a key missing from the object yields an empty
	 * string. A null argument leaves all fields as they were, and malformed JSON is logged and
	 * also leaves the fields untouched.
	 */
	public void unpack(String jsonStr) {
		JSONObject json = null;
		try {
			if(jsonStr != null) {
				json = new JSONObject(jsonStr);
				empId = json.optString("empId");
				depDesc = json.optString("depDesc");
				firstName = json.optString("firstName");
				lastName = json.optString("lastName");
				email = json.optString("email");
				extensionPhone = json.optString("extensionPhone");
				cellphone = json.optString("cellphone");
				location = json.optString("location");
				jobDesc = json.optString("jobDesc");
				supervisorName = json.optString("supervisorName");
				nickNameCn = json.optString("nickNameCn");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
