// Stand-in for the older Aliyun editor SDK's ScaleMode.
package com.aliyun.struct.common;

public enum ScaleMode { LB, PS }
