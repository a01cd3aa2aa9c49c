/*
 * Keeps a shop's self-help menu and chat background as raw JSON strings and derives parsed forms
 * from them: the constructors and setMenuJson run parseJsonToMenu to fill the menu item list and
 * the refresh interval, while setChatBgJsonData and getChatBackground run parseBgImages to build a
 * ChatBackground. The shop id must be assigned before parsing, because each parsed item takes it
 * as owner. parseToSelfHelpMenuDBModel copies the raw strings, shop id and lastUpdateTime into a
 * row model, and the DB-model constructor rebuilds the object from one, so the raw strings are the
 * state that persists.
 */
package com.alibaba.mobileim.lib.model.selfhelpmenu;

import android.text.TextUtils;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.chatbackground.ChatBackground;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.SelfHelpMenuCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelfHelpMenu {
	/**
	 * Five minutes in milliseconds; the floor for a positive refresh interval read from the menu
	 * JSON.
	 */
	private static final long MIN_CACHE_TIME = 300000;
	private static final String TAG = "SelfHelpMenu";
	private String shopId;// 店铺id
	private String menuJson; // 自动回复菜单
	private ArrayList<MenuItemNew> newMenuItems; // 解析后的自动回复菜单项
	private long lastUpdateTime; // 最后更新时间
	private long intervalTimeFromServer; // 服务器返回的自抽取间隔(单位：毫秒)
	private ChatBackground chatBackground;	//聊天背景
	private String chatBgJsonData;

	/**
	 * Returns milliseconds; stays 0 until a non-empty menu has been parsed.
	 */
	public long getIntervalTime() {
		return intervalTimeFromServer;
	}

	public SelfHelpMenu(String shopId, String menuJson) {
		this.shopId = shopId;
		this.menuJson = menuJson;
		parseJsonToMenu(menuJson);
	}

	public SelfHelpMenu(String shopId, String menuJson, long lastUpdateTime) {
		this.shopId = shopId;
		this.menuJson = menuJson;
		this.lastUpdateTime = lastUpdateTime;
		parseJsonToMenu(menuJson);
	}
	
	public SelfHelpMenu(String shopId, String menuJson, String chatBgJson, long lastUpdateTime) {
		this.shopId = shopId;
		this.menuJson = menuJson;
		this.lastUpdateTime = lastUpdateTime;
		this.chatBgJsonData = chatBgJson;
		// Repeats the assignment on the line above, then parses the JSON, which may also rewrite
		// chatBgJsonData with an added appLastUpdateTime.
		setChatBgJsonData(chatBgJson);
		parseJsonToMenu(menuJson);
	}

	/**
	 * The shop id, menu, lastUpdateTime and background JSON are restored from the row.
	 */
	public SelfHelpMenu(SelfHelpMenuDBModel dbModel) {
		this(dbModel.getShopId(), dbModel.getMenuJson(), dbModel.getChatBgJson(), dbModel.getLastUpdateTime());
	}
	
	public SelfHelpMenu() {
		super();
	}
	
	/**
	 * Rebuilds the item list from the stored menuJson, for example after setShopId, since existing
	 * items keep the old owner.
	 */
	public void reInit()
	{
		parseJsonToMenu(menuJson);
	}

	private void parseJsonToMenu(String menu) {
		// Null or empty input leaves both the interval and the item list untouched.
		if (!TextUtils.isEmpty(menu)) {
			intervalTimeFromServer = MIN_CACHE_TIME;
			try {
				JSONObject fullObj = new JSONObject(menu);
				if (fullObj.has("intervalTime")) {
					// Example: 60 becomes 60000 ms and is raised to 300000; 600 gives 600000 and
					// is kept; 0 or a negative value passes through unchanged.
					intervalTimeFromServer = fullObj.getLong("intervalTime") * 1000; //够转化成毫秒
					if(intervalTimeFromServer > 0 && intervalTimeFromServer < MIN_CACHE_TIME)
						intervalTimeFromServer = MIN_CACHE_TIME;
				}
				JSONArray moduleArray = null;
				JSONObject moduleObj;
				
				try {
					if(fullObj.has("module")){
					    moduleObj = fullObj.getJSONObject("module");
					    if(moduleObj.has("subMenu")){
						    moduleArray = moduleObj.getJSONArray("subMenu");
					    }
					}else{
						// Without a module object, an existing list is emptied and the method
						// returns early; when no list exists yet, execution falls through and ends
						// with a new empty list.
						if(newMenuItems != null){
							newMenuItems.clear();
							return;
						}
					}
				} catch (Exception e) {
					// If fetching module or subMenu throws, the whole text is retried as a
					// top-level array; a JSONException there goes to the outer handler, which only
					// logs it.
					moduleArray = new JSONArray(menu);
				}
    
				// The list object is reused rather than replaced, so callers holding the result of
				// getNewMenuItems see the new contents.
				if (newMenuItems == null)
					newMenuItems = new ArrayList<MenuItemNew>();
				else
					newMenuItems.clear();
				if(moduleArray != null){
					for (int i = 0; i < moduleArray.length(); i++) {
						JSONObject obj = moduleArray.getJSONObject(i);
						MenuItemNew newItem = new MenuItemNew();
						if (obj.has("id"))
							newItem.setId(obj.getString("id"));
						if (obj.has("title"))
							newItem.setTitle(obj.getString("title"));
						if (obj.has("action"))
							newItem.setAction(obj.getString("action"));
						if (obj.has("type"))
							newItem.setType(obj.getString("type"));
						if (obj.has("icon"))
							newItem.setIconUrl(obj.getString("icon"));
						newItem.setOwner(shopId);
	    
						// Items without a title or an action are dropped; id, type and icon may be
						// absent.
						if (!TextUtils.isEmpty(newItem.getTitle()) && !TextUtils.isEmpty(newItem.getAction())) {
							newMenuItems.add(newItem);
	    					}
					}
				}
			} catch (JSONException e) {
				WxLog.w(TAG, "parseJsonToMenu: " + e.toString());
			}
		}
	}

	public SelfHelpMenuDBModel parseToSelfHelpMenuDBModel() {
		SelfHelpMenuDBModel result = new SelfHelpMenuDBModel();
		result.setShopId(shopId);
		result.setMenuJson(menuJson);
		result.setLastUpdateTime(lastUpdateTime);
		result.setChatBgJson(chatBgJsonData);
		return result;
	}

	public String getShopId() {
		return shopId;
	}

	public String getMenuJson() {
		return menuJson;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public void setMenuJson(String menuJson) {
		this.menuJson = menuJson;
		parseJsonToMenu(menuJson);
	}

	public void setChatBgJsonData(String bgJsonData){
		this.chatBgJsonData = bgJsonData;
		chatBackground = parseBgImages(chatBgJsonData);
	}

	public String getChatBgJsonData(){
		return this.chatBgJsonData;
	}

	/**
	 * Returns null for empty input; otherwise returns a ChatBackground, which is only partly
	 * filled if parsing throws midway.
	 */
	private ChatBackground parseBgImages(String chatBgJsonData){
		if(TextUtils.isEmpty(chatBgJsonData)){
			return null;
		}
		ChatBackground chatBg = new ChatBackground();
		long intervalTime = SelfHelpMenuCache.getInstance().getMinCacheTime();
		try {
			JSONObject fullObj = new JSONObject(chatBgJsonData);
			if (fullObj.has("intervalTime")) {
				intervalTime = fullObj.getLong("intervalTime") * 1000; //够转化成毫秒
				// Unlike the menu interval, a zero or negative value is also raised to the cache
				// minimum here.
				if(intervalTime < SelfHelpMenuCache.getInstance().getMinCacheTime())
					intervalTime = SelfHelpMenuCache.getInstance().getMinCacheTime();
			}
			if (fullObj.has("appLastUpdateTime")) {
				chatBg.setLastUpdateTime(fullObj.getLong("appLastUpdateTime"));
			}else {
				// The fallback time is written into the JSON too, so it persists through
				// chatBgJsonData and the saved row.
				fullObj.put("appLastUpdateTime", SelfHelpMenuCache.getInstance().getServerTime()); //兜底
				chatBg.setLastUpdateTime(SelfHelpMenuCache.getInstance().getServerTime()); //兜底
			}
			this.chatBgJsonData = fullObj.toString();		// 把服务器时间串到每个会话的chatBgJsonData
			chatBg.setIntervalTime(intervalTime);
			int screenWidth = YWAPI.getResources().getDisplayMetrics().widthPixels;
			if (fullObj.has("module")) {
				JSONObject moduleJsonObj = fullObj.getJSONObject("module");
				if (moduleJsonObj.has("backgroundImages")) {
					JSONObject bgImgJsonObj = moduleJsonObj.getJSONObject("backgroundImages");
					// Picks the image by screen width: 720 px falls in the middle bucket and uses
					// img750_1040, while 1080 px uses img1080_1330.
					if (screenWidth <= 480) {
						WxLog.v(TAG,"setImageUrl 480*560");
						chatBg.setImageUrl(bgImgJsonObj.getString("img480_560"));
					} else if (screenWidth <= 750) {
						WxLog.v(TAG,"setImageUrl 750*1040");
						chatBg.setImageUrl(bgImgJsonObj.getString("img750_1040"));
					} else {
						WxLog.v(TAG,"setImageUrl 1080*1330");
						chatBg.setImageUrl(bgImgJsonObj.getString("img1080_1330"));
					}
				}
			}
		} catch (Exception e) {
			WxLog.e(TAG,"parseBgImages failed!" + e.getMessage());
		}
		return chatBg;
	}

	/**
	 * Parses lazily on the first call; when no background JSON is set, it returns null and retries
	 * the parse on every call.
	 */
	public ChatBackground getChatBackground(){
		if (chatBackground == null) {
			chatBackground = parseBgImages(chatBgJsonData);
		}
		return chatBackground;
	}

	public ArrayList<MenuItemNew> getNewMenuItems() {
		return newMenuItems;
	}

}
