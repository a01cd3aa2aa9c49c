/*
 * Supplies goods card data for a chat menu: it parses a goods list response into GoodsItemBean
 * objects, loads item details one at a time, and adds or removes favorites. Results reach
 * goodsCardSUICallback; list results are posted to the main thread through mUIHandler. Detail
 * loading branches on IMChannel.getAppId(). For 2, a TaobaoItemDetailLoadTask runs on the thread
 * pool and is kept in itemDetailLoadTaskMap until it finishes, so stopLoadItemDetailTask can
 * cancel it. For 3, TaskReceiverMgr task 12 runs, and the id stays in loadGoodItemDetailRequest
 * until its callback fires. Favorite changes go through tasks 10 and 11 and report to
 * goodsCollectStateChangeCallback.
 */
package com.alibaba.mobileim.kit.selfhelpmenu;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.callback.GoodsCardLoadCallback;
import com.alibaba.mobileim.callback.GoodsCardSUICallback;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.wxlib.util.https.CreateHttpOrHtppsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCardManager implements GoodsCardLoadCallback<BaseMenuItem, String>{
	private static final String TAG = "GoodsCardManager";
	
	/**
	 * Passed back in every list callback; TaobaoItemDetailLoadTask also uses it as the account
	 * whose short nick goes into the detail URL.
	 */
	private String shopId;
	private ExecutorService executorService;
	private Handler mUIHandler;
	private BaseMenuItem menuItem;
	/**控制台（负责数据请求）UI回调触发类**/
	private GoodsCardSUICallback goodsCardSUICallback;
	/**
	 * Keyed by goods item id; a task is added right after it starts and removed in its
	 * onPostExecute, and while an entry exists the same id is not loaded again.
	 */
	private HashMap<Long, TaobaoItemDetailLoadTask> itemDetailLoadTaskMap;
	//淘宝商品收藏状态
	private GoodsCollectStateChangeCallback goodsCollectStateChangeCallback;
	
	/**
	 * Item ids with a task-12 detail request still pending; the id is added before the task starts
	 * and removed in both onSuccess and onError, so a failed load can be retried.
	 */
	private Set<Long> loadGoodItemDetailRequest = new HashSet<Long>();
	/**
	 * 
	 * @param shopId 请求数据所属的聊天Id
	 * @param goodsCardSUICallback  数据获取成功后的回调
	 */
	public GoodsCardManager(String shopId,BaseMenuItem menuItem,GoodsCardSUICallback goodsCardSUICallback){
		this.shopId = shopId;
		this.menuItem = menuItem;
		this.goodsCardSUICallback = goodsCardSUICallback;
		// Pool size is the processor count plus one, so a 4-core device gets 5 threads for detail
		// tasks.
		executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors()+1);
		itemDetailLoadTaskMap = new HashMap<Long, GoodsCardManager.TaobaoItemDetailLoadTask>();
		// Bound to the main looper, so every Runnable posted here runs on the UI thread.
		mUIHandler = new Handler(Looper.getMainLooper());
	}
	/**
	 * The list sits as a string under "module"; optString gives "" when it is missing, and
	 * parseGoodsRspData then returns null, which is reported as a failure.
	 */
	@Override
	public void onHandleGoodsCardLoadRspData(String response, boolean showErrTip) {
		try {
			JSONObject object = new JSONObject(response);
			final List<GoodsItemBean> goodsItemBeanList = parseGoodsRspData(object.optString("module"));
			if(goodsCardSUICallback != null){
				mUIHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Success means only that the list is non-null; an empty "itemInfo" array
						// also yields null and so counts as a failure.
						if(goodsItemBeanList != null){
							goodsCardSUICallback.onShowGoodsListDataRsp(shopId,goodsItemBeanList,true,menuItem.getTitle());
						}else{
							goodsCardSUICallback.onShowGoodsListDataRsp(shopId,goodsItemBeanList,false,menuItem.getTitle());
						}
					}
				});
			}
		} catch (JSONException e) {
			WxLog.e(TAG, "onHandleGoodsCardLoadRspData():");
			WxLog.json(TAG,response);
			// The cast selects the List overload; a bare null would be ambiguous between the two
			// overloads and would not compile.
			onHandleGoodsCardLoadRspData((List<GoodsItemBean>) null, showErrTip);
		}
		
	}
	
	/**
	 * Same UI dispatch as the String overload, for callers that already hold a parsed list and for
	 * the parse-failure path.
	 */
	@Override
	public void onHandleGoodsCardLoadRspData(final List<GoodsItemBean> goodsItemBeanList,boolean showErrTip){
		if(goodsCardSUICallback != null){
			mUIHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if(goodsItemBeanList != null){
						goodsCardSUICallback.onShowGoodsListDataRsp(shopId,goodsItemBeanList,true,menuItem.getTitle());
					}else{
						goodsCardSUICallback.onShowGoodsListDataRsp(shopId,goodsItemBeanList,false,menuItem.getTitle());
					}
				}
			});
		}
	}
	
	@Override
	public BaseMenuItem getGoodsCardLoadParams() {
		return this.menuItem;
	}
	
	/**
	 * Does nothing when idx is out of range or the bean does not report isEmpty(), so items that
	 * already have details are not fetched again; any other app id also does nothing.
	 */
	public void loadItemDetail(final List<GoodsItemBean> goodsItemBeanList,int idx){
		if(idx >= 0 && idx <= goodsItemBeanList.size() - 1 && goodsItemBeanList.get(idx).isEmpty()){
			if(IMChannel.getAppId() == 2){//淘宝商品插件
				// An item whose task is still in the map is skipped, which keeps repeated calls
				// for it from starting a second request.
				if(itemDetailLoadTaskMap.containsKey(goodsItemBeanList.get(idx).getGoodsItemId())){
					return;
				}
				TaobaoItemDetailLoadTask	task = new TaobaoItemDetailLoadTask(shopId,idx,goodsCardSUICallback);
				task.executeOnExecutor(executorService, goodsItemBeanList.get(idx));
				itemDetailLoadTaskMap.put(goodsItemBeanList.get(idx).getGoodsItemId(), task);
			}
			if(IMChannel.getAppId() == 3){
				if(!loadGoodItemDetailRequest.contains(goodsItemBeanList.get(idx).getGoodsItemId())){
					final int index = idx;
					final GoodsItemBean goodsItemBean = goodsItemBeanList.get(idx);
					// Calls the private overload, which does the bookkeeping and starts the
					// request.
					loadItemDetail(goodsItemBean,index);
				}
			}
		}
	}
	
	/**
	 * Wraps the bean and a callback in the "callback"/"param" map that task 12 reads; both
	 * outcomes clear the pending mark and report the index, the bean and a success flag.
	 */
	private void loadItemDetail(final GoodsItemBean goodsItemBean,final int index) {
		loadGoodItemDetailRequest.add(goodsItemBean.getGoodsItemId());
		IWxCallback callback = new IWxCallback() {

			public void onSuccess(Object... result) {
				loadGoodItemDetailRequest.remove(goodsItemBean.getGoodsItemId());
				goodsCardSUICallback.onFinishLoadItemDetail(index,goodsItemBean,true);
			}

			public void onProgress(int progress) {

			}

			public void onError(final int code, final String info) {
				loadGoodItemDetailRequest.remove(goodsItemBean.getGoodsItemId());
				goodsCardSUICallback.onFinishLoadItemDetail(index,goodsItemBean,false);
			}
		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("callback", callback);
		params.put("param", goodsItemBean);
		TaskReceiverMgr.getInstance().beginTask(12, params, null);
	}
	
	/**
	 * Cancels each stored task with interruption; the entries themselves are left in the map here.
	 */
	public void stopLoadItemDetailTask(){
		if(itemDetailLoadTaskMap != null){
			Iterator<Entry<Long,TaobaoItemDetailLoadTask>> iterator= itemDetailLoadTaskMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<Long,TaobaoItemDetailLoadTask> entry = iterator.next();
				if(entry.getValue() != null){
					entry.getValue().cancel(true);
				}
			}
		}
	}
	
	
	/**
	 * Fetches one item's details over HTTP on the pool, fills the given bean in place, and returns
	 * that same bean to onPostExecute on the main thread.
	 */
	class TaobaoItemDetailLoadTask extends AsyncTask<GoodsItemBean, Void, GoodsItemBean>{
		private final String ITEM_LOAD_URL_BASE = "http://web.wangwang.taobao.com/tbskip/commodityInfo.do?realm=mobile&";
		private final String ITEM_URL_BASE = "https://item.taobao.com/item.htm?id=";
		private final String UNICK_KEY = "unick=";
		private final String CHAR_SET_KEY = "_input_charset=";
		private final String VER_KEY = "ver=";
		private final String NID_KEY = "nid=";
		private String account;
		private int index;
		private GoodsCardSUICallback callback;
		public TaobaoItemDetailLoadTask(String account,int index,GoodsCardSUICallback callback){
			this.account = account;
			this.index = index;
			this.callback = callback;
		}
		@Override
		protected GoodsItemBean doInBackground(GoodsItemBean... params) {
			GoodsItemBean goodsItemBean = params[0];
			StringBuilder itemStringBuilder = new StringBuilder(ITEM_LOAD_URL_BASE);
			// The resulting URL is ITEM_LOAD_URL_BASE followed by unick=<encoded short
			// nick>&ver=1&_input_charset=utf-8&nid=<item id>.
			itemStringBuilder.append(UNICK_KEY).append(URLEncoder.encode(AccountUtils.getShortSnick(account)))
					.append("&").append(VER_KEY).append("1").append("&")
					.append(CHAR_SET_KEY).append("utf-8").append("&")
					.append(NID_KEY).append(goodsItemBean.getGoodsItemId());
			
			String itemDetail = httpRequest(itemStringBuilder.toString());
			// A null or empty body leaves the bean unchanged, but it is still returned and
			// reported with success true.
			if(!TextUtils.isEmpty(itemDetail)){
				try {
					JSONObject object = new JSONObject(itemDetail);
					// Each field is copied only when its key is present, so a partial reply
					// updates only the fields it contains.
					if(object.has("name")){
						goodsItemBean.setGoodsItemTitle(object.getString("name"));
					}
					if(object.has("picUrl")){
						goodsItemBean.setMainImageUrl(object.getString("picUrl"));
					}
					if(object.has("priceAsString")){
						goodsItemBean.setOriginPrice(object.getString("priceAsString"));
					}
					// If pricingAsString parses to a non-zero value such as "19.90", it becomes
					// the current price and the original price stays. If it is "0" or unparsable,
					// price stays 0, the original price is moved to the current price and the
					// original price is cleared.
					if(object.has("pricingAsString")){
						String pricing = object.getString("pricingAsString");
						float price = 0;
						try {
							price = Float.parseFloat(pricing);
						} catch (Exception e) {
						}
						
						if(price == 0){
							goodsItemBean.setNowPrice(goodsItemBean.getOriginPrice());
							goodsItemBean.setOriginPrice("");
						}else {
							goodsItemBean.setNowPrice(pricing);
						}
					}
					// Set only when the JSON parses; a JSONException leaves whichever fields were
					// already set before the failure.
					goodsItemBean.setGoodsItemUrl(ITEM_URL_BASE + goodsItemBean.getGoodsItemId());
				} catch (JSONException e) {
					
				}
			}
			return goodsItemBean;
		}
		
		@Override
		protected void onPostExecute(GoodsItemBean result) {
			// Removing the entry lets the same id be requested again; the callback always reports
			// true, even when nothing was filled.
			itemDetailLoadTaskMap.remove(result.getGoodsItemId());
			if(callback != null){
				callback.onFinishLoadItemDetail(index,result,true);
			}
		}
		
		/**
		 * Returns "" for a non-200 status, null when any exception occurs, and otherwise the body
		 * decoded as GBK with its lines joined without separators.
		 */
		private String httpRequest(String reqUrl) {  
			HttpURLConnection urlConn = null;  
			BufferedReader br = null;  
			InputStream in = null ; 
			String content = null;  
			try {  
				URL url = new URL(reqUrl);  
				urlConn = CreateHttpOrHtppsUtil.create(url);
				urlConn.setConnectTimeout(5000);  
				if (HttpURLConnection.HTTP_OK != urlConn.getResponseCode()) {  
					return "";  
				}

				in = urlConn.getInputStream();
				br = new BufferedReader(new InputStreamReader(in, "GBK"));  
				content = "";  
				String line = null;  
				while ((line = br.readLine()) != null)  
					content += line;  
			} catch (Exception e) {  
				e.printStackTrace();  
				return null;  
			} finally {  
				// Each close runs in its own try, so a failure in one does not skip the others.
				try {  
					if (urlConn != null) urlConn.disconnect();  
				} catch (Exception E) {  
				}  

				try {  
					if(in != null)  
						in.close();  
				} catch (IOException e) {  
					e.printStackTrace();  
				} 

				try {  
					if(br != null)  
						br.close();  
				} catch (IOException e) {  
					e.printStackTrace();  
				}
			}  
			return content;  
		}  
	}
	
	
	/**
	 * 解析淘宝商品列表请求的数据
	 */
	private  List<GoodsItemBean> parseGoodsRspData(String response){
		// Returns null for an empty response, a missing "itemInfo", an empty array or a JSON
		// error; otherwise one bean per array entry, in array order.
		List<GoodsItemBean> list = null;
		if(!TextUtils.isEmpty(response)){
			try{
				JSONObject goodsItemResponseList = new JSONObject(response);
				String icon = "";
				if(goodsItemResponseList.has("icon")){
					// The same icon URL is set on every item in the list.
					icon = goodsItemResponseList.getString("icon");//列表显示图片
				}
				JSONArray array = null;
				if(goodsItemResponseList.has("itemInfo")){
					array = goodsItemResponseList.getJSONArray("itemInfo");
					if(array.length() > 0){
						list = new ArrayList<GoodsItemBean>(array.length());
						for (int i = 0; i < array.length(); i++) {
							GoodsItemBean item = new GoodsItemBean();
							item.setIconImageUrl(icon);
							JSONObject object = array.getJSONObject(i);
							// An entry without "itemId" keeps the bean's default id.
							if(object.has("itemId")){
								item.setGoodsItemId(object.getLong("itemId"));
							}
							if(object.has("recommend")){
								item.setRecommendInfo(object.getString("recommend"));
							}
							list.add(item);
						}
					}
				}
				
			}catch (JSONException e) {
				WxLog.d(TAG, response + "\n" + e.getMessage());
			}
		}
		
		return list;
	}
	
	/**
	 * May stay null; both finish methods check for it before reporting.
	 */
	public void setGoodsCollectStateChangeCallback(GoodsCollectStateChangeCallback goodsCollectStateChangeCallback){
		this.goodsCollectStateChangeCallback = goodsCollectStateChangeCallback;
	}
	
	/**
	 * Starts task 11 with the same "callback"/"param" map shape; its result is reported through
	 * finisDelCollect with the index given here.
	 */
	public void delCollected(GoodsItemBean goodsItemBean,final int index){
		IWxCallback callback = new IWxCallback() {

			public void onSuccess(Object... result) {
				finisDelCollect(index,true);
			}

			public void onProgress(int progress) {

			}

			public void onError(final int code, final String info) {
				finisDelCollect(index,false);
			}
		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("callback", callback);
		params.put("param", goodsItemBean);
		TaskReceiverMgr.getInstance().beginTask(11, params, null);
	}
	
	/**
	 * Mirrors delCollected with task 10, reporting through finisAddCollect.
	 */
	public void addCollected(GoodsItemBean goodsItemBean,final int index){
		IWxCallback callback = new IWxCallback() {

			public void onSuccess(Object... result) {
				finisAddCollect(index,true);
			}

			public void onProgress(int progress) {

			}

			public void onError(final int code, final String info) {
				finisAddCollect(index,false);
			}
		};
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("callback", callback);
		params.put("param", goodsItemBean);
		TaskReceiverMgr.getInstance().beginTask(10, params, null);
	}
	
	/**
	 * The second argument tells the listener which action finished: false for removal here and
	 * true in finisAddCollect, with isSucc giving the outcome.
	 */
	private void finisDelCollect(int index,boolean isSucc){
		if(goodsCollectStateChangeCallback != null){
			goodsCollectStateChangeCallback.onCollectStateChange(index, false, isSucc);
		}
	}
	private void finisAddCollect(int index,boolean isSucc){
	    if(goodsCollectStateChangeCallback != null){
	    	goodsCollectStateChangeCallback.onCollectStateChange(index, true, isSucc);
	    }
	}
}
