/*
 * Keeps a process-wide registry of dump listeners and routes a request by its arguments. It can
 * list the listeners' simple class names, dump every listener, dump one listener by simple name,
 * or, when the second argument is "traffic", dump only the listeners allowed in the current
 * process. dumpToFile runs the dump-everything mode into a writer.
 */
package com.alibaba.wxlib.log;

import android.util.Log;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.SysUtil;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * 对内部已注册类进行dump操作。
 */
public final class DumpCenter {

	private static List<IDumpListener> sEntitys = new ArrayList<IDumpListener>();

	public static synchronized void addListener(IDumpListener dumpListener) {
		String name = dumpListener.getClass().getName();
		// Duplicates are found by fully qualified class name, so a second instance of a class that
		// is already registered is silently ignored.
		for (IDumpListener entity : sEntitys) {
			if (entity.getClass().getName().equals(name)) {
				return;
			}
		}

		sEntitys.add(dumpListener);
	}

	/**
	 * 对系统内已注册类进行根据不同参数条件dump操作
	 * 
	 * DumpCenter.dump(fd,writer,args)；args[0]："list"：列出类列表，"all"：全部类，类简单名称：指定类；
	 * args[1]为"traffic"时只dump当前进程对应的流量类
	 */
	
	public static void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		try {
			if (args == null || args.length <= 0) {
				return;
			}

			// list
			if ("list".equals(args[0])) {
				writer.println("dump classes list:");
				for (IDumpListener entity : sEntitys) {
					writer.println(entity.getClass().getSimpleName());
				}
			} else if (args.length > 1 && "traffic".equals(args[1])) {
				// 流量详情按进程过滤
				String[] classDeatil = new String[args.length];
				// This branch is reached for any first argument except "list" once the second is
				// "traffic", so {"all","traffic"} lands here and not in the "all" branch. One
				// array is reused: index 0 is overwritten with each listener's simple name, and
				// the caller's later arguments follow it.
				for (IDumpListener entity : sEntitys) {
					classDeatil[0] = entity.getClass().getSimpleName();

					// 主进程中只保留 TrafficDumpUtil
					if (SysUtil.isMainProcess()
							&& !classDeatil[0].equals("TrafficDumpUtil")) {
						// In the main process only TrafficDumpUtil survives, and in the TCMS
						// service process only TCMPushIO survives; in any other process every
						// listener is dumped.
						continue;
					}

					// TCMS服务进程中只保留 TCMPushIO
					if (SysUtil.isTCMSServiceProcess(SysUtil.sApp)
							&& !classDeatil[0].equals("TCMPushIO")) {
						continue;
					}
					if (args.length > 1) {
						System.arraycopy(args, 1, classDeatil, 1,
								args.length - 1);
					}

					entity.dump(fd, writer, classDeatil);
				}
			} else if ("all".equals(args[0])) {
				writer.println("dump all classes info:");
				String[] classDeatil = new String[args.length];
				for (IDumpListener entity : sEntitys) {
					classDeatil[0] = entity.getClass().getSimpleName();
					if (args.length > 1) {
						System.arraycopy(args, 1, classDeatil, 1,
								args.length - 1);
					}

					entity.dump(fd, writer, classDeatil);
				}
			} else {
				// The match is on the exact simple name and the original args are passed
				// unchanged, so listeners from different packages that share a simple name are all
				// dumped.
				for (IDumpListener entity : sEntitys) {
					if (entity.getClass().getSimpleName().equals(args[0])) {
						entity.dump(fd, writer, args);
					}
				}
			}
		} catch (Throwable e) {
			// A throw from any listener ends the whole dump here, so the listeners after it are
			// skipped.
			WxLog.w("DumpCenter", "dump crash.", e);
		}
	}

	public static void dumpToFile(PrintWriter writer) {
		try {
			String[] args = new String[]{"all"};
			dump(null, writer, args);
			Log.d("DumpCenter", "dumpToFile ok.");
		} catch (Throwable e){
		}
	}

	public interface IDumpListener {
		public void dump(FileDescriptor fd, PrintWriter writer, String[] args);
	}
}
