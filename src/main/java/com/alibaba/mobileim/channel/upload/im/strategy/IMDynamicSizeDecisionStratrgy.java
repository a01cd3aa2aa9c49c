/*
 * Chooses the byte size of each upload segment by walking a StatusContext through init, start,
 * quick-launch, slow-launch and smooth states. It reads the finished segments' sizes and speeds
 * from SegmentWatcher to make each choice. decide creates the context lazily, then
 * generateNextFilePart, holding a lock on that context, measures relative speed gain per relative
 * size growth and either keeps the current state, counts a slowdown toward confirmation, or moves
 * on. Learned sizes are reported to InitSizeManager, and the network and upload callbacks reset
 * the context or grow the stored initial size.
 */
package com.alibaba.mobileim.channel.upload.im.strategy;

import com.alibaba.anynetwork.log.LogProxy;
import com.alibaba.mobileim.channel.upload.im.strategy.config.DynmaicConfig;
import com.alibaba.mobileim.channel.upload.im.strategy.config.InitSizeManager;
import com.alibaba.mobileim.channel.upload.im.strategy.status.StatusContext;
import com.alibaba.sharkupload.core.history.SegmentWatcher;
import com.alibaba.sharkupload.core.history.bean.FileHistory;
import com.alibaba.sharkupload.core.history.bean.FileKey;
import com.alibaba.sharkupload.core.history.bean.FileSegment;
import com.alibaba.sharkupload.core.netstatus.NetworkStatusProvider;
import com.alibaba.sharkupload.core.segment.strategy.ISizeDecisionStrategy;

public class IMDynamicSizeDecisionStratrgy implements ISizeDecisionStrategy {
	private static final String TAG = "DynamicSizeDecisionStrategy";
	/**
	 * Counts consecutive segments whose acceleration stayed at or below MIN_ACCELERATION;
	 * calculateAcceleration also uses it to pick which older segment to compare against.
	 */
	private int currentConfirmTimes = 0;
	/**
	 * Static, so the count is shared by every instance; it counts quick-launch confirmations that
	 * went back to start without reaching MAX_CONFIRM_TIMES.
	 */
	private static int currentSlowLaunchConfirmTimes = 0;
	/**
	 * Quick-launch segments in a row that still accelerated; uploadSuccess reads it to decide
	 * whether to grow the initial size.
	 */
	private int currentQuickLaunchTimes = 0;

	private StatusContext statusContext;// 上下文对象负责识别当前上传是处于慢启动 ，快启动，稳定态还是异常状态

	/**
	 * The context is built once from the first FileKey seen and reused on every later call.
	 */
	@Override
	public long decide(FileKey fileKey) {
		if (statusContext == null) {
			statusContext = new StatusContext(fileKey);
		}
		// 生成下一个片段大小
		return generateNextFilePart(fileKey);
	}

	private long generateNextFilePart(FileKey fileKey) {
		long result = 0;
		synchronized (statusContext) {
			// Each branch runs one transition on the context and then reads currentSegmentSize, so
			// the returned size is whatever that transition just set.
			if (statusContext.currentStatus == statusContext
					.initStatus) {
				LogProxy.getInstance().i(TAG, "开始");
				currentQuickLaunchTimes = 0;
				statusContext.startLaunch();
				result = statusContext.currentSegmentSize;
			} else if (statusContext.currentStatus == statusContext
					.startStatus) {
				// Compares the last segment's speed with the stored initial size's reference speed
				// before choosing the next state; a large change wipes the stored sizes.
				InitSizeManager.tryToClearInitSize(
						statusContext.currentSegmentSize,
						getLastUploadSpeed(fileKey));
				currentQuickLaunchTimes = 0;
				if (InitSizeManager.existBestSize()) {// 如果已经找到了稳定态片段大小进入慢启动
					 LogProxy.getInstance().i(TAG, "进入慢启动");
					statusContext.slowLaunch();
					result = statusContext.currentSegmentSize;
				} else {// 进行快启动状态
					 LogProxy.getInstance().i(TAG, "进入快启动");
					statusContext.quickLaunch();
					result = statusContext.currentSegmentSize;
				}
			} else if (statusContext.currentStatus == statusContext
					.quickLaunchStatus) {
				double acceleration = calculateAcceleration(fileKey);// 计算加速度--当前速度-上一片段速度/片段大小的增涨幅度
				if (acceleration > DynmaicConfig.MIN_ACCELERATION) {// 加速度仍足够大
					LogProxy.getInstance().i(TAG,
							"快启动中 " + acceleration + ",min="
									+ DynmaicConfig.MIN_ACCELERATION);
					currentConfirmTimes = 0;
					currentQuickLaunchTimes++;
					statusContext.quickLaunch();// 保留继续快启动状态
				} else {// 结束快启动确认
					// One non-accelerating segment is only a candidate end; the state returns to
					// start until MAX_CONFIRM_TIMES such segments arrive in a row.
					currentConfirmTimes++;
					if (currentConfirmTimes == DynmaicConfig.MAX_CONFIRM_TIMES) {// 确认次数已达上限
						LogProxy.getInstance().i(TAG,
								"进入慢启动 " + acceleration + ",min="
										+ DynmaicConfig.MIN_ACCELERATION);
						currentConfirmTimes = 0;
						statusContext.slowLaunch();// 降级为慢启动状态
						InitSizeManager.updateBestSize(statusContext
								.currentSegmentSize);// 更新优化后的初始值
						currentSlowLaunchConfirmTimes = 0;
					} else {
						// Each unfinished confirmation bumps the shared counter; once it passes
						// MIN_SLOWCONFIRM_TIMES the current size is stored as best anyway, so
						// existBestSize can send a later start into slow launch.
						currentSlowLaunchConfirmTimes++;
						if (currentSlowLaunchConfirmTimes > DynmaicConfig.MIN_SLOWCONFIRM_TIMES) {
							LogProxy.getInstance().i(TAG,
									"慢启动确认 主动突破快启动状态 " + acceleration + ",min="
											+ DynmaicConfig.MIN_ACCELERATION);
							InitSizeManager.updateBestSize(statusContext
									.currentSegmentSize);// 更新优化后的初始值
							currentSlowLaunchConfirmTimes = 0;
						}
						LogProxy.getInstance().i(TAG,
								"慢启动确认 " + acceleration + ",min="
										+ DynmaicConfig.MIN_ACCELERATION);
						statusContext.startLaunch();// 回到启动状态继续确认
					}
				}
				result = statusContext.currentSegmentSize;
			} else if (statusContext.currentStatus == statusContext
					.slowLaunchStatus) {
				// Checks whether the stored best size still gives a similar speed; a large change
				// clears both stored sizes.
				InitSizeManager.tryToClearBestSize(
						statusContext.currentSegmentSize,
						getLastUploadSpeed(fileKey));
				double acceleration = calculateAcceleration(fileKey);// 计算加速度--当前速度-上一片段速度/片段大小的增涨幅度
				if (acceleration > DynmaicConfig.MIN_ACCELERATION) {// 加速度仍足够大
					LogProxy.getInstance().i(TAG,
							"慢启动中 " + acceleration + ",min="
									+ DynmaicConfig.MIN_ACCELERATION);
					currentConfirmTimes = 0;
					statusContext.slowLaunch();// 保留继续慢启动状态
				} else {// 结束慢启动确认
					currentConfirmTimes++;
					if (currentConfirmTimes == DynmaicConfig.MAX_CONFIRM_TIMES) {// 确认次数已达上限
						LogProxy.getInstance().i(TAG,
								"进入稳定态 " + acceleration + ",min="
										+ DynmaicConfig.MIN_ACCELERATION);
						currentConfirmTimes = 0;
						statusContext.smoothLaunch();// 降级为稳定态状态
					} else {
						LogProxy.getInstance().i(TAG,
								"稳定态确认 " + acceleration + ",min="
										+ DynmaicConfig.MIN_ACCELERATION);
						statusContext.startLaunch();// 回到启动状态继续确认
					}
				}
				result = statusContext.currentSegmentSize;
			} else {
				// If the state matches none of the named states, no transition runs and the
				// current size is returned unchanged.
				if (statusContext.currentStatus == statusContext
						.smoothStatus) {
					double fluctuationRatio = calculateAcceleration(fileKey);// 非WiFi下速度下降幅度超过阈值则回退
					// Only a drop off WiFi counts, e.g. a ratio of -0.5 against a limit of 0.3
					// restarts tuning; on WiFi the state always stays smooth.
					if (NetworkStatusProvider.getNetworkStatus() != NetworkStatusProvider.NetworkStatus.STATUS_WIFI
							&& fluctuationRatio < 0
							&& -fluctuationRatio > DynmaicConfig.MAX_FLUCUATION_RATIO) {
						LogProxy.getInstance().i(
								TAG,
								"回退到快启动 fluctuationRatio=" + fluctuationRatio
										+ ",max="
										+ DynmaicConfig.MAX_FLUCUATION_RATIO);
						currentQuickLaunchTimes = 0;
						statusContext.startLaunch();// 回退到启动状态重新优化片段大小
					} else {
						LogProxy.getInstance().i(
								TAG,
								"稳定态中 fluctuationRatio=" + fluctuationRatio
										+ ",max="
										+ DynmaicConfig.MAX_FLUCUATION_RATIO);
						statusContext.smoothLaunch();
					}
				}
				result = statusContext.currentSegmentSize;
			}
		}
		return result;
	}

	/**
	 * Returns the speed of the newest history entry, or 0 when there is no history, the list is
	 * empty or the last entry is null.
	 */
	private float getLastUploadSpeed(FileKey fileKey) {
		float uploadspeed = 0;
		FileHistory fileHistory = SegmentWatcher.getInstance().provide(fileKey);
		if (fileHistory == null) {
			return uploadspeed;
		}
		if (fileHistory.history == null || fileHistory.history.isEmpty()) {
			return uploadspeed;
		}
		FileSegment lastFileSegment = fileHistory.history.get(fileHistory.history
				.size() - 1);
		if (lastFileSegment == null) {
			return uploadspeed;
		}
		uploadspeed = lastFileSegment.uploadspeed;
		return uploadspeed;
	}

	/**
	 * Returns relative speed change divided by relative size change between the newest segment and
	 * an earlier one. Example: earlier 100 bytes at speed 100, newest 200 bytes at 120 gives
	 * (20/100)/(100/100) = 0.2; equal sizes give just the relative speed change. Missing entries
	 * are replaced by FileSegment.generateEmpty().
	 */
	private double calculateAcceleration(FileKey fileKey) {
		double acceleration = 0;
		FileHistory fileHistory = SegmentWatcher.getInstance().provide(fileKey);
		if (fileHistory == null) {
			return acceleration;
		}
		int size = fileHistory.history.size();
		int offset = size - 1;
		FileSegment lastFileSegment = null;
		if (offset < 0) {
			lastFileSegment = FileSegment.generateEmpty();
		} else {
			lastFileSegment = fileHistory.history.get(offset);
		}
		FileSegment lastButOneFileSegment = null;
		// With no pending confirmation the baseline is the previous segment; during confirmation
		// it is the entry MAX_CONFIRM_TIMES+1 from the end, e.g. with MAX_CONFIRM_TIMES 2 and five
		// entries, index 2.
		if (currentConfirmTimes == 0) {
			offset = size - 2;
			if (offset < 0) {
				lastButOneFileSegment = FileSegment.generateEmpty();
			} else {
				lastButOneFileSegment = fileHistory.history.get(offset);
			}
		} else {
			if (size <  DynmaicConfig.MAX_CONFIRM_TIMES + 1) {
				lastButOneFileSegment = FileSegment.generateEmpty();
			} else {
				offset = size -  (DynmaicConfig.MAX_CONFIRM_TIMES + 1);
				lastButOneFileSegment = fileHistory.history.get(offset);
			}
		}
		long deltaSize = lastFileSegment.size - lastButOneFileSegment.size;
		float deltaSpeed = lastFileSegment.uploadspeed
				- lastButOneFileSegment.uploadspeed;
		if (deltaSize == 0) {
			acceleration = (deltaSpeed * 1.0) / lastButOneFileSegment.uploadspeed;
		} else {
			acceleration = (deltaSpeed * 1.0)
					/ lastButOneFileSegment.uploadspeed
					/ (deltaSize * 1.0 / lastButOneFileSegment.size);
		}
		LogProxy.getInstance().i(TAG, "deltaSize=" + deltaSize + ",deltaSpeed="
				+ deltaSpeed + ",lastButOneFileSegment.size="
				+ lastButOneFileSegment.size
				+ ",lastButOneFileSegment.uploadspeed="
				+ lastButOneFileSegment.uploadspeed + ",lastFileSegment.size="
				+ lastFileSegment.size + ",lastFileSegment.uploadspeed="
				+ lastFileSegment.uploadspeed);
		return acceleration;
	}

	@Override
	public void onNetStatusChange() {// 回退到初始状态
		currentQuickLaunchTimes = 0;
		if (statusContext != null) {
			synchronized (statusContext) {
				LogProxy.getInstance().i(TAG, "回退到初始状态");
				statusContext.initLaunch();
			}
		}
	}

	@Override
	public void uploadFail() {
		currentQuickLaunchTimes = 0;
		InitSizeManager.revertAllSize();
		if (statusContext != null) {
			synchronized (statusContext) {
				LogProxy.getInstance().i(TAG, "上传失败 回退到初始状态");
				statusContext.initLaunch();
			}
		}
	}

	@Override
	public void uploadSuccess() {
		// Grows the stored initial size when quick launch ran more than MIN_QUICKLAUNCH_TIMES
		// segments, or exactly that many while still in quick launch; with a minimum of 3, a count
		// of four qualifies anywhere, a count of three only in quick launch.
		if (statusContext != null && (currentQuickLaunchTimes > DynmaicConfig.MIN_QUICKLAUNCH_TIMES 
			|| (statusContext.currentStatus == statusContext.quickLaunchStatus && currentQuickLaunchTimes == DynmaicConfig.MIN_QUICKLAUNCH_TIMES))) {
			LogProxy.getInstance().i(
					TAG,
					"上传成功 提高初始值 currentQuickLaunchTimes="
							+ currentQuickLaunchTimes);
			InitSizeManager.updateInitSize();
		}
	}
}
