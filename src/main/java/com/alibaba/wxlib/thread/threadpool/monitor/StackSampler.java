/*
 * Samples the stacks of the threads running the tasks in a shared WxRunnable list on each doSample
 * tick. It appends each sample per thread name to the inherited mBlockThreadStack map and turns
 * those samples into reports for the block interceptor. A task that waited at least mWaitTime
 * without starting leads commitBlockPoolStack to send a rate-limited pool-block report. A started
 * task running longer than mDeadCycleTime triggers a TraceManager dump and is removed from the
 * list. When a task ends, onPostBlockTaskStack or onCommitBlockTaskStack reports or drops its
 * thread's samples, and isDeadCycle keeps start from resuming sampling until clearDeadCycleFlag is
 * called.
 */
package com.alibaba.wxlib.thread.threadpool.monitor;

import android.util.Log;

import com.alibaba.wxlib.thread.threadpool.WxRunnable;
import com.alibaba.wxlib.util.SysUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 堆栈采样
 *
 */
public class StackSampler extends AbstractSampler {

    /**
     * In milliseconds; it is the starting value of mBlockTime.
     */
    private final int DEFAULT_BLOCK_TIME = 5000;

    private static final String TAG = "poolMonitor";
    //控制线程池卡顿日志的提交频率
    private long mLastCommitPoolStackTime;
    /**
     * Serves two purposes: the minimum gap between pool-block checks in doSample, and the run time
     * below which onCommitBlockTaskStack drops a task's stack.
     */
    private int mBlockTime = DEFAULT_BLOCK_TIME;
    /**
     * The pool's thread count; doSample compares it with the number of overlong tasks, and it
     * appears in the pool-block report.
     */
    private int mThreadCount;
    /**
     * Set when an unstarted task has waited longer than mDeadCycleTime, or when every thread holds
     * an overlong task; while it is set, start does nothing.
     */
    private boolean isDeadCycle = false;
    /**
     * Rebuilt by each checkPoolsBlock call; holds the started tasks that have run longer than
     * mDeadCycleTime.
     */
    private List<WxRunnable> runDeadCycleRunnable;
    /**
     * One buffer reused for both report kinds; it is reset with setLength(0) before each report is
     * built.
     */
    private StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Shared with the caller: this class removes overlong tasks from it, and clear() empties it.
     */
    private List<WxRunnable> mWxRunnableList;
    /**
     * Created on the first overlong task and then reused for later dumps.
     */
    private TraceManager mTraceManager;

    public StackSampler(int threadCount, List<WxRunnable> runnableList) {
        this.mThreadCount = threadCount;
        mWxRunnableList = runnableList;
        runDeadCycleRunnable = new ArrayList<>(5);
    }

    /**
     * 通过获取Thread获取线程的堆栈信息
     */
    private Map<Thread, StackTraceElement[]> getThreadsStackEntries(List<Thread> threadList) {
        // Returns null, not an empty map, for a null or empty list.
        Map<Thread, StackTraceElement[]> threadMap = null;
        if (threadList == null || threadList.size() <= 0) {
            return threadMap;
        }
        threadMap = new HashMap<>();
        for (int i = 0; i < threadList.size(); i++) {
            Thread thread = threadList.get(i);
            threadMap.put(thread, thread.getStackTrace());
        }
        return threadMap;
    }

    /**
     * 获取线程池的堆栈信息
     */
    private Map<Thread, StackTraceElement[]> getThreadPoolStackEntries() {
        // Returns null only when the task list is null. Tasks with no mThread are skipped, so the
        // map can be empty, and tasks on the same thread share one key.
        Map<Thread, StackTraceElement[]> threadMap = null;
        if (mWxRunnableList != null) {
            threadMap = new HashMap<>();
            for (int i = 0; i < mWxRunnableList.size(); i++) {
                WxRunnable wxRunnable = mWxRunnableList.get(i);
                Thread thread = wxRunnable.mThread;
                if (thread == null) {
                    continue;
                }
                StackTraceElement[] stackTraceElements = thread.getStackTrace();
                threadMap.put(thread, stackTraceElements);
            }
        }
        return threadMap;
    }

    //检查线程池是否发生卡顿
    private boolean checkPoolsBlock() {
        // Scans the tasks in list order. The first unstarted task (startRunTime 0) whose wait
        // reaches mWaitTime ends the scan and returns true, so later tasks go unchecked. For
        // example, with mWaitTime 3000, a task committed 4000 ms ago and not yet started returns
        // true.
        long timeCost;
        long startRunTime = 0L;
        // Cleared so the list reflects only this scan.
        runDeadCycleRunnable.clear();
        if (mWxRunnableList != null) {
            for (WxRunnable runnable : mWxRunnableList) {
                timeCost = System.currentTimeMillis() - runnable.commitTime;
                //如果任务提交后等待超过mWaitTime仍未运行，判定为线程池运行阻塞
                startRunTime = runnable.startRunTime;
                if (startRunTime == 0 && timeCost >= (mWaitTime)) {
                    if (timeCost > mDeadCycleTime) {
                        isDeadCycle = true;
                    }
                    return true;
                }
                //检查是否有运行超过mDeadCycleTime仍未完成的任务，疑似死锁，需要保存trace文件
                long timeCostA = System.currentTimeMillis() - startRunTime;
                // The startRunTime != 0 test excludes unstarted tasks, whose timeCostA would
                // otherwise be the whole epoch time.
                if (startRunTime != 0 && timeCostA > mDeadCycleTime) {
                    Log.e("hj", "----8 * mBlockTime " + timeCostA);
                    runDeadCycleRunnable.add(runnable);
                }
            }
        }
        return false;
    }

    /**
     * The order of steps matters: stacks are recorded before the block check, so a pool-block
     * report includes the current sample.
     */
    @Override
    protected void doSample() {

        /**
         * 获取线程池中线程的堆栈
         */
        Map<Thread, StackTraceElement[]> runnableMap = getThreadPoolStackEntries();
        // Each sample is appended to mBlockThreadStack per thread name, so entries grow until the
        // task ends or a report removes them.
        readThreadPoolStack(runnableMap);

        if (checkPoolsBlock()) {
            // 避免日志刷屏
            if ((System.currentTimeMillis() - mLastCommitPoolStackTime) < mBlockTime) {
                // Returning here also skips the overlong-task handling and the empty-list check on
                // this tick.
                return;
            }

            // A report goes out only when more than mDeadCycleTime has passed since the last one;
            // a gap between mBlockTime and mDeadCycleTime sends nothing. mLastCommitPoolStackTime
            // starts at 0, so the first block is reported.
            if ((System.currentTimeMillis() - mLastCommitPoolStackTime) > mDeadCycleTime) {
                mLastCommitPoolStackTime = System.currentTimeMillis();
                commitBlockPoolStack();
            }
        }

        //发现有运行超时尚未执行完的任务，抓取trace
        if (runDeadCycleRunnable.size() > 0) {
            if (mTraceManager == null) {
                // The package name lets TraceManager keep only the dump of this app's process.
                String app = SysUtil.getApplication().getPackageName();
                mTraceManager = new TraceManager(mBlockInterceptor, app);
            }
            StringBuilder sbuilder = new StringBuilder();
            for (int j = 0; j < runDeadCycleRunnable.size(); j++) {
                sbuilder.append(runDeadCycleRunnable.get(j));
                if (j != (runDeadCycleRunnable.size() - 1)) {
                    sbuilder.append("|");
                }
            }
            // dumpTrace runs on every tick that finds overlong tasks.
            mTraceManager.dumpTrace();
            // Removing the overlong tasks keeps them from being sampled or flagged again on later
            // ticks.
            mWxRunnableList.removeAll(runDeadCycleRunnable);
            // Counts only the tasks found on this tick. When that count equals the pool's thread
            // count, every thread is held by an overlong task.
            if(runDeadCycleRunnable.size()==mThreadCount){
                //检测发现所有线程都被占用，触发保护机制，停止任务
                isDeadCycle=true;
                stop();
            }
        }
        //如果等待任务消耗完的时候，停止线程池检查，以免空耗CPU

        if (mWxRunnableList.size() == 0){
            // Once no tasks remain, sampling stops; a later start call resumes it unless
            // isDeadCycle is set.
            stop();
        }
    }

    /**
     * 处于死循环状态时不启动采样
     */
    @Override
    protected void start(){
        // This is the only guard that keeps sampling stopped after a dead-cycle detection.
        if(!isDeadCycle){
            super.start();
        }
    }

    /**
     * 清空死循环标识并重新开始采样
     */
    public void clearDeadCycleFlag(){
        // Does nothing when the flag is already clear, so it never restarts a sampler that stopped
        // for an empty list.
        if(isDeadCycle){
            isDeadCycle=false;
            start();
        }
    }

    /**
     * 清空堆栈和任务列表
     */
    public void clear(){
        // Also empties the list the constructor received, which the caller shares.
        mBlockThreadStack.clear();
        mWxRunnableList.clear();
    }

    /**
     * Each thread's sample becomes "[name]--time", then one frame per line, then two blank lines.
     * That text is appended to any existing entry for the name, so the samples of a long task pile
     * up.
     */
    protected void readThreadPoolStack(Map<Thread, StackTraceElement[]> stackMap) {
        if (stackMap != null && stackMap.size() > 0) {
            long nowTime = System.currentTimeMillis();
            if (stackMap != null) {
                for (Map.Entry<Thread, StackTraceElement[]> threadEntry : stackMap
                        .entrySet()) {
                    StringBuilder stringBuilder = null;
                    StackTraceElement[] stackTraceElements = threadEntry
                            .getValue();

                    stringBuilder = new StringBuilder();
                    String threadName = threadEntry.getKey().getName();
                    stringBuilder.append("[" + threadName + "]");
                    stringBuilder.append("--").append(
                            TIME_FORMATTER.format(nowTime));
                    stringBuilder.append("\n");

                    for (int i = 0; i < stackTraceElements.length; i++) {
                        StackTraceElement element = stackTraceElements[i];
                        // The check runs before appending, so the last frame can push a sample
                        // past 2000 characters. The limit applies to each sample, not to the
                        // accumulated entry.
                        if (stringBuilder.length() < 2000) {

                            stringBuilder.append(element.toString()).append("\n");
                        } else {
                            stringBuilder
                                    .append("\n[Stack over limit size :2000 , has been cutted !]");
                            break;
                        }
                    }
                    stringBuilder.append("\n");
                    stringBuilder.append("\n");
                    // Entries are keyed by thread name, so threads with the same name share one
                    // entry.
                    StringBuilder sb = mBlockThreadStack.get(threadName);
                    if (sb == null) {
                        mBlockThreadStack.put(threadName, stringBuilder);
                    } else {
                        sb.append(stringBuilder);
                    }
                }
            }
        }
    }

    /**
     * 任务块运行超时回调
     *
     * @param expireTime 任务运行时间
     * @param normalRun  是否正常执行完成 true 是  false 由于死循环或者其他未知情况未完成
     */
    public void onCommitBlockTaskStack(String threadName, long expireTime, boolean normalRun) {
        // expireTime is in ms. Below mBlockTime (default 5000), nothing is reported and the stored
        // stack is dropped.
        if (expireTime < mBlockTime) {
            mBlockThreadStack.remove(threadName);
        } else {
            // Nothing is sent when this thread has no stored samples.
            StringBuilder builderValue = mBlockThreadStack.get(threadName);
            if (builderValue != null) {
                mStringBuilder.setLength(0);
                mStringBuilder.append("-----IM thread run over time------");
                mStringBuilder.append("\n");
                if (normalRun) {
                    // Integer division truncates; for example, 7999 ms prints as "7s".
                    mStringBuilder.append("run time is " + expireTime / 1000 + "s");
                } else {
                    mStringBuilder.append("run time is over" + expireTime / 1000 + "s" + "[怀疑死循环]");
                }

                mStringBuilder.append("\n");
                mStringBuilder.append("task size : " + mWxRunnableList.size());
                mStringBuilder.append("\n");
                mStringBuilder.append(builderValue);
                mStringBuilder.append("--------thread block end --------");
                if (mBlockInterceptor != null) {
                    mBlockInterceptor.onBlock(false, mStringBuilder.toString());
                }
                // Removing the entry after the report lets the thread's next task start a fresh
                // one.
                mBlockThreadStack.remove(threadName);
            }
        }
    }

    /**
     * 任务块运行完成后执行
     */
    public void onPostBlockTaskStack(String threadName, long expireTime) {
        // Treats the task as finished normally.
        onCommitBlockTaskStack(threadName, expireTime, true);
    }

    private void commitBlockPoolStack() {
        StringBuilder builderValue = getThreadPoolStack();
        if (builderValue != null) {
            mStringBuilder.setLength(0);
            // Also set in doSample; setting it here keeps the rate limit tied to when a report is
            // actually built.
            mLastCommitPoolStackTime = System.currentTimeMillis();
            mStringBuilder.append("-----IM thread pool block-----");
            mStringBuilder.append("\n");
            mStringBuilder.append("block task: " + mWxRunnableList.size());
            mStringBuilder.append("\n");
            mStringBuilder.append("run thread: " + mThreadCount);
            mStringBuilder.append("\n");
            // Integer seconds; the remainder is dropped.
            mStringBuilder.append("block time over: " + mWaitTime / 1000 + "s");
            mStringBuilder.append("\n");
            mStringBuilder.append("\n");
            mStringBuilder.append(builderValue);
            mStringBuilder.append("-------- pool block end --------");
            if (mBlockInterceptor != null) {
                mBlockInterceptor.onBlock(true, mStringBuilder.toString());
            }
        }
    }

    /**
     * Concatenates the stored samples for the threads of the tasks in the list. A thread that runs
     * two tasks appears twice, and a thread with no entry adds the text "null", as
     * StringBuilder.append does for a null argument.
     */
    private StringBuilder getThreadPoolStack() {
        //获取线程信息
        StringBuilder builder = new StringBuilder();
        List<Thread> runnables = new ArrayList<Thread>();
        for (int i = 0; i < mWxRunnableList.size(); i++) {
            WxRunnable entry = mWxRunnableList.get(i);
            Thread thread = entry.mThread;
            if (thread == null) {
                continue;
            }
            runnables.add(thread);
        }
        for (int i = 0; i < runnables.size(); i++) {
            StringBuilder sb = mBlockThreadStack.get(runnables.get(i).getName());
            builder.append(sb);
        }
        return builder;
    }

    /**
     * The interceptor is handed to TraceManager when it is created, so setting a new one later
     * does not change an existing TraceManager.
     */
    public void setBlockInterceptor(BlockInterceptor interceptor) {
        this.mBlockInterceptor = interceptor;
    }
}
