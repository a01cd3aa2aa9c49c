/*
 * Runs upload requests on Android, and is configured from an ANConfig whose components are looked
 * up by fixed string keys. Some components go into process-wide proxy singletons (thread pool,
 * file history DAO, exception handler); the others go into instance fields, and the filter and
 * scheduler are also passed to the FilterCenter. init also registers a shared connectivity
 * receiver once, and unInit unregisters it. The factory fields start null and are set only by init
 * or updateConfig, so a config must supply them before sync or async requests are made. Each
 * request gets a fresh SharkUploadUnit built from the current components.
 */
package com.alibaba.sharkupload.core;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.alibaba.anynetwork.IANService;
import com.alibaba.anynetwork.config.ANConfig;
import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.sharkupload.core.exception.IUploadExceptionHandler;
import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.exception.UploadExceptionHandlerProxy;
import com.alibaba.sharkupload.core.history.dao.FileHistoryDaoProxy;
import com.alibaba.sharkupload.core.history.dao.IFileHistoryDao;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusChangedReceiver;
import com.alibaba.sharkupload.core.retry.IRetryPolicyFactory;
import com.alibaba.sharkupload.core.schedule.IScheduler;
import com.alibaba.sharkupload.core.segment.SizeDecisionMaker;
import com.alibaba.sharkupload.core.segment.strategy.ISizeDecisionStrategyFactory;
import com.alibaba.sharkupload.core.threadpool.IThreadPool;
import com.alibaba.sharkupload.core.threadpool.ThreadPoolProxy;
import com.alibaba.sharkupload.core.upload.IUploaderFactory;
import com.alibaba.sharkupload.core.upload.filter.IUploadFilter;
import com.alibaba.sharkupload.core.upload.parse.IUploadResultParser;
import com.alibaba.sharkupload.core.util.AppUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Package: com.alibaba.sharkupload.core
 * @Description: 上传处理类,处理一个上传请求,实现IANService接口
 * 
 */
public class SharkService implements IANService<UploadRequest>{
	private static final String TAG = "SharkUploadService";
	/**
	 * Static, so one receiver serves every SharkService in the process; it is non-null only
	 * between a registration attempt and a later unregister.
	 */
	private static NetworkStatusChangedReceiver netReceiver;
	//文件筛选器
	private FilterCenter filterCenter = new FilterCenter(null, null);
	
	//调度控制器
	private IScheduler uploadScheduler;
	//结果解析器
	private IUploadResultParser uploadResultParser;
	// 上传分片大小决策策略
	private ISizeDecisionStrategyFactory sizeDecisionStrategyFactory;
	
	//上传器
	private IUploaderFactory uploaderFactory;
	//重试策略
	private IRetryPolicyFactory retryPolicyFactory;
	//文件筛选条件
	private IUploadFilter uploadFilter;
	
	/**
	 * Becomes true only after init has read the whole config; a second init call throws instead.
	 */
	private AtomicBoolean isInit=new AtomicBoolean(false);
	
	/**
	 * The Application is kept globally in AppUtil, and init and unInit fetch it from there to
	 * register and unregister the receiver.
	 */
	public SharkService(Application application){
		AppUtil.setApplication(application);
	}
	
	@Override
	public void init(ANConfig config) {
		// The guard runs before any config is read, so a repeated init throws error 65280 without
		// changing any component.
		if(!isInit.get()){
			registerReceive(AppUtil.getApplication());
		}else{
			throw UploadException.generateAndHandleExceptionByCode(65280);
		}
		
		// Each lookup below casts the property to its interface, and a missing key keeps whatever
		// was set before; thread pool, DAO and exception handler are process-wide, so they affect
		// every service instance.
		IThreadPool threadPool=(IThreadPool)config.getProperty("ISharkThreadPool");
		if(threadPool!=null){
			ThreadPoolProxy.getInstance().setProxy(threadPool);
		}
		
		IFileHistoryDao iFileHistoryDao=(IFileHistoryDao)config.getProperty("IFileHistoryDao");
		if(iFileHistoryDao!=null){
			FileHistoryDaoProxy.getInstance().setProxy(iFileHistoryDao);
		}
		
		IUploaderFactory iUploaderFactory=(IUploaderFactory)config.getProperty("ISharkUploaderFactory");
		if(iUploaderFactory!=null){
			uploaderFactory=iUploaderFactory;
		}
		
		IUploadExceptionHandler exceptionHandler=(IUploadExceptionHandler)config.getProperty("IUploadExceptionHandler");
		if(exceptionHandler!=null){
			UploadExceptionHandlerProxy.getInstance().setProxy(exceptionHandler);
		}
		
		IUploadFilter iUploadFilter=(IUploadFilter) config.getProperty("IUploadFilter");
		if(iUploadFilter!=null){
			uploadFilter=iUploadFilter;
			// Kept in the field and also pushed into filterCenter, which handles async requests.
			filterCenter.setUploadFilter(uploadFilter);
		}
		
		IScheduler iScheduler=(IScheduler)config.getProperty("IScheduler");
		if(iScheduler!=null){
			uploadScheduler=iScheduler;
			filterCenter.setScheduler(uploadScheduler);
		}
		
		ISizeDecisionStrategyFactory iSizeDecisionStrategyFactory=(ISizeDecisionStrategyFactory)config.getProperty("ISizeDecisionStrategyFactory");
		if(iSizeDecisionStrategyFactory!=null){
			sizeDecisionStrategyFactory=iSizeDecisionStrategyFactory;
		}
		
		IUploadResultParser iUploadResultParser=(IUploadResultParser)config.getProperty("IUploadResultParser");
		if(iUploadResultParser!=null){
			uploadResultParser=iUploadResultParser;
		}
		
		// The retry factory is read under the key "IUploaderRetryPolicyFac", not its type name.
		IRetryPolicyFactory iUploadRetryPolicyFactory=(IRetryPolicyFactory)config.getProperty("IUploaderRetryPolicyFac");
		if(iUploadRetryPolicyFactory!=null){
			retryPolicyFactory=iUploadRetryPolicyFactory;
		}
		isInit.set(true);
	}
	
	@Override
	public void unInit() {
		// Only the receiver is released; components, proxies and the isInit flag are left as they
		// are.
		unRegisterReceive(AppUtil.getApplication());
	}
	
	private static void registerReceive(Context context) {
		// The null check makes repeated calls no-ops; the receiver is assigned before registering,
		// so a registration failure is only logged and the field stays set.
		if (netReceiver == null) {
			netReceiver = new NetworkStatusChangedReceiver();
			try {
				IntentFilter filter = new IntentFilter();
				//监听网络连接状态改变广播
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				context.registerReceiver(netReceiver, filter);
			} catch (Throwable e) {
				LogProxy.getInstance().e(TAG, "[registerReceive]registerReceive failed", e);
			}
		}
	}

	private static void unRegisterReceive(Context context) {
		try {
			if (netReceiver != null) {
				context.unregisterReceiver(netReceiver);
				// Cleared only after a successful unregister, so a later init can register a new
				// receiver.
				netReceiver = null;
			}
		} catch (Throwable e) {
			LogProxy.getInstance().e(TAG, "[unRegisterReceive]unRegisterReceive failed", e);
		}
	}
	
	@Override
	public void updateConfig(ANConfig config) {
		// Same key-to-component mapping as init, but with no init guard and no receiver
		// registration, so it can be called at any time to swap components.
		IThreadPool threadPool=(IThreadPool)config.getProperty("ISharkThreadPool");
		if(threadPool!=null){
			ThreadPoolProxy.getInstance().setProxy(threadPool);
		}
		
		IFileHistoryDao iFileHistoryDao=(IFileHistoryDao)config.getProperty("IFileHistoryDao");
		if(iFileHistoryDao!=null){
			FileHistoryDaoProxy.getInstance().setProxy(iFileHistoryDao);
		}
		
		IUploaderFactory iUploaderFactory=(IUploaderFactory)config.getProperty("ISharkUploaderFactory");
		if(iUploaderFactory!=null){
			uploaderFactory=iUploaderFactory;
		}
		
		IUploadExceptionHandler exceptionHandler=(IUploadExceptionHandler)config.getProperty("IUploadExceptionHandler");
		if(exceptionHandler!=null){
			UploadExceptionHandlerProxy.getInstance().setProxy(exceptionHandler);
		}
		
		IUploadFilter iUploadFilter=(IUploadFilter) config.getProperty("IUploadFilter");
		if(iUploadFilter!=null){
			uploadFilter=iUploadFilter;
			filterCenter.setUploadFilter(uploadFilter);
		}
		
		IScheduler iScheduler=(IScheduler)config.getProperty("IScheduler");
		if(iScheduler!=null){
			uploadScheduler=iScheduler;
			filterCenter.setScheduler(uploadScheduler);
		}
		
		ISizeDecisionStrategyFactory iSizeDecisionStrategyFactory=(ISizeDecisionStrategyFactory)config.getProperty("ISizeDecisionStrategyFactory");
		if(iSizeDecisionStrategyFactory!=null){
			sizeDecisionStrategyFactory=iSizeDecisionStrategyFactory;
		}
		
		IUploadResultParser iUploadResultParser=(IUploadResultParser)config.getProperty("IUploadResultParser");
		if(iUploadResultParser!=null){
			uploadResultParser=iUploadResultParser;
		}
		
		IRetryPolicyFactory iUploadRetryPolicyFactory=(IRetryPolicyFactory)config.getProperty("IUploaderRetryPolicyFac");
		if(iUploadRetryPolicyFactory!=null){
			retryPolicyFactory=iUploadRetryPolicyFactory;
		}
	}
	
	/*
	 * 同步上传:新建上传单元并在当前线程直接执行
	 * 
	 * @see com.alibaba.anynetwork.IANService#syncRequest(com.alibaba.anynetwork.ANRequest)
	 */
	@Override
	public void syncRequest(UploadRequest request) {
		if(null==request){
			throw UploadException.generateAndHandleExceptionByCode(65281);
		}
		// Each call builds a new decision maker, a retry policy generated for this request and a
		// new uploader, then runs the unit on the calling thread.
		SharkUploadUnit sharkUploadUnit = new SharkUploadUnit(request,uploadScheduler, uploadResultParser,
				new SizeDecisionMaker(sizeDecisionStrategyFactory.generate()),retryPolicyFactory.generate(request),uploaderFactory.generate());
		sharkUploadUnit.run();
	}

	/*
	 * 异步上传:新建上传单元并交给过滤中心处理
	 * 
	 * @see
	 * com.alibaba.anynetwork.IANService#asyncRequest(com.alibaba.anynetwork
	 * .ANRequest)
	 */
	@Override
	public void asyncRequest(UploadRequest request) {
		if(null==request){
			throw UploadException.generateAndHandleExceptionByCode(65281);
		}
		
		SharkUploadUnit sharkUploadUnit = new SharkUploadUnit(request,uploadScheduler, uploadResultParser,
				new SizeDecisionMaker(sizeDecisionStrategyFactory.generate()),retryPolicyFactory.generate(request),uploaderFactory.generate());
		// Unlike syncRequest, the unit is not run here; filterCenter receives it and decides what
		// happens next.
		filterCenter.filter(sharkUploadUnit);
	}

	@Override
	public void cancelRequest(UploadRequest request) {
		if(null==request){
			throw UploadException.generateAndHandleExceptionByCode(65281);
		}
		// Only the request is supplied; the unit's tag comes from the request's file key alone, so
		// the null collaborators do not affect it.
		SharkUploadUnit sharkUploadUnit = new SharkUploadUnit(request,null,null,null,null,null);
		filterCenter.cancel(sharkUploadUnit);
	}
	
	@Override
	public boolean isSupportRequest(UploadRequest request) {
		// isInstance returns false for null, so a null request is reported as unsupported instead
		// of throwing.
		return UploadRequest.class.isInstance(request);
	}
}
