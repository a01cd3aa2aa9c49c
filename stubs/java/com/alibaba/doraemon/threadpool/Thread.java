// Stand-in for the Doraemon framework's thread pool artifact. Doraemon hands none out here (see
// Doraemon.getArtifact), so its callers use their own executor.
package com.alibaba.doraemon.threadpool;

import com.alibaba.doraemon.Priority;

public interface Thread {
    void addThread2Group(String groupName);

    void setGroupConcurrents(int concurrents);

    void setPriority(Priority priority);

    void start(Runnable task);
}
