/*
 * Uploads one file in segments and reports the outcome to the request's callbacks. upload() checks
 * the file, then loops: the SizeDecisionMaker picks the next segment, SegmentWatcher and
 * TrafficWatcher record it, and the IUploader sends it. A successful segment ends the records; a
 * failed one discards them and stops the loop. After the loop, a complete file leads to onSuccess;
 * otherwise the retry policy's delay decides between failing and re-queueing the unit on the
 * scheduler. Progress callbacks add the bytes already recorded in SegmentWatcher to the bytes of
 * the segment in flight.
 */
package com.alibaba.sharkupload.core;

import android.os.Environment;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import android.text.TextUtils;

import com.alibaba.anynetwork.ANResponse;
import com.alibaba.anynetwork.common.ANConstants;
import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.exception.UploadExceptionHandlerProxy;
import com.alibaba.sharkupload.core.history.SegmentWatcher;
import com.alibaba.sharkupload.core.history.bean.FileHistory;
import com.alibaba.sharkupload.core.history.bean.FileKey;
import com.alibaba.sharkupload.core.history.bean.FileSegment;
import com.alibaba.sharkupload.core.history.dao.FileHistoryDaoProxy;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusProvider;
import com.alibaba.sharkupload.core.retry.AbRetryPolicy;
import com.alibaba.sharkupload.core.retry.TrafficWatcher;
import com.alibaba.sharkupload.core.schedule.IScheduler;
import com.alibaba.sharkupload.core.segment.SizeDecisionMaker;
import com.alibaba.sharkupload.core.upload.IUploader;
import com.alibaba.sharkupload.core.upload.parse.IUploadResultParser;
import com.alibaba.sharkupload.core.util.FileUtil;

import java.io.File;

/**
 * @Package: com.alibaba.sharkupload.core
 * @Description: 上传流程操作类
 */
public class SharkUploadUnit extends AbUploadUnit<FileKey>{
	private static final String TAG="SharkUploadUnit";
	// 储存上传信息
	private IUploader.UploadInfo uploadInfo = new IUploader.UploadInfo();
	/**
	 * Holds the last segment result or a synthesized failure, and is read by the retry policy,
	 * onSuccess and onFail.
	 */
	private IUploader.UploadResult uploadResult;
	private IUploader.UploadProgress uploadProgress;
	//文件决策信息
	private FileKey fileKey;
	//调试信息
	public static long time=0;
	public static float sum=0;
	public static int count=0;
	//当前上传的分片
	private FileSegment curFileSegment;
	
	public SharkUploadUnit(UploadRequest uploadRequest,IScheduler uploadScheduler,
			IUploadResultParser uploadResultParser,SizeDecisionMaker sizeDecisionMaker,
			AbRetryPolicy uploadRetryPolicy,IUploader sharkUploader) {
		super(uploadRequest,uploadScheduler, uploadResultParser, sizeDecisionMaker,uploadRetryPolicy,sharkUploader);
		// Reports cumulative bytes; for example, history uploadedSize 4194304 and 524288 bytes
		// sent in the current segment give onProgress(4718592, fileSize).
		this.uploadProgress=new IUploader.UploadProgress() {
			@Override
			public void onProgress(long progress) {
				if(SharkUploadUnit.this.uploadRequest.getUploadProgressCallback()!=null){
					FileHistory fileHistory = SegmentWatcher.getInstance().provide(fileKey);
					SharkUploadUnit.this.uploadRequest.getUploadProgressCallback().onProgress(
							fileHistory.uploadedSize + progress,fileHistory.fileSize);
				}
			}
		};
	}
	
	@Override
	public void upload() {
		try {
			File file=new File(uploadRequest.getFilePath());
			// A missing or empty file fails before any network work, through the UploadException
			// catch below.
			if (!file.exists() || file.length()==0) {
				throw new UploadException(65440, "文件不存在或者长度为0,PATH="+uploadRequest.getFilePath());
			}

			// getFileKey can throw UploadException, which the outer catch turns into onFail.
			fileKey = uploadRequest.getFileKey();

			uploadInfo.filePath = uploadRequest.getFilePath();
			uploadInfo.serverUrl = uploadRequest.getUploadServerUrl();
			uploadInfo.uploadProgress = uploadProgress;
			uploadInfo.extra = uploadRequest.getUploadExtra();
			if(uploadRequest.getUploadParams()!=null&&!uploadRequest.getUploadParams().isEmpty()){
				uploadInfo.params.putAll(uploadRequest.getUploadParams());
			}
			//调试信息,手机版本上传测试使用
			if(ANConstants.DEBUG){
				// In DEBUG builds the cached history entry for this key is removed from
				// SegmentWatcher's map before uploading.
				SegmentWatcher.getInstance().historyHashMap.remove(fileKey);
			}
			
			LogProxy.getInstance().i(TAG,"upload() 开始上传文件 filepath="+uploadInfo.filePath+",md5="+fileKey.fileMD5+",hash="+hashCode());
			// Lets the decision maker react to network changes during this upload; the finally
			// block unregisters it on every exit path.
			NetworkStatusProvider.registerNetworkStatusChangedListener(decisionMaker);
			// The loop runs until SegmentWatcher reports the file ended or the unit's status
			// becomes 6.
			while (!SegmentWatcher.getInstance().isUploadEnd(fileKey)&&getStatus()!=6) {
				// 网络状态非法
				if (NetworkStatusProvider.getNetworkStatus()==NetworkStatusProvider.NetworkStatus.STATUS_NONET) {
					LogProxy.getInstance().e(TAG,"upload() 上传文件无网络 md5="+fileKey.fileMD5);
					break;
				}
				
				curFileSegment = decisionMaker.decide(fileKey);
				// A zero-size segment could never advance, so it fails the upload immediately.
				if(curFileSegment.size==0){
					LogProxy.getInstance().e(TAG,"upload() 分片决策异常，分片大小不能为0 md5="+fileKey.fileMD5);
					throw UploadException.generateAndHandleExceptionByCode(65444);
				}
				uploadInfo.startPosition = curFileSegment.startPosition;
				uploadInfo.size = curFileSegment.size;
				uploadInfo.index = curFileSegment.index;
				uploadInfo.fileMD5 = fileKey.fileMD5;
				LogProxy.getInstance().i(TAG,"upload() 分片 md5="+uploadInfo.fileMD5
						+ ",分片大小=" + uploadInfo.size
						+ ",分片起始位置=" + uploadInfo.startPosition
						+ ",hash="+hashCode());
				// Both watchers start recording before the transfer; success ends both records,
				// and failure cleans the SegmentWatcher record.
				SegmentWatcher.getInstance().startRecord(curFileSegment);
				TrafficWatcher.getInstance().startRecord(curFileSegment);
				
				try {
					//上传分片,抛出异常时生成失败结果并跳出循环
					uploadResult = sharkUploader.uploadPart(uploadInfo);
				} catch (Throwable e) {
					// A thrown error becomes a failed result, so the retry policy after the loop
					// still gets a result to inspect.
					generateThrowableResult(e);
					SegmentWatcher.getInstance().cleanRecord(curFileSegment);
					break;
				}
				
				//处理上传结果,寻找断点
				if(uploadResult!=null&&uploadResult.isSuccess()){
					// Once the server has returned a final parsed result, the segment is stretched
					// to the end of the file; for example, fileSize 10000000 and startPosition
					// 6000000 give size 4000000.
					if(analyzeResult()){
						//已得到最终结果,将当前分片大小修正为文件剩余大小
						curFileSegment.size=SegmentWatcher.getInstance().provide(fileKey).fileSize-curFileSegment.startPosition;
					}
					TrafficWatcher.getInstance().endRecord(curFileSegment);
					SegmentWatcher.getInstance().endRecord(curFileSegment);
				}else{
					// 上传失败,跳出循环,等待上传
					if(uploadResult!=null&&uploadResult.getThrowable()!=null){
						// An error carried by the result is reported, but the result itself is
						// kept for the retry policy.
						UploadExceptionHandlerProxy.getInstance().handle(
								new UploadException(uploadResult.getThrowable()));
					}
					//失败分片信息清除
					SegmentWatcher.getInstance().cleanRecord(curFileSegment);
					break;
				}
			}
			
			//上传情况处理
			if(SegmentWatcher.getInstance().isUploadEnd(fileKey)){
				decisionMaker.uploadSuccess();
				onSuccess();
				record();
			}else{
				decisionMaker.uploadFail();
				//上传未完成,按重试策略处理
				LogProxy.getInstance().i(TAG,"upload() 分片上传失败 md5="+fileKey.fileMD5+",hash="+hashCode());
				// The policy returns -1 to give up, 0 to re-queue at once, or any other value as
				// the delay; the traffic record for the unfinished segment is closed afterward.
				long delay = uploadRetryPolicy.retry(curFileSegment,uploadInfo,uploadResult);
				TrafficWatcher.getInstance().endRecord(curFileSegment);
				
				if(-1l==delay){
					//直接上传失败
					LogProxy.getInstance().i(TAG, "upload() 不重试 md5="+fileKey.fileMD5+",hash="+hashCode());
					onFail();
					return;
				}
				
				if(0l==delay){
					LogProxy.getInstance().i(TAG, "upload() 马上重试 md5="+fileKey.fileMD5+",hash="+hashCode());
					// The unit is finished with the scheduler before being added again, in both
					// retry branches.
					uploadScheduler.finish(this);
					uploadScheduler.addDelay(this, 0L);
					return;
				}
				
				LogProxy.getInstance().i(TAG, "upload() 延迟重试 delay="+delay+",md5="+uploadInfo.fileMD5+",hash="+hashCode());
				uploadScheduler.finish(this);
				uploadScheduler.addDelay(this, delay);
				return;
			}
		} catch (UploadException e) {
			generateThrowableResult(e);
			onFail();
		} catch (Exception e) {
			generateThrowableResult(e);
			onFail();
		} catch (Error e){
			generateThrowableResult(e);
			onFail();
		}finally{
			NetworkStatusProvider.unRegisterNetworkStatusChangedListener(decisionMaker);
		}
	}

	@Override
	@WorkerThread
	public FileKey getTag() {
		// Returns null when the request cannot produce a file key.
		try {
			return uploadRequest.getFileKey();
		} catch (UploadException e) {
			return null;
		}
	}
	
	//调试用:将上传记录写成html文件
	@VisibleForTesting
	private void record(){
		// Only in DEBUG builds: logs the history and writes it as an HTML table to
		// uploaddata/upload_data.html under external storage.
		if(ANConstants.DEBUG){
			FileHistory fileHistory = SegmentWatcher.getInstance().provide(fileKey);
			LogProxy.getInstance().i(TAG, fileHistory.toString());

			StringBuilder builder = new StringBuilder();
			builder.append("<html>");
			builder.append("<head><meta charset=\"utf-8\"></head>");
			builder.append("<h1>");
			builder.append("文件md5:" + fileHistory.fileMD5)
					.append("<br>文件大小:" + fileHistory.fileSize)
					.append("<br>上传总时间:" + fileHistory.costTime)
					.append("<br>文件地址" + fileHistory.filePath)
					.append("<br>上传结果:" + fileHistory.uploadResult);
			builder.append("</h1>");
			builder.append("<table border=\"1px\">");
			builder.append("<tr>").append("<td>序号</td>").append("<td>起始位置</td>")
					.append("<td>大小</td>").append("<td>耗时</td>")
					.append("<td>速度</td>").append("<td>增长率</td>").append("</tr>");
			for (int i = 0; i < fileHistory.history.size(); i++) {
				builder.append("<tr>");
				FileSegment fHistory =fileHistory.history.get(i);
				builder.append("<td>").append(fHistory.index).append("</td>");
				builder.append("<td>").append(fHistory.startPosition).append("</td>");
				builder.append("<td>").append(fHistory.size).append("</td>");
				builder.append("<td>").append(fHistory.costTime).append("</td>");
				builder.append("<td>").append(fHistory.uploadspeed).append("</td>");
				
				// The growth column compares each row with the previous one; with size 1000 and
				// speed 100 before and size 2000 and speed 150 now, b = (50/100)/(1000/1000) =
				// 0.5; for equal sizes, only the speed ratio is used; the first row stays 0.
				double b=0;
				if(i!=0){
					FileSegment aFileSegment = fileHistory.history.get(i - 1);
					long sizeChanged=fHistory.size-aFileSegment.size;
					float costTimeChanged=fHistory.uploadspeed-aFileSegment.uploadspeed;
					if(sizeChanged==0){
						b=costTimeChanged*1.0/aFileSegment.uploadspeed;
					}else{
						b=costTimeChanged*1.0/aFileSegment.uploadspeed/(sizeChanged*1.0/aFileSegment.size);
					}
				}
                
				builder.append("<td>").append(b).append("</td>");
				builder.append("</tr>");
			}
			builder.append("</table>");
			// The static totals grow with every recorded upload, so these averages cover all
			// uploads in the process.
			sum+=fileHistory.fileSize;
			time+=fileHistory.costTime;
			count++;
			builder.append("平均时间:"+time/count+",平均速度:"+(sum/time));
			builder.append("</html>");
			FileUtil.writeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/uploaddata", "upload_data.html", builder.toString());
			LogProxy.getInstance().i(TAG, "存入文件:"+Environment.getExternalStorageDirectory().getAbsolutePath()+"/uploaddata/upload_data.html");
		}
	}
	
	/**
	 * Replaces uploadResult with an unfinished, unsuccessful result carrying the throwable, and
	 * reports the throwable to the exception handler.
	 */
	private void generateThrowableResult(Throwable throwable) {
		LogProxy.getInstance().w(TAG, "上传过程抛出异常 "+hashCode(), throwable);
		uploadResult = new IUploader.UploadResult(false,false);
		uploadResult.setThrowable(throwable);
		UploadExceptionHandlerProxy.getInstance().handle(
				new UploadException(throwable));
	}

	// 解析上传结果并保存;返回是否已得到并保存最终结果
	private boolean analyzeResult() {
		// Only a finished, successful result whose packed form is non-empty counts, and that form
		// is stored on the file's history so onSuccess can unpack it later.
		boolean succeed = false;
		if (uploadResult.isFinish()&&uploadResult.isSuccess()) {
			String resultString=uploadResultParser.packToDB(uploadResult);
			if(!TextUtils.isEmpty(resultString)){
				SegmentWatcher.getInstance().provide(fileKey).uploadResult=resultString;
				succeed = true;
			}
		}
		return succeed;
	}

	private void onSuccess() {
		// When the current result is not a final success, the result packed into the file history
		// is unpacked instead.
		if(uploadResult==null||!(uploadResult.isFinish()&&uploadResult.isSuccess())){
			uploadResult=uploadResultParser.unpackFromDB(SegmentWatcher.getInstance().provide(fileKey).uploadResult);
		}
		
		LogProxy.getInstance().i(TAG, "onSuccess() 上传成功 "
				+ "耗时="
				+ SegmentWatcher.getInstance().provide(fileKey).costTime
				+ ",文件大小="
				+ SegmentWatcher.getInstance().provide(fileKey).fileSize
				+ ",result=" + uploadResult + ",hash="+hashCode());
		
		// The file history is deleted unless the DAO proxy says histories are kept.
		if(!FileHistoryDaoProxy.getInstance().isSaveFileHistory()){
			SegmentWatcher.getInstance().deleteFileHistory(fileKey);
		}
		// Status 4 is set and the scheduler released before the callback runs; the callback
		// receives the parser's signature form of the result.
		setStatus(4);
		uploadScheduler.finish(this);
		
		if (uploadRequest.getUploadCallback()!=null) {
			IUploader.UploadResult uploadResultSignature=uploadResultParser.signature(uploadRequest,uploadResult);
			ANResponse response=new ANResponse();
			response.setNetworkHeader(uploadResultSignature.getHeaders());
			response.setNetworkResponseCode(uploadResultSignature.getResponseCode());
			response.setNetworkResponseStringBody(uploadResultSignature.getResponseBody());
			uploadRequest.getUploadCallback().onSuccess(response);
		}
	}

	/**
	 * Sets status 5, releases the scheduler and calls onError; without a result, the response
	 * carries code 65443 and a fixed message.
	 */
	private void onFail() {
		LogProxy.getInstance().i(TAG, "onFail() 上传失败"+",hash="+hashCode());
		setStatus(5);
		uploadScheduler.finish(this);
		
		if (uploadRequest.getUploadCallback()!=null) {
			ANResponse response=new ANResponse();
			if (uploadResult!=null) {
				response.setNetworkHeader(uploadResult.getHeaders());
				response.setNetworkResponseCode(uploadResult.getResponseCode());
				response.setNetworkResponseStringBody(uploadResult.getResponseBody());
				response.setUploadExtra(uploadResult.getThrowable());
			}else{
				response.setNetworkResponseCode(65443);
				response.setNetworkResponseStringBody("uploadResult is null,unkown error");
			}
			uploadRequest.getUploadCallback().onError(response);
		}
	}
}
