/*
 * Keeps outgoing messages for the same key in the order they were registered, even when their
 * uploads finish out of order. enqueueSendTask files each task under its key in insertion order.
 * The success and failure callbacks mark or drop a task, then scanSend moves the leading run of
 * finished tasks onto a blocking queue. One background thread, started by getInstance, drains that
 * queue and sends one task at a time. Every access to the task table is guarded by lock.
 */
package com.alibaba.mobileim.channel.upload;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.util.WxLog;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadManager {
	/**
	 * volatile lets the unsynchronized first null check in getInstance see a fully initialized
	 * instance.
	 */
	public static volatile UploadManager mInstance = null;
	private SendTaskTable mSendTaskTable = new SendTaskTable();
	private Object lock = new Object();
	private InvokeSendTaskQueue mInvokeSendTaskQueue = null;
	private TrySender mTrySender = null;
	
	/**
	 * Gates the debug log in scanSend.
	 */
	public static boolean UPDEV = true;
	public static String TAG = "@sv@UPPIC";
	private UploadManager() {
	}

	/**
	 * Must run before scanSend offers to the queue or before the sender thread starts; getInstance
	 * calls it right after construction.
	 */
	public void init() {
		mInvokeSendTaskQueue = new InvokeSendTaskQueue();
		mTrySender = new TrySender(mInvokeSendTaskQueue);
	}

	public static UploadManager getInstance() {
		if (mInstance == null) {
			synchronized (UploadManager.class) {
				if (mInstance == null) {
					mInstance = new UploadManager();
					mInstance.init();
					// Started once, inside the class lock, when the singleton is created; it runs
					// until interrupted.
					new Thread(mInstance.mTrySender, "sequenceSendPicMessage-thread").start();
				}
			}
		}
		return mInstance;
	}

	public void enqueueSendTask(SendTask sendTask) {
		synchronized (lock) {
			// Each key's map keeps enqueue order, which scanSend relies on. Putting the same msgId
			// again replaces the task but keeps its original position.
			LinkedHashMap<Long, SendTask> tasksMap = mSendTaskTable.get(sendTask.key);
			if (tasksMap == null) {
				tasksMap = new LinkedHashMap<Long, SendTask>();
				mSendTaskTable.put(sendTask.key, tasksMap);
			}
			tasksMap.put(sendTask.msgId, sendTask);
		}

	}

	public void removeSendTask(String key, long msgId) {
		synchronized (lock) {
			LinkedHashMap<Long, SendTask> tasksMap = mSendTaskTable.get(key);
			if (tasksMap != null) {
				tasksMap.remove(msgId);
			}

			// Drops the key entirely once its last task is gone, so the table holds no empty maps.
			if (tasksMap != null && tasksMap.size() == 0) {
				mSendTaskTable.remove(key);
			}
		}

	}

	/**
	 * The task is found by msg.getMsgId(), and the uploaded msg is stored on it so that send()
	 * delivers it. The scan still runs if no task matches.
	 */
	public void invokeSendTaskSuccess(String key, IMsg msg) {
		synchronized (lock) {
			LinkedHashMap<Long, SendTask> tasksMap = mSendTaskTable.get(key);
			if (tasksMap != null) {
				SendTask sendTask = tasksMap.get(msg.getMsgId());
				if (sendTask != null) {
					sendTask.msg = msg;
					sendTask.uploadSuccessed = true;
				}
				scanSend(key);
			}
		}
	}

	public void invokeSendTaskFail(String key, long msgId) {
		synchronized (lock) {
			LinkedHashMap<Long, SendTask> tasksMap = mSendTaskTable.get(key);
			if (tasksMap != null) {
				SendTask sendTask = tasksMap.get(msgId);
				if (sendTask != null) {
					sendTask.msg = null;
					sendTask.uploadFail = true;
				}
				// Removing the failed task stops it from blocking later tasks under the same key,
				// and the scan then flushes any already-uploaded tasks behind it. The lock is
				// reentrant, so these nested calls do not deadlock.
				removeSendTask(key, msgId);
				scanSend(key);
			}
		}
	}

	// Queues uploaded tasks in insertion order, stopping at the first one not yet uploaded
	private void scanSend(String key) {
		synchronized (lock) {
			LinkedHashMap<Long, SendTask> tasksMap = mSendTaskTable.get(key);
			if (tasksMap != null) {
				Set<Map.Entry<Long, SendTask>> entrys = tasksMap.entrySet();
				Iterator<Map.Entry<Long, SendTask>> it = entrys.iterator();
				while (it.hasNext()) {
					SendTask sendTask = it.next().getValue();
					if (sendTask == null) {
						continue;
					}
					// Example: with tasks A, B and C in order, if B and C are uploaded but A is
					// not, nothing is queued. When A succeeds, A, B and C are all queued in that
					// order.
					if (!sendTask.uploadSuccessed) {
						break;
					} else {
						if(UPDEV){
							WxLog.d(TAG,"send key >> " + sendTask.key +", msgId >> " + sendTask.msg.getMsgId()); 
						}
						mInvokeSendTaskQueue.offer(sendTask);
						// Removing through the iterator is what allows the map to change during
						// this loop.
						it.remove();
					}
				}
				if (tasksMap != null && tasksMap.size() == 0) {
					mSendTaskTable.remove(key);
				}
			}
		}
	}

	class SendTaskTable extends LinkedHashMap<String, LinkedHashMap<Long, SendTask>> {

	}

	class InvokeSendTaskQueue extends LinkedBlockingQueue<SendTask> {

	}

	class TrySender implements Runnable {

		private InvokeSendTaskQueue mInvokeSendTaskQueue;

		public TrySender(InvokeSendTaskQueue mInvokeSendTaskQueue) {
			this.mInvokeSendTaskQueue = mInvokeSendTaskQueue;
		}

		@Override
		public void run() {
			try {
				while (!Thread.interrupted()) {
					// take() blocks until a task arrives. send() runs on this thread, and the
					// sleep leaves at least 200 ms between sends.
					mInvokeSendTaskQueue.take().send();
					Thread.sleep(200L);
				}
			} catch (InterruptedException e) {
				System.out.println("Sender interrupted.");
			}
			System.out.println("Sender off.");
		}

	}

	/**
	 * A queued message send. One constructor takes a tribe id (tid) and the other a targetId; type
	 * chooses which SocketChannel call send() makes.
	 */
	public static class SendTask {
        public String key;
		public EgoAccount ego;
		IWxCallback cb;
		long tid;
		String targetId;
		int timeout;
		long startTime;
		long msgId;
		public boolean uploadSuccessed = false;
		public boolean uploadFail = false;
		IMsg msg;
		public static final int TYPE_TRIBE_MESSAGE = 1;
		public static final int TYPE_P2P_MESSAGE = 2;
		int type = TYPE_P2P_MESSAGE;
		public SendTask(String key, EgoAccount ego, IWxCallback cb, long tid, int timeout, long startTime, long msgId,int type) {
			this.key = key;
			this.ego = ego;
			this.cb = cb;
			this.tid = tid;
			this.timeout = timeout;
			this.startTime = startTime;
			this.msgId = msgId;
			this.type = type;
		}

		public SendTask(String key, EgoAccount ego, IWxCallback cb, String targetId, int timeout, long startTime, long msgId,int type) {
			this.key = key;
			this.ego = ego;
			this.cb = cb;
			this.targetId = targetId;
			this.timeout = timeout;
			this.startTime = startTime;
			this.msgId = msgId;
			this.type = type;
		}
		
		public void send(){
			// A type other than the two constants sends nothing.
			if(type == TYPE_P2P_MESSAGE)
				SocketChannel.getInstance().sendP2PMessage(ego, cb, msg, targetId, timeout);
			else if(type == TYPE_TRIBE_MESSAGE)
				SocketChannel.getInstance().sendTribeMessage(ego, cb, tid, msg, timeout);
		}
		
	}

}
