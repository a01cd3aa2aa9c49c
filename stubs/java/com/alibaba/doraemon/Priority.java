// Stand-in for the Doraemon framework's Priority: a task's priority in its thread pool.
package com.alibaba.doraemon;

public enum Priority {
    IMMEDIATE
}
